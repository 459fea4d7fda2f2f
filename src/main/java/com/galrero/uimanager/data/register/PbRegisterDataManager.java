/*
 * Saves and reads the cloud-certification token through PbGlobalData, and treats a user without a
 * token as a visitor.
 */
package com.galrero.uimanager.data.register;

import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;

/**
 * 云认证注册数据：认证 token 的保存和读取（PbGlobalData 保存在文件 PbHQCertifyTokenInfo.json），
 * 没有 token 的用户是游客。
 */
public class PbRegisterDataManager {
    private static PbRegisterDataManager instance;

    public static synchronized PbRegisterDataManager getInstance() {
        if (instance == null) {
            instance = new PbRegisterDataManager();
        }
        return instance;
    }

    /**
     * 保存云认证返回的 token 信息（token、userid、tokenBeginTime、tokenActiveTime）。
     */
    public boolean saveCloudCertifyToken(JSONObject tokenInfo) {
        return PbGlobalData.getInstance().setCloudCertifyTokenInfo(tokenInfo);
    }

    /**
     * 从文件读回 token，返回 token 文本（没有时为空）。
     */
    public String readCloudCertifyToken() {
        // The token is reloaded from the file first, so the value returned reflects the file
        // rather than only what is in memory.
        PbGlobalData.getInstance().initTokenInfoFromFile();
        return PbGlobalData.getInstance().getCloudCertifyToken();
    }

    public boolean isVisitorWithoutToken() {
        // This reads the in-memory token without reloading the file; null and "" both count as a
        // visitor.
        String token = PbGlobalData.getInstance().getCloudCertifyToken();
        return token == null || token.isEmpty();
    }
}
