/*
 * Prepares native results for H5 pages shown in a PbWebView. A Bundle is flattened into a JSON
 * object, and escaped quotes, line breaks and tabs in the text become HTML entities. The text is
 * then escaped for a single-quoted JavaScript literal and passed to the page's callback function
 * after a 500 ms delay. KitKat and later run it with evaluateJavascript, and older releases load a
 * javascript: URL.
 */
package com.galrero.pbmobile.utils;

import android.os.Bundle;

import com.galrero.commutils.fileutils.PbApiVersionUtil;
import com.galrero.h5browser.view.PbWebView;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbJSUtils {

    private PbJSUtils() {
        // 工具类不允许实例化。
    }


    /**
     * 将字符串中的转义引号、换行及制表符替换为h5可显示的形式
     */
    public static String replaceCharacterForH5(String originString) {
        if (originString == null || originString.isEmpty()) return "";
        // These patterns are backslash-plus-letter sequences, not control characters. Order
        // matters: the longest quote pattern goes first so the shorter \" cannot eat part of it,
        // and \r\n is replaced before \r and \n so it becomes one <br>, not two.
        return originString.replace("\\\\\\\"", "&quot;").replace("\\\"", "&quot;").replace("\\r\\n", "<br>").replace("\\r", "<br>")
                .replace("\\n", "<br>").replace("\\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
    }

    /**
     * 将bundle内容转换为json字符串
     */
    public static String getBundleString(Bundle bundle) {

        if (bundle == null) {
            // A null bundle yields this fixed text, not JSON.
            return " bundle is null";
        }
        JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {
            if ("jData".equals(key)) {
                if (bundle.get(key) != null)
                    jsonObject.put(key, (JSONObject) bundle.get(key));
            } else {
                jsonObject.put(key, bundle.get(key));
            }
        }
        return jsonObject.toJSONString();
    }

    /**
     * 将bundle内容以json形式回传给h5的callback
     */
    public static void setCallbackDataToJs(Bundle bundle, PbWebView webView) {
        if (bundle == null || webView == null) return;
        JSONObject jsonObject = new JSONObject();
        Object value;
        for (String key : bundle.keySet()) {
            value = bundle.get(key);
            // Null values are dropped here, while getBundleString keeps them as JSON null.
            if (value == null) continue;
            if ("jData".equals(key)) {
                jsonObject.put(key, (JSONObject) value);
            } else {
                // String values with this prefix are parsed back into nested objects once the
                // prefix is stripped. For example, "___jsonObject:{\"a\":1}" becomes {"a":1}.
                if (value.toString().startsWith("___jsonObject:")) {
                    jsonObject.put(key, (JSONObject) JSONValue.parse(value.toString().substring("___jsonObject:".length(), value.toString().length())));
                } else {
                    jsonObject.put(key, value);
                }
            }
        }
        callJsOnUiThread(webView, "callback", jsonObject.toJSONString());
    }

    /**
     * @param functionName h5对应的回调函数
     * @param originString 要回传的字符串
     * @description 延迟回传给h5
     */
    public static void callJsOnUiThread(final PbWebView webView, final String functionName, final String originString) {
        // JS escaping runs after the H5 replacement, so text added by that step is escaped too.
        // Both run once, before the delayed post.
        final String string = escapeForJsLiteral(replaceCharacterForH5(originString));
        webView.postDelayed(() -> {
            final String call = "javascript:" + functionName + "('" + string + "')";
            if (PbApiVersionUtil.hasKitKat()) {
                // The script's return value is ignored.
                webView.evaluateJavascript(call, value -> {
                });
            } else {
                webView.loadUrl(call);
            }
        }, 500);
    }

    /**
     * 转义单引号字符串字面量中具有特殊含义的字符
     */
    private static String escapeForJsLiteral(String s) {
        // Single quotes become \x27 so they cannot close the literal. % becomes \x25, which keeps
        // the javascript: URL path from reading it as a percent escape. U+2028 and U+2029 are
        // escaped because they end lines inside a JavaScript string literal. For example, it's
        // becomes it\x27s.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\'': sb.append("\\x27"); break;
                case '%': sb.append("\\x25"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case 0x2028: sb.append("\\u2028"); break;
                case 0x2029: sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
