/*
 * Encrypts and decrypts strings with a key read from Const.AESKEY on every call, logging any
 * failure and returning "".
 */
package com.galrero.uimanager.data.ocrsdk;

import android.text.TextUtils;
import android.util.Base64;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.ocrsdk.priderex.Const;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) under the [OCR] aesKey of the common config, Base64 without line
 * breaks: the payload encryption of the identity-check service. Failures give "".
 */
public class AESUtil {
    private static final String TAG = "AESUtil";

    /**
     * A null plain throws inside the try, so it also gives "".
     */
    public static String getEncryptString(String plain) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            PbLog.e(TAG, "encrypt: " + e);
            return "";
        }
    }

    public static String getDecryptString(String encrypted) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            PbLog.e(TAG, "decrypt: " + e);
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // A missing key becomes an exception, so both callers report it as a failure. The key
        // bytes are used as given, so their UTF-8 length must be 16, 24 or 32, or init fails.
        if (TextUtils.isEmpty(Const.AESKEY)) {
            throw new IllegalStateException("no aesKey");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Const.AESKEY.getBytes("UTF-8"), "AES"));
        return cipher;
    }
}
