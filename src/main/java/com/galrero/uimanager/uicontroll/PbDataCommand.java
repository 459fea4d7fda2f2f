/*
 * A plain holder with public fields and no checks; each PbUIManager notify* method fills only the
 * fields its command type uses, so the other fields stay 0 or null.
 */
package com.galrero.uimanager.uicontroll;

import net.minidev.json.JSONObject;

/**
 * 数据模块通知的一条命令：PbUIManager 的 notify* 生成，PbDataLoopThread 分发。
 * 类型：0 全部返回，1 分帧返回，2 推送，3 超时，4 模块状态。
 */
public class PbDataCommand {
    public int mCommandType;
    public int mModuleID;
    public int mReservid;
    public int mhOwner;
    public int mhRecv;
    public int mReqNo;
    public int mFunctionNo;
    public long mErrorcode;
    public int mIsLastPack;
    public int mAllFrame;
    public int mCurFrame;
    public int mStatus;
    public int mJsonDataSize;
    public JSONObject mJsonData;

    public PbDataCommand(int commandType) {
        mCommandType = commandType;
    }
}
