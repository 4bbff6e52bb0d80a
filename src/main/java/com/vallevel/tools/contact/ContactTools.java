package com.vallevel.tools.contact;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.database.BatchModeCollector;

import java.util.List;

/**
 * Static helpers that queue contact rows into a BatchModeCollector; nothing is written until the
 * collector flushes or commits.
 */
public class ContactTools {

    /**
     * Debug variables.
     */
    private static boolean localDebug = CoreConfig.DEBUG && false;

    /** Constructor. */
    public ContactTools() {
    }

    /**
     * add contact.
     * 
     * @param account where to put the new contact.
     * @param batch is the batch used to insert data.
     * @param rawContactID is the back reference index of the raw contact insert operation.
     * @param displayName is the contact name.
     * @param phone is the phone number.
     * @param phoneType is the phone type.
     * @param emails are the emails addresses.
     * @param emailType is the email type.
     */
    @SuppressLint("NewApi")
    public static void addContact(final ContactAccount account, final BatchModeCollector batch, final int rawContactID,
            final String displayName, final String phone, final int phoneType, final List<String> emails,
            final int emailType) {
        if (localDebug) {
            Log.d(CoreConfig.serviceName, "ContactTools - add");
        }
        // Any exception is only logged, and inserts queued before it stay in the batch.
        try {
            // insert raw contact first.
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, account != null && !account.isEmpty() ? account.type : null)
                    .withValue(RawContacts.ACCOUNT_NAME, account != null && !account.isEmpty() ? account.name : null);

            // The raw contact must be queued first because every data row below uses rawContactID
            // as a back-reference index. rawContactID must therefore equal this insert's position
            // in the batch, for example batch.getNextOperationPosition() read before the call.
            // Call this inside a set so add() cannot flush between this insert and its data rows.
            // A null or empty account leaves both account columns null.
            batch.addInsert(builder.build());

            // The whole display name is stored as the given name; a null or empty name adds no
            // name row.
            if (!TextUtils.isEmpty(displayName)) {
                // set the contact name.
                builder = ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactID)
                        .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(StructuredName.GIVEN_NAME, displayName);

                batch.addInsert(builder.build());
            }

            // A null or empty phone adds no phone row.
            if (!TextUtils.isEmpty(phone)) {
                builder = ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactID)
                        .withValue(Phone.TYPE, Integer.valueOf(phoneType))
                        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone);

                batch.addInsert(builder.build());
            }

            // One email row is added per list entry, all with the same emailType; a null list adds
            // none.
            if (emails != null) {
                for (String email : emails) {
                    builder = ContentProviderOperation
                            .newInsert(Data.CONTENT_URI)
                            .withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactID)
                            .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, email)
                            .withValue(Email.TYPE, emailType);

                    batch.addInsert(builder.build());
                }
            }
        } catch (Exception e) {
            Log.e(CoreConfig.serviceName, "ContactTools - add: exception: ", e);
        }
    }

    /**
     * Add contacts phone and emails information to an already existing contact.
     * 
     * @param batch is the batch used to insert data.
     * @param rawContactID is the raw contact unique identifier.
     * @param phone is the phone number.
     * @param phoneType is the phone type.
     * @param emails are the emails addresses.
     * @param emailType is the email type.
     */
    @SuppressLint("NewApi")
    public static void addContactField(final BatchModeCollector batch, final int rawContactID, final String phone,
            final int phoneType, final List<String> emails, final int emailType) {
        if (localDebug) {
            Log.d(CoreConfig.serviceName, "ContactTools - addContactField");
        }
        // These rows carry rawContactID as a literal value, not a back reference, so it must be
        // the id of a raw contact already stored.
        try {
            // A null or empty phone adds no row.
            if (!TextUtils.isEmpty(phone)) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue(StructuredName.RAW_CONTACT_ID, rawContactID)
                        .withValue(Phone.TYPE, Integer.valueOf(phoneType))
                        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone);

                batch.addInsert(builder.build());
            }

            // One row is added per email, all with emailType; a null list adds none.
            if (emails != null) {
                for (String email : emails) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                            .withValue(StructuredName.RAW_CONTACT_ID, rawContactID).withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                            .withValue(Email.ADDRESS, email).withValue(Email.TYPE, emailType);

                    batch.addInsert(builder.build());
                }
            }
        } catch (Exception e) {
            Log.e(CoreConfig.serviceName, "ContactTools - addContactField: exception: ", e);
        }
    }

}
