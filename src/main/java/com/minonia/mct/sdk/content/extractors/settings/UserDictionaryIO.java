package com.minonia.mct.sdk.content.extractors.settings;

import android.content.Context;
import android.provider.UserDictionary.Words;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.settings.UserDictionary;
import com.minonia.p2p.containers.settings.Word;

import java.util.List;
import java.util.Locale;

/**
 * Adds the old phone's user dictionary words to the new phone's user dictionary.
 */
public class UserDictionaryIO extends SettingsIO {

    private final UserDictionary dictionary;

    public UserDictionaryIO(Context context, UserDictionary dictionary) {
        super(context);
        this.dictionary = dictionary == null ? new UserDictionary() : dictionary;
    }

    @Override
    public final String getName() {
        return "userdictionary";
    }

    /** The user dictionary is readable only by input methods; nothing is extracted. */
    @Override
    public final void extract(ContentProgress extractionProgress) {
    }

    public final void restore(ContentProgress restorationProgress) {
        List<Word> words = dictionary.getWords();
        int done = 0;
        for (Word word : words) {
            try {
                String frequency = word.getValue("frequency");
                String locale = word.getValue("locale");
                String[] parts = locale == null ? null : locale.split("_", 3);
                Words.addWord(context, word.getValue("word"),
                        frequency == null ? 250 : Integer.parseInt(frequency), word.getValue("shortcut"),
                        parts == null ? null : new Locale(parts[0], parts.length > 1 ? parts[1] : "",
                                parts.length > 2 ? parts[2] : ""));
                restorationProgress.onProgress(getName(), new ProgressInfo(++done, words.size()));
            } catch (Exception e) {
                restorationProgress.onError(getName(), e);
            }
        }
    }
}
