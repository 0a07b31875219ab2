/*
 * Completion listener for stopping a CastRemoteDisplayLocalService's remote display: it passes a
 * success or failure message to access$21100, on failure also sends Status 2202 to the stored
 * callbacks, and in both cases ends by calling access$22600 with null.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private final CastRemoteDisplayLocalService service;

    zzaa(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (!task.isSuccessful()) {
            CastRemoteDisplayLocalService.access$21100(this.service, "Unable to stop the remote display, result unsuccessful");
            // The callbacks reference can be empty, so it is checked before the error is reported.
            if (this.service.zzbs.get() != null) {
                ((CastRemoteDisplayLocalService.Callbacks)this.service.zzbs.get()).onRemoteDisplaySessionError(new Status(2202));
            }
        } else {
            CastRemoteDisplayLocalService.access$21100(this.service, "remote display stopped");
        }

        CastRemoteDisplayLocalService.access$22600(this.service, null);
    }
}
