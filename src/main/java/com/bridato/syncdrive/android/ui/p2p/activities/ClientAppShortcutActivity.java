/*
 * Lets the user pick restored app shortcuts from a list and puts the chosen ones on the home
 * screen, then moves on to the transfer summary screen. The list comes from RestoreManager's
 * restored shortcuts and is rebuilt whenever the RESTORE_APP_SHORTCUTS preferences change. On API
 * 26 and up, each call of installNextShortcut pins one selected shortcut, and shortcutIndex is
 * kept between calls so every onResume pins the next one. Below 26, all selected shortcuts are
 * sent at once as launcher install broadcasts. initFields must run before any shortcut is built,
 * since the id, the label and the context come from it.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.p2p.adapters.MctAppShortcutAdapter;import com.bridato.syncdrive.android.ui.p2p.adapters.MctAppShortcutAdapter$OnItemListener;
import com.minonia.mct.sdk.content.restore.RestoreManager;
import com.minonia.p2p.containers.ApplicationShortcut;

import java.util.ArrayList;

public class ClientAppShortcutActivity extends ContentTransferBaseActivity implements
        MctAppShortcutAdapter$OnItemListener {

    protected static final String TAG = ClientAppShortcutActivity.class.getSimpleName();

    /**
     * Null until inflateShortcutsAdapter finds a non-empty restored list; replaced by a new
     * adapter each time the list is rebuilt.
     */
    MctAppShortcutAdapter adapter;

    private Switch shortcutSwitch;

    private Button actionButton;

    private ListView listView;

    /**
     * Prefix put before each short label; initFields replaces this literal with a resource string
     * plus a trailing space.
     */
    private String labelPrefix = "Install";

    private String packageName;

    private PackageManager packageManager;

    private Context context;

    public static final String RESTORE_SHORTCUTS_SHOW = "RESTORE_APP_SHORTCUTS";

    /**
     * Selected items taken from the adapter only when a batch starts at shortcutIndex 0; later
     * steps of the batch read this field instead of asking the adapter again.
     */
    private ArrayList<ApplicationShortcut> shortcuts;

    private SharedPreferences prefs;

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; it also
     * lets onDestroy unregister the same instance.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * Position in the current batch: 0 means no batch has started, values up to shortcuts.size()
     * count the shortcuts handled, and any value above the size sends the user to the summary
     * screen.
     */
    private int shortcutIndex = 0;

    /**
     * Set only when the restore dialog's positive button is pressed, so until then the dialog
     * appears again on the next check.
     */
    boolean restoreMessageShown = false;

    long startTime;

    /**
     * Intent Parameter to define stop summary type
     */
    private static final String STOP_SUMMARY_TYPE = "stop_summary_type";

    /**
     * Read from the STOP_SUMMARY_TYPE extra, default 0; it is passed on to the summary screen only
     * when it equals 225.
     */
    public int stopSummaryType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startTime = System.currentTimeMillis();
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey(STOP_SUMMARY_TYPE)) {
            stopSummaryType = b.getInt(STOP_SUMMARY_TYPE);
        }
        setContentView(R.layout.H);
        listView = (ListView) findViewById(R.id.h);
        setBackClickListener();
        setActionBarTitle(getString(R.string.fo));
        initFields();
        // Private preferences file opened in mode 0; a change to any key rebuilds the list with
        // broadcastUpdated true, which leaves the screen if the list has become empty.
        prefs = getApplicationContext().getSharedPreferences(
                RESTORE_SHORTCUTS_SHOW, 0);
        if (prefsListener == null) {
            prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(
                        SharedPreferences sharedPreferences, String key) {
                    inflateShortcutsAdapter(true);
                }
            };
        }
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        shortcutSwitch = (Switch) findViewById(R.id.i);
        shortcutSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            final boolean isChecked) {
                        // Checking selects every item. Unchecking clears them all only when every
                        // item is selected, so when onItemCheckedChanged unticks the switch after
                        // one item is cleared, the other selections remain.
                        if (isChecked || adapter.getSelectedItems().size() == adapter.getCount()) {
                            adapter.setAllChecked(isChecked);
                        }
                    }
                });

        actionButton = (Button) findViewById(R.id.g);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a first click shortcutIndex is 0, so this takes the selection and handles the
                // first shortcut.
                installNextShortcut();
            }
        });
        //get app_shortcuts list
        inflateShortcutsAdapter(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A nonzero index means a batch is under way; each resume advances it by one, which is how
        // the API 26 path works through the selection and finally leaves the screen.
        if(shortcutIndex > 0) {
            installNextShortcut();
        }
    }

    @Override
    protected void onDestroy() {
        if (null != prefsListener) {
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            prefsListener = null;
        }
        super.onDestroy();
    }

    /**
     * Switch and button are enabled or disabled together; they are disabled when no restored
     * shortcuts exist.
     */
    private void setActionsEnabled(boolean enable) {
        if (shortcutSwitch != null) {
            shortcutSwitch.setEnabled(enable);
        }
        if (actionButton != null) {
            actionButton.setEnabled(enable);
        }
    }

    /**
     * Worked case with two selected items on API 26: a click pins item 0 (index 1), a resume pins
     * item 1 (index 2), and the next resume finds 2 not below 2, bumps the index to 3, and 2 < 3
     * navigates. With nothing selected, the first call goes from 0 to 1 and navigates at once.
     */
    protected final void installNextShortcut() {
        if (adapter != null) {
            if (shortcutIndex == 0) {
                // Refreshes the prefix, the package name and the context before any id or label of
                // this batch is built.
                initFields();
                shortcuts = adapter.getSelectedItems();
            }

            if ((shortcuts != null) && shortcutIndex < shortcuts.size()) {
                ApplicationShortcut shortcut = shortcuts.get(shortcutIndex);

                mLog.v(TAG, "AppShort on %s device: label=%s, package=%s, selected=%b", Build.MODEL,
                        shortcut.getString("short_label"),
                        shortcut.getString("package_name"), shortcut.isEnabled());

                if (Build.VERSION.SDK_INT >= 26) {
                    pinShortcut(shortcut);
                    ++shortcutIndex;
                } else {
                    // Legacy launchers receive every selected shortcut in one pass; the index is
                    // then pushed past the size so the check below navigates at once.
                    for (ApplicationShortcut apAd : shortcuts) {
                        sendInstallBroadcast(apAd);
                    }
                    shortcutIndex = shortcuts.size() + 1;
                }
            } else {
                // Reached once the batch is used up; the post-increment makes shortcutIndex exceed
                // the size, so the summary check below fires.
                mLog.v(TAG, "want to get out of this crap: %d were installed", shortcutIndex++);
            }

        }

        // A null selection, from a missing adapter or a batch never started, also leads straight
        // to the summary screen.
        if (shortcuts == null || shortcuts.size() < shortcutIndex) {
            mLog.d(TAG,"navigateToTransferSummaryScreen");
            Intent intent = new Intent(getApplicationContext(), ClientTransferSummaryActivity.class);
            // The summary starts in a fresh task, which clears this screen and the rest of the
            // back stack.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            if (stopSummaryType == 225)
                intent.putExtra(STOP_SUMMARY_TYPE, stopSummaryType);

            startActivity(intent);
        }
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_AppShortcutTarget";
    }

    /**
     * For an empty or null list, the result depends on the caller. After a preference change, it
     * shows a long toast, bumps shortcutIndex and calls installNextShortcut, which takes no new
     * selection because the index is no longer 0. On first load, it only disables the actions and
     * shows a short toast.
     */
    private void inflateShortcutsAdapter(boolean broadcastUpdated) {
        mLog.v(TAG,"inflateShortcutsAdapter() - START");
        ArrayList<ApplicationShortcut> list = RestoreManager.getRestoredShortcuts();
        if (list != null && list.size() > 0) {
            // The activity serves both as the context and as the listener that receives item
            // checkbox changes.
            adapter = new MctAppShortcutAdapter(this, this, mLog);
            adapter.addAll(list);
            listView.setAdapter(adapter);
            setActionsEnabled(true);
        } else if (broadcastUpdated) {
            // we should force auto install screen to finish
            Toast.makeText(this, R.string.dg, Toast.LENGTH_LONG)
                    .show();
            shortcutIndex++;
            installNextShortcut();
        } else {
            setActionsEnabled(false);
            Toast.makeText(this, R.string.fH, Toast.LENGTH_SHORT)
                    .show();
        }
        mLog.v(TAG,"inflateShortcutsAdapter() - END");
    }

    /**
     * Records the new state on the shortcut and keeps the select-all switch in step: the switch is
     * on only while every item is selected.
     */
    @Override
    public final void onItemCheckedChanged(ApplicationShortcut shortcut, boolean isChecked) {
        mLog.v(TAG, "OnItemCheckedChanged : " + isChecked);

        if (isChecked) {
            showRestoreMessage();
        }

        if (shortcut != null) {
            shortcut.setEnabled(isChecked);

            Switch s = (Switch) this.findViewById(R.id.i);
            if (adapter.getSelectedItems().size() == adapter.getCount()) {
                s.setChecked(true);
            } else {
                s.setChecked(false);
            }
        }
    }

    /**
     * Builds an ERROR-type DialogDetails for DialogFactory, filling the app name into both
     * placeholders of the description.
     */
    final void showRestoreMessage() {
        mLog.v(TAG, "showAppShortcutRestoreMessage");
        if (!restoreMessageShown) {

            String title = getResources().getString(R.string.fm);
            String appName = getResources().getString(R.string.cL);
            String desc = getString(R.string.fn, appName, appName);

            DialogDetails details = new DialogDetails(this, DialogDetails.MessageType.ERROR, title,
                    desc, getResources().getString(R.string.fR), null);
            details.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    restoreMessageShown = true;
                    dialog.dismiss();
                }
            });
            details.setShown(true);
            Dialog dialog = DialogFactory.createDialog(details);
            dialog.show();
        }
    }

    /**
     * buildShortcutId, buildShortLabel, pinShortcut and sendInstallBroadcast all read these
     * fields.
     */
    private void initFields() {
        labelPrefix = getResources().getString(R.string.cK) + " ";
        packageName = getPackageName();
        packageManager = getPackageManager();
        context = this;
    }

    /**
     * E.g. app package com.a.b and target com.c.d give the id com.a.b-com.c.d.
     */
    private String buildShortcutId(String shortcut) {
        return packageName + "-" + shortcut;
    }

    /**
     * If the resource string is Install, initFields makes the prefix "Install " and the label Mail
     * becomes "Install Mail".
     */
    private CharSequence buildShortLabel(String sl) {
        return labelPrefix + sl;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void pinShortcut(ApplicationShortcut shortcut) {

        ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(context,
                buildShortcutId(shortcut.getString("package_name")))
                .setShortLabel(buildShortLabel(shortcut.getString("short_label")))

                .setIcon(IconCompat.createWithBitmap(shortcut.getIcon()))

                .setIntent(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + shortcut.getString("package_name")))
                )
                .build();

        // The request passes a null callback, so its boolean result is only logged. When pinning
        // is unsupported nothing is pinned, yet the caller still advances shortcutIndex.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {

            boolean result = ShortcutManagerCompat.requestPinShortcut(
                    context,
                    shortcutInfo,
                    null
            );

            mLog.v(TAG, "tried to pin %s(%d). rc=%b",
                    buildShortLabel(shortcut.getString("short_label")),
                    shortcutIndex,
                    result);
        } else {
            mLog.v(TAG, "pinned Shortcut is not supported here, osVer=%s(%d)",
                    Build.VERSION.CODENAME, Build.VERSION.SDK_INT);
        }
    }

    private void sendInstallBroadcast(ApplicationShortcut shortcut) {
        Intent target = new Intent();
        target.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + shortcut.getString("package_name"))));
        target.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                buildShortLabel(shortcut.getString("short_label")));
        target.putExtra(Intent.EXTRA_SHORTCUT_ICON, shortcut.getIcon());
        target.putExtra("duplicate", false);
        target.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(target);

        mLog.v(TAG, "sent broadcast to install shortcut for %s(%d)",
                buildShortLabel(shortcut.getString("short_label")),
                shortcutIndex);
    }
}
