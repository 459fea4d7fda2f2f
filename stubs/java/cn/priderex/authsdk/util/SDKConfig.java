package cn.priderex.authsdk.util;

/**
 * Stands in for the Priderex auth SDK's fixed settings. The vendor's server is replaced by the
 * loopback stand-in server (com.galrero.stubserver.PbStubServer, port from "pb.stub.port").
 */
public class SDKConfig {
    public static String BASE_URL = "http://127.0.0.1:" + Integer.getInteger("pb.stub.port", 18080);
}
