package cn.priderex.authsdk.http;

/**
 * Stands in for the Priderex auth SDK's request callback (on the main thread). A request that got
 * a reply succeeds, whatever its code; the error path is for requests that got none, with
 * {@link HttpRequestSender#FROM_DEVICE}.
 */
public interface HttpRequestCallback {
    void onHttpRequestSuccess(HttpRequest request, int fromDevice);

    void onHttpRequestError(HttpRequest request, int fromDevice);
}
