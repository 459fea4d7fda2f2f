package cn.priderex.authsdk.callback;

/**
 * Stands in for the Priderex auth SDK's callback of an identity transaction run by
 * {@link cn.priderex.authsdk.PriderexAuthSDK#start()}.
 */
public interface AuthenticationCallBack {
    void onAuthenticationSuccessful();

    void onAuthenticationFailed(int errorCode, String error);
}
