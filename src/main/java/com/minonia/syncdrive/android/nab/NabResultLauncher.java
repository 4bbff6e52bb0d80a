package com.minonia.syncdrive.android.nab;

import android.os.Handler;
import android.os.Looper;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;

import java.util.Map;

/** Hands the results of the NAB calls to their handlers on the main thread. */
public class NabResultLauncher {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void postResult(final NabResultHandler resultHandler, final NabActions action, final Map<String, Object> result) {
        if (resultHandler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                resultHandler.onNabCallSuccess(action, result);
            }
        });
    }

    public void postError(final NabResultHandler resultHandler, final NabException exception) {
        if (resultHandler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                resultHandler.onNabCallFail(exception);
            }
        });
    }

    public void postFailure(NabResultHandler resultHandler, NabException exception) {
        postError(resultHandler, exception);
    }
}
