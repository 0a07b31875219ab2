package com.elvanex.movie;

import com.elvanex.stubs.BackendServer;

import java.io.IOException;

/**
 * Starts the stand-in servers of stubs/ for the tests and the start command, once (again after
 * stopBackend); starting the backend points backend.url at it.
 */
public class StandIns {

    private static BackendServer backend;

    public static void start() {
        if (backend == null || !backend.isAlive()) {
            try {
                backend = BackendServer.start(true);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Stops the backend; backend.url keeps its address, so the app's requests fail. */
    public static void stopBackend() {
        backend.stop();
    }
}
