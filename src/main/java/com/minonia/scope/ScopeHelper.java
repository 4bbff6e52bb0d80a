/*
 * Wraps a native library named scope that is initialised with key material and then runs integrity
 * checks on the app and the device. loadLibrary must succeed first: it loads the library once per
 * process, calls jniInitScope and records success in the static libraryInitiated flag, which all
 * instances share. runScopeCheck and checkDeviceValid read that flag, skip their native calls
 * while it is false and return true in that case. The settings for the scope check come from the
 * app's boolean, integer and string resources.
 */
package com.minonia.scope;

import android.content.Context;
import android.content.res.Resources;

import com.bridato.syncdrive.android.model.R;

public class ScopeHelper {
    final Context context;
    /**
     * These four values go to jniInitScope in this order, and scopeToken is also the first
     * argument of jniDoScopeCheck.
     */
    final String scopeKey;
    final String scopeSecret;
    final String scopeSalt;
    final String scopeToken;

    /**
     * Static, so one successful load and init serves every ScopeHelper in the process.
     * libraryLoaded tracks System.loadLibrary alone, and libraryInitiated tracks the native init
     * result.
     */
    static boolean libraryInitiated = false;
    static boolean libraryLoaded = false;

    public ScopeHelper(Context context, String scopeKey, String scopeSecret, String scopeSalt, String scopeToken) {
        this.context = context;
        this.scopeKey = scopeKey;
        this.scopeSecret = scopeSecret;
        this.scopeSalt = scopeSalt;
        this.scopeToken = scopeToken;
    }

    private static native boolean jniInitScope(String ks, String ksPass, String salt, String scopeToken);

    private static native boolean jniDoScopeCheck(String token, Boolean debuggerCheck, Boolean emulatorCheck,
                                                  Integer secureURLCount, String downloadSite, String downloadPluginSite);

    private static native boolean jniDoDeviceValidCheck();

    private static native int jniLastScopeError();

    public final boolean loadLibrary() {
        new StringBuilder().append("bLoadLibrary START m_libraryInitiated: ").append(libraryInitiated);

        if (!libraryInitiated) {
            new StringBuilder().append("bLoadLibrary m_libraryLoaded: ").append(libraryLoaded);

            if (!libraryLoaded) {
                // Set before the attempt and cleared on UnsatisfiedLinkError, so a failed load is
                // tried again on the next call.
                libraryLoaded = true;

                try {
                    new StringBuilder().append("bLoadLibrary LOADING: ").append(libraryLoaded);
                    System.loadLibrary("scope");
                    new StringBuilder().append("bLoadLibrary LOADED: ").append(libraryLoaded);
                } catch (UnsatisfiedLinkError e) {
                    libraryLoaded = false;
                    new StringBuilder().append("bLoadLibrary LOADING FAILED: ").append(libraryLoaded);
                }
            }

            // Init runs whenever the library is loaded but not yet initiated, so a false result
            // from jniInitScope leads to a new attempt on every later call.
            if (libraryLoaded) {
                new StringBuilder().append("bLoadLibrary Library is Loaded: ").append(libraryLoaded);

                try {
                    new StringBuilder().append("bLoadLibrary Start jniInitScope: ").append(libraryInitiated);
                    libraryInitiated = jniInitScope(scopeKey, scopeSecret, scopeSalt, scopeToken);
                    new StringBuilder().append("bLoadLibrary Done jniInitScope: ").append(libraryInitiated);
                } catch (UnsatisfiedLinkError e) {
                    libraryInitiated = false;
                    e.printStackTrace();
                    new StringBuilder().append("bLoadLibrary Failed jniInitScope: ").append(libraryInitiated);
                }
            }
        }

        new StringBuilder().append("bLoadLibrary END m_libraryInitiated: ").append(libraryInitiated);
        return libraryInitiated;
    }

    public final boolean runScopeCheck() {
        // Starts as true, so the check passes when the library is not initiated, or when a
        // resource is missing and NotFoundException is caught.
        boolean result = true;
        new StringBuilder().append("bDoScopeCheck START m_libraryInitiated: ").append(ScopeHelper.libraryInitiated);

        if (ScopeHelper.libraryInitiated) {
            try {
                final Resources mResources = context.getResources();
                // Read but not passed to the native check.
                Boolean debuggerCheck = mResources.getBoolean(R.bool.debugger_check);
                Boolean emulatorCheck = mResources.getBoolean(R.bool.emulator_check);
                Boolean secureURLCheck = mResources.getBoolean(R.bool.secure_url_check);
                // These values come from the imported R class. If any of them is missing,
                // NotFoundException is thrown before the native call.
                Integer secureURLCount = context.getResources().getInteger(R.integer.secure_url_count);
                String downloadSite = context.getResources().getText(R.string.download_site).toString();
                String downloadPluginSite = context.getResources().getText(R.string.download_plugin_site).toString();

                result = jniDoScopeCheck(scopeToken, emulatorCheck, secureURLCheck, secureURLCount, downloadSite, downloadPluginSite);

                new StringBuilder().append("bDoScopeCheck END jniDoScopeCheck: ").append(result);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Static and not tied to any instance, but it relies on an earlier successful loadLibrary.
     * Until that has happened it returns true without calling native code.
     */
    public static boolean checkDeviceValid() {
        boolean deviceValid = true;

        new StringBuilder().append("bDoDeviceValidCheck START m_libraryInitiated: ").append(ScopeHelper.libraryInitiated);

        if (ScopeHelper.libraryInitiated) {
            try {
                new StringBuilder().append("bDoDeviceValidCheck START jniDoDeviceValidCheck: ").append(deviceValid);
                deviceValid = jniDoDeviceValidCheck();
                new StringBuilder().append("bDoDeviceValidCheck END jniDoDeviceValidCheck: ").append(deviceValid);

                if (!deviceValid) {
                    // Retry once after a pause unless the native side reported error 1000.
                    if (jniLastScopeError() != 1000) {
                        new StringBuilder().append("bDoDeviceValidCheck SLEEP: ").append(deviceValid);
                        // Blocks the calling thread for 2000 ms before the second check. If the
                        // sleep is interrupted, the catch below keeps the first false result.
                        Thread.sleep(2000);

                        new StringBuilder().append("bDoDeviceValidCheck START2 jniDoDeviceValidCheck: ").append(deviceValid);
                        // The second result replaces the first, so the method returns whatever the
                        // retry reports.
                        deviceValid = jniDoDeviceValidCheck();
                        new StringBuilder().append("bDoDeviceValidCheck END2 jniDoDeviceValidCheck: ").append(deviceValid);
                    }
                }

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                new StringBuilder().append("bDoDeviceValidCheck NotFoundException jniDoDeviceValidCheck: ").append(deviceValid);
            } catch (InterruptedException e) {
                e.printStackTrace();
                new StringBuilder().append("bDoDeviceValidCheck InterruptedException jniDoDeviceValidCheck: ").append(deviceValid);
            }
        }

        new StringBuilder().append("bDoDeviceValidCheck END deviceValid: ").append(deviceValid);

        return deviceValid;
    }
}
