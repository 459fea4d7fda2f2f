package cn.priderex.authsdk.callback;

/**
 * Stands in for the Priderex auth SDK's fingerprint callback: the sensor's results, the checks
 * before it (11100 no sensor, 11102 nothing enrolled) and the key exchange with the server.
 */
public interface FingerPrintCallBack {
    void onCheckServiceFailed(int code, String message);

    void onAuthenticationError(int errorCode, CharSequence errString);

    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    void onAuthenticationSucceeded();

    void onAuthenticationFailed();
}
