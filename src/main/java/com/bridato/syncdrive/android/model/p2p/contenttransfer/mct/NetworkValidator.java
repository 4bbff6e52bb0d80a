package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import android.content.res.Resources;
import android.text.TextUtils;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decides whether a Wi-Fi network may carry a transfer: a blacklisted SSID (R.array.routers_blacklist)
 * never may; any other named network may.
 */
@Singleton
public class NetworkValidator {
    private final Resources resources;
    private final Log log;

    @Inject
    public NetworkValidator(Resources resources, Log log) {
        this.resources = resources;
        this.log = log;
    }

    public boolean isValid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        String plain = ssid.replace("\"", "");
        boolean blacklisted = Arrays.asList(resources.getStringArray(R.array.routers_blacklist)).contains(plain);
        log.d("NetworkValidator", "isValid(%s): blacklisted=%b", plain, blacklisted);
        return !blacklisted;
    }
}
