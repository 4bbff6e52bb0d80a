/*
 * Detects Samsung handsets that expose a separate SD-card directory and state through Environment
 * methods found by reflection, and fills in a HandsetStorageDetails. The constructor looks up four
 * methods and marks the class available only when all four were found. detectStorage reports the
 * SD card as external storage and the standard external root as phone storage. It hands off to
 * HandsetStorageOther when the SD directory is missing, when it matches the standard root, or when
 * a reflected call fails.
 */
package com.minonia.storage.oems;

import android.content.Context;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetails.HANDSET_TYPE;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HandsetStorageSamsung extends HandsetStorage {

    /**
     * The two memory-status methods only take part in the availability check; detectStorage
     * invokes just the directory and state methods.
     */
    private Method externalMemoryStatusMethod = null;
    private Method internalMemoryStatusMethod = null;
    private Method externalStorageDirectoryMethod = null;
    private Method externalStorageStateMethod = null;
    private boolean available = false;
    
    private final Context context;
    private final Environment environment;
    private final FileFactory fileFactory;
    private final HandsetStorageOther otherStorage;
    
    public HandsetStorageSamsung(Log log, Context context, Environment environment, FileFactory fileFactory, HandsetStorageOther otherStorage) {
        super(log); 
        this.context = context;
        this.environment = environment;
        this.fileFactory = fileFactory;
        this.otherStorage = otherStorage;
        this.log.d("HandsetStorageSamsung", "initReflection()");
        
            externalMemoryStatusMethod = findMethod(Environment.getEnvironmentClass(), "getExternalMemoryStatus", new Class[0]);
        
            internalMemoryStatusMethod = findMethod(Environment.getEnvironmentClass(), "getInternalMemoryStatus", new Class[0]);
        
            externalStorageDirectoryMethod = findMethod(Environment.getEnvironmentClass(), "getExternalStorageDirectorySd", new Class[0]);
        
            externalStorageStateMethod = findMethod(Environment.getEnvironmentClass(), "getExternalStorageStateSd", new Class[0]);
          
        available = (externalMemoryStatusMethod != null) && (internalMemoryStatusMethod != null) && (externalStorageDirectoryMethod != null) && (externalStorageStateMethod != null);
    }

    @Override
    public final boolean isAvailable() {
        return available;
    }
    public final void detectStorage(final HandsetStorageDetails details) {
        // Defaults that later steps overwrite once an SD directory is returned.
        details.setHandsetType(HANDSET_TYPE.SAMSUNG_NO_PHONE_STORAGE);
        details.setHasPhoneStorage(false);
        
        // Cleared only when the try block completes, so each caught reflection failure leads to
        // exactly one otherStorage call below.
        boolean needsFallback = true;
        File tempFile = null;
        try {
            // Static methods, hence the null receiver; the state is read even when the directory
            // comes back null.
            tempFile = (File) externalStorageDirectoryMethod.invoke(null);
            String realDir = tempFile != null ? tempFile.getAbsolutePath() : null;
            String realDirState = (String) externalStorageStateMethod.invoke(null);
            
            if (tempFile != null) {

                details.setHandsetType(HANDSET_TYPE.SAMSUNG_HAS_PHONE_STORAGE);
                details.setHasPhoneStorage(true);
                details.setExternalStorageDirectory(tempFile);
                details.setExternalStorageState(realDirState);
                File extRootFile = com.minonia.storage.util.Environment.getExternalStorageDirectory();
                String extRootPath = (extRootFile != null ? extRootFile.getAbsolutePath() : null);
                
                // Treated as a fake result: no standard root, a File.length of zero for it, an
                // empty SD path, or an SD path equal to the root. otherStorage then runs on
                // details that already carry the SD directory, state and handset type set above.
                if (extRootFile == null || extRootFile.length() == 0
                        || realDir.length() == 0
                        || extRootPath.equals(realDir)) {
                    log.d("HandsetStorageSamsung", "Samsung: Fake API results => Fall back");
                    otherStorage.detectStorage(details);
                } else {
                    details.setPhoneStorageDirectory(extRootFile);
                    details.setPhoneStorageState(Environment.getExternalStorageState());
                    details.setHasExternalStorage(true);
                    
                    String packageName = context.getPackageName();
            
                    File appDirFile =  context.getExternalFilesDir(null);
            
                    // With no system external files folder, the app directory is built as
                    // /Android/data/<package>/files under the SD directory and phone storage is
                    // reported absent, while the handset type set above is kept.
                    if (appDirFile == null || appDirFile.getAbsolutePath().length() == 0) {
                       appDirFile = fileFactory.newFile(tempFile, String.format("/Android/data/%s/files", packageName));
                       details.setHasPhoneStorage(false);
                       details.setPhoneStorageDirectory((File)null);
                       details.setPhoneStorageState((String)null);
                       log.d("HandsetStorageSamsung", "appDirFile fallback to %s", appDirFile);
                    }

                    details.setApplicationStorageDirectory(appDirFile);
                }

            } else {
                // A null SD directory means only the defaults are in details when otherStorage
                // runs.
                otherStorage.detectStorage(details);
            }
            
        	needsFallback = false;
        }
        catch (IllegalArgumentException e) {
            log.d("HandsetStorageSamsung", "getHandsetStorageDetails(): IllegalArgumentException");
        }
        catch (IllegalAccessException e) {
            log.d("HandsetStorageSamsung", "getHandsetStorageDetails(): IllegalAccessException");
        }
        catch (InvocationTargetException e) {
            log.d("HandsetStorageSamsung", "getHandsetStorageDetails(): InvocationTargetException");
        }
        
        // Only reflection failures reach here; the defaults, and any fields set before the
        // failure, are passed to otherStorage.
        if (needsFallback) {
        	otherStorage.detectStorage(details);
        }
    }
}
