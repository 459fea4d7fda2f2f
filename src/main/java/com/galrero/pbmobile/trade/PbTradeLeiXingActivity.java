/*
 * Login-type page built on PbTradeChooseBaseActivity: it turns the passed type codes into display
 * names in list order and sends back the tapped index under LoginTypeIndex with result code
 * RESULT_LOGIN_TYPE.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;

import java.io.Serializable;
import java.util.List;

/**
 * Login-type picker of the trade login page (request 10): extras LoginTypeList (the type codes),
 * CurrentLoginTypeIndex, InputNull; answers result 11 with LoginTypeIndex.
 */
public class PbTradeLeiXingActivity extends PbTradeChooseBaseActivity {

    public static final int RESULT_LOGIN_TYPE = 11;

    @Override
    protected String getPageTitle() {
        return "交易类型";
    }

    @Override
    protected void loadChoices(Intent intent) {
        Serializable list = intent.getSerializableExtra("LoginTypeList");
        // Anything other than a List leaves the page empty.
        if (list instanceof List) {
            for (Object type : (List<?>) list) {
                // A null element becomes the text "null" through String.valueOf and is shown as
                // is, since it matches no code.
                mNames.add(getLoginTypeName(String.valueOf(type)));
            }
        }
        // The caller's index is taken as given; it is -1 when the extra is missing.
        mSelected = intent.getIntExtra("CurrentLoginTypeIndex", -1);
    }

    @Override
    protected int getResultCode() {
        return RESULT_LOGIN_TYPE;
    }

    @Override
    protected String getResultKey() {
        return "LoginTypeIndex";
    }

    /** The names the login page shows for its types. */
    public static String getLoginTypeName(String loginType) {
        if ("8".equals(loginType)) {
            return "期货交易";
        } else if ("6".equals(loginType)) {
            return "股票期权交易";
        } else if ("0".equals(loginType)) {
            return "普通沪深交易";
        } else if ("5".equals(loginType)) {
            return "融资融券交易(信用交易)";
        } else if ("7".equals(loginType)) {
            return "黄金交易";
        } else if ("10".equals(loginType)) {
            return "现货交易";
        }
        // Unknown codes are shown as the raw code, e.g. "3" stays "3".
        return loginType;
    }
}
