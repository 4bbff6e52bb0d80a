/*
 * Detects Sony handsets that expose an SD-card directory and state through Environment methods
 * found by reflection, writing the layout into a HandsetStorageDetails. The class is available
 * only when both methods were found. detectStorage reports the SD card as external storage and the
 * standard external root as phone storage. A missing SD directory, an empty or matching root path,
 * or a failed reflected call hands the detection to HandsetStorageOther instead.
 */
package com.minonia.storage.oems;

import android.content.Context;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetails.HANDSET_TYPE;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.util.Environment;
import com.minonia.storage.util.TextUtils;
import com.minonia.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HandsetStorageSony extends HandsetStorage{

    private Method externalStorageDirectoryMethod = null;
    private Method externalStorageStateMethod = null;
    /**
     * True only when both reflected methods were found; detectStorage invokes them without a null
     * check, so callers check isAvailable first.
     */
    private boolean available = false;
    
    private final Context context;
    private final Environment environment;
    private final FileFactory fileFactory;
    private final HandsetStorageOther otherStorage;
    
    public HandsetStorageSony(Log log, Context context, Environment environment, FileFactory fileFactory, HandsetStorageOther otherStorage) {
        super(log);
        
        this.environment = environment;
        this.context = context;
        this.fileFactory = fileFactory;
        this.otherStorage = otherStorage;
        
        this.log.d("HandsetStorageSony", "initReflection()");
        
            externalStorageDirectoryMethod = findMethod(Environment.getEnvironmentClass(), "getExternalStorageDirectory_SD", new Class[0]);
            externalStorageStateMethod = findMethod(Environment.getEnvironmentClass(), "getExternalStorageState_SD", new Class[0]);     
            
        available =  (externalStorageDirectoryMethod != null) && 
                (externalStorageStateMethod != null);     
    }
    
    @Override
    public final boolean isAvailable() {
        return available;
    }
    
    public final void detectStorage(final HandsetStorageDetails details) {
        // Defaults that stand only until an SD directory is returned.
        details.setHandsetType(HANDSET_TYPE.SONY_NO_PHONE_STORAGE);
        details.setHasPhoneStorage(false);
        
        // Stays true only when a reflection exception is caught, so otherStorage runs exactly once
        // on that path.
        boolean needsFallback = true;
        File tempFile = null;
        try {
            // Static methods, hence the null receiver; the state is fetched even if the directory
            // is null.
            tempFile = (File) externalStorageDirectoryMethod.invoke(null);
            String realDir = (tempFile != null) ? tempFile.getAbsolutePath() : null;
            String realDirState = (String) externalStorageStateMethod.invoke(null);
            
            if (tempFile != null) {

                details.setHandsetType(HANDSET_TYPE.SONY_HAS_PHONE_STORAGE);
                details.setHasPhoneStorage(true);
                details.setExternalStorageDirectory(tempFile);
                details.setExternalStorageState(realDirState);
                File extRootFile = Environment.getExternalStorageDirectory();
                String extRootPath = (extRootFile != null) ? extRootFile.getAbsolutePath() : null;
                  
                // Example: SD /storage/sdcard1 against root /storage/sdcard0 is accepted. A root
                // equal to the SD path, or either path empty or null, counts as fake and goes to
                // otherStorage, with the SD fields and handset type already written.
                if (TextUtils.isEmpty(extRootPath)
                                || TextUtils.isEmpty(realDir)
                                || extRootPath.equals(realDir)) {
                    log.d("HandsetStorageSony", "Sony: Fake API results => Fall back");
                    otherStorage.detectStorage(details);
                } else {
                    // Sony results
                    details.setPhoneStorageDirectory(extRootFile);
                    details.setPhoneStorageState(Environment.getExternalStorageState());
                    details.setHasExternalStorage(true);
                    
                    String packageName = context.getPackageName();
            
                    File appDirFile =  context.getExternalFilesDir(null);
            
                    // With no system external files folder, the app directory is built as
                    // /Android/data/<package>/files under the SD directory and phone storage is
                    // reported absent, while the external fields and handset type set above are
                    // kept.
                    if (appDirFile == null || TextUtils.isEmpty(appDirFile.getAbsolutePath())) {  
                        appDirFile = fileFactory.newFile(tempFile, String.format("/Android/data/%s/files", packageName));
                        details.setHasPhoneStorage(false);
                        details.setPhoneStorageDirectory((File)null);
                        details.setPhoneStorageState((String)null);
                        log.d("HandsetStorageSony", "appDirFile fallback to %s", appDirFile);
                    }
                    details.setApplicationStorageDirectory(appDirFile);
                }

            } else {
                // With no SD directory, only the defaults are in details when otherStorage runs.
                otherStorage.detectStorage(details);
            }
            
            needsFallback = false;
        }
        catch (IllegalArgumentException e) {
            log.d("HandsetStorageSony", "getHandsetStorageDetails(): IllegalArgumentException");
        }
        catch (IllegalAccessException e) {
            log.d("HandsetStorageSony", "getHandsetStorageDetails(): IllegalAccessException");
        }
        catch (InvocationTargetException e) {
            log.d("HandsetStorageSony", "getHandsetStorageDetails(): InvocationTargetException");
        }
        
        // Still true only after a caught reflection failure; fields set before it are kept unless
        // otherStorage overwrites them.
        if (needsFallback) {
            otherStorage.detectStorage(details);
        }
    }
}
