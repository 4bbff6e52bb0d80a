package com.vallevel.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * A named SharedPreferences file with one pending editor: the put/remove/clear calls stay in the
 * editor until commit().
 */
public class SharedPreferencesManager {

    protected final Context _context;
    private final SharedPreferences _preferences;
    private SharedPreferences.Editor _editor;

    public SharedPreferencesManager(Context context, String name) {
        _context = context;
        _preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private synchronized SharedPreferences.Editor editor() {
        if (_editor == null) {
            _editor = _preferences.edit();
        }
        return _editor;
    }

    public String getString(String key, String defValue) {
        return _preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return _preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return _preferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return _preferences.getBoolean(key, defValue);
    }

    public boolean contains(String key) {
        return _preferences.contains(key);
    }

    public Map<String, ?> getAll() {
        return _preferences.getAll();
    }

    public void putString(String key, String value) {
        editor().putString(key, value);
    }

    public void putInt(String key, int value) {
        editor().putInt(key, value);
    }

    public void putLong(String key, long value) {
        editor().putLong(key, value);
    }

    public void putBoolean(String key, boolean value) {
        editor().putBoolean(key, value);
    }

    public void remove(String key) {
        editor().remove(key);
    }

    public void clear() {
        editor().clear();
    }

    public synchronized boolean commit() {
        if (_editor == null) {
            return true;
        }
        boolean ok = _editor.commit();
        _editor = null;
        return ok;
    }
}
