/*
 * Callbacks an activity implements to host the network list: the next step, the auto-connect
 * notice, and the preferences, router list and connection handler the fragment reads.
 */
package com.minonia.mct.ui.fragments;

import android.content.SharedPreferences;

import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;

public interface SelectWiFiNetworkFragment$SelectWiFiNetworkFragmentInterface
{
  public abstract void onNextClicked();

  public abstract SharedPreferences getPreferences();

  public abstract AutoConnectionHandler getAutoConnectionHandler();

  public abstract RoutersList getRoutersList();

  public abstract void onAutoConnect();
}
