/*
 * Fetches storage quota and usage from the API and copies them into a UsageInfo, which
 * processResult returns unchanged.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.transfer.UsageInfo;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.mct.sdk.transfer.dv.model.Usage;
import com.minonia.util.Log;

public class UsageInfoCloudOperation extends CloudOperation {

    /**
     * @param log LogInterface
     * @param configuration DvConfiguration
     * @param authHelper CloudAuthHelper
     * @param api DvApi
     */
    public UsageInfoCloudOperation(Log log, DvConfiguration configuration, CloudAuthHelper authHelper, DvApi api) {
        super(log, configuration, authHelper, api);
    }

    @Override
    protected final Object executeOperation(Object[] params) {
            // There is no null check here; an exception from getUsage propagates out of
            // executeOperation.
            Usage usage = api.getUsage();
            UsageInfo usageInfo = new UsageInfo();
            // Only the quota and used values are copied from the response.
            usageInfo.setQuota(usage.quota);
            usageInfo.setUsed(usage.used);
            return usageInfo;
    }

    @Override
    protected final Object processResult(Object result, Object[] params) {
        UsageInfo ui = (UsageInfo) result;
        return ui;
    }
}
