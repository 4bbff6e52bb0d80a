package com.vallevel.service;

import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * A component of the device service, created by name from the service factory XML.
 */
public interface IServiceComponent extends IDatabaseProviderComponent {

    void onCreate(IServiceManager serviceManager, ServiceParserConfig.TServiceParameters parameters,
            Map<String, ShareObject> shareObjects);

    void onStart(Bundle parameters);

    void onNewCommand(Intent command);

    Object onBind(Intent intent);

    void onDestroy();

    boolean isStarted();

    boolean backGroundRequired();

    ShareObject getShareObject();

    String getApiLauncherClass();
}
