package com.google.android.gms.cast;

final class zzv implements Runnable {
    private final CastRemoteDisplayLocalService service;

    zzv(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // Read once for the message; the check below reads the flag again.
        boolean started = this.service.zzcd;
        // 59 is only an initial capacity; the builder grows if the text is longer.
        StringBuilder message = new StringBuilder(59);
        CastRemoteDisplayLocalService.access$21100(this.service, message.append("onCreate after delay. The local service been started: ").append(started).toString());
        // Stops the service when its zzcd flag is still false after the delay.
        if (!this.service.zzcd) {
            CastRemoteDisplayLocalService.access$24000(this.service, "The local service has not been been started, stopping it");
            this.service.stopSelf();
        }
    }
}
