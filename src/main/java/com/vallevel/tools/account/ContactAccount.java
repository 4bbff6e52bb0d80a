/*
 * Describes one device account, identified by name and type, with flags for writability, SIM,
 * default and exclusion. It resolves writability from the system's contacts sync adapters, builds
 * selections over the contacts provider's raw contacts table, and loads the authenticator's label
 * and icon. It also switches contacts sync for the account and counts its raw contacts. equals and
 * hashCode use only name and type. The context and icon are transient, so after deserialization
 * setContext must be called before any method that queries the system.
 */
package com.vallevel.tools.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.database.TQuerySelection;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class ContactAccount implements Serializable {
    /**
     * These sentinel values are set by empty(), recognised by isEmpty(), and turned into "IS NULL"
     * clauses by the selection builder.
     */
    public static final String EMPTY_ACCOUNT_NAME = "emptyaccountname";
    public static final String EMPTY_ACCOUNT_TYPE = "emptyaccounttype";
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    public static final int MODE_READONLY = 1;
    public static final int MODE_READWRITE = 2;
    private static final String TAG = "ContactAccount - ";
    /**
     * Instances are serializable, so changing this value stops previously serialized objects from
     * being read back.
     */
    protected static final long serialVersionUID = 6034044314589513430L;
    private static final boolean LOCAL_DEBUG = CoreConfig.DEBUG && false;
    // Empty accounts first, then default ones, then Google, then by type
    public static final Comparator<ContactAccount> sAccountComparator = new Comparator<ContactAccount>() {
        @Override
        public final int compare(ContactAccount p, ContactAccount p2) {
            if ("emptyaccounttype".equals(p.type)) {
                return "emptyaccounttype".equals(p2.type) ? 0 : -1;
            }
            if ("emptyaccounttype".equals(p2.type)) {
                return 1;
            }
            if (p.isDefault && !p2.isDefault) {
                return -1;
            }
            if (!p.isDefault && p2.isDefault) {
                return 1;
            }
            if ("com.google".equals(p.type)) {
                return "com.google".equals(p2.type) ? 0 : -1;
            }
            if ("com.google".equals(p2.type)) {
                return 1;
            }
            return p.type.compareTo(p2.type);
        }
    };
    /**
     * Transient, so it is null after deserialization; setFullDataDescriptor fills it in again.
     */
    public transient Drawable icon = null;
    public String name;
    public String type;
    public String authority;
    public CharSequence displayLabel;
    public boolean readOnly;
    public boolean excluded;
    public boolean hidden;
    /**
     * API level from which isForceToTarget reports true. The constructors set it to -1, which
     * keeps it false.
     */
    public int forcetotarget;
    public long syncAccountId;
    public boolean isSim = false;
    public long contactCount = 0;
    /**
     * Transient and null after deserialization. Queries here need it, so restore it with
     * setContext.
     */
    protected transient Context mContext = null;
    protected boolean mbNameVisisble = true;
    /**
     * No constructor except the copy constructor sets this field, so it starts as false.
     */
    public boolean isDefault;
    public boolean mSlave;
    public String _manufacturer;
    public String _model;
    public boolean mSimVirtualProvider = true;

    public ContactAccount() {
        this.mContext = null;
        this.name = null;
        this.type = null;
        this.authority = null;
        this.displayLabel = null;
        this.icon = null;
        this.readOnly = false;
        this.excluded = false;
        this.hidden = false;
        this.forcetotarget = -1;
        this.syncAccountId = -1L;
        this.isSim = false;
        this.mSimVirtualProvider = true;
    }

    public ContactAccount(Context context) {
        this.mContext = context;
        this.name = null;
        this.type = null;
        this.authority = null;
        this.displayLabel = null;
        this.icon = null;
        this.readOnly = false;
        this.excluded = false;
        this.hidden = false;
        this.forcetotarget = -1;
        this.syncAccountId = -1L;
        this.isSim = false;
        this.mSimVirtualProvider = true;
    }

    /**
     * Unlike the four-argument form, this looks up the sync adapters through setReadOnlyAuthority.
     * That sets readOnly from the system and sets authority when a contacts adapter exists for the
     * type.
     */
    public ContactAccount(Context pContext, String pName, String pType) {
        this.mContext = pContext;
        this.name = pName;
        this.type = pType;
        this.authority = null;
        this.icon = null;
        this.displayLabel = null;
        this.excluded = false;
        this.hidden = false;
        this.forcetotarget = -1;
        this.syncAccountId = -1L;
        this.isSim = false;
        this.mSimVirtualProvider = true;
        setReadOnlyAuthority(this.type);
    }

    /**
     * readOnly is taken as given, with no sync adapter lookup, and authority stays null.
     */
    public ContactAccount(Context pContext, String pName, String pType, boolean pReadOnly) {
        this.mContext = pContext;
        this.name = pName;
        this.type = pType;
        this.icon = null;
        this.displayLabel = null;
        this.authority = null;
        this.readOnly = pReadOnly;
        this.excluded = false;
        this.hidden = false;
        this.forcetotarget = -1;
        this.syncAccountId = -1L;
        this.isSim = false;
        this.mSimVirtualProvider = true;
    }

    /**
     * contactCount, name visibility, _manufacturer and _model are not copied and keep their
     * defaults.
     */
    public ContactAccount(ContactAccount other) {
        this.mContext = other.mContext;
        this.name = other.name;
        this.type = other.type;
        this.icon = other.icon;
        this.displayLabel = other.displayLabel;
        this.authority = other.authority;
        this.readOnly = other.readOnly;
        this.excluded = other.excluded;
        this.hidden = other.hidden;
        this.forcetotarget = other.forcetotarget;
        this.syncAccountId = other.syncAccountId;
        this.isSim = other.isSim;
        this.isDefault = other.isDefault;
        this.mSlave = other.mSlave;
        this.mSimVirtualProvider = other.mSimVirtualProvider;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since it uses only name and type. With both null the result is
        // 31 * 31 = 961.
        int result = 31 + (this.name == null ? 0 : this.name.hashCode());
        return (result * 31) + (this.type != null ? this.type.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class comparison means a subclass instance never equals a plain ContactAccount
        // with the same name and type.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ContactAccount other = (ContactAccount) obj;
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!this.name.equals(other.name)) {
            return false;
        }
        return this.type == null ? other.type == null : this.type.equals(other.type);
    }

    public void setContext(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * isDefault, contactCount, mSimVirtualProvider and name visibility are left untouched.
     */
    public void empty() {
        this.name = "emptyaccountname";
        this.type = "emptyaccounttype";
        this.icon = null;
        this.displayLabel = null;
        this.readOnly = false;
        this.excluded = false;
        this.hidden = false;
        this.forcetotarget = -1;
        this.authority = null;
        this.isSim = false;
        this.syncAccountId = -1L;
        this.mSlave = false;
    }

    public boolean isNameVisible() {
        return this.mbNameVisisble;
    }

    public void setNameVisible(boolean bVisible) {
        this.mbNameVisisble = bVisible;
    }

    public boolean isDefault() {
        return this.isDefault;
    }

    public boolean isSim() {
        return this.isSim;
    }

    public void setSim(boolean sim) {
        this.isSim = sim;
    }

    public long getContactCount() {
        return this.contactCount;
    }

    public void setContactCount(int count) {
        this.contactCount = count;
    }

    public boolean isForceToTarget() {
        // True only when the brand is not "google" (ignoring case), forcetotarget is positive and
        // the device API level is at least forcetotarget. For example, forcetotarget 26 on API 28
        // from any other brand gives true, while the default of -1 always gives false.
        return ("google".equalsIgnoreCase(Build.BRAND) || this.forcetotarget <= 0 || Build.VERSION.SDK_INT < this.forcetotarget) ? false : true;
    }

    public boolean isSlave() {
        return this.mSlave;
    }

    public boolean isSimVirtualProvider() {
        return this.mSimVirtualProvider;
    }

    public void loadDefaultAccount(String sharedPrefsFileName) {
        // Each call to setReadOnlyAuthority overwrites this object's readOnly flag, and its
        // authority when an adapter matches, for the candidate type. The first writable candidate
        // is adopted. If there is none, or the array is empty, the object is emptied, which resets
        // readOnly to false.
        ContactAccount[] accounts = AccountTools.getOrderedAccounts(this.mContext, sharedPrefsFileName);
        for (ContactAccount account : accounts) {
            setReadOnlyAuthority(account.type);
            if (!this.readOnly) {
                this.name = account.name;
                this.type = account.type;
                return;
            }
        }
        empty();
    }

    public long loadFirstValidAccountAndUpdateContact(String sharedPrefsFileName, long contactId) {
        return loadFirstValidAccount(sharedPrefsFileName, contactId);
    }

    public TQuerySelection getQuerySelection() {
        return getQuerySelection(this.name, this.type);
    }

    public TQuerySelection getQuerySelection(long contactId) {
        return getQuerySelection(contactId, this.name, this.type);
    }

    /**
     * Walks the writable accounts in sharedPrefsFileName's order. It adopts the first account that
     * owns a raw contact of contactId and returns that raw contact id. When contactId is not
     * positive, no account matches, or a query throws, the object is emptied and -1 is returned.
     */
    protected long loadFirstValidAccount(String sharedPrefsFileName, long contactId) {
        ContactAccount[] accounts = AccountTools.getOrderedAccounts(this.mContext, sharedPrefsFileName);
        // A null context throws instead of returning -1.
        if (this.mContext == null) {
            throw new IllegalArgumentException("Don't call loadFirstValidAccount with a null context");
        }
        if (contactId > 0) {
            try {
                for (ContactAccount account : accounts) {
                    if (!account.readOnly) {
                        TQuerySelection querySelection = getQuerySelection(contactId, account.name, account.type);
                        // Stays -1 when the cursor is null or has no rows, so the loop moves on to
                        // the next account.
                        long rawId = -1;
                        if (CoreConfig.enabled) {
                            SqlTools.traceQuery(TAG, "loadFirstValidAccount query uri=" + ContactsContract.RawContacts.CONTENT_URI, StackTools.callerLocation());
                        }
                        Cursor cursor = this.mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, querySelection.selection.toString(), querySelection.getArgs(), null);
                        if (cursor != null) {
                            // Only the first matching raw contact is used.
                            if (cursor.moveToFirst()) {
                                rawId = cursor.getLong(0);
                            }
                            cursor.close();
                        }
                        if (rawId != -1) {
                            this.name = account.name;
                            this.type = account.type;
                            this.readOnly = account.readOnly;
                            return rawId;
                        }
                    }
                }
            } catch (Exception e2) {
                Log.e(CoreConfig.serviceName, "ContactAccount - loadFirstValidAccount: exception: ", e2);
            }
        }
        empty();
        return -1L;
    }

    public boolean isEmpty() {
        // True when both fields are blank, or both hold the sentinels. A mix such as the sentinel
        // name with a null type gives false.
        if (TextUtils.isEmpty(this.type) && TextUtils.isEmpty(this.name)) {
            return true;
        }
        if (!EMPTY_ACCOUNT_TYPE.equals(this.type) || !EMPTY_ACCOUNT_NAME.equals(this.name)) {
            return false;
        }
        return true;
    }

    /**
     * The contact id is written into the selection text rather than passed as an argument; the
     * account clause and its arguments come from the builder below.
     */
    private TQuerySelection getQuerySelection(long contactId, String name, String type) {
        TQuerySelection selection = new TQuerySelection();
        selection.selection.append("contact_id");
        selection.selection.append("=");
        selection.selection.append(contactId);
        selection.selection.append(" AND ");
        selection.append(getQuerySelection(name, type));
        return selection;
    }

    /**
     * Example: name "a@b" with type "com.google" gives "account_name=? AND account_type=?" with
     * those two arguments. A blank or sentinel name and type give "account_name IS NULL AND
     * account_type IS NULL" with no arguments.
     */
    private TQuerySelection getQuerySelection(String name, String type) {
        TQuerySelection selection = new TQuerySelection();
        selection.selection.append("account_name");
        if (TextUtils.isEmpty(name) || name.equalsIgnoreCase(EMPTY_ACCOUNT_NAME)) {
            selection.selection.append(" IS NULL");
        } else {
            selection.selection.append("=?");
            selection.args.add(name);
        }
        selection.selection.append(" AND ");
        selection.selection.append("account_type");
        if (TextUtils.isEmpty(type) || type.equalsIgnoreCase(EMPTY_ACCOUNT_TYPE)) {
            selection.selection.append(" IS NULL");
        } else {
            selection.selection.append("=?");
            selection.args.add(type);
        }
        return selection;
    }

    public void setFullDataDescriptor() {
        if (this.mContext == null) {
            Log.w(CoreConfig.serviceName, "ContactAccount - setFullDataDescriptor: no context.");
            return;
        }
        // Once a label or an icon is set, later calls do nothing. If no authenticator matches the
        // type, both stay unset, so the next call searches again.
        if (!TextUtils.isEmpty(this.displayLabel) || this.icon != null) {
            return;
        }
        try {
            AuthenticatorDescription[] descs = AccountManager.get(this.mContext).getAuthenticatorTypes();
            int length = descs.length;
            int i = 0;
            while (i < length) {
                AuthenticatorDescription desc = descs[i];
                // Authenticator types are matched exactly against this account's type; only the
                // first match is used.
                if (!desc.type.equals(this.type)) {
                    i++;
                } else {
                    String packageName = desc.packageName;
                    PackageManager pm = this.mContext.getPackageManager();
                    if (desc.labelId != 0) {
                        this.displayLabel = pm.getText(packageName, desc.labelId, null);
                        if (this.displayLabel == null) {
                            this.displayLabel = "";
                        }
                    } else {
                        this.displayLabel = "";
                    }
                    if (desc.iconId != 0) {
                        this.icon = pm.getDrawable(packageName, desc.iconId, null);
                        if (this.icon == null) {
                            // The platform default app icon is used when the authenticator gives
                            // no icon, or when its icon cannot be loaded.
                            this.icon = this.mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                        }
                    } else {
                        this.icon = this.mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            String str3 = CoreConfig.serviceName;
        }
    }

    public void enableAutoSync(boolean state) {
        // Without both a name and a type nothing is changed; the setting applies only to the
        // contacts authority.
        if (!TextUtils.isEmpty(this.name) && !TextUtils.isEmpty(this.type)) {
            ContentResolver.setSyncAutomatically(new Account(this.name, this.type), "com.android.contacts", state);
        }
    }

    public boolean autoSyncEnabled() {
        if (TextUtils.isEmpty(this.name) || TextUtils.isEmpty(this.type)) {
            return false;
        }
        try {
            // Reports true only when the global sync switch is on and the account's own contacts
            // sync is on.
            return ContentResolver.getMasterSyncAutomatically() && ContentResolver.getSyncAutomatically(new Account(this.name, this.type), "com.android.contacts");
        } catch (Exception e) {
            Log.e(CoreConfig.serviceName, "ContactAccount - autoSyncEnabled: exception: ", e);
            return false;
        }
    }

    public void enableSyncable(boolean state) {
        Account account = new Account(this.name, this.type);
        try {
            if (!state) {
                // 0 marks the account as not syncable for contacts and 1 as syncable.
                ContentResolver.setIsSyncable(account, "com.android.contacts", 0);
            } else {
                ContentResolver.setIsSyncable(account, "com.android.contacts", 1);
            }
        } catch (Exception e) {
            Log.e(CoreConfig.serviceName, "ContactAccount - enableSyncable: exception: ", e);
        }
    }

    public void setReadOnlyAuthority(String acctype) {
        try {
            SyncAdapterType[] sync = ContentResolver.getSyncAdapterTypes();
            int length = sync.length;
            int i = 0;
            while (true) {
                if (i < length) {
                    SyncAdapterType t = sync[i];
                    // An adapter matches only on the contacts authority, compared ignoring case,
                    // and exactly the given account type. The first match sets authority and makes
                    // the account read-only when that adapter cannot upload.
                    if (!"com.android.contacts".equalsIgnoreCase(t.authority) || !t.accountType.equals(acctype)) {
                        i++;
                    } else {
                        this.authority = t.authority;
                        this.readOnly = !t.supportsUploading();
                        return;
                    }
                } else {
                    // With no matching adapter the account is treated as read-only and authority
                    // keeps its previous value.
                    this.readOnly = true;
                    if (LOCAL_DEBUG) {
                        String str2 = CoreConfig.serviceName;
                        return;
                    }
                    return;
                }
            }
        } catch (Exception e) {
            Log.e(CoreConfig.serviceName, "ContactAccount - setReadOnlyAuthority: exception: ", e);
            // A failure to read the adapters is treated the same way as having no adapter.
            this.readOnly = true;
        }
    }

    public void setContactAuthority() {
        this.authority = "com.android.contacts";
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return getName() + "/" + getType();
    }

    public String toStringEx() {
        // Example: "a@b/com.google/false/false/false" for a non-slave, non-excluded account that
        // is not forced to target.
        return getName() + "/" + getType() + "/" + isSlave() + "/" + this.excluded + "/" + isForceToTarget();
    }

    public void setContactsCount() {
        if (TextUtils.isEmpty(this.name) || TextUtils.isEmpty(this.type)) {
            Log.e(CoreConfig.serviceName, "ContactAccount - setContactsCount() invalid account");
            return;
        }
        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();
        // This builds "deleted<>1 AND ((account_name=? AND account_type=? ))", so only raw
        // contacts not marked deleted are counted.
        selection.append("deleted").append("<>1 AND ((").append("account_name").append("=? AND ").append("account_type").append("=? )");
        selectionArgs.add(this.name);
        selectionArgs.add(this.type);
        selection.append(")");
        try {
            String[] args = new String[selectionArgs.size()];
            selectionArgs.toArray(args);
            if (CoreConfig.enabled) {
                SqlTools.traceQuery(TAG, "startQuery uri=" + uri + ", CALLER=", StackTools.callerLocation());
            }
            // A null context throws here, which the catch below logs, leaving contactCount
            // unchanged; a null cursor also leaves it unchanged.
            Cursor cursor = this.mContext.getContentResolver().query(uri, new String[]{"_id"}, selection.toString(), args, null);
            if (cursor != null) {
                this.contactCount = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(CoreConfig.serviceName, "ContactAccount - setContactsCount ", e);
        }
    }

    /** Which stored account a preference entry is about. */
    public enum AccountInPrefs {
        /**
         * Preference keys start with these constant names, for example MULTI_ACCOUNT_0_name, so
         * renaming a constant stops existing stored entries from being found.
         */
        LOCAL_ACCOUNT, NATIVE_ACCOUNT, SINGLE_ACCOUNT, MULTI_ACCOUNT
    }
}
