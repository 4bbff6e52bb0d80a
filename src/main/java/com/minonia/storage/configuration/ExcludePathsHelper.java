/*
 * Decides whether a file path should be skipped for one of the content types: pictures, videos,
 * music or documents. On the first isExcluded call, loadRules gathers candidate root directories
 * from the device's storages and the configured root paths. It then turns each type's
 * comma-separated include and exclude definitions from PathsConfig into rule lists stored per
 * content type. isExcluded lowercases the path and checks it against those lists. isInStorageRoot
 * is a separate check of whether an id lies under a primary or secondary storage or data
 * directory.
 */
package com.minonia.storage.configuration;

import android.annotation.SuppressLint;

import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.storage.util.TextUtils;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helper class which can determine whether a file should be excluded or not
 * based on its path.
 */
public class ExcludePathsHelper {

    private Log log;
    private DataStorage dataStorage;
    private Storage storage;

    // Directories whose subdirectories are added as device specific root paths.
    private String[] rootPaths;

    /**
     * Must hold an entry for each of the four content types before rules load, because
     * addRulesForContentType and isExcluded use the entry without a null check.
     */
    private HashMap<ExcludePathsHelper$ContentType, ExcludePathsHelper$RuleListRefs> rulesByContentType;
    /**
     * Set once loadRules finishes; after that the rules are kept, and later pathsConfig arguments
     * to isExcluded are not read.
     */
    private boolean rulesLoaded;

    private synchronized void loadRules(PathsConfig pathsConfig) {

        // Define storage root paths for the storages of the current handset
        // variant
        final String[] storageRoots;
        // The array has one slot, or two when a secondary storage exists, with the primary root
        // first.
        boolean hasSecondaryStorage = storage.hasSecondaryStorage(LOG_TAG, HandsetStorageDetectionReason.READ_ONLY_ACCESS);
        storageRoots = new String[hasSecondaryStorage ? 2 : 1];
        int storageRootIndex = 0;
        storageRoots[storageRootIndex] = storage.getPrimaryStorageRoot(LOG_TAG, HandsetStorageDetectionReason.READ_ONLY_ACCESS);
        log.debug(LOG_TAG, "getStorageRoots: - %s", storageRoots[storageRootIndex]);
        storageRootIndex++;
        if (hasSecondaryStorage) {
            storageRoots[storageRootIndex] = storage.getSecondaryStorageRoot(LOG_TAG, HandsetStorageDetectionReason.READ_ONLY_ACCESS);
            log.debug(LOG_TAG, "getStorageRoots: - %s", storageRoots[storageRootIndex]);
        }

        final ArrayList<String> deviceSpecificRootPathsWithSlash = new ArrayList<String>();
        // Each existing directory in rootPaths adds its direct subdirectories as roots. Missing
        // entries, plain files and directories whose listFiles returns null are skipped.
        for (final String rootPath : rootPaths) {
            final File rootDirectory = new File(rootPath);
            if (!rootDirectory.exists()) {
                continue;
            }
            if (!rootDirectory.isDirectory()) {
                continue;
            }
            final File[] realRootPaths = rootDirectory.listFiles();
            if (realRootPaths == null) {
                continue;
            }
            for (final File realRootPath : realRootPaths) {
                if (realRootPath.isDirectory()) {
                    addRootPath(deviceSpecificRootPathsWithSlash, realRootPath.getAbsolutePath());
                }
            }
        }

        // Both sdcard mount points are added whatever the storages report; addRootPath drops
        // duplicates.
        addRootPath(deviceSpecificRootPathsWithSlash, "/sdcard/");
        addRootPath(deviceSpecificRootPathsWithSlash, "/mnt/sdcard/");
        for (String storageRoot : storageRoots) {
            addRootPath(deviceSpecificRootPathsWithSlash, storageRoot);

            // Also add the variant of each storage root with or without the
            // /mnt prefix
            if (!TextUtils.isEmpty(storageRoot)) {
                // "/mnt/sdcard2" also adds "/sdcard2/", and "/storage/ext" also adds
                // "/mnt/storage/ext/", so rules match under either spelling of the same mount.
                if (storageRoot.startsWith("/mnt/")) {
                    addRootPath(deviceSpecificRootPathsWithSlash, storageRoot.substring(4));
                } else if (storageRoot.startsWith("/")) {
                    addRootPath(deviceSpecificRootPathsWithSlash, "/mnt" + storageRoot);
                } else {
                    log.debug(LOG_TAG, "Storage root does not start with a slash!?!: %s", storageRoot);
                }
            }
        }

        // A null array makes addRulesFromDefs skip every root-relative "//" definition.
        String[] candidateToExclude = null; // no paths
        if (deviceSpecificRootPathsWithSlash.size() > 0) {
            candidateToExclude = deviceSpecificRootPathsWithSlash.toArray(new String[deviceSpecificRootPathsWithSlash.size()]);
        }

        addRulesForContentType(ExcludePathsHelper$ContentType.PICTURES, candidateToExclude, pathsConfig.getPicturesIncludePaths(), pathsConfig.getPicturesExcludePaths());
        addRulesForContentType(ExcludePathsHelper$ContentType.VIDEOS,   candidateToExclude, pathsConfig.getVideosIncludePaths(), pathsConfig.getVideosExcludePaths());
        addRulesForContentType(ExcludePathsHelper$ContentType.MUSIC,     candidateToExclude, pathsConfig.getMusicIncludePaths(), pathsConfig.getMusicExcludePaths());
        addRulesForContentType(ExcludePathsHelper$ContentType.DOCUMENTS,   candidateToExclude, pathsConfig.getDocumentsIncludePaths(), pathsConfig.getDocumentsExcludePaths());
        // Set last, so an exception while loading leaves the flag false and the next call loads
        // again.
        rulesLoaded = true;
    }

    private void addRulesForContentType(ExcludePathsHelper$ContentType contentType,
            String[] candidateToExclude,
            String includeRuleDefs,
            String excludeRuleDefs) {
        log.debug(LOG_TAG, "addRulesForContentType: contentType=%s, includeRuleDefs=%s, excludeRuleDefs=%s",
            contentType, includeRuleDefs, excludeRuleDefs);
        ExcludePathsHelper$RuleListRefs refs = rulesByContentType.get(contentType);
        // Each list is cleared and rebuilt, and the has-flags are recomputed from the sizes so
        // isExcluded can skip empty lists.
        addRulesFromDefs(refs.includeRules, true, candidateToExclude, includeRuleDefs);
        addRulesFromDefs(refs.excludeRules, false, candidateToExclude, excludeRuleDefs);
        refs.hasIncludeRules = refs.includeRules.size() > 0;
        refs.hasExcludeRules = refs.excludeRules.size() > 0;
    }

    /**
     * Determines whether a file is to be excluded.
     * @param path The path of the file.
     * @param contentType The content type of the file.
     * @param pathsConfig The configuration the rules are loaded from on first use.
     * @return True if the passed file is to be excluded; False, otherwise.
     */
    @SuppressLint("DefaultLocale")
    public final synchronized boolean isExcluded(String path, ExcludePathsHelper$ContentType contentType, PathsConfig pathsConfig) {

        if (!rulesLoaded) {
            loadRules(pathsConfig);
        }

        boolean ignore = false;
        ExcludePathsHelper$RuleListRefs refs = rulesByContentType.get(contentType);
        // The Rule constructor lowercases the patterns, so the path is lowercased too and matching
        // ignores case.
        String lowerCasePath = path.toLowerCase();
        // Check the include rules first; the path is ignored when every
        // include rule matches it, and the exclude rules are then not checked.
        if (refs.hasIncludeRules) {
            // With include rules for the root "/sdcard/dcim/" and the extension ".jpg",
            // "/sdcard/DCIM/a.jpg" matches both and returns at once. "/sdcard/dcim/a.png" fails
            // the extension rule and goes on to the exclude rules.
            ignore = true;
            for (ExcludePathsHelper$Rule rule : refs.includeRules) {
                if (!rule.matches(lowerCasePath)) {
                    ignore = false;
                    break;
                }
            }
            if (ignore) {
                log.debug(LOG_TAG, "IGNORE [BY INCLUDE] %s; contentType=%s", path, contentType);
                return true; // no need to check excluded
            }
        }

        // Otherwise the path is ignored when any exclude rule matches it.
        if (refs.hasExcludeRules) {
            // The first matching exclude rule ends the loop, so list order only decides which rule
            // is logged.
            for (ExcludePathsHelper$Rule rule : refs.excludeRules) {
                if (rule.matches(lowerCasePath)) {
                    log.debug(LOG_TAG, "IGNORE [BY EXCLUDE] %s; contentType=%s; %s", path, contentType, rule);
                    ignore = true;
                    break;
                }
            }
        }
        return ignore;
    }

    private static final String LOG_TAG = "ExcludePathsHelper";
    private static final String SLASH_SLASH_PREFIX = "//";
    private static final String SLASH_DOT_SUFFIX = "/.";
    private static final String STAR_DOT_PREFIX = "*.";

    private void addRulesFromDefs(ArrayList<ExcludePathsHelper$Rule> rules, boolean include, String[] rootPaths, String defs) {
        rules.clear();
        if (TextUtils.isEmpty(defs)) {
            return;
        }
        // Definitions are split on commas without trimming, so a space after a comma becomes part
        // of the next pattern; empty entries, as from ",,", are skipped.
        String[] defsArray = defs.split(",");
        if (defsArray.length <= 0) {
            return;
        }
        for (String def : defsArray) {
            if (TextUtils.isEmpty(def)) {
                continue;
            }
            // A "//" prefix makes a path relative to every root candidate, and a trailing "/."
            // restricts it to direct children. "//DCIM/." becomes "DCIM/", with the dot cut and
            // the slash kept, while "//DCIM" becomes "DCIM".
            if (def.startsWith(SLASH_SLASH_PREFIX)) {
                if ((rootPaths != null) && (rootPaths.length > 0)) {
                    final boolean restricted = def.endsWith(SLASH_DOT_SUFFIX);
                    boolean hasError = false; // no error
                    try {
                        if (restricted) {
                            def = def.substring(SLASH_SLASH_PREFIX.length(), def.length() - SLASH_DOT_SUFFIX.length() + 1);
                        } else {
                            def = def.substring(SLASH_SLASH_PREFIX.length());
                        }
                    } catch (Exception e) {
                    	e.printStackTrace();
                        hasError = true;
                    }
                    if (!hasError) {
                        addRulesForRoots(rules, include, rootPaths, restricted, def);
                    } else {
                        log.debug(LOG_TAG, " - could not add rule for: %s", def);
                    }
                }
            } else {
                ExcludePathsHelper$Rule rule;
                // "*.jpg" keeps the dot and becomes the suffix ".jpg", so "photo.jpg" matches and
                // "photojpg" does not. Any other definition matches as a substring anywhere in the
                // path.
                if (def.startsWith(STAR_DOT_PREFIX)) {
                    if (include) {
                        rule = new ExcludePathsHelper$IncludeExtensionRule(def.substring(STAR_DOT_PREFIX.length() - 1));
                    } else {
                        rule = new ExcludePathsHelper$ExcludeExtensionRule(def.substring(STAR_DOT_PREFIX.length() - 1));
                    }
                } else {
                    if (include) {
                        rule = new ExcludePathsHelper$IncludeContainsRule(def);
                    } else {
                        rule = new ExcludePathsHelper$ExcludeContainsRule(def);
                    }
                }
                rules.add(rule);
                log.debug(LOG_TAG, " - add rule: %s", rule);
            }
        }
    }

    /**
     * Empty values are dropped, and each entry gets a trailing slash before the duplicate check,
     * so "/sdcard" and "/sdcard/" count as one root.
     */
    private void addRootPath(ArrayList<String> rootPathsList, String rootPath) {
        if (TextUtils.isEmpty(rootPath)) {
            return;
        }
        String rootPathWithSlash = withTrailingSlash(rootPath);
        if (!rootPathsList.contains(rootPathWithSlash)) {
            log.debug(LOG_TAG, " - addDeviceSpecificRootPathWithSlash: %s", rootPathWithSlash);
            rootPathsList.add(rootPathWithSlash);
        }
    }

    private static String withTrailingSlash(String path) {
        if (path.endsWith("/")) {
            return path;
        } else {
            return path + "/";
        }
    }

    /**
     * One rule is made per root: with roots "/sdcard/" and "/mnt/sdcard/", the fragment "DCIM/"
     * yields the patterns "/sdcard/dcim/" and "/mnt/sdcard/dcim/".
     */
    private void addRulesForRoots(ArrayList<ExcludePathsHelper$Rule> rules, boolean include, String[] rootPaths, boolean restricted, String rule) {
        for (String rootPath : rootPaths) {
            addRootRule(rules, include, rootPath, restricted, rule);
        }
    }

    private void addRootRule(ArrayList<ExcludePathsHelper$Rule> rules,
            boolean include,
            String rootPath,
            boolean restricted,
            String pathFragment) {
        ExcludePathsHelper$Rule rule;
        if (include) {
            if (restricted) {
                rule = new ExcludePathsHelper$IncludeRestrictedRootRule(rootPath + pathFragment);
            } else {
                rule = new ExcludePathsHelper$IncludeRootRule(rootPath + pathFragment);
            }
        } else {
            if (restricted) {
                rule = new ExcludePathsHelper$ExcludeRestrictedRootRule(rootPath + pathFragment);
            } else {
                rule = new ExcludePathsHelper$ExcludeRootRule(rootPath + pathFragment);
            }
        }
        // Relies on Rule.equals: roots that differ only in case give equal lowercased patterns, so
        // that rule is added once.
        if (!rules.contains(rule)) {
            rules.add(rule);
            log.debug(LOG_TAG, " - add rule: %s", rule);
            return;
        }
    }

    public final boolean isInStorageRoot(String id, String pathSeparator) {

        // The primary storage path is matched as a bare prefix, while the data directories need
        // the separator after them, so a data root "/data/app" does not claim "/data/apps/x".
        String storageRoot = storage.getPrimaryStoragePath(LOG_TAG, HandsetStorageDetectionReason.READ_ONLY_ACCESS);
        File dataDirectory = storage.getPrimaryDataDirectory(LOG_TAG, HandsetStorageDetectionReason.READ_ONLY_ACCESS);
        String dataRoot = (dataDirectory == null) ? null : dataDirectory.getAbsolutePath();

        if (!TextUtils.isEmpty(storageRoot) && id.startsWith(storageRoot)) {
            return true;
        }
        if (!TextUtils.isEmpty(dataRoot) && id.startsWith(dataRoot + pathSeparator)) {
            return true;
        }

        // Secondary locations are checked only when a secondary storage exists; their storage path
        // comes from dataStorage and their data directory from storage.
        if (storage.hasSecondaryStorage(LOG_TAG, HandsetStorageDetectionReason.READ_ONLY_ACCESS)) {

            String secondaryStorageRoot = dataStorage.getSecondaryStoragePath(LOG_TAG, HandsetStorageDetectionReason.READ_ONLY_ACCESS);
            File secondaryDataDirectory = storage.getSecondaryDataDirectory(LOG_TAG, HandsetStorageDetectionReason.READ_ONLY_ACCESS);
            String secondaryDataRoot = (secondaryDataDirectory == null) ? null : secondaryDataDirectory.getAbsolutePath();

            if (!TextUtils.isEmpty(secondaryStorageRoot) && id.startsWith(secondaryStorageRoot)) {
                return true;
            }
            if (!TextUtils.isEmpty(secondaryDataRoot) && id.startsWith(secondaryDataRoot + pathSeparator)) {
                return true;
            }
        }

        return false;
    }
}
