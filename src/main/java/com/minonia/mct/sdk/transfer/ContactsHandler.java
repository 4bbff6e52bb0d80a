package com.minonia.mct.sdk.transfer;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.provider.ContactsContract;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.interfaces.TransferProgress;
import com.minonia.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Restores the contacts of a vCard file into the phone's contacts, one raw contact per card
 * (name, phone numbers, e-mail addresses).
 */
public class ContactsHandler {
    private final Log log;
    private final TransferProgress progress;
    private final TransferManager manager;

    public ContactsHandler(Log log, TransferProgress progress, TransferManager manager) {
        this.log = log;
        this.progress = progress;
        this.manager = manager;
    }

    public final int batchRestore(String filePath) throws Exception {
        if (filePath == null || !new java.io.File(filePath).exists()) {
            throw new FileNotFoundException("no contacts file: " + filePath);
        }
        ContentResolver resolver = Mct.getInstance().getContext().getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        int count = 0;
        progress.startCategory("contacts.sync");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8))) {
            String line;
            int back = 0;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                String key = colon < 0 ? line : line.substring(0, colon).toUpperCase();
                String value = colon < 0 ? "" : line.substring(colon + 1).trim();
                if (key.equals("BEGIN")) {
                    back = ops.size();
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
                } else if (key.equals("FN")) {
                    ops.add(data(back, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, value));
                } else if (key.startsWith("TEL")) {
                    ops.add(data(back, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Phone.NUMBER, value));
                } else if (key.startsWith("EMAIL")) {
                    ops.add(data(back, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Email.ADDRESS, value));
                } else if (key.equals("END")) {
                    count++;
                    resolver.applyBatch(ContactsContract.AUTHORITY, ops);
                    ops.clear();
                    progress.onCategoryProgress("contacts.sync", new ProgressInfo(count, 0));
                }
            }
        }
        log.debug("ContactsHandler", "batchRestore: %d contacts from %s", count, filePath);
        progress.finishCategory("contacts.sync");
        return count;
    }

    private static ContentProviderOperation data(int back, String mime, String column, String value) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                .withValue(ContactsContract.Data.MIMETYPE, mime)
                .withValue(column, value).build();
    }
}
