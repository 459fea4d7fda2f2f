package cn.priderex.authsdk.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Stands in for the Priderex auth SDK's native RSA functions, with Java's own crypto: a 1024-bit
 * pair as {public X.509, private PKCS#8} in Base64, and SHA256withRSA signatures in Base64.
 */
public class AuthRSA {

    public static String[] genKeyPairCpp() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        return new String[]{
                Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP),
                Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP)};
    }

    /** Signs data with the private key (the "encryption by the private key" of its hash). */
    public static String encryptByPrivateKeyCpp(String data, String privateKey) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP))));
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
