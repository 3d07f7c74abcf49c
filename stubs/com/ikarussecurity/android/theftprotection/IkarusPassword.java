// Stand-in for the outside SDK's IkarusPassword, written from the app's calls:
// keeps a salted SHA-256 hash of the password, never the text.
package com.ikarussecurity.android.theftprotection;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class IkarusPassword {
    private static final String SALT = "salt";
    private static final String HASH = "hash";

    public static void savePassword(Context context, String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        prefs(context).edit()
                .putString(SALT, Base64.encodeToString(salt, Base64.NO_WRAP))
                .putString(HASH, Base64.encodeToString(hash(salt, password), Base64.NO_WRAP))
                .apply();
    }

    public static boolean equalsSavedPassword(Context context, String password) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(HASH)) {
            return false;
        }
        byte[] salt = Base64.decode(prefs.getString(SALT, ""), Base64.NO_WRAP);
        return MessageDigest.isEqual(Base64.decode(prefs.getString(HASH, ""), Base64.NO_WRAP),
                hash(salt, password));
    }

    public static boolean isPasswordSaved(Context context) {
        return prefs(context).contains(HASH);
    }

    public static void clearPassword(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sdk_password", Context.MODE_PRIVATE);
    }
}
