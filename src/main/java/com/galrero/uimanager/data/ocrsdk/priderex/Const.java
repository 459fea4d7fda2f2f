/*
 * Holds the constants that the PrideRex classes share: result codes and JSON or intent keys for
 * messages to H5, config key names, request codes, H5 function numbers and REST paths. Four static
 * fields (APPID, APPKEY, BASE_URL, AESKEY) are mutable, and PrideRexBase fills them from config
 * during its static setup.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

public final class Const {
    private Const() {}

    /**
     * PrideRexOcr puts these codes under KEY_ERRORCODE. OK means success, USER_RETURNED covers a
     * non-RESULT_NONE code or a missing intent, and GENERAL_ERR means the name or id is missing.
     */
    public static final String ERRCODE_OK = "0";
    public static final String ERRCODE_USER_RETURNED = "-100000";
    public static final String ERRCODE_GENERAL_ERR = "-100001";

    /**
     * JSON keys under which PrideRexOcr puts the SDK's front and back card image bytes,
     * Base64-encoded with NO_WRAP.
     */
    public static final String ID_FRONT = "idCardFrontImg";
    public static final String ID_BACK = "idCardBackImg";

    public static final String KEY_ERRORCODE = "errorCode";
    public static final String KEY_ERRORMSG = "errorMsg";
    public static final String KEY_DATA = "data";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_TONFUDUN_TOKEN = "tongfudunToken";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";

    /**
     * PrideRexOcr reads these intent extras from the OCR activity's result and copies each one
     * into the JSON for H5 under the same name.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_ID = "cardId";      // 身份证号
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_AUTHORITY = "authority";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_FOLK = "folk";
    public static final String KEY_SEX = "sex";
    public static final String KEY_VALIDATEFROM = "validateFrom";
    public static final String KEY_VALIDATETO = "validateTo";
    public static final String KEY_FACE_IMG_BASE64 = "realImgBase64";//实时活体Base64

    public static final String ORC_DATA = "ocrdata";

    public static final String USER_NAME = "000000";
    public static final String PASSWORD = "PASSWORD_PLACEHOLDER";

    /**
     * Used as the message what-code in Utils.sendMsg. The shown senders pass MSG_RESULT for both
     * success and failure.
     */
    static final int MSG_RESULT = 1000;
    static final int MSG_ERROR = 1001;

    /**
     * PrideRexOcr treats only this result code as a successful OCR return.
     */
    static final int RESULT_NONE = -1;
    public static final int ACTIVITY_SUCCESS_RESULT = 0;

    /**
     * Request codes for startActivityForResult. PrideRexOcr starts its activity with
     * REQUEST_OCRID_CODE and matches that code again in onActivityResult.
     */
    public static final int REQUEST_OCRID_CODE = 101;
    public static final int REQUEST_OCRBANK_CODE = 102;
    public static final int REQUEST_LIVE_CODE = 103;

    /**
     * Sent as "functionNO" in the result bundle so H5 can tell which call a result answers.
     * ID_OCR_ONLY comes from PrideRexOcr and ID_LIVENESS from PrideRexRemote.
     */
    public static final int ID_OCR_ONLY = 103001;
    public static final int ID_LIVENESS = 103002;
    public static final int IDOCR_H5_FUNCNO = 103003;

    /**
     * COMM_CONF_OCR names the config section. The other names are the keys that PrideRexBase reads
     * from that section.
     */
    public static final String COMM_CONF_OCR = "OCR";
    public static final String COMM_CONF_URL = "url";
    public static final String COMM_CONF_APPID = "appId";
    public static final String COMM_CONF_APPKEY = "appKey";
    public static final String COMM_CONF_AES = "aesKey";
    public static final String COMM_CONF_FACE = "faceName";

    /**
     * Filled from the OCR section of the common config by PrideRexBase.initialization; empty until
     * that runs.
     */
    public static String APPID = "";
    /**
     * PrideRexManager also passes APPKEY as the key to SDKUtil.getAuthSignature.
     */
    public static  String APPKEY = "";
    public static  String BASE_URL = "";
    public static String AESKEY = "";


    /**
     * Each REST path begins with BASE_PATH. A full URL is BASE_URL plus the path; for example,
     * PrideRexRemote posts to BASE_URL + FACE_COMPARE.
     */
    private static final String BASE_PATH = "/mhall-web-server/";
    // 人脸比对
    public static final String FACE_COMPARE = BASE_PATH + "/ocr/faceCompare";
    public static final String QUERY = BASE_PATH + "/ocr/query";
    public static final String REGISTER = BASE_PATH + "/ocr/token/register";
    public static final String TOKEN = BASE_PATH + "/api/token";
    public static final String LOGIN = BASE_PATH + "/trade/login";

}
