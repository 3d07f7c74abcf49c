// Stand-in for the outside SDK's Storage, written from the app's calls: values kept in SharedPreferences.
package com.ikarussecurity.android.internal.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class Storage {
    private static final Storage INSTANCE = new Storage();

    public static Storage getInstance() {
        return INSTANCE;
    }

    public String getString(Context context, StorageKey key) {
        return prefs(context).getString(key.name, (String) key.defaultValue);
    }

    /** Used by the stand-in itself (remote control stores the sender here). */
    public void setString(Context context, StorageKey key, String value) {
        prefs(context).edit().putString(key.name, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sdk_storage", Context.MODE_PRIVATE);
    }
}
