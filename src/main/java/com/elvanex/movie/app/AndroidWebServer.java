/*
 * Answers every HTTP request, whatever its path or method, with one fixed HTML string, or "Server
 * Error" when no string is given.
 */
package com.elvanex.movie.app;

import fi.iki.elonen.NanoHTTPD;

public class AndroidWebServer extends NanoHTTPD {
    String html = "Server Error";

    public AndroidWebServer(int port) {
        super(port);
    }

    public AndroidWebServer(int port, String html_param) {
        super(port);
        html = html_param;

    }

    public AndroidWebServer(String hostname, int port) {
        super(hostname, port);
    }

    /**
     * Builds a response from the given text; it does not change what serve returns.
     */
    public Response resendhtml(String html) {
        return newFixedLengthResponse(html);
    }


    @Override
    public Response serve(IHTTPSession session) {
        return newFixedLengthResponse(html);
    }


}
