package com.minonia.mct.sdk.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.Telephone;

/**
 * Writes vCards into the contacts provider, one raw contact each. A card whose display name is
 * already on the phone is counted as a duplicate and not written again.
 */
public class ContactOperations {

    private static final String TAG = "ContactOperations";

    /** Told after each card, written or skipped as a duplicate, or when a card fails. */
    public interface ContactsRestoreCallback {
        void onError(Exception e);

        void onContactRestored();
    }

    private final Context context;
    private final Log log;
    private final List<String> deviceContactNames = new ArrayList<String>();
    private int duplicateCount;
    private int currentCount;

    public ContactOperations(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    public final void setDeviceContactNames(List<String> names) {
        deviceContactNames.clear();
        if (names != null) {
            deviceContactNames.addAll(names);
        }
    }

    public final int getDuplicateCount() {
        return duplicateCount;
    }

    /** The number of cards written into the provider. */
    public final int getCurrentCount() {
        return currentCount;
    }

    public final void restoreContact(VCard vcard, ContactsRestoreCallback callback) {
        String displayName = displayName(vcard);
        if (displayName != null && deviceContactNames.contains(displayName)) {
            duplicateCount++;
            callback.onContactRestored();
            return;
        }
        try {
            ArrayList<ContentProviderOperation> ops = buildOperations(vcard, displayName);
            ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            if (results == null || results.length == 0 || results[0].uri == null) {
                throw new IllegalStateException("contact not inserted: " + displayName);
            }
            currentCount++;
            if (displayName != null) {
                deviceContactNames.add(displayName);
            }
            callback.onContactRestored();
        } catch (Exception e) {
            log.error(TAG, "contact restore failed: %s", e, displayName);
            callback.onError(e);
        }
    }

    private static String displayName(VCard vcard) {
        FormattedName fn = vcard.getFormattedName();
        if (fn != null && fn.getValue() != null && fn.getValue().length() > 0) {
            return fn.getValue();
        }
        ezvcard.property.StructuredName n = vcard.getStructuredName();
        if (n != null) {
            StringBuilder sb = new StringBuilder();
            if (n.getGiven() != null) {
                sb.append(n.getGiven());
            }
            if (n.getFamily() != null) {
                sb.append(sb.length() > 0 ? " " : "").append(n.getFamily());
            }
            return sb.length() > 0 ? sb.toString() : null;
        }
        return null;
    }

    private static ArrayList<ContentProviderOperation> buildOperations(VCard vcard, String displayName) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        ezvcard.property.StructuredName n = vcard.getStructuredName();
        ops.add(data(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                .withValue(CommonDataKinds.StructuredName.GIVEN_NAME, n == null ? null : n.getGiven())
                .withValue(CommonDataKinds.StructuredName.FAMILY_NAME, n == null ? null : n.getFamily())
                .build());
        for (Telephone tel : vcard.getTelephoneNumbers()) {
            String number = tel.getText() != null ? tel.getText() : (tel.getUri() != null ? tel.getUri().getNumber() : null);
            if (number == null) {
                continue;
            }
            ops.add(data(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Phone.NUMBER, number)
                    .withValue(CommonDataKinds.Phone.TYPE, phoneType(tel))
                    .build());
        }
        for (Email email : vcard.getEmails()) {
            ops.add(data(CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Email.ADDRESS, email.getValue())
                    .withValue(CommonDataKinds.Email.TYPE, email.getTypes().contains(EmailType.WORK) ? CommonDataKinds.Email.TYPE_WORK : CommonDataKinds.Email.TYPE_HOME)
                    .build());
        }
        for (Organization org : vcard.getOrganizations()) {
            if (!org.getValues().isEmpty()) {
                ops.add(data(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Organization.COMPANY, org.getValues().get(0))
                        .build());
            }
        }
        for (Address adr : vcard.getAddresses()) {
            ops.add(data(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.StructuredPostal.STREET, adr.getStreetAddress())
                    .withValue(CommonDataKinds.StructuredPostal.CITY, adr.getLocality())
                    .withValue(CommonDataKinds.StructuredPostal.REGION, adr.getRegion())
                    .withValue(CommonDataKinds.StructuredPostal.POSTCODE, adr.getPostalCode())
                    .withValue(CommonDataKinds.StructuredPostal.COUNTRY, adr.getCountry())
                    .build());
        }
        for (ezvcard.property.Note note : vcard.getNotes()) {
            ops.add(data(CommonDataKinds.Note.CONTENT_ITEM_TYPE).withValue(CommonDataKinds.Note.NOTE, note.getValue()).build());
        }
        for (Photo photo : vcard.getPhotos()) {
            if (photo.getData() != null) {
                ops.add(data(CommonDataKinds.Photo.CONTENT_ITEM_TYPE).withValue(CommonDataKinds.Photo.PHOTO, photo.getData()).build());
            }
        }
        return ops;
    }

    private static ContentProviderOperation.Builder data(String mimeType) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimeType);
    }

    private static int phoneType(Telephone tel) {
        if (tel.getTypes().contains(TelephoneType.CELL)) {
            return CommonDataKinds.Phone.TYPE_MOBILE;
        } else if (tel.getTypes().contains(TelephoneType.WORK)) {
            return CommonDataKinds.Phone.TYPE_WORK;
        } else if (tel.getTypes().contains(TelephoneType.HOME)) {
            return CommonDataKinds.Phone.TYPE_HOME;
        }
        return CommonDataKinds.Phone.TYPE_OTHER;
    }
}
