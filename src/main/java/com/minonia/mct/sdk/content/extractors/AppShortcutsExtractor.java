/*
 * Collects the launchable apps that a user installed, other than this app itself, and writes them
 * as shortcut entries into a JSON-shaped text file. exportToFile filters the installed packages
 * and hands the matches to writeShortcutsJson. That method builds one ApplicationShortcut per app
 * at the launcher's large icon size and reports progress after each entry. The caller's
 * ContentProgress receives onComplete with the match count even when nothing matched or the write
 * failed.
 */
package com.minonia.mct.sdk.content.extractors;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.ApplicationShortcut;
import com.minonia.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Extracts the tuples [Short Label, App Package Name, Icon] from the device, for the launch-able apps.
 */
public class AppShortcutsExtractor {

	private Context context;
	private Log log;
	
	private final PackageManager packageManager;
	private final String ownPackageName;
	


	public AppShortcutsExtractor(Context context, Log logger) {
		this.context = context;
		this.log = logger;
		
		packageManager = this.context.getPackageManager();
		ownPackageName = this.context.getPackageName();
	}

	public final int exportToFile(File file, ContentProgress progressListener) {
		ArrayList<ApplicationInfo> matchedAppsInfoList = new ArrayList<ApplicationInfo>();;
		try {

			List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
			
			
			for (ApplicationInfo packageInfo : packages) {

				// Packages with no name, or whose name equals this app's own package ignoring
				// case, are never exported.
				if ((packageInfo.packageName == null) || packageInfo.packageName.equalsIgnoreCase(ownPackageName)) {
					continue;
				}
				
				// check if it has launcher icon (qualifies as app)
				try {
					Intent intent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
					// An app qualifies only with a launch intent and without the system flag, and
					// it then also needs a non-empty installer package name. A failure for one
					// package is logged and skipped, so the scan goes on to the next package.
					if ((intent != null) && ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {

						// explicitly installed by the user, i.e. has an installer package
						String installerPkg = packageManager.getInstallerPackageName(packageInfo.packageName);
						if (!TextUtils.isEmpty(installerPkg)) {
							matchedAppsInfoList.add(packageInfo);
						}
					}
				} catch (Exception e1) {
					log.error("AppShortcutsExtractor", "some problem with %s package", e1, packageInfo.packageName);
				}
			}
			log.debug("AppShortcutsExtractor","about to dump %d app.shortcuts into %s file",matchedAppsInfoList.size(),file.getPath());

			// With zero matches no file is opened or written, and the completion callback below
			// still fires with 0.
			if (matchedAppsInfoList.size() > 0) {
				BufferedWriter bufferedWriter = null;

				try {
					bufferedWriter = new BufferedWriter(new FileWriter(file.getAbsoluteFile()));

					writeShortcutsJson(bufferedWriter, matchedAppsInfoList, progressListener);

				} catch (IOException ioe) {

					log.debug("AppShortcutsExtractor", "dumpJSON thrown ", ioe);
					// After onError the method still goes on to onComplete. It returns the number
					// of matched apps, not the number of entries written.
					progressListener.onError(ioe);
				} finally {
					IOUtils.closeQuietly(bufferedWriter);
				}

			}
			progressListener.onComplete("application_shortcuts.sync", matchedAppsInfoList.size());
			log.debug("AppShortcutsExtractor", "just called progress.complete(%d) - number of shortcuts exported", matchedAppsInfoList.size());
		} catch (Exception e) {
			log.error("AppShortcutsExtractor", "extract() ", e);
		}
		// Returns the count of matched apps, which is 0 if the outer catch fired before any match.
		return matchedAppsInfoList.size();
	}


	private int writeShortcutsJson(final BufferedWriter out, ArrayList<ApplicationInfo> matchedAppsInfoList, ContentProgress progressListener) throws IOException {

		log.debug("AppShortcutsExtractor","dumpJSONformattedShortcuts() - start");

		
		// determine icons in terms of System supported size
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int gridIconSize = manager.getLauncherLargeIconSize();

		int i = 0;
		out.write("{");
		out.newLine();
		out.write("\"application_shortcuts.sync\":[");

		for (ApplicationInfo packageInfo : matchedAppsInfoList) {

			ApplicationShortcut shrt = new ApplicationShortcut(packageInfo.packageName,
															  packageInfo.loadLabel(packageManager).toString(),
															  packageInfo.loadIcon(packageManager),
															  gridIconSize);
			// i is tested before it is incremented, so only entries after the first get a leading
			// comma, and progress reports 1 through n. For three apps the output is "{", the array
			// key line, then three entries on their own lines separated by commas, then "]" and
			// "}".
			if (i++ != 0) {
				out.write(",");
			}
			out.newLine();
			out.write(shrt.toString());
			progressListener.onProgress(new ProgressInfo(i, matchedAppsInfoList.size()));
			log.debug("AppShortcutsExtractor","dumpJSONformattedShortcuts() - written shortcuts=%d, label=%s",i,shrt.getString("short_label"));
		}

		out.newLine();
		out.write("]");
		out.newLine();
		out.write("}");
		out.flush();
		log.debug("AppShortcutsExtractor","dumpJSONformattedShortcuts(%d) - end",i);
		return i;
	}

}
