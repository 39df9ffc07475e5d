/*
 * Keeps the app's own settings as strings in a private SharedPreferences file. Every typed put
 * turns the value into a string, XORs its UTF-8 bytes with xorCipher and saves them as Base64; get
 * reverses these steps and the typed getters parse the result. init must run before any get or
 * put, because preferences is null until then. Values read back only as written when the cipher
 * holds the same key as when they were stored.
 */
package com.braritec.sharedprefseditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The app's own settings. Values are stored enciphered with {@link #xorCipher}, whose key is the
 * device's id, so the stored data only reads back on this device.
 */
public class Prefs {

    public static final XorCipher xorCipher = new XorCipher();

    private static SharedPreferences preferences;

    /** Called once by the application, before any activity. */
    public static void init(Context context) {
        preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key);
        // A missing key gives the default; any other stored text except "true", case ignored,
        // reads as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static void putBoolean(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public static long getLong(String key, long defaultValue) {
        try {
            // For a missing key, get returns null and Long.parseLong(null) throws
            // NumberFormatException, so it falls back to the default just like unparsable text.
            return Long.parseLong(get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void putLong(String key, long value) {
        put(key, String.valueOf(value));
    }

    public static int getInt(String key, int defaultValue) {
        try {
            // Same fallback as getLong: a missing key or text such as "12a" returns defaultValue.
            return Integer.parseInt(get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    private static String get(String key) {
        String stored = preferences.getString(key, null);
        return stored == null ? null : xorCipher.apply(Base64.decode(stored, Base64.NO_WRAP));
    }

    private static void put(String key, String value) {
        // NO_WRAP keeps the Base64 text on one line, and apply() writes the change asynchronously.
        preferences.edit().putString(key, Base64.encodeToString(xorCipher.apply(value), Base64.NO_WRAP)).apply();
    }

    /**
     * XORs the bytes of a value with the key, repeated; without a key the bytes stay as they are.
     */
    public static class XorCipher {

        private byte[] key = new byte[0];

        public void applyKey(String key) {
            this.key = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        }

        byte[] apply(String value) {
            return xor(value.getBytes(StandardCharsets.UTF_8));
        }

        String apply(byte[] stored) {
            return new String(xor(stored), StandardCharsets.UTF_8);
        }

        /**
         * XOR undoes itself, so this one method serves both for storing and for reading back.
         */
        private byte[] xor(byte[] data) {
            // Works on a copy, so the caller's array is left unchanged.
            byte[] result = data.clone();
            // The key repeats over the data: with a 3-byte key, data byte 4 is XORed with key[1].
            // With no key bytes the loop stops at once.
            for (int i = 0; i < result.length && key.length > 0; i++) {
                result[i] ^= key[i % key.length];
            }
            return result;
        }
    }
}
