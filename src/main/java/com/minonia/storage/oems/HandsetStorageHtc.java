/*
 * Detects the storage layout on handsets whose Environment class exposes extra storage methods,
 * looked up by reflection in the constructor, and writes the result into a HandsetStorageDetails.
 * Two method sets are probed: a removable-storage set used by detectAltStorage and an older
 * phone-storage set used directly in detectStorage, and each set is usable only when all three of
 * its methods were found. detectStorage tries the removable set first, then the older set, and
 * hands off to HandsetStorageOfficial when neither applies. Both paths take the external root from
 * getRealExternalRoot, which prefers the root derived from the app's external files folder when
 * that differs from the standard one.
 */
package com.minonia.storage.oems;

import android.content.Context;
import android.text.TextUtils;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetails.HANDSET_TYPE;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HandsetStorageHtc extends HandsetStorage {
	
	private final Context context;
	private final FileFactory fileFactory;
	/**
	 * Receives the whole detection when neither reflected method set applies.
	 */
	private final HandsetStorageOfficial officialStorage;
	private final Environment environment;
	
	private Method supportedStoragesMethod = null;
	private Method phoneStorageStateMethod = null;
	private Method phoneStorageDirectoryMethod = null;
	/**
	 * True only when all three older phone-storage methods were found; it selects the older
	 * detection path in detectStorage.
	 */
	private boolean active = false;
	
	private Method hasRemovableSlotMethod = null;
	private Method removableStorageDirectoryMethod = null;
	private Method removableStorageStateMethod = null;
	/**
	 * True only when all three removable-storage methods were found; it gates the call to
	 * detectAltStorage.
	 */
	private boolean altActive = false;
	
	public HandsetStorageHtc(Log log, Context context, Environment environment, FileFactory fileFactory, HandsetStorageOfficial officialStorage) {
		super(log);
		this.fileFactory = fileFactory;
		this.environment = environment;
		this.context = context;
		this.officialStorage = officialStorage;

		this.log.d("HandsetStorageHtc", "InitReflection()");
		
		// Each lookup is for a method with no parameters; a null result marks the method as
		// missing, which clears the matching flag below.
		supportedStoragesMethod = findMethod(Environment.getEnvironmentClass(), "getSupportedStorages", new Class[0]);
		phoneStorageStateMethod = findMethod(Environment.getEnvironmentClass(), "getPhoneStorageState", new Class[0]);
		phoneStorageDirectoryMethod = findMethod(Environment.getEnvironmentClass(), "getPhoneStorageDirectory", new Class[0]);
		active = (supportedStoragesMethod != null) && (phoneStorageStateMethod != null) && (phoneStorageDirectoryMethod != null);
		
		hasRemovableSlotMethod = findMethod(Environment.getEnvironmentClass(), "hasRemovableStorageSlot", new Class[0]);
		removableStorageDirectoryMethod = findMethod(Environment.getEnvironmentClass(), "getRemovableStorageDirectory", new Class[0]);
		removableStorageStateMethod = findMethod(Environment.getEnvironmentClass(), "getRemovableStorageState", new Class[0]);
		altActive = (hasRemovableSlotMethod != null) && (removableStorageDirectoryMethod != null) && (removableStorageStateMethod != null);
	}

	@Override
	public final boolean isAvailable() {
		// Either method set is enough for this class to handle the handset.
		return active || altActive;
	}
	
	/**
	 * The "alt" call uses the HTC removable storage APIs.
	 * Two storages are detected when the removable storage directory and the
	 * regular external root end in distinct directory names.
	 * @param details the details to fill in
	 * @return true if two storages were detected
	 */
	private boolean detectAltStorage(HandsetStorageDetails details) {

		try {
			boolean hasRemovableStorageSlot = false;
			// All reflected methods are static, hence the null receiver; a null Boolean counts as
			// no slot.
			Boolean tmp = (Boolean) hasRemovableSlotMethod.invoke(null);
			if (tmp != null && tmp) {
				hasRemovableStorageSlot = true;
			}
			final File removableStorageDirectory = (File)removableStorageDirectoryMethod.invoke(null);
			final String removableStorageState = (String)removableStorageStateMethod.invoke(null);

            // A null directory becomes an empty string, which the slot check below treats as no
            // removable storage.
            final String removableStorageDirectoryStr = (removableStorageDirectory == null ? "" : removableStorageDirectory.getAbsolutePath());
            log.d("HandsetStorageHtc", "getHandsetStorageDetailsAlt(): hasRemovableStorageSlot=%b, removableStorageDirectory=%s, removableStorageState=%s", hasRemovableStorageSlot, removableStorageDirectoryStr, removableStorageState);

            String externalRootPath = "";
            String officialStorageState = "";

			// getRealExternalRoot may return the root derived from the app's external files folder
			// instead of the standard root, so the comparison below uses that derived path when
			// the two differ.
			final File externalRoot = getRealExternalRoot();
			officialStorageState = Environment.getExternalStorageState();

			if (externalRoot != null)
				externalRootPath = externalRoot.getAbsolutePath();
			            
            // Check if there is an external removable storage distinct from the external root
			boolean goodAPIs = false;
			// Example: removable /mnt/sdcard/ext_sd/ strips to /mnt/sdcard/ext_sd with last
			// segment ext_sd, and root /mnt/sdcard gives sdcard; they differ ignoring case, so
			// goodAPIs becomes true. Equal or empty last segments leave it false.
			if (hasRemovableStorageSlot && !TextUtils.isEmpty(removableStorageDirectoryStr) ) {
				String withoutSlash = stripTrailingSlash(removableStorageDirectoryStr);
				String externalRootPathWithoutSlash = stripTrailingSlash(externalRootPath);
				
				String[] externalDirParts = withoutSlash.split("/");
				String[] internalDirParts = externalRootPathWithoutSlash.split("/");
				
                String externalLastSub = lastPathSegment(externalDirParts);
                String internalLastSub = lastPathSegment(internalDirParts);

                // Both storages exist when the last path segments differ
                if(!TextUtils.isEmpty(externalLastSub) && !TextUtils.isEmpty(internalLastSub))
                    goodAPIs = !externalLastSub.equalsIgnoreCase(internalLastSub);
			}
			
			// Note: Debugging recording only
            log.d("HandsetStorageHtc", "getHandsetStorageDetailsAlt(): officialStorageDirectory=%s, officialStorageState=%s, hasBothStorages=%b", externalRootPath, officialStorageState, goodAPIs);

			// Returning here leaves details unwritten, so detectStorage's later branches start
			// from its defaults.
			if( ! goodAPIs )
				return false;

			// Store the data in the HandsetStorageDetails instance
			details.setExternalStorageDirectory(removableStorageDirectory);
	        details.setExternalStorageState(removableStorageState);

			details.setPhoneStorageDirectory(externalRoot); // Fake a Storage on the external root
			details.setPhoneStorageState(officialStorageState);
			
			details.setHandsetType(HANDSET_TYPE.HTC_HAS_PHONE_STORAGE);
			details.setHasPhoneStorage(true);
			details.setHasExternalStorage(true);

	        // With no system external files folder, a path /Android/data/<package>/files is built
	        // under the phone storage directory; if that directory is also null, the value stored
	        // stays as getExternalFilesDir returned it.
	        File appDirFile =  context.getExternalFilesDir(null);
	        
	        if (appDirFile == null || TextUtils.isEmpty(appDirFile.getAbsolutePath())) {
	            String packageName = context.getPackageName();
	            if (details.getPhoneStorageDirectory() != null) {
	                appDirFile = fileFactory.newFile(details.getPhoneStorageDirectory(), String.format("/Android/data/%s/files", packageName));
	                log.d("HandsetStorageHtc", "setApplicationStorageDirectoryAlt(): getExternalFilesDir did not work, using synthetic value: %s", appDirFile.getAbsolutePath());
	            } else {
	                log.d("HandsetStorageHtc", "setApplicationStorageDirectoryAlt(): Could not set the application storage directory");
	            }
	        }
	
	        details.setApplicationStorageDirectory(appDirFile);
			
	        log.d("HandsetStorageHtc", "getHandsetStorageDetailsAlt() detected two storages");

	        return true;
		}
		catch (IllegalArgumentException e) {
			log.d("HandsetStorageHtc", "getHandsetStorageDetailsAlt(): IllegalArgumentException");
		}
		catch (IllegalAccessException e) {
			log.d("HandsetStorageHtc", "getHandsetStorageDetailsAlt(): IllegalAccessException");
		}
		catch (InvocationTargetException e) {
			log.d("HandsetStorageHtc", "getHandsetStorageDetailsAlt(): InvocationTargetException");
		}

		// Reached only after one of the three caught reflection exceptions, which are logged
		// without their details.
		return false;
	}

    /**
     * Returns null for an empty array, which String.split gives when the path consists only of
     * slashes; TextUtils.isEmpty in the caller treats null as empty.
     */
    private static String lastPathSegment(String[] dirParts) {
        if(dirParts.length > 0)
            return dirParts[dirParts.length -1];
        return null;
    }

    /**
     * Removes at most one trailing slash, e.g. /mnt/sdcard/ becomes /mnt/sdcard and /mnt// becomes
     * /mnt/.
     */
    private static String stripTrailingSlash(String dir)
    {
        return dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir;
    }

    /**
     * Defaults written first; the removable path and the older path overwrite them only when they
     * find phone storage.
     */
    public final void detectStorage(final HandsetStorageDetails details) {
		details.setHandsetType(HANDSET_TYPE.HTC_NO_PHONE_STORAGE);
		details.setHasPhoneStorage(false);

		// Short-circuit: detectAltStorage runs only when its three methods exist, and a true
		// result means details are already complete, so neither branch below runs.
		boolean isAltDetectedBothStorages = (altActive && detectAltStorage(details));

		if (!active && !isAltDetectedBothStorages) {
			log.d("HandsetStorageHtc", "!mActive && !isAltDetectedBothStorages => falling back to official APIs");

			officialStorage.detectStorage(details);

			return;
		}

		// Runs when the removable methods are missing or did not find two distinct storages, but
		// the older set is present.
		if (active && !isAltDetectedBothStorages) {

			log.d("HandsetStorageHtc", "mActive && !isAltDetectedBothStorages => Trying the older HTC APIs");

			try {
				// Phone storage counts as supported when bit 0x00000002 of the returned Integer is
				// set, e.g. 3 gives 3 & 2 = 2 (supported) and 1 gives 0 (not supported).
				boolean isPhoneStorageSupported =  ((((Integer)supportedStoragesMethod.invoke(null)) & 0x00000002) > 0);

				File phoneStorageDirectory = null;
				if (isPhoneStorageSupported) {
					phoneStorageDirectory = (File) phoneStorageDirectoryMethod.invoke(null);
				}
				if (phoneStorageDirectory != null) {
					details.setHandsetType(HANDSET_TYPE.HTC_HAS_PHONE_STORAGE);
					details.setHasPhoneStorage(true);
				}

				// When phone storage is unsupported, the directory stays null and the state is an
				// empty string.
				String phoneStorageState = (isPhoneStorageSupported ? (String) phoneStorageStateMethod.invoke(null) : "");

				details.setHasExternalStorage(true);
				details.setPhoneStorageDirectory(phoneStorageDirectory); // There is a phone storage, the alternative phone directory has to be set
				details.setPhoneStorageState(phoneStorageState);
				
				// External storage is reported present whenever the invokes above succeed, rooted
				// at getRealExternalRoot.
				details.setExternalStorageDirectory(getRealExternalRoot());
		        details.setExternalStorageState(Environment.getExternalStorageState());

		        // With no system external files folder, the app directory is built under the phone
		        // storage directory; lacking that too, it is built under the external directory
		        // and the phone storage fields are cleared again.
		        File appDirFile =  context.getExternalFilesDir(null);
		        if (appDirFile == null || TextUtils.isEmpty(appDirFile.getAbsolutePath())) {
		            String packageName = context.getPackageName();
		            if (phoneStorageDirectory != null) {
		            	appDirFile = fileFactory.newFile(phoneStorageDirectory, String.format("/Android/data/%s/files", packageName));
		            } else {
		            	appDirFile = fileFactory.newFile(details.getExternalStorageDirectory(), String.format("/Android/data/%s/files", packageName));
		            	details.setHasPhoneStorage(false);
		                details.setPhoneStorageDirectory((File)null);
		                details.setPhoneStorageState((String)null);

		            	log.d("HandsetStorageHtc", "appDirFile fallback to %s", appDirFile);
		            }
		        }
		        details.setApplicationStorageDirectory(appDirFile);
			}
			catch (IllegalArgumentException e) {
				// Invoke failures are only logged; fields written before the failure stay in
				// details, and no handoff to the official detection happens.
				log.d("HandsetStorageHtc", "getHandsetStorageDetails(): IllegalArgumentException");
			}
			catch (IllegalAccessException e) {
				log.d("HandsetStorageHtc", "getHandsetStorageDetails(): IllegalAccessException");
			}
			catch (InvocationTargetException e) {
				log.d("HandsetStorageHtc", "getHandsetStorageDetails(): InvocationTargetException");
			}
		}
	}
	
	/**
	 * Works out the external root from the app's external files folder, using the part before
	 * /Android/data/ when it differs, ignoring case, from the standard root. Example: root
	 * /storage/sdcard/ and folder /storage/sdcard0/Android/data/pkg/files give index 16, plus one
	 * for the trailing slash, so /storage/sdcard0/ is returned. Otherwise, or when the folder is
	 * null or lacks /Android/data/, the standard root is returned.
	 */
	private File getRealExternalRoot() {
        final File APIExternalRoot = com.minonia.storage.util.Environment.getExternalStorageDirectory();

        String APIExternalRootPath = (APIExternalRoot == null ? null : APIExternalRoot.getAbsolutePath());

        final File privateFolder = context.getExternalFilesDir(null);

        String privateFolderPath = (privateFolder == null ? null : privateFolder.getAbsolutePath());

        log.d("HandsetStorageHtc", "externalRoot: %s, privateFolder: %s", APIExternalRootPath, privateFolderPath);

        // e.g. root=/storage/sdcard/
        // privateFolder=/storage/sdcard0/Android/data/<package>/files

        if(privateFolder != null && privateFolderPath != null)
        {
            // The cut keeps a trailing slash only when the standard root has one, so equal roots
            // compare equal.
            boolean endingSlash = APIExternalRootPath.endsWith("/");
            int androidPath = privateFolderPath.indexOf("/Android/data/");

            if(androidPath != -1)
            {
                privateFolderPath = privateFolderPath.substring(0, ( endingSlash ? androidPath + 1 : androidPath) );

                if( APIExternalRootPath.equalsIgnoreCase(privateFolderPath)) {
                    log.d("HandsetStorageHtc", "same external root");
                } else {
                    log.d("HandsetStorageHtc", "externalRoot: %s, realExternalRootPath: %s", APIExternalRootPath, privateFolderPath);
                    return new File(privateFolderPath);
                }
            }
        }

        return APIExternalRoot;
    }
}
