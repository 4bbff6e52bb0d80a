/*
 * Exposes a PhoneStateManager's state to other components through the IPhoneState interface,
 * published as a ShareObject. Each getter either forwards to a manager method or reads a manager
 * field directly, such as the network register, signal strength, context, MCC+MNC or preferences.
 * Results therefore reflect the manager's live state and depend on those fields still being set.
 * Listener registration edits the manager's listener list, which the manager walks when it
 * dispatches SIM, storage, service-state and network events.
 */
package com.vallevel.service.impl;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.ShareObject;
import com.vallevel.tools.Utils;

public class PhoneStateManager$PhoneStateShareObject extends ShareObject implements PhoneStateManager.IPhoneState {
  final PhoneStateManager phoneStateManager;

  public PhoneStateManager$PhoneStateShareObject(PhoneStateManager manager, String alias, Object owner) {
    super(alias, owner);
    this.phoneStateManager = manager;
  }
  
  public boolean getWifi() {
    return this.phoneStateManager.isWifi();
  }
  
  public boolean getRoaming() {
    return this.phoneStateManager.isRoaming();
  }
  
  public boolean isConnected() {
    // Returns false when no network share object was found at creation, and after onDestroy nulls
    // the register.
    return (this.phoneStateManager._networkEventRegister != null) ? this.phoneStateManager._networkEventRegister.isConnected() : false;
  }
  
  public boolean getSimSwapped() {
    return this.phoneStateManager.isSimSwapped();
  }
  
  public String getIMSI() {
    return this.phoneStateManager.retrieveImsi();
  }
  
  public boolean isMediaStorageAvailable() {
    return PhoneStateManager.isStorageAvailable();
  }
  
  public void registerPhoneState(PhoneStateManager.IPhoneStateListener listener) {
    if (PhoneStateManager.LOCAL_DEBUG)
      Log.w(CoreConfig.serviceName, "PhoneStateManager - registerPhoneState"); 
    // The list is only created in the manager's onCreate, so registering before that only logs an
    // error. Because ArrayList.add accepts duplicates, a listener registered twice is called twice
    // for each event.
    if (this.phoneStateManager._phoneStateListenerList != null) {
      if (listener != null) {
        if (!this.phoneStateManager._phoneStateListenerList.add(listener))
          Log.e(CoreConfig.serviceName, "PhoneStateManager - registerPhoneState FAILED to add event listener"); 
      } else {
        Log.e(CoreConfig.serviceName, "PhoneStateManager - registerPhoneState FAILED listener null");
      } 
    } else {
      Log.e(CoreConfig.serviceName, "PhoneStateManager - registerPhoneState FAILED _phoneStateListenerList null");
    } 
  }
  
  public void unregisterPhoneState(PhoneStateManager.IPhoneStateListener listener) {
    if (PhoneStateManager.LOCAL_DEBUG)
      Log.w(CoreConfig.serviceName, "PhoneStateManager - unregisterPhoneState"); 
    if (this.phoneStateManager._phoneStateListenerList != null) {
      // If listener is not specified, unregister all
      if (listener != null) {
        if (!this.phoneStateManager._phoneStateListenerList.remove(listener))
          Log.i(CoreConfig.serviceName, "PhoneStateManager - unregisterPhoneState FAILED to remove event listener"); 
      } else {
        // A null listener clears every registered listener, including those added by other
        // components.
        this.phoneStateManager._phoneStateListenerList.clear();
      } 
    } else {
      Log.i(CoreConfig.serviceName, "PhoneStateManager - unregisterPhoneState FAILED _phoneStateListenerList null");
    } 
  }
  
  public boolean isAirplaneEnabled() {
    return this.phoneStateManager.isAirplaneModeOn(this.phoneStateManager._context);
  }
  
  public String getPreviousSimNumber() {
    // Gives an empty string until a serial number has been saved, which happens on the first ready
    // SIM or on a swap.
    return this.phoneStateManager._sharedPreferencesManager.getString(PhoneStateManager.PREFS_SRV_SIM_NUMBER, "");
  }
  
  public boolean isNetworkConnected() {
    return this.phoneStateManager.isNetworkConnected();
  }
  
  public String getNetWorkType() {
    return this.phoneStateManager.getNetWorkType();
  }
  
  public boolean enableWifi() {
    return this.phoneStateManager.enableWifi();
  }
  
  public int getGsmSignalStrength() {
    // This is the raw last value from onSignalStrengthsChanged: GSM signal strength on GSM, and
    // CDMA dBm otherwise. It stays 0 until the first callback, and on devices without telephony.
    return this.phoneStateManager._networkSignalStrength;
  }
  
  public String getLocaleMcc() {
    // The SIM's MCC+MNC stays null until a ready SIM's operator has been read.
    return Utils.getLocaleFromMcc(this.phoneStateManager._context, this.phoneStateManager._simMccMnc);
  }
  
  public String getTimeZone() {
    return Utils.getTimeZone(this.phoneStateManager._context);
  }
}
