// Stand-in for the outside SDK's StorageKey, written from the app's calls: a stored value's name and default.
package com.ikarussecurity.android.internal.utils.storage;

public final class StorageKey {
    final String name;
    final Object defaultValue;

    public StorageKey(String name, Class<?> type, Object defaultValue) {
        this.name = name;
        this.defaultValue = type.cast(defaultValue);
    }
}
