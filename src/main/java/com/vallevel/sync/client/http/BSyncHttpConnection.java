/*
 * Sync-specific connection. It adds x-vox headers from BSyncInfos ahead of the base headers and
 * appends a msgId to URLs. It also takes the timeout and retry delay from the sync info and fires
 * a sync event once when response content starts.
 */
package com.vallevel.sync.client.http;

import android.content.Context;

import com.vallevel.sync.client.engine.engineclient.BSyncInfos;
import com.vallevel.sync.client.engine.engineclient.ISyncEvent;
import com.vallevel.tools.device.DeviceTools;

/**
 * 
 * BSyncHttpConnection inherites from BHttpConnection and add few features for sync, like headers from BSyncInfos and sync callbacks.
 *
 */
public class BSyncHttpConnection extends BHttpConnection {

	protected ISyncEvent syncEvent;
	protected BSyncInfos syncInfos;

	@Override
	protected final void applyHeaders(int size) {
		// No sync headers are sent without sync info. The auth token goes out only on Wi-Fi and
		// only when non-empty.
		if (syncInfos != null) {
			addHttpHeaderField("x-vox-key", DeviceTools.getAppInfo(context));
			if (url != null) addHttpHeaderField("x-vox-synctype", url);
			if (compressionRequested) addHttpHeaderField("x-vox-resume", "TRUE");
			if (syncInfos.isFirstSync()){
				addHttpHeaderField("x-vox-first-use", "true");
			}
			addHttpHeaderField("x-vox-transport", syncInfos.getNetworkType());
			String token = syncInfos.getAuthToken();
			boolean isWifi = syncInfos.isWifi();
			if (isWifi && token != null && token.length() > 0) {
				addHttpHeaderField("x-vox-auth-token", token);
			}
			if (syncInfos.isWifiAuthByToken()) {
				addHttpHeaderField("x-vox-token-enabled", "true");
			}
			String appId = syncInfos.getAppId();
			if (appId != null && appId.length() > 0) {
				addHttpHeaderField("appId", appId);
			}
			
		}

		super.applyHeaders(size);
	}
	
	/**
	 * Constructor with syncEvent
	 * @param cdata
	 * @param eventBus
	 */
	public BSyncHttpConnection(Context context, BSyncInfos syncInfos, byte[] cdata, ISyncEvent eventBus, ITransportParams transportParams) {
		super(context,cdata,transportParams);
		this.syncInfos = syncInfos;
		this.syncEvent = eventBus;
		// syncInfos must not be null. When it carries HTTP params, they replace the
		// transportParams given to the constructor.
		if (this.syncInfos.getHttpParams() != null) {
		    this.transportParams = this.syncInfos.getHttpParams();
		}
	}

	@Override
	protected final String buildUrl(String url, int cid) {
		com.vallevel.sync.client.engine.engineclient.BSyncInfos si = syncInfos;
		if (si != null && si.addsMsgIdParameter()) {
			if (url.indexOf('?') == -1) {
				url = url + "?msgId=" + connectionCount + "-" + cid;
			} else {
				url = url + "&msgId=" + connectionCount + "-" + cid;
			}
		}
		return url;
	}

	@Override
	protected final Integer getTimeout() {
		if (syncInfos != null) {
			return syncInfos.getConnectionTimeout();
		} else {
			return super.getTimeout();
		}
	}
	
	@Override
	protected final void onStart() {
		if (syncEvent != null) {
			// Fires event 2 once and then drops the listener, so later onStart calls do nothing.
			syncEvent.onSyncEvent(2, 0, null);
			syncEvent = null;
		}
	}

    @Override
    protected final int getRetryDelay() {
        // Without sync info there is no delay.
        if (syncInfos != null) {
            return syncInfos.getRetryDelay();
        } else {
            return 0;
        }
    }
}
