/*
 * Reports Motorola handsets that have a second external storage: the standard external root
 * becomes phone storage and the MotoEnvironment alternative directory becomes external storage.
 * isAvailable checks once whether that alternative directory exists, and detectStorage fills in
 * details, handing off to HandsetStorageOther when anything throws.
 */
package com.minonia.storage.oems;

import android.content.Context;

import com.motorola.android.storage.MotoEnvironment;
import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetails.HANDSET_TYPE;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

import java.io.File;

public class HandsetStorageMotorola extends HandsetStorage {

	private final Context context;
	private final HandsetStorageOther otherStorage;
	private final Environment environment;
	private final MotoEnvironment motoEnvironment;
	
	/**
	 * Set on the first isAvailable call, so later calls return the cached hasMultipleStorages
	 * without touching the file system.
	 */
	private boolean checked = false;
	private boolean hasMultipleStorages = false;
	
	public HandsetStorageMotorola(Log log, Context context, Environment environment, MotoEnvironment motoEnvironment, HandsetStorageOther otherStorage) {
		super(log);
		
		this.otherStorage = otherStorage;
		this.context = context;
		this.environment = environment;
		this.motoEnvironment = motoEnvironment;
	}
	
	@Override
	public final boolean isAvailable() {
		if (!checked) {
			
			checked = true;
			
			log.d("HandsetStorageMotorola", "hasMultipleStorages beg");
			
			// Motorola devices have an alternative external storage, so check to make sure it is available
	        if (motoEnvironment != null) {
	            // The instance only gates the check; the directory comes from a static call, and
	            // it must exist on disk to count.
	            File altExternalStorage = MotoEnvironment.getExternalAltStorageDirectory();
	            if (altExternalStorage != null && altExternalStorage.exists()) {
	            	log.d("HandsetStorageMotorola", "hasMultipleStorages: True");
	            	hasMultipleStorages = true;
	            }                    
	        }
	        
	        log.d("HandsetStorageMotorola", "hasMultipleStorages end");
		}
        
        return hasMultipleStorages;
    }
	
	public final void detectStorage(final HandsetStorageDetails details) {
		
		log.d("HandsetStorageMotorola", "getHandsetStorageDetails beg");
		
		try {
			// The availability check is not repeated here; any exception, including one from the
			// MotoEnvironment calls, sends the whole detection to otherStorage.
			details.setPhoneStorageDirectory(com.minonia.storage.util.Environment.getExternalStorageDirectory());
			details.setPhoneStorageState(Environment.getExternalStorageState());
			
			// Alt
			File altExternalStorage = MotoEnvironment.getExternalAltStorageDirectory();
			
			final String altExternalStorageState = MotoEnvironment.getExternalAltStorageState();
			
			details.setExternalStorageDirectory(altExternalStorage);
			details.setExternalStorageState(altExternalStorageState);
			details.setHandsetType(HANDSET_TYPE.MOTOROLA_HAS_PHONE_STORAGE);
			details.setHasPhoneStorage(true);
			details.setHasExternalStorage(true);
			
            // No synthetic path is built here; a null external files folder is stored as is.
            File appDirFile =  context.getExternalFilesDir(null);
            
            details.setApplicationStorageDirectory(appDirFile);

			log.d("HandsetStorageMotorola", "Motorola: externalStorageState=%s, externalStoragePath=%s", altExternalStorageState, (altExternalStorage == null ? "null" : altExternalStorage.getPath()) );
		} catch( Exception e ) {
			log.d("HandsetStorageMotorola", "getHandsetStorageDetails exception");
			// Fields set before the exception stay in details unless otherStorage overwrites them.
			otherStorage.detectStorage(details);
		}
			
		log.d("HandsetStorageMotorola", "getHandsetStorageDetails end");
	}
}
