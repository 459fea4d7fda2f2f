/*
 * Opens app pages from a query-style string that JavaScript passes in through jumpTo. parseParams
 * turns "key=value&key=value" into a Bundle. If the pageId is in directPageIds, that page opens
 * as-is. Any other id is looked up in a JSON config file by getUrlbyPageid and redirected to page
 * 900005, with the found url added. The Bundle travels as Intent extras inside a PbUICommand
 * executed by PbUIManager. Any failure along the way is printed and nothing is launched.
 */
package com.galrero.uimanager.sdk.functionnavi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * @Description 新的通用跳转器，将页面统一起来，方便在h5页面中调用
 */

public class FunctionNavigator {

    /**
     * Page ids that open without a config lookup. Any other id needs an entry in the config file,
     * or the jump is abandoned.
     */
    private static final Set<Integer> directPageIds = new HashSet<>();

    static {
        //  直接打开、无需查找H5地址的页面
        int[] pageIds = {
                801301,
                801302,
                801303,
                801304,
                801305,
                801308,
                801700,
                805006,
                805007,
                820000,
                904001,
                905002,
        };

        // Arrays.asList boxes each int to Integer here; passing the int[] itself would give a list
        // of arrays. Only the twelve listed indices are added, so an id appended to pageIds must
        // also be added to this call.
        directPageIds.addAll(Arrays.asList(pageIds[0], pageIds[1], pageIds[2], pageIds[3], pageIds[4], pageIds[5], pageIds[6], pageIds[7], pageIds[8], pageIds[9], pageIds[10], pageIds[11]));
    }

    /**
     * Used for the application context in getUrlbyPageid and passed to every PbUICommand.
     */
    private Activity activity;

    public FunctionNavigator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Example: "pageId=801301&x=1" opens 801301 with x in the extras. "pageId=123" with a config
     * entry for "123" opens 900005 with that url. A string without pageId reads as 0 and fails the
     * lookup unless "0" is configured.
     */
    @JavascriptInterface
    public void jumpTo(String param) {
        Bundle bundle = new Bundle();
        int pageId;
        try {
            parseParams(param, bundle);
            // getInt returns 0 when pageId was absent or its value failed to parse.
            pageId = bundle.getInt("pageId");
            if (!directPageIds.contains(pageId)) {
                String url = getUrlbyPageid(PbSTD.IntToString(pageId));
                if (url != null && !url.isEmpty()) {
                    // Both the command and the extras get the replacement id. All other parsed
                    // keys stay in the bundle unchanged.
                    pageId = 900005;
                    bundle.putInt("pageId", pageId);
                    bundle.putString("url", url);
                } else {
                    // Thrown into this method's own catch, so that no command is built.
                    throw new NoPageIdFoundException();
                }
            }
            Intent intent = new Intent();
            intent.putExtras(bundle);
            PbUICommand uiCommand = new PbUICommand(pageId, activity, intent, false);
            PbUIManager.getInstance().execUICommand(uiCommand);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exists only so that a failed lookup leaves jumpTo through its catch.
     */
    static class NoPageIdFoundException extends Exception {
        NoPageIdFoundException() {
            super("No pageId Found");
        }
    }

    /**
     * Reads and parses the config file on every call, without caching. Returns null when the file
     * is missing or empty, when the key is absent, or when the content is not a JSON object; parse
     * and cast errors are caught.
     */
    public String getUrlbyPageid(String pageid) {
        Context context = activity.getApplicationContext();
        PbFileService fileServ = new PbFileService(context);
        String path = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbPageIdH5ModuleContrast.cfg");
        String pageIdContrast = fileServ.readFileWithPath(path);
        String url = null;
        if (null != pageIdContrast && !pageIdContrast.isEmpty()) {
            try {
                net.minidev.json.JSONObject jsonobject = (net.minidev.json.JSONObject) JSONValue.parse(pageIdContrast);
                if (jsonobject.containsKey(pageid)) {
                    url = jsonobject.getAsString(pageid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * A string containing "&" is split and each piece is parsed recursively. Pieces hold no "&",
     * so they reach the key=value branch, and empty pieces return early. Only "pageId" is stored
     * as an int; every other value is a String, and a repeated key overwrites the earlier one.
     */
    private void parseParams(String paramStr, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            return;
        }
        String key;
        String value;
        if (paramStr.contains("&")) {
            String[] keyValuePairs = paramStr.split("&");
            if (keyValuePairs.length < 1) {
                // Reached only for strings made of nothing but "&", since split drops trailing
                // empty strings. This throw sits outside any try here, so it aborts the whole
                // jump.
                throw new RuntimeException("illegal parameter format");
            }
            for (String param : keyValuePairs) {
                parseParams(param, bundle);
            }
        } else {
            // 剩下的是: key=value
            String[] parts = paramStr.split("=");
            try {
                // "a=b=c" splits into three parts and "a=" into one, so both pairs are dropped.
                if (parts.length != 2) {
                    throw new RuntimeException("illegal parameter format");
                }
                key = parts[0];
                value = parts[1];
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    throw new RuntimeException("illegal parameter format: key value pair");
                }
                if ("pageId".equals(key)) {
                    // A non-numeric pageId throws NumberFormatException, which the catch below
                    // absorbs, so pageId stays unset.
                    bundle.putInt(key, Integer.valueOf(value));
                } else {
                    bundle.putString(key, value);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
