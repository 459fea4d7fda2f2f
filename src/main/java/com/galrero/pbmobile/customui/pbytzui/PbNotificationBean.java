/*
 * Holds one notice. The constructor fills derived fields from the raw parameter string and the
 * type. The notice travels between components as a Parcelable. The parcel constructor and
 * writeToParcel must handle the same fields in the same order, so adding a field means changing
 * both.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.ytz.PbYunTradeConst;

/**
 * One cloud notice (push "k" = "<id>,<type>", "p" = comma-separated parameters, "l" = platform).
 * For condition-order (4), alert (5) and stop-profit (6) notices "p" holds
 * market,code,direction,contract name,status,price,quantity; the shown text fills the content
 * template with these values (PbYTZUtils.getContent).
 */
public class PbNotificationBean implements Parcelable {
    public long msgId;
    public int msgTypeInt;
    public String extraParam;
    public String title;
    public String content;
    public int platform;
    public String marketCode = "";
    public String contractCode = "";
    public String msgStatus = "";
    public boolean needPopup;

    public PbNotificationBean(String id, String p, int msgType, String title, String content, int platform) {
        this.msgId = PbSTD.StringToLong(id);
        this.msgTypeInt = msgType;
        this.extraParam = p;
        this.title = title;
        // The stored content is the template already filled with the raw parameters and the type
        // as text; the unfilled template is not kept.
        this.content = PbYTZUtils.getContent(content, p, String.valueOf(msgType));
        this.platform = platform;
        if (!TextUtils.isEmpty(p)) {
            // For example, p = "1,ab01,0,name,2,10.5,3" gives marketCode "1" and contractCode
            // "ab01", and for the two types checked below msgStatus "2". A lone value gives an
            // empty contractCode.
            String[] params = p.split(",");
            marketCode = params[0];
            contractCode = params.length > 1 ? params[1] : "";
            // Status is taken only for PB_YTZ_CONDITION_TRANSACTION and
            // PB_YTZ_SUSPEND_GAINS_LOSSES, and only when at least five values exist; otherwise it
            // stays "".
            if ((msgType == PbYunTradeConst.PB_YTZ_CONDITION_TRANSACTION || msgType == PbYunTradeConst.PB_YTZ_SUSPEND_GAINS_LOSSES)
                    && params.length > 4) {
                msgStatus = params[4];
            }
        }
        // True only for types in the inclusive range PB_YTZ_SYSTEM_INFO to
        // PB_YTZ_SUSPEND_GAINS_LOSSES. After that it is a plain field, carried through the parcel
        // rather than worked out again.
        needPopup = msgType >= PbYunTradeConst.PB_YTZ_SYSTEM_INFO && msgType <= PbYunTradeConst.PB_YTZ_SUSPEND_GAINS_LOSSES;
    }

    protected PbNotificationBean(Parcel in) {
        msgId = in.readLong();
        msgTypeInt = in.readInt();
        extraParam = in.readString();
        title = in.readString();
        content = in.readString();
        platform = in.readInt();
        marketCode = in.readString();
        contractCode = in.readString();
        msgStatus = in.readString();
        // The boolean travels as a byte; any non-zero byte reads back as true.
        needPopup = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(msgId);
        dest.writeInt(msgTypeInt);
        dest.writeString(extraParam);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(platform);
        dest.writeString(marketCode);
        dest.writeString(contractCode);
        dest.writeString(msgStatus);
        dest.writeByte((byte) (needPopup ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special contents flags are reported.
        return 0;
    }

    public static final Creator<PbNotificationBean> CREATOR = new Creator<PbNotificationBean>() {
        @Override
        public PbNotificationBean createFromParcel(Parcel in) {
            return new PbNotificationBean(in);
        }

        @Override
        public PbNotificationBean[] newArray(int size) {
            return new PbNotificationBean[size];
        }
    };
}
