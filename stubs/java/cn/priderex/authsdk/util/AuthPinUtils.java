package cn.priderex.authsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.priderex.authsdk.PriderexAuthSDK;

import java.security.SecureRandom;

/**
 * Stands in for the Priderex auth SDK's key store helpers. The device keeps the front part of the
 * encrypted private key (per app id and user, in its preferences); the server keeps the rest. The
 * private key is encrypted with a key derived from the secret and the app key.
 */
public class AuthPinUtils {
    private static final String PREFS = "priderex_auth_keys";
    private static final SecureRandom random = new SecureRandom();

    private static SharedPreferences prefs() {
        Context context = PriderexAuthSDK.getInstance().getContext();
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String entry(String appId, String username) {
        return appId + "|" + username;
    }

    public static boolean hasThisPrivateKey(String appId, String username) {
        return prefs().contains(entry(appId, username));
    }

    public static void savePrivateKey(String keyPrefix, String appKey, String appId, String username, String secret) {
        prefs().edit().putString(entry(appId, username), keyPrefix).apply();
    }

    /** A random number in [min, max). */
    public static int getScopeRandom(int min, int max) {
        return min + random.nextInt(max - min);
    }

    /**
     * Joins the stored front part and the server's part, decrypts the private key and signs the
     * server's envelope with it.
     */
    public static String getHashPKSCSWithRSAEncodeCppWithPart(String secret, String appId, String username,
                                                              String envelope, String keyPart) {
        try {
            String encrypted = prefs().getString(entry(appId, username), "") + keyPart;
            String derived = AuthSo.keyDeriveFunc(secret, PriderexAuthSDK.getAppKey(), 1000, 32);
            String privateKey = AuthSo.AESCrypt(AuthSo.AES_DECRYPT, derived, encrypted);
            return AuthRSA.encryptByPrivateKeyCpp(envelope, privateKey);
        } catch (Exception e) {
            MELog.e("AuthPinUtils", "sign: " + e);
            return "";
        }
    }
}
