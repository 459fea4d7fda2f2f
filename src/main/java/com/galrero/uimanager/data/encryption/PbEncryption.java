/*
 * Turns a string into Base64 AES cipher text and back, using one key fixed per app package at
 * construction. Empty input and any failure give "" in both directions.
 */
package com.galrero.uimanager.data.encryption;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored login name and password: AES with a key derived from the app's package,
 * Base64 text without line breaks or commas. decrypted gives back "" for text it cannot decrypt.
 */
public class PbEncryption {
    private final SecretKeySpec mKey;

    public PbEncryption(Context context) {
        // The seed joins the package name with a fixed suffix, so each package gets its own key; a
        // null context falls back to a fixed package name.
        String seed = (context != null ? context.getPackageName() : "com.galrero.pbmobile") + ":PbEncryption";
        byte[] key;
        try {
            // MD5 yields 16 bytes, so the cipher runs as AES-128.
            key = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
        } catch (Exception e) {
            key = new byte[16];
        }
        mKey = new SecretKeySpec(key, "AES");
    }

    public String encrypt(String plain) {
        if (plain == null || plain.isEmpty()) {
            return "";
        }
        try {
            // A new Cipher is made per call, since a Cipher holds state between init and doFinal.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, mKey);
            // NO_WRAP keeps the result on one line, and decrypted decodes with the same flag.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public String decrypted(String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, mKey);
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
