package com.google.android.gms.cast;

final class zzv implements Runnable {
    private final CastRemoteDisplayLocalService zzci;

    zzv(CastRemoteDisplayLocalService service) {
        this.zzci = service;
    }

    /**
     * Delayed check after onCreate: if the service still was not started by then, it stops itself.
     */
    @Override
    public final void run() {
        CastRemoteDisplayLocalService service = this.zzci;
        boolean started = this.zzci.zzcd;
        // 59 is only an initial capacity; the builder grows as needed.
        StringBuilder message = new StringBuilder(59);
        CastRemoteDisplayLocalService.access$21100(service, message.append("onCreate after delay. The local service been started: ").append(started).toString());
        if (!this.zzci.zzcd) {
            CastRemoteDisplayLocalService.access$24000(this.zzci, "The local service has not been been started, stopping it");
            this.zzci.stopSelf();
        }
    }
}
