/*
 * Shared constants: the functionId values stamped onto pushed JSON, and the keys used when
 * reporting the current trade connection and login.
 */
package com.galrero.uimanager.sdk.minihq;

public interface Const {

    int FUNCTION_ID_HQSubscibe = 500001;
    int FUNCTION_ID_HISTORY_RESPOND = 500002;

    String KEY_FUNC_ID = "functionId";

    String KEY_SERVER_IP = "TradeKey_Server_IP";
    String KEY_SERVER_NAME = "TradeKey_Server_Name";

    String KEY_LOGIN_ACCOUNT = "TradeKey_Login_Account";
    String KEY_LOGIN_ACCOUNT_TYPE = "TradeKey_login_Account_Type";
    String KEY_LOGINTYPE = "TradeKey_Login_Type";

    String KEY_LOGIN_CID = "TradeKey_Login_CID";

}
