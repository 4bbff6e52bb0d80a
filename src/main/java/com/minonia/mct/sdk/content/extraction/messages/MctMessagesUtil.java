package com.minonia.mct.sdk.content.extraction.messages;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bridato.lcc.mm.model.Attachment;
import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.call.CallClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.call.SettingsMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.call.SettingsWMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.mms.MmsClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.sms.SmsClientMessageStore;
import com.minonia.mct.sdk.content.extractors.settings.WallpaperIO;
import com.minonia.mct.sdk.content.transfer.TransferConstants;
import com.minonia.mct.sdk.content.transfer.utilities.TransferHandler;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.mct.utils.PermissionUtil;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main class that orchestrates extracting and importing messages.
 */
public class MctMessagesUtil implements TransferConstants {

    private final String tag = "MctMessagesUtil";
    private final CallClientMessageStore callStore;
    private final SmsClientMessageStore smsStore;
    private final MmsClientMessageStore mmsStore;
    private final SettingsMessageStore settingsStore;
    private final SettingsWMessageStore settingsWStore;
    private boolean cancelled = false;
    private final Log log;
    /**
     * When true, imports go through the streaming parsers and the whole-file parsing paths below
     * are not reached.
     */
    boolean useJsonStream = true;

    /**
     * Reports the progress of one message category's export or import.
     */
    public interface ProgressListener {
        void onProgress(int current, int total);

        void onError(Exception e);

        default void onStart(int total) { }

        default void onProgress(int percent) { }

        default void onComplete(int count) { }

        default void onCancelled(int remaining) { }

        default void onErrorCount(int numErrors) { }
    }

    /**
     * Tells an import whether it has been cancelled.
     */
    public interface CancelHandler {
        boolean isCancelled();
    }


    public MctMessagesUtil(Context context, Log log, FileOutputStreamFactory fileOutputFactory) {

        this.log = log;
        callStore = new CallClientMessageStore(log, context.getContentResolver(), Build.VERSION.SDK_INT, 1024 * 1024);
        smsStore = new SmsClientMessageStore(log, context.getContentResolver(), android.os.Build.VERSION.SDK_INT, 1024 * 1024, -1);
        String phoneNumber = "";
        // The line number is read only when READ_SMS is granted; otherwise the mms store gets an
        // empty string. getLine1Number itself may return null.
        if (PermissionUtil.hasPermissions(context, Manifest.permission.READ_SMS)) {
            phoneNumber = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        }
        mmsStore = new MmsClientMessageStore(context, log, context.getContentResolver(), fileOutputFactory, android.os.Build.VERSION.SDK_INT, 1024 * 1024, -1, phoneNumber);

        settingsStore = new SettingsMessageStore(log, context.getContentResolver(), android.os.Build.VERSION.SDK_INT, 1024 * 1024);
        settingsWStore = new SettingsWMessageStore(log, context.getContentResolver(), android.os.Build.VERSION.SDK_INT, 1024 * 1024);
        cancelled = false;
    }


    /**
     * @param set whether the transfer has been cancelled.
     */
    public final void setCancelled(boolean set) {
        // Only the export loop reads this flag. Imports check their CancelHandler instead.
        cancelled = set;
    }


    /**
     * Exports the call logs
     *
     * @param target The place to put exported call logs
     */
    public final int exportCallLogs(Result target, String category, ProgressListener progressListener) {
        return exportStore(target, category, callStore, progressListener);
    }


    /**
     * Exports the settings
     *
     * @param target The place to put exported settings
     */
    public final int exportSettings(Result target, String category, ProgressListener progressListener, Settings settingsDetails) {
        return exportSettingsStore(target, category, settingsStore, progressListener,settingsDetails);
    }

    /**
     * Exports the sms messages
     *
     * @param target The place to put exported messages
     */
    public final int exportSms(Result target, String category, ProgressListener progressListener) {
        return exportStore(target, category, smsStore, progressListener);
    }


    /**
     * Exports the mms messages and attachments
     *
     * @param target The place to put exported messages and a folder of attachments.
     */
    public final int exportMms(Result target, String category, ProgressListener progressListener) {
        // The attachment folder is recorded on the Result before export, so the Result carries the
        // folder that importCategory reads for mms attachments.
        target.setAttachmentDir(new File(mmsStore.getAttachmentPath()));
        return exportStore(target, category, mmsStore, progressListener);
    }


    /**
     * Writes the messages to file as JSON
     */
    private void writeMessages(BufferedWriter writer, String category, ClientMessageStore store, int size, ProgressListener progressListener)
            throws IOException, MessageException {
        int counter = 0;


        // The output is one object whose "messages" array holds one JSON entry per line.
        writer.write("{");
        writer.newLine();
        writer.write("\"messages\":[");
        boolean isFirst = true;

        Uri uri = null;
        ContentResolver contentResolver = null;
        String selection = null;
        if (category.equals("sms.sync")) {
            contentResolver = smsStore.contentResolver;
            uri = Uri.parse("content://sms");
            // Rows whose type is 3, 4, 5 or 6 are left out. Call logs are read without a filter.
            selection = SmsClientMessageStore.TYPE_COLUMN.name + " NOT IN (3,4,5,6)";
        } else if (category.equals("mms.sync")) {
            contentResolver = mmsStore.contentResolver;
            uri = Uri.parse("content://mms");
            selection = MmsClientMessageStore.TYPE_COLUMN.name + " NOT IN (3,4,5,6)";
        } else if (category.equals("calllogs.sync")) {
            contentResolver = callStore.contentResolver;
            uri = Uri.parse("content://call_log/calls");
        }
        Cursor cursor = null;
        // An unknown category leaves the resolver null, so no query runs and the file gets an
        // empty messages array.
        if(contentResolver != null) {
             cursor = contentResolver.query(uri,
                    null,
                    selection,
                    null,
                    null);
        }

        if (cursor != null) {
            // general
            int dateColIndex = -1;
            int typeColIndex = -1;
            // sms
            int subjectColIndex = -1;
            int bodyColIndex = -1;
            int addressColIndex = -1;
            int datesentColIndex = -1;
            int threadidColIndex = -1;
            // mms
            int idColIndex = -1;
            int subColIndex = -1;
            // call
            int durationColIndex = -1;
            int callTypeColIndex = -1;
            int numberColIndex = -1;
            if (category.equals("sms.sync")) {
                subjectColIndex = cursor.getColumnIndex("subject");
                bodyColIndex = cursor.getColumnIndex("body");
                typeColIndex = cursor.getColumnIndex("type");
                addressColIndex = cursor.getColumnIndex("address");
                dateColIndex = cursor.getColumnIndex("date");
                datesentColIndex = cursor.getColumnIndex("date_sent");
                threadidColIndex = cursor.getColumnIndex("thread_id");
            } else if (category.equals("mms.sync")) {
                idColIndex = cursor.getColumnIndex("_id");
                subColIndex = cursor.getColumnIndex("sub");
                dateColIndex = cursor.getColumnIndex("date");
                typeColIndex = cursor.getColumnIndex("msg_box");
                datesentColIndex = cursor.getColumnIndex("date_sent");
            } else if (category.equals("calllogs.sync")) {
                durationColIndex = cursor.getColumnIndex("duration");
                callTypeColIndex = cursor.getColumnIndex("type");
                numberColIndex = cursor.getColumnIndex("number");
                dateColIndex = cursor.getColumnIndex("date");
            }
            // Only the flag set through setCancelled stops this loop. The closing brackets below
            // are still written afterwards, so the file stays well-formed JSON holding the rows
            // written so far.
            while (!cancelled && cursor.moveToNext()) {
                Message message = null;
                if (category.equals("sms.sync")) {
                    message = smsStore.buildMessage(cursor, subjectColIndex, bodyColIndex, typeColIndex, addressColIndex, dateColIndex, datesentColIndex, threadidColIndex);
                } else if (category.equals("mms.sync")) {
                    message = mmsStore.readMessage(cursor, idColIndex, subColIndex, dateColIndex, typeColIndex, datesentColIndex);
                } else if (category.equals("calllogs.sync")) {
                    message = callStore.readMessage(cursor, durationColIndex, callTypeColIndex, numberColIndex, dateColIndex);
                }
                if (message != null) {
                    // The comma goes before every entry but the first, and rows that build no
                    // message add nothing. The array therefore never ends in a comma.
                    if (isFirst) {
                        isFirst = false;
                    }
                    else {
                        writer.write(",");
                    }
                    writer.newLine();
                    writer.write(store.messageToJson(message).toString());
                }
                // Counts every cursor row, including ones that build no message. size comes from
                // the store's getMessageCount, not from this cursor, so the two need not match.
                counter++;
                progressListener.onProgress(counter, size);
            }
            cursor.close();
        }
        writer.newLine();
        writer.write("]");
        writer.newLine();
        writer.write("}");
        writer.flush();
    }


    /**
     * Extracts to a {@link BufferedWriter} all messages in the database
     *
     * @param outputFile      the Result that gives the file where the output goes.
     *
     * @return size of the messages
     */
    private int exportStore(Result outputFile, String category, ClientMessageStore store, ProgressListener listener) {
        // First, get messages size
        int size;
        try {
            size = store.getMessageCount(false);
        } catch (MessageException e) {
            listener.onError(e);
            return 0;
        }

        // Report the total before writing any message
        listener.onProgress(0, size);

        log.debug(tag, "Size is %d", size);

        // fileFor throws UnsupportedOperationException for an unknown category, and it is not
        // caught here.
        File out = new File(outputFile.fileFor(category).getAbsolutePath());
        log.debug(tag,
                "path to file is %s", out.getPath());

        BufferedWriter writer = null;
        try {
            // Open the file and write the JSON
            FileWriter fileWriter = new FileWriter(out.getAbsoluteFile());
            writer = new BufferedWriter(fileWriter);
            writeMessages(writer, category, store, size, listener);
            writer.flush();
        } catch (IOException ex) {
            log.error(tag, "Yikes", ex, new Object[0]);
            listener.onError(ex);
        } catch (MessageException exx) {
            log.error(tag, "Yikes", exx, new Object[0]);
            listener.onError(exx);
        } finally {
            IOUtils.closeQuietly(writer);
        }

        // Finally, we are done!
        listener.onComplete(size);
        return size;
    }
    private int exportSettingsStore(Result outputFile, String category, ClientMessageStore store, ProgressListener listener , Settings settingsDetails) {
        // First, get messages size
        int size=0;
        try {
        if (settingsDetails != null) {
            // size here is the length() of the settings JSON, not a message count. It stays 0 when
            // settingsDetails is null.
            size = settingsDetails.toJson().length();
        }
        } catch (Exception e) {
            listener.onError(e);
            return 0;
        }
        // Report the total before writing the settings
        listener.onProgress(0, size);

        log.debug(tag, "exportSettingsDetials : Size is %d", size);
        File out = new File(outputFile.fileFor(category).getAbsolutePath());
        log.debug(tag,"exportSettingsDetials : path to file is %s", out.getPath());

        BufferedWriter writer = null;
        try {
            // Open the file and write the JSON
            FileWriter fileWriter = new FileWriter(out.getAbsoluteFile());
            writer = new BufferedWriter(fileWriter);
            // Only the settings.sync category gets content. Any other category leaves the file
            // empty.
            if (category.equals("settings.sync")) {
                log.debug(tag, "exportSettingsDetials : Exporting Settings");

                try {
                    writer.newLine();
                    // Exports settings along with the uri ringtone list
                    store.messageToJson(settingsStore.createRingtoneMessage());
                    writer.write(settingsDetails.toJson().toString());
                    listener.onProgress(1, size);
                    writer.flush();
                } catch (Exception exx) {
                    log.error(tag, "Exception while exporting settings : ", exx, new Object[0]);
                    exx.printStackTrace();
                }
            }
            writer.flush();
        } catch (IOException ex) {
            log.error(tag, "Yikes", ex, new Object[0]);
            listener.onError(ex);
        } catch (Exception exx) {
            log.error(tag, "Yikes", exx, new Object[0]);
            listener.onError(exx);
        } finally {
            IOUtils.closeQuietly(writer);
        }

        // Finally, we are done!
        listener.onComplete(size);
        return size;
    }
    public final void importSettings(final Context con, Result inputFile, ProgressListener progressListener,
                                     CancelHandler cancelled) {
        ClientMessageStore store = settingsStore;
        String category = "settings.sync";
        log.debug(tag, "importWSettingDetails: %s", category);

        if (cancelled.isCancelled()) {
            progressListener.onCancelled(-1);
            return;
        }
        if (useJsonStream) {
            new MctSettingsJsonStreamParser(log);

        } else {

        File in = inputFile.fileFor(category);
        log.debug(tag, "path to file is %s", in.getPath());

        StringBuilder buffer = new StringBuilder();
        String line;
        JSONObject o;
        Settings settingsDetails = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(in.getAbsoluteFile()));

            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            o = new JSONObject(buffer.toString());
            settingsDetails = new Settings(o);
            try {
                WallpaperIO wallpaperIO = new WallpaperIO(con,settingsDetails.getWallPapers());
                // Wallpaper progress and errors are ignored. A failing wallpaper import is only
                // printed and does not fail the settings import.
                wallpaperIO.importWallpapers(new ContentProgress() {
                    @Override
                    public void onStart() {
                        
                    }

                    @Override
                    public void onFinish() {
                        
                    }

                    @Override
                    public void onProgress(String path, long count) {
                        
                    }

                    @Override
                    public void onProgress(ProgressInfo info) {
                        
                    }

                    @Override
                    public void onProgress(String path, ProgressInfo info) {
                        
                    }

                    @Override
                    public void onError(String path, Exception e) {
                        
                    }

                    @Override
                    public void onError(Exception e) {
                        
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
      } catch (FileNotFoundException ex) {
            progressListener.onError(ex);
            return;
        } catch (IOException ex) {
            progressListener.onError(ex);
            return;
        } catch (JSONException ex) {
            progressListener.onError(ex);
            return;
        }
      }
    }


    /**
     * Imports messages.
     *
     * @param context          the Context to use when importing.
     * @param inputFile        the Result that gives the file where input is coming from.
     * @param progressListener the ProgressListener to use when importing.
     * @param cancelled        the CancelHandler to use when importing.
     */
    public final void importSms(final Context context, final Result inputFile, ProgressListener progressListener,
                                final CancelHandler cancelled, int insertion, int numerrrs) {
        importCategory(context, inputFile, "sms.sync", smsStore, progressListener, cancelled, insertion, numerrrs);
    }


    public final void importMms(final Context context, final Result inputFile, ProgressListener progressListener,
                                final CancelHandler cancelled, int insertion, int numerrrs) {
        importCategory(context, inputFile, "mms.sync", mmsStore, progressListener, cancelled, insertion, numerrrs);
    }


    public final void importCallLogs(final Context context, final Result inputFile, ProgressListener progressListener,
                                     final CancelHandler cancelled, int insertion, int numerrrs) {
        importCategory(context, inputFile, "calllogs.sync", callStore, progressListener, cancelled, insertion, numerrrs);
    }

    private void importCategory(final Context context, final Result inputFile, String category, ClientMessageStore store, ProgressListener progressListener,
                                final CancelHandler cancelled, int insertion, int numerrrs) {
        log.debug(tag, "importMessages: category=%s count=%d from=%d", category,  insertion, numerrrs);

        if (cancelled.isCancelled()) {
            // A cancelled call-log import still goes on when TransferHandler.mStopRequested is set.
            // Any other cancelled import reports onCancelled(-1) and returns before the file is
            // read.
            if(TransferHandler.mStopRequested && category.equalsIgnoreCase("calllogs.sync")) {
                log.debug(tag, "importMessages: category=%s cancelled don't break call logs return to caller", category);
            } else {
                log.debug(tag, "importMessages: category=%s cancelled", category);
                progressListener.onCancelled(-1);
                return;
            }
        }
        if (useJsonStream) {
            MctMessagesJsonStreamParser mctMessagesParser = new MctMessagesJsonStreamParser(log);
            mctMessagesParser.importMessages(context, inputFile, category, store, progressListener, cancelled, insertion, numerrrs);
            return;
        }
        String attachmentdir = null; // we default to null and only use that if set below

        if ("mms.sync".equals(category)) {
            // Attachment tokens are rewritten only for mms and only when the Result holds an
            // attachment folder; otherwise they stay as written.
            File attechments = inputFile.getAttachmentDir();
            if (attechments != null) {
                attachmentdir = attechments.getAbsolutePath();
            }
        }
        File in = inputFile.fileFor(category);


        log.debug(tag, "path to file is %s", in.getPath());

        StringBuilder buffer = new StringBuilder();
        String line;
        JSONObject o;
        JSONArray messages;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(in.getAbsoluteFile()));

            // readLine drops line breaks. Joining lines without them is harmless because the
            // exported JSON only breaks lines between tokens.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            // The whole file is held in memory and parsed at once. A missing "messages" array
            // raises JSONException, which is reported through onError.
            o = new JSONObject(buffer.toString());
            messages = o.getJSONArray("messages");

            // We need to track the num created messages to report it back
            int numCreatedMessages = 0;
            // OK, loop through messages and insert
            for (int i = numerrrs; i < messages.length(); i++) {
                JSONObject jmsg = messages.getJSONObject(i);
                Message msg = store.jsonToMessage(jmsg);
                log.debug(tag, "importMessages: %s %d message: %s %s", category, i, msg.toString(), jmsg.toString());

                if ("mms.sync".equals(category) && attachmentdir != null) {
                    Vector<Attachment> atts = msg.getAttachments();
                    for (Attachment att : atts) {
                        String contentToken = att.getContentToken();
                        if (contentToken != null) {
                            log.debug(tag, "importMessages: %s %d message att: %s", category, i, contentToken);
                            // Keeps only the token's file name and puts it under the attachment
                            // folder. For example, "/a/b/p1.jpg" with folder "/x" becomes
                            // "/x/p1.jpg".
                            att.setContentToken(attachmentdir + "/" + new File(contentToken).getName());
                        }
                    }
                }


                try {
                    if (cancelled.isCancelled()) {
                        // Reports how many entries were not created. For example, 100 messages
                        // starting at index 20 with 30 created gives 50. Skipped duplicates and
                        // failed inserts are counted among those 50.
                        progressListener.onCancelled(messages.length() - numerrrs - numCreatedMessages);
                        break;
                    }

                    log.debug(tag, "importMessages: %s %d message progress: %d %d", category, i, i + 1, messages.length());
                    // Report the progress we made, even on errors.
                    progressListener.onProgress(i + 1, messages.length());

                    // How to know if we've already uploaded it? Check message id.
                    if (store.findMessageIds(msg, 0L).size() == 0) {
                        // Not in store, safe to insert
                        store.addMessage(msg);
		                numCreatedMessages++;
                        log.debug(tag, "importMessages: %s %d message ADDED  count= %d", category, i, numCreatedMessages);
                    }
                } catch (Exception e) {
                    // A failure on one message is reported, and the loop goes on to the next.
                    progressListener.onError(e);
                }
            }
            // Check for cancellation.
            if (cancelled.isCancelled()) {
                progressListener.onCancelled(messages.length() - numerrrs - numCreatedMessages);
                return;
            }

            progressListener.onComplete(numCreatedMessages);
        } catch (FileNotFoundException ex) {
            progressListener.onError(ex);
        } catch (IOException ex) {
            progressListener.onError(ex);
        } catch (JSONException ex) {
            progressListener.onError(ex);
        }
    }
}
