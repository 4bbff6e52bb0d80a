/*
 * Background task that opens the routers.xml asset and parses it into the routers list's blacklist
 * and whitelist collections. Both fields must be set before run, and errors are logged instead of
 * thrown.
 */
package com.minonia.mct.sdk.net.wifi;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;

class RoutersList$1 implements Runnable {
    AssetManager assets;
    RoutersList routersList;

    @Override
    public void run() {
        try {
            final InputStream inputStream = assets.open("routers.xml");
            if (null != inputStream) {
                new RoutersList$XmlRouterParser(routersList, inputStream)
                        .parse(routersList.blacklist, routersList.whitelistMap);
                inputStream.close();
            }
        } catch (Exception e) {
            Log.e("RoutersList", "Error while opening/parsing routers.xml file", e);
        }
    }
}
