/*
 * Reads one category's application shortcuts back from a JSON file as a stream and returns them as
 * a list. parseShortcuts expects the layout {"<category>": [ {...}, ... ]} and opens the file
 * named by the RestoreCategoryInfo. It checks each level in turn, hands every array element to
 * createShortcutFromStream and reports progress after each shortcut. Errors are passed to the
 * TransferProgress rather than thrown.
 */
package com.minonia.mct.sdk.content.restore;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.minonia.mct.sdk.content.extraction.MctJsonStreamParser;
import com.minonia.mct.sdk.interfaces.TransferProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.ApplicationShortcut;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MctApplicationShortcutsJsonStreamParser extends MctJsonStreamParser {

    public MctApplicationShortcutsJsonStreamParser(Log log) {
        super(log);
    }

    /**
     * Returns an empty list when the file is missing, or when the top level is not an object whose
     * first name is the category and whose value is an array. Returns null after any other
     * IOException, such as an array element that is not an object, and discards any shortcuts
     * already read.
     */
    public final ArrayList<ApplicationShortcut> parseShortcuts(RestoreCategoryInfo info, TransferProgress restorationProgress) {
        final String TAG = "MctApplicationShortcutsJsonStreamParser";
        ArrayList<ApplicationShortcut> applicationShortcuts = new ArrayList<ApplicationShortcut>();
        String categoryName = info.getCategoryName();
        log.i(TAG, "import Category(%s)", categoryName);
        FileInputStream fis = null;
        JsonReader reader = null;
        int shortcutCounter = 0;

        try {
            File file = new File(info.getFilePath());
            log.d(TAG, "about to start parsing %s", file.getPath());
            fis = new FileInputStream(file);
            new Gson();
            // Closing this reader in the finally block also closes fis underneath it.
            reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));

            if (peekToken(reader).equals(JsonToken.BEGIN_OBJECT)) {
                // skip Begin Object
                reader.beginObject();
                if (peekToken(reader).equals(JsonToken.NAME)) {
                    String name = reader.nextName();
                    // check if we have the right category
                    if (name.equals(categoryName)) {
                        if (peekToken(reader).equals(JsonToken.BEGIN_ARRAY)) {
                            log.d(TAG, "%s: (BEGIN_ARRAY)", categoryName);

                            // skip begin array
                            reader.beginArray();
                            JsonToken token;

                            // Every element must be an object; any other token ends parsing with
                            // an IOException, which makes the method return null.
                            while (!(token = reader.peek()).equals(JsonToken.END_ARRAY)) {
                                if (token.equals(JsonToken.BEGIN_OBJECT)) {
                                    log.d(TAG, "%s: (BEGIN_OBJECT)", categoryName);
                                    // skip begin object;
                                    reader.beginObject();
                                    // create shortcut
                                    shortcutCounter++;
                                    log.i(TAG, "get shortcut %d and add to the list", shortcutCounter);
                                    ApplicationShortcut shortcut = createShortcutFromStream(reader);
                                    applicationShortcuts.add(shortcut);
                                    // Reports the running count against the count the info
                                    // expects, for example 3 of 10 after the third shortcut.
                                    restorationProgress.onProgress(categoryName, new ProgressInfo(shortcutCounter, info.getCategoryCount()));
                                    // skip end object
                                    if (reader.peek().equals(JsonToken.END_OBJECT)) {
                                        log.d(TAG, "%s: (END_OBJECT)", categoryName);
                                        reader.endObject();
                                    }
                                } else {
                                    throw new IOException("JSON Parse Error (4)");
                                }
                            }
                            log.d(TAG, "%s: (END_ARRAY)", categoryName);
                            reader.endArray();
                        }
                    }
                }
            }
            log.d(TAG, "end parsing %s", categoryName);
        } catch (FileNotFoundException e) {
            restorationProgress.onError(e);
        } catch (IOException e) {
            restorationProgress.onError(e);
            applicationShortcuts = null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // do nothing
            }
        }

        return applicationShortcuts;
    }

    /**
     * The caller must already have consumed the object's opening brace. Reads property names until
     * the next token is not a name, keeping only package_name, short_label and apps_icon as
     * strings and skipping the value of any other key.
     */
    private ApplicationShortcut createShortcutFromStream(JsonReader in) throws IOException {
        final String TAG_CREATE = "MctApplicationShortcutsJsonStreamParser";
        log.d(TAG_CREATE, "START createAppShortcutFromJSONstream()");
        ApplicationShortcut applicationShortcut = new ApplicationShortcut();

        while (JsonToken.NAME.equals(peekToken(in))) {

            String property = in.nextName();
            if (property.equals("package_name")) {
                applicationShortcut.putString("package_name", in.nextString());
            } else if (property.equals("short_label")) {
                applicationShortcut.putString("short_label", in.nextString());
            } else if (property.equals("apps_icon")) {
                applicationShortcut.putString("apps_icon", in.nextString());
            } else {
                log.d(TAG_CREATE, "unknown element %s", property);
                in.skipValue();
            }

        }// end of while loop

        log.d(TAG_CREATE, "END createAppShortcutFromJSONstream()");
        return applicationShortcut;
    }
}
