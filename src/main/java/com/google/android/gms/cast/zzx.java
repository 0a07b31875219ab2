package com.google.android.gms.cast;

final class zzx implements Runnable {
    private final CastRemoteDisplayLocalService zzci;
    private final boolean zzco;

    zzx(CastRemoteDisplayLocalService service, boolean enabled) {
        this.zzci = service;
        this.zzco = enabled;
    }

    /**
     * The flag is fixed at construction, so a later run passes that same value.
     */
    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$21400(this.zzci, this.zzco);
    }
}
