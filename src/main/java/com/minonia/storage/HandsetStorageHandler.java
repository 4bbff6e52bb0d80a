package com.minonia.storage;

import android.content.Context;

import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.oems.HandsetStorage;
import com.minonia.storage.oems.HandsetStorageHtc;
import com.minonia.storage.oems.HandsetStorageMotorola;
import com.minonia.storage.oems.HandsetStorageOfficial;
import com.minonia.storage.oems.HandsetStorageOther;
import com.minonia.storage.oems.HandsetStorageSamsung;
import com.minonia.storage.oems.HandsetStorageSony;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;
import com.motorola.android.storage.MotoEnvironment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Runs the handset storage detectors: the first OEM detector that applies to the handset fills the
 * details, else the platform API does.
 */
public class HandsetStorageHandler {

    private final Log log;
    private final List<HandsetStorage> oemStorages = new ArrayList<HandsetStorage>();
    private final HandsetStorageOfficial officialStorage;

    @Inject
    public HandsetStorageHandler(Log log, Context context) {
        this.log = log;
        Environment environment = new Environment();
        FileFactory fileFactory = new FileFactory();
        HandsetStorageOther otherStorage = new HandsetStorageOther(log, context);
        officialStorage = new HandsetStorageOfficial(log, context, otherStorage);
        oemStorages.add(new HandsetStorageHtc(log, context, environment, fileFactory, officialStorage));
        oemStorages.add(new HandsetStorageMotorola(log, context, environment, new MotoEnvironment(), otherStorage));
        oemStorages.add(new HandsetStorageSamsung(log, context, environment, fileFactory, otherStorage));
        oemStorages.add(new HandsetStorageSony(log, context, environment, fileFactory, otherStorage));
    }

    public HandsetStorageDetails detectStorage(String tag, HandsetStorageDetectionReason reason) {
        HandsetStorageDetails details = new HandsetStorageDetails();
        HandsetStorage detector = officialStorage;
        for (HandsetStorage storage : oemStorages) {
            if (storage.isAvailable()) {
                detector = storage;
                break;
            }
        }
        detector.detectStorage(details);
        log.d("HandsetStorageHandler", "%s: %s detected %s for %s", tag, detector.getClass().getSimpleName(), details.getHandsetType(), reason);
        return details;
    }
}
