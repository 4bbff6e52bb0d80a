package com.bridato.syncdrive.android.model.nab;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;

import java.util.Map;

/** Told of the end of a network address book call. */
public interface NabResultHandler {

    void onNabCallSuccess(NabActions action, Map<String, Object> result);

    void onNabCallFail(NabException exception);
}
