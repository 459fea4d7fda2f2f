package com.galrero.platform.data;

/**
 * Stands in for the maker's native platform callback interface: every module answers the UI
 * through it (uicontroll.PbMsgController implements it). jData is a JSON object text.
 */
public interface PbUICallbackInterface {
    boolean DataAllReturn(int moduleID, int reservID, int owner, int recver, int requestNo, int functionNo,
                          long errorCode, int isLastPack, int size, String jData);

    boolean DataRepReturn(int moduleID, int reservID, int owner, int recver, int requestNo, int functionNo,
                          int allFrame, int curFrame, int size, String jData);

    boolean DataPush(int moduleID, int reservID, int functionNo, int size, String jData);

    boolean DataTimeOut(int moduleID, int reservID, int owner, int recver, int requestNo, int functionNo);

    boolean ModulCurStatus(int moduleID, int reservID, int status, int size, String jData);
}
