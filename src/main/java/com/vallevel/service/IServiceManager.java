package com.vallevel.service;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * The host of the service components (the DeviceService).
 */
public interface IServiceManager {

    Context getContext();

    /** The components listed by the service factory XML resource. */
    List<ServiceParserConfig.TServiceComponentClass> loadConfig(int serviceFileId);

    void startComponent(Intent intent, IServiceComponent component);

    void onStartComponent(Intent intent, IServiceComponent component);

    /** Told by a component that it finished its action. */
    void onEndActionComponent(IServiceComponent component);
}
