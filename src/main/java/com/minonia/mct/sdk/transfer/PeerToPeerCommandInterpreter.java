/*
 * Downloads one kind of phone data from the paired peer, chosen by the file-path suffix, writes
 * the returned stream to that path and reports the outcome through a TransferCallback. Each branch
 * keeps the written file in a one-element array that an anonymous client callback fills, and
 * returns that slot right after the request call. So the returned value is non-null only if the
 * client ran onSuccess before its request method returned. Calls, SMS and MMS files pass byte
 * checks (hasNoBinaryData, then isValidJson for messages) and are deleted when rejected; contacts
 * go through repairVcf instead. The peer's protocol version picks the request types.
 */
package com.minonia.mct.sdk.transfer;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.TransferCallback;
import com.minonia.mct.sdk.io.ILocalStorage;
import com.minonia.p2p.Client;
import com.minonia.p2p.callbacks.IGetApplicationShortcutsCallback;
import com.minonia.p2p.callbacks.IGetCallsCallback;
import com.minonia.p2p.callbacks.IGetContactsCardsCallback;
import com.minonia.p2p.callbacks.IGetMessageAttachmentsCallback;
import com.minonia.p2p.callbacks.IGetMessagesCallback;
import com.minonia.p2p.callbacks.IGetSettingsCallback;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.settings.Settings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;

public class PeerToPeerCommandInterpreter extends PeerToPeer {


    protected PeerToPeerCommandInterpreter(Client client, ILocalStorage localStorage, int index) {
        super(client, localStorage, index);
    }

    /**
     * Suffixes are tested in order: contacts, calls, SMS, MMS, attachments, settings, shortcuts. A
     * path that matches several takes the first branch.
     */
    public final File downloadFile(File pathInStorage, final RemoteStorageManager.TransferCallback callback)
            throws RemoteStorageManager.RemoteStorageManagerException {
        final String path = pathInStorage.getPath();

        if (path.endsWith(RemoteStorageManager.CONTACTS_SUFFIX)) {
            final File[] results = new File[1];

            getClient().getContactsCards(peer, new IGetContactsCardsCallback() {
                @Override
                public void onSuccess(int totalSize, InputStream inputStream) {
                    try {
                        results[0] = writeToFile(inputStream, path);

                    } catch (IOException e) {
                        // After a write failure results[0] stays null, so the repair step below is
                        // skipped and only this failure is reported.
                        callback.onFailure(new RemoteStorageManager.RemoteStorageManagerException(e));

                    }

                    if (results[0] != null) {
                        // repairVcf reads the written file and rewrites path so it starts at the
                        // marker. False means reading or rewriting failed, and the download is
                        // then reported as failed with a null exception.
                        if (!repairVcf(results[0].getPath(), path)) {
                            sdk.getLog().debug("issue with contacts vcf startd recover");
                            callback.onFailure((Exception) null);

                        } else {
                            sdk.getLog().debug("issue with contacts vcf from onSuccess=");
                            callback.onSuccess();
                        }
                    }
                }

                @Override
                public void onError(P2PException error) {
                    callback.onFailure(new RemoteStorageManager.RemoteStorageManagerException(error));
                }

                // Unauthorized replies do nothing here, so the callback gets neither success nor
                // failure; the other branches behave the same way.
                @Override
                public void onUnauthorized() {
                }
            });

            return results[0];

        } else if (path.endsWith(RemoteStorageManager.CALLS_SUFFIX)) {
            File ret;
            // Version 1 peers serve call logs through the message request with type "call", which
            // includes its JSON fallback. Other versions use getCalls.
            int version = getClient().getVersionRegistry().getVersion(getClient().getRemoteDevice());

            if (version == 1) {
                String type = "call";

                ret = requestFile(path, type, callback);
            } else {
                final File[] results = new File[1];

                getClient().getCalls(peer, -1, new IGetCallsCallback() {
                    @Override
                    public void onSuccess(InputStream inputStream) {
                        try {
                            // An IOException leaves results[0] null, which is reported as a
                            // failure below.
                            results[0] = writeToFile(inputStream, path);
                        } catch (IOException ignore) {

                        }

                        if (results[0] != null) {
                            // There is no JSON fallback here, unlike requestFile. Any byte outside
                            // the text range rejects the call log, deletes the file at path and
                            // leaves null to be returned.
                            boolean onlyTxt = hasNoBinaryData(results[0].getPath());

                            if (!onlyTxt) {
                                callback.onFailure((Exception) null);
                                sdk.getLog().debug("File corrupted - deleting " + path);
                                results[0] = null;
                                java.io.File oldFile = new java.io.File(path);
                                oldFile.delete();

                            } else {
                                callback.onSuccess();
                            }

                        } else {
                            callback.onFailure((Exception) null);
                        }
                    }

                    @Override
                    public void onError(P2PException error) {
                        callback.onFailure(new RemoteStorageManager.RemoteStorageManagerException(error));
                    }

                    @Override
                    public void onUnauthorized() {
                    }
                });

                ret = results[0];
            }

            return ret;

        } else if (path.endsWith(RemoteStorageManager.SMS_SUFFIX)) {

            // SMS and MMS go through downloadWithType, which maps the ".sync" types to plain ones
            // for version 1 peers.
            return downloadWithType(path, "sms.sync", callback);

        } else if (path.endsWith(RemoteStorageManager.MMS_SUFFIX)) {

            return downloadWithType(path, "mms.sync", callback);

        } else if (path.endsWith(RemoteStorageManager.ATTACHMENTS_SUFFIX)) {

            final File[] results = new File[1];

            getClient().getMessageAttachments(peer, new IGetMessageAttachmentsCallback() {
                @Override
                public void onSuccess(InputStream inputStream) {
                    try {
                        // Attachments skip all content checks, so any file that is written counts
                        // as success.
                        results[0] = writeToFile(inputStream, path);
                    } catch (IOException ignore) {

                    }

                    if (results[0] != null) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure((Exception) null);
                    }
                }

                @Override
                public void onError(P2PException error) {
                    callback.onFailure(new RemoteStorageManager.RemoteStorageManagerException(error));
                }

                @Override
                public void onUnauthorized() {
                }

            });

            return results[0];

        } else if (path.endsWith(RemoteStorageManager.SETTINGS_SUFFIX)) {

            final File[] results = new File[1];

            getClient().getSettings(peer, new IGetSettingsCallback() {
                @Override
                public void onSuccess(Settings settings) {
                    try {
                        // Settings arrive as an object, so its toString bytes are written to path.
                        // Success is reported through onResult with that object rather than
                        // onSuccess.
                        InputStream fis = new ByteArrayInputStream(settings.toString().getBytes());
                        results[0] = writeToFile(fis, path);

                        callback.onResult(settings);

                    } catch (IOException e) {
                        callback.onFailure(new RemoteStorageManager.RemoteStorageManagerException(e));
                    }
                }

                @Override
                public void onError(P2PException error) {
                    callback.onFailure(new RemoteStorageManager.RemoteStorageManagerException(error));
                }

                @Override
                public void onUnauthorized() {
                }
            });

            return results[0];

        } else if (path.endsWith(RemoteStorageManager.SHORTCUTS_SUFFIX)) {
            final File[] results = new File[1];

            getClient().getApplicationShortcuts(peer, new IGetApplicationShortcutsCallback() {
                @Override
                public void onSuccess(InputStream inputStream) {
                    try {
                        // Shortcuts, like attachments, count as success once the file is written,
                        // with no content check.
                        results[0] = writeToFile(inputStream, path);
                    } catch (IOException e) {
                        sdk.getLog().error(e);
                        callback.onFailure(e);
                    }

                    if (results[0] != null) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure((Exception) null);
                    }
                }

                @Override
                public void onError(P2PException error) {
                    callback.onFailure(new RemoteStorageManager.RemoteStorageManagerException(error));
                }

                @Override
                public void onUnauthorized() {
                }
            });

            return results[0];

        } else {
            // Any other path is rejected before a request is made.
            throw new RemoteStorageManager.RemoteStorageManagerException("PeerToPeerFile objects can only be downloaded");
        }
    }


    //CHECK FOR NON-TEXT BYTES, WALKING BOTH HALVES OF THE FILE FROM THEIR ENDS TOWARDS THEIR MIDDLES
    final boolean hasNoBinaryData(String inputFile) {
        // Starts false, so a read failure, including a file shorter than its reported length,
        // returns false.
        Boolean onlyTxt = false;
        java.io.File file = new java.io.File(inputFile);

        try {
            byte[] arr = readAllBytes(file);
            if (arr.length > 1) {
                onlyTxt = true;
                int fOffset = 0;
                // Splits the bytes into halves [0, fCENTER] and [sOffset, end]. Each pass checks
                // both ends of each half and moves them one step inward. For example, with 6 bytes
                // the halves are 0..2 and 3..5; pass one checks 0, 2, 3 and 5, pass two checks 1,
                // 1, 4 and 4, then offset 2 passes centre 0 and the loop ends.
                int fCENTER = (arr.length / 2) - 1;
                int sOffset = fCENTER + 1;
                int sCENTER = arr.length - 1;
                int offsetArr[] = {fOffset, fCENTER, sOffset, sCENTER};

                while (true == onlyTxt &&
                        (offsetArr[0] <= offsetArr[1]) &&
                        (offsetArr[2] <= offsetArr[3])) { //while not in overlaping area

                    for (int i = 0; i < 4; i++) {
                        if (offsetArr[i] >= 0 && offsetArr[i] < arr.length) {
                            int b = arr[offsetArr[i]] & 0xFF;
                            // Accepted bytes are LF (10), CR (13) and printable ASCII 32..126.
                            // Tab, other control bytes and anything above 126 mark the file as
                            // binary.
                            if ((b < 32 && !((b == 10) || (b == 13))) || b > 126) {
                                onlyTxt = false;
                                sdk.getLog().debug("TESTFORNULLS: FOUND NULL. REJECTING " + b + " AT POSITION " + offsetArr[i]);
                                // break leaves only the for loop; the while condition then sees
                                // onlyTxt false and stops.
                                break;
                            }
                        }
                    }
                    offsetArr[0]++;
                    offsetArr[1]--;
                    offsetArr[2]++;
                    offsetArr[3]--;
                }
            } else {
                // Files of 0 or 1 bytes count as text.
                onlyTxt = true; //empty or 1 byte file
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

        return onlyTxt;
    }


    // Looks for the "<?x" marker; if bytes precede it, outputFile is rewritten from a trimmed copy
    private boolean repairVcf(String inputFile, String outputFile) {
        boolean result = false;
        java.io.File file = new java.io.File(inputFile);
        try {
            byte[] arr = readAllBytes(file);

            // Files of three bytes or fewer are accepted unchanged.
            if (arr.length > 3) {
                int same_count = 0;
                // same_count ends as the index of the first marker, because each earlier position
                // adds one.
                for (int i = 0; i + 2 < arr.length; i++) {
                    if ((arr[i] & 0xFF) == 0x3c && (arr[i + 1] & 0xFF) == 0x3f && (arr[i + 2] & 0xFF) == 0x78) {
                        //found good chars so stop
                        sdk.getLog().debug("issue with contacts vcf found goodchars at=" + i + " count= " + same_count);
                        break;
                    } else {
                        same_count++;
                        sdk.getLog().debug("issue with contacts vcf found bad chars at=" + i + " count= " + same_count);
                    }
                }

                if (same_count > 0) {
                    // For example, bytes "ab<?xml" (7 bytes) give same_count 2 and lIndex 5, so
                    // final_res holds "<?xml".
                    int lIndex = arr.length - same_count;
                    byte final_res[] = new byte[lIndex];
                    int i = 0;
                    while (i < lIndex) {
                        try {
                            final_res[i] = arr[i + same_count];
                        } catch (Exception exc) {
                            System.out.println("issue with vcf final_res exc" + exc.getMessage());
                            break;
                        }
                        i++;
                    }

                    try {
                        java.io.File contactsFile = new java.io.File(outputFile);
                        // The old output file is deleted and the thread sleeps 500 ms before the
                        // rewrite. A failure here is only logged, and the write below is still
                        // attempted.
                        contactsFile.delete();
                        Thread.sleep(500);
                    } catch (Exception ex) {
                        sdk.getLog().debug("issue with contacts vcf issue with vcf from writing file" + ex.toString());
                    }
                    try {
                        java.io.File contactsFile = new java.io.File(outputFile);
                        OutputStream contactsOutputStream = new FileOutputStream(contactsFile);
                        contactsOutputStream.write(final_res);
                        contactsOutputStream.close();
                    } catch (Exception ex) {
                        sdk.getLog().debug("issue with contacts vcf issue with vcf from writing file" + ex.toString());
                        // A failed rewrite returns false, which the contacts branch reports as a
                        // failure.
                        return result;
                    }
                }
            }
            // Reached when no trimming was needed or the rewrite succeeded.
            result = true;
        } catch (java.io.IOException e) {
            sdk.getLog().debug("issue with contacts vcf exception with vcf from writing file" + e.toString());
            e.printStackTrace();
        }

        return result;
    }

    private static byte[] readAllBytes(java.io.File file) throws IOException {
        // Capping the length at Integer.MAX_VALUE keeps the int cast from overflowing; larger
        // files fill only that many bytes.
        long longLen = file.length();
        if (longLen > Integer.MAX_VALUE) {
            longLen = Integer.MAX_VALUE;
        }

        int len = (int) longLen;
        byte[] bytes = new byte[len];
        int n = 0;
        InputStream is = new FileInputStream(file);
        try {
            // read may return fewer bytes than asked for, so it loops until the buffer is full or
            // read returns -1 at end of stream.
            for (; n < bytes.length; ) {
                int count = is.read(bytes, n, bytes.length - n);
                if (count < 0) {
                    break;
                }
                n += count;
            }

        } finally {
            is.close();
        }

        // If the file shrank after length() was taken, the buffer stays short and this throws,
        // which callers treat as a read failure.
        if (n < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }

        return bytes;
    }

    /**
     * Reads the whole file line by line, rejoins the lines with newlines and parses the text with
     * Gson's JsonParser. It returns true only if parsing raises no syntax error, and false on a
     * syntax error or an IOException.
     */
    final boolean isValidJson(String path) {
        try {
            FileInputStream fis = new FileInputStream(path);
            BufferedReader bis = new BufferedReader(new InputStreamReader(fis));
            String line = bis.readLine();
            StringBuilder val = new StringBuilder();
            while (line != null) {
                val.append(line);
                val.append("\n");
                line = bis.readLine();
            }
            JsonParser jp = new JsonParser();
            jp.parse(new StringReader(val.toString()));
            return true;
        }

        catch (JsonSyntaxException jse) {
            sdk.getLog().debug("Not a valid Json File: " + path + " " + jse.getMessage());
        } catch (IOException ioe) {
            sdk.getLog().debug("IOException:" + path + " " + ioe.getMessage());
        }

        return false;
    }

    private File downloadWithType(String path, String type, final RemoteStorageManager.TransferCallback callback) {
        // Version 1 peers take the plain "sms" or "mms" type; other versions receive the ".sync"
        // names unchanged.
        int ver = getClient().getVersionRegistry().getVersion(getClient().getRemoteDevice());

        if (ver == 1) {
            if (type.equals("sms.sync")) {
                type = "sms";
            } else if (type.equals("mms.sync")) {
                type = "mms";
            }
        }

        return requestFile(path, type, callback);
    }


    /**
     * Writes the message stream to path and accepts it if every checked byte is text. Otherwise
     * the content must parse as JSON; if it doesn't, the file at path is deleted, null is stored
     * and a failure is reported.
     */
    private File requestFile(final String path, String type, final RemoteStorageManager.TransferCallback callback) {
        final File[] results = new File[1];
        getClient().getMessages(peer, type, new IGetMessagesCallback() {
            @Override
            public void onSuccess(InputStream inputStream) {
                try {
                    results[0] = writeToFile(inputStream, path);

                    boolean onlyTxt = hasNoBinaryData(results[0].getPath());

                    if (onlyTxt) {
                        callback.onSuccess();
                    } else {
                        // Content with bytes outside the text range can still be kept if it parses
                        // as JSON.
                        boolean jsonOK = isValidJson(results[0].getPath());

                        if (!jsonOK) {
                            callback.onFailure((Exception) null);
                            sdk.getLog().debug("File corrupted - deleting " + path);
                            results[0] = null;
                            java.io.File oldFile = new java.io.File(path);
                            oldFile.delete();

                        } else {
                            sdk.getLog().debug("File not corrupted - keeping " + path);
                            callback.onSuccess();
                        }
                    }

                } catch (IOException e) {
                    callback.onFailure(new RemoteStorageManager.RemoteStorageManagerException(e));
                }
            }

            @Override
            public void onError(P2PException error) {
                callback.onFailure(new RemoteStorageManager.RemoteStorageManagerException(error));
            }

            @Override
            public void onUnauthorized() {
            }


        });


        // Non-null only if onSuccess ran before getMessages returned and the file was kept.
        return results[0];

    }
}
