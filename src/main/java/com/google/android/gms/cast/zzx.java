/*
 * Runnable that calls access$21400 on the stored CastRemoteDisplayLocalService with the boolean
 * captured at construction, deferring that call until run.
 */
package com.google.android.gms.cast;

final class zzx implements Runnable {
    private final CastRemoteDisplayLocalService service;
    private final boolean enabled;

    zzx(CastRemoteDisplayLocalService service, boolean enabled) {
        this.service = service;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$21400(this.service, this.enabled);
    }
}
