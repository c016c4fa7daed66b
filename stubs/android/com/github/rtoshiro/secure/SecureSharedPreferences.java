// Stand-in for com.github.rtoshiro securesharedpreferences (served by no registry here): a private preferences file whose values are stored AES-encrypted.
package com.github.rtoshiro.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys are stored as they are; each value is AES/GCM-encrypted with a fresh IV and stored as
 * Base64 of IV + ciphertext. The key is the SHA-256 of the package name and the device's
 * ANDROID_ID, so the values can be read only by this app on this device.
 */
public class SecureSharedPreferences {

    private static final String FILE_NAME = "secure_preferences";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final SharedPreferences preferences;
    private final SecretKeySpec key;

    public SecureSharedPreferences(Context context) {
        this.preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + ":" + androidId).getBytes(StandardCharsets.UTF_8));
            this.key = new SecretKeySpec(hash, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * Returns defValue when the key is missing or its value cannot be decrypted (another device or
     * app wrote it).
     */
    public String getString(String key, String defValue) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return defValue;
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, this.key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return defValue;
        }
    }

    public Editor edit() {
        return new Editor(preferences.edit());
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] data = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Changes are written by apply, as with SharedPreferences.Editor; a null string removes the
     * key.
     */
    public class Editor {

        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String key, String value) {
            if (value == null) {
                editor.remove(key);
            } else {
                editor.putString(key, encrypt(value));
            }
            return this;
        }

        public Editor putLong(String key, long value) {
            editor.putString(key, encrypt(Long.toString(value)));
            return this;
        }

        public Editor clear() {
            editor.clear();
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
