/*
 * Receives the SDK's answer to a contact-activity refresh and turns it into an OperationResult for
 * the owning RemoteAccessImpl. The constructor registers with the SDK's remote-access API.
 * onStateChanged reads the error code and the response from the state map. The result then leaves
 * through owner.finishOperation, which reaches whichever observer the owner holds at that moment.
 * On success, the returned activities are grouped by age into TODAY, SEVENDAYS and THIRTYDAYS
 * periods.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.vallevel.api.remoteaccess.IContactActivity;
import com.vallevel.api.remoteaccess.RemoteAccessException;
import com.vallevel.api.remoteaccess.RemoteAccessObserver;
import com.vallevel.api.remoteaccess.RemoteAccessRetCode;
import com.vallevel.api.remoteaccess.RemoteAccessState;
import com.vallevel.api.remoteaccess.RemoteAccessStateKey;
import com.minonia.syncdrive.android.nab.api.ENabActivityPeriod;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RemoteAccessListener implements RemoteAccessObserver {

    final RemoteAccessImpl owner;

    public RemoteAccessListener(RemoteAccessImpl owner) {
        this.owner = owner;
        this.owner.log.debug(owner.logTag, "register");
        try {
            // A registration failure is logged and not rethrown, so the constructor always
            // returns.
            owner.sdkAccess.getRemoteAccess().addObserver(this);
        } catch (RemoteAccessException e) {
            this.owner.log.error(owner.logTag, "register", e, new Object[0]);
        }
    }

    public final void unregister() {
        this.owner.log.debug(owner.logTag, "unregister");
        try {
            owner.sdkAccess.getRemoteAccess().registerObserver(this);
        } catch (RemoteAccessException e) {
            this.owner.log.error(owner.logTag, "unregister", e, new Object[0]);
        }
    }

    @Override
    public final void onStateChanged(RemoteAccessState state,
            Map<RemoteAccessStateKey, Object> map) {
        // Checked before the observer test, so unregister() runs on the end state even when no
        // request is waiting.
        if (state == RemoteAccessState.REFRESH_CONTACT_ACTIVITY_END) {
            unregister();
        }
        // Any state reported while an observer is set ends the operation, not only the end state.
        if (owner.observer == null) {
            return;
        }
        RemoteAccessRetCode error = (RemoteAccessRetCode) map.get(RemoteAccessStateKey.ERROR_CODE);
        OperationResult result = new OperationResult();
        if (error.equals(RemoteAccessRetCode.NO_ERROR)) {
            result.setResultCode(0);
            // Success data starts as the raw response. It stays null when the response is absent
            // and is replaced by the period map when a list is present.
            result.setData(map.get(RemoteAccessStateKey.RESPONSE_VALUE));
            if (map.get(RemoteAccessStateKey.RESPONSE_VALUE) != null) {
                long justnow = System.currentTimeMillis();
                List<IContactActivity> responseValue = (ArrayList<IContactActivity>) map.get(RemoteAccessStateKey.RESPONSE_VALUE);
                if (responseValue != null) {
                    Map<ENabActivityPeriod, NabActivityPeriodImpl> periods = new HashMap<>(responseValue.size());
                    long activityAge;
                    NabActivityPeriodImpl period;
                    // Later activities in the same age band overwrite earlier ones, so the map
                    // holds at most one entry per period. For example, activities aged 3 days and
                    // then 5 days leave only the second under SEVENDAYS.
                    for (IContactActivity contactActivity : responseValue) {
                        period = new NabActivityPeriodImpl(contactActivity.getCount(), contactActivity.getIcons());
                        // Difference from contactActivity.getDate() to now. Each bound is whole days
                        // plus 10,000 ms, e.g. 86,410,000 = 86,400,000 + 10,000. A negative
                        // difference lands in TODAY. Differences above the last bound are dropped.
                        activityAge = justnow - contactActivity.getDate();
                        // An activity 2 days old gives 172,800,000 ms, which is above 86,410,000
                        // and not above 691,210,000, so it goes to SEVENDAYS.
                        if (activityAge <= 86410000L) {
                            owner.log.debug(owner.logTag, "onRemoteAccessState, response contactActivity.getCount():" + contactActivity.getCount() + " ONE_DAY_IN_MILLISECONDS " + activityAge);
                            periods.put(ENabActivityPeriod.TODAY, period);
                        } else if (activityAge <= 691210000L) {
                            owner.log.debug(owner.logTag, "onRemoteAccessState, response contactActivity.getCount():" + contactActivity.getCount() + " SEVEN_LASTDAYS_IN_MILLISECONDS " + activityAge);
                            periods.put(ENabActivityPeriod.SEVENDAYS, period);
                        } else if (activityAge <= 2678410000L) {
                            owner.log.debug(owner.logTag, "onRemoteAccessState, response contactActivity.getCount():" + contactActivity.getCount() + " THIRTY_LASTDAYS_IN_MILLISECONDS " + activityAge);
                            periods.put(ENabActivityPeriod.THIRTYDAYS, period);
                        }
                    }
                    result.setData(periods);
                } else {
                    owner.log.warn(owner.logTag, "onRemoteAccessState, no response value");
                }
            }
        } else {
            owner.log.debug(owner.logTag, "onRemoteAccessState, error = " + error);
            // An authentication error maps to result code 7 and every other error to 3, the same
            // code onSdkStopped uses.
            if (error == RemoteAccessRetCode.ERROR_AUTHENTICATION) {
                result.setResultCode(7);
            } else {
                result.setResultCode(3);
            }
        }
        owner.finishOperation(result);
    }
}
