/*
 * Holds one process-wide object that reads the app's configuration and keeps what it parsed: INI
 * files, XML market menus and column layouts, JSON from assets, saved login details, a
 * certification token, chart data lists and trade connection ids. initAppComm is the entry point.
 * It stores the Context, reads the main config, whose [hq]/[trade] support lists decide what loads
 * later, then the third-party and account settings, and restores the saved credentials and token.
 * setAppComm later loads the index lists and the column layouts of every enabled market type.
 * Column layouts go from an XML file, to a full list and a candidate list, to the user's chosen
 * columns saved as JSON in a .dat file. Most getters open their INI file on first use and cache
 * the values, so appContext must be set before them.
 */
package com.galrero.uimanager.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.encryption.PbEncryption;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.conn.util.InetAddressUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Only the token-reading, title-setting, home-browse and connection-id methods are synchronized,
 * and they all lock this instance. The config getters and lazy INI openers are not synchronized.
 */
public class PbGlobalData
{
    /**
     * Creates the block-stock cache map and empty app and third-app holders, so that loadAppInfo
     * and loadThirdAppInfo can assign fields without null checks. The constructor is public, but
     * several methods take their Context from getInstance(), not from this object.
     */
    public PbGlobalData() {
        moduleObject = new PbModuleObject();
        mPbCodeStockMap = new HashMap<String, ArrayList<PbCodeInfo>>();
        appInfo = new PbAppInfo();
        stockThirdApp = new PbThirdAppInfo();
        thirdApp1 = new PbThirdAppInfo();
        thirdApp2 = new PbThirdAppInfo();
    }

    /**
     * Builds the shared instance the first time it is asked for. The method is synchronized on the
     * class, so two threads calling it at the same moment cannot each build their own.
     */
    public static final synchronized PbGlobalData getInstance() {
        if (instance == null) {
            instance = new PbGlobalData();
        }
        return instance;
    }

    /**
     * Runs the loaders in a fixed order. Each loader reads files through appContext. The main
     * config must load before anything asks which market types are supported, and credentials and
     * token are restored last. appVersion is only a fallback for the version name reported by the
     * package manager.
     */
    public void initAppComm(Context context, String appVersion) {
        // Set before any loader runs, because every PbIniFile and PbFileService below is opened
        // through this context.
        appContext = context;

        String versionName = null;
        String name = appContext.getPackageName();
        try {
            // Looks up the installed package's version name. A missing package is logged and
            // leaves versionName null, which selects the caller's appVersion below.
            versionName = appContext.getPackageManager().getPackageInfo(name, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionName != null && !versionName.isEmpty()) {
            this.appVersion = versionName;
        } else {
            this.appVersion = appVersion;
        }

        // Must come first. loadMainConfig sets mainConfigFile, and its call chain reaches
        // getSupportLoginType, which builds and caches the supported-type list on its first call.
        // Any earlier call would cache a list built without the main config.
        loadMainConfig();

        // Fills appInfo and the three third-app holders, and reads the upgrade channel, all from
        // the same cached PbThirdSDKConfig.cfg.
        loadAppAndThirdAppConfig();

        // Loads the main-contract market and code pairs before anything reads getZLHYMarketList or
        // getZLHYCodeList.
        initZLHY();

        // Reads brokerId from the [openAccount] section of the third-SDK file. The next two
        // account loaders read yingyebu and qudao from the same section.
        loadBrokerId();

        //用户登录信息
        initHQUserAccount();

        //token
        initTokenInfoFromFile();

        // Runs after the token restore; it depends only on the third-SDK file that
        // loadAppAndThirdAppConfig has already opened and cached.
        loadYingYeBu();

        loadQuDao();
    }

    /*
     * 用户应用初始化私有函数
     */
    public void setApplicationContext(Context context) {
        // Keeps the first context ever stored; later calls with another context are ignored.
        if (appContext == null) {
            appContext = context;
        }
    }

    /*
     * 用户应用初始化私有函数
     */
    public void initAppPrivate(Context context) {
        // Same first-wins rule as setApplicationContext. setAppComm then reads files through
        // whichever context was stored first.
        if (appContext == null) {
            appContext = context;
        }
        // Loads the index lists and all column layouts. isHQSupport inside it needs the main
        // config, so initAppComm must have run before.
        setAppComm();
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Restores the name, password, login type and secure flag saved by setHQUserInfo. loginType is
     * reset to 0 first. When no account is saved the method returns with loginType 0, while
     * loginName and loginPwd keep whatever they held before.
     */
    public void initHQUserAccount() {
        String userAccount = "";
        loginType = 0;
        // The value is a comma-joined record: encrypted name, encrypted password, login type and
        // optional secure flag.
        userAccount = PbPreferenceEngine.getInstance().getString("com.galrero.preference.uimanager", "PbKey_UserDfaults_Cloud_Certify_Account", "");
        if (userAccount == null || userAccount.isEmpty()) {
            return;
        }
        String[] userInfo = userAccount.split(",");
        {
            // At least three fields are needed. For example "E1,E2,2" sets loginType 2 and leaves
            // the secure flag as it was; "E1,E2,2,1" also sets the flag to 1. With fewer fields
            // nothing changes beyond the reset loginType.
            if (userInfo != null && userInfo.length > 2) {
                // Builds PbEncryption from the singleton's context, not from this object's field.
                // The two are the same only when this object is the singleton.
                PbEncryption encryption = new PbEncryption(PbGlobalData.getInstance().getContext());
                loginName = encryption.decrypted(userInfo[0]);
                loginPwd = encryption.decrypted(userInfo[1]);
                loginType = PbSTD.StringToInt(userInfo[2]);
                if (userInfo.length > 3) {
                    loginPwdSecureFlag = PbSTD.StringToInt(userInfo[3]);
                }
            }
        }
    }

    /**
     * Updates the in-memory credentials and writes the same four-field record that
     * initHQUserAccount reads back. The secure flag is stored both as the PWD_SECURE_FLAG constant
     * in memory and as 1 or 0 in the saved text.
     */
    public void setHQUserInfo(String userName, String pwd, boolean secureFlag, int loginType) {
        loginName = userName;
        loginPwd = pwd;
        this.loginType = loginType;
        loginPwdSecureFlag = secureFlag ? PWD_SECURE_FLAG_ON : PWD_SECURE_FLAG_OFF;

        String userAccount = "";
        PbEncryption encryption = new PbEncryption(PbGlobalData.getInstance().getContext());
        // Name and password are encrypted one at a time; type and flag are written as plain
        // integers. For example type 3 with secureFlag true gives "encName,encPwd,3,1".
        userAccount = String.format("%s,%s,%d,%d", encryption.encrypt(loginName), encryption.encrypt(loginPwd), loginType, secureFlag ? 1 : 0);

        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.uimanager", "PbKey_UserDfaults_Cloud_Certify_Account", userAccount);
    }

    /**
     * True for any non-empty login name; isGuestLogin returns the opposite for the same field.
     */
    public boolean existHQLoginName() {
        if (loginName != null && !loginName.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    /**
     * True only when the stored flag is exactly 1, which setHQUserInfo writes when secureFlag is
     * true and initHQUserAccount restores from the fourth field.
     */
    public boolean getLoginPwdSecure() {
        return loginPwdSecureFlag == 1;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getPoboNumber() {
        return poboNumber;
    }

    public String getJGID() {
        return jgId;
    }

    public String getJGAccount() {
        return jgAccount;
    }

    public String getJGPwd() {
        return jgPwd;
    }

    public boolean isGuestLogin() {
        if (loginName == null || loginName.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Caches the URL after the first call. The INI file is opened lazily and shared with the other
     * [verify] and [app] getters through commConfigFile.
     */
    public String getCloudCertifyURL() {
        if (cloudCertifyUrl != null) {
            return cloudCertifyUrl;
        }

        // The same lazy-open block appears in every commConfigFile getter, so whichever getter
        // runs first creates the shared PbIniFile.
        if (commConfigFile == null) {
            commConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigFile.setFilePathAndName(appContext, configFilePath);
        }
        cloudCertifyUrl = commConfigFile.ReadString("verify", "cloudVer_url", "");
        // An empty or absent cloudVer_url entry is replaced by a built-in default, so the cached
        // value is never empty.
        if (cloudCertifyUrl.isEmpty()) {
            cloudCertifyUrl = "https://mobile.example/certification_WebService/login";
        }
        return cloudCertifyUrl;
    }

    /**
     * Reads any key from any INI file under the native resource folder. Each file is opened once
     * and kept in iniFileCache, keyed by the file name exactly as the caller passes it.
     */
    public String getProperty(String fileName, String section, String key, String defaultValue) {
        if (iniFileCache == null) {
            iniFileCache = new HashMap<String, PbIniFile>();
        }
        PbIniFile iniFile = iniFileCache.get(fileName);
        if (iniFile == null) {
            iniFile = new PbIniFile();
            // The prefix is fixed here rather than built with CONF_PATH, so reassigning CONF_PATH
            // does not move files read through this method.
            String filePath = "pbres/native/" + fileName;
            iniFile.setFilePathAndName(appContext, filePath);
            iniFileCache.put(fileName, iniFile);
        }
        return iniFile.ReadString(section, key, defaultValue);
    }

    /**
     * Returns whether cloud trading is configured and, for a given market, whether that market
     * qualifies. The URL is read again on every call and stored in the public field
     * mYunTradeServerUrl.
     */
    public boolean checkCloudTradeSupport(int marketId, int marketType) {
        if (commConfigFile == null) {
            commConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigFile.setFilePathAndName(appContext, configFilePath);
        }
        // Stored before the early returns, so every call refreshes mYunTradeServerUrl, even when
        // it returns false.
        mYunTradeServerUrl = commConfigFile.ReadString("yuntrade", "yuntrade_url", "");

        if (TextUtils.isEmpty(mYunTradeServerUrl)) {
            return false;
        }
        // The pair (-1, -1) asks only whether a URL is configured; getCloudTradeUrl uses it that
        // way.
        if (marketId == -1 && marketType == -1) {
            return true;
        }
        // With a real market, only markets that PbDataTools classes as futures or futures options
        // qualify.
        if (PbDataTools.isStockQH(marketId, marketType) || PbDataTools.isStockQHQiQuan(marketId, marketType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Relies on checkCloudTradeSupport refreshing mYunTradeServerUrl as a side effect; its boolean
     * result is ignored.
     */
    public String getCloudTradeUrl() {
        checkCloudTradeSupport(-1, -1);
        return mYunTradeServerUrl;
    }

    /**
     * cloudCertifyServerType starts at -1, which marks "not read yet". Once the value is read it
     * is cached, including the default 0.
     */
    public int getCloudCertifyServerType() {
        if (cloudCertifyServerType >= 0) {
            return cloudCertifyServerType;
        }
        if (commConfigFile == null) {
            commConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigFile.setFilePathAndName(appContext, configFilePath);
        }
        cloudCertifyServerType = commConfigFile.ReadInt("verify", "cloudVerType", 0);
        return cloudCertifyServerType;
    }

    /**
     * Parses the stock menu XML from app storage into stockMenus: one PbStockMenuSettingData per
     * pbmarket element, each holding its plate children. Called only from setAppComm when market
     * type 0 is supported.
     */
    private void loadStockMenuXml() {
        InputStream in = null;
        try {
            if (appContext == null) {
                return;
            }

            // Config XML is read from the app's internal files directory plus the
            // CONF_PATH-relative name, not from assets.
            String internalPath = appContext.getFilesDir().getAbsolutePath() + "/";
            String filePath = getPbresConfPathWithFileName("PbStockMenuSetting.xml");
            String fullPath = internalPath + filePath;

            File file = new File(fullPath);
            in = new FileInputStream(file);
        } catch (Exception e) {
            // A failed open is logged and leaves the stream null. The parse block below then
            // fails, and its catch logs that failure as well.
            e.printStackTrace();
            in = null;
        }

        //解析股票菜单配置
        PbStockMenuSettingData menu = null;
        PbStockMenuPlateData plate = null;

        // A pull parser walks the document event by event; menu and plate hold the element
        // currently open, so children attach to the right parent.
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            // 循环遍历事件
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: // 文档开始事件，可以进行数据初始化
                    {
                        // stockMenus is cleared at each parse start, so reloading replaces the
                        // previous menus instead of appending to them.
                        if (stockMenus == null) {
                            stockMenus = new ArrayList<PbStockMenuSettingData>();
                        }
                        stockMenus.clear();
                    }
                    break;
                    case XmlPullParser.START_TAG:// 标签开始事件
                    {
                        // A pbmarket element starts a new menu. Numeric attributes go through
                        // PbSTD.StringToInt.
                        if (tag.equalsIgnoreCase("pbmarket")) {
                            String name = parser.getAttributeValue(null, "name");
                            String id = parser.getAttributeValue(null, "id");
                            String pageId = parser.getAttributeValue(null, "pageId");
                            String hqTitleType = parser.getAttributeValue(null, "hqTitleType");
                            String defaultSelect = parser.getAttributeValue(null, "default");

                            menu = new PbStockMenuSettingData();
                            menu.name = name;
                            menu.id = PbSTD.StringToInt(id);
                            menu.pageId = PbSTD.StringToInt(pageId);
                            menu.hqType = PbSTD.StringToInt(hqTitleType);
                            // Only the attribute value "1" selects the menu; any other value or a
                            // missing attribute leaves it unchecked.
                            if ("1".equalsIgnoreCase(defaultSelect)) {
                                menu.checked = true;
                            } else {
                                menu.checked = false;
                            }
                        } else if (null != menu && tag.equalsIgnoreCase("plate")) {
                            // The plate list is created on the first plate, so a market with no
                            // plate children keeps a null list.
                            if (menu.list == null) {
                                menu.list = new ArrayList<>();
                            }
                            String name = parser.getAttributeValue(null, "plateName");
                            // The id attribute name is read exactly as written in the XML, so the
                            // config files must use that same spelling.
                            String id = parser.getAttributeValue(null, "palteId");
                            String selected = parser.getAttributeValue(null, "checked");

                            plate = new PbStockMenuPlateData();
                            plate.plateName = name;
                            plate.plateId = PbSTD.StringToInt(id);
                            // Same rule as the market default: only "1" marks the plate checked.
                            if ("1".equalsIgnoreCase(selected)) {
                                plate.plateChecked = true;
                            } else {
                                plate.plateChecked = false;
                            }
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: // 标签结束事件
                    {
                        // A plate is added to its market only when it closes, and only if both a
                        // market and a plate are open. plate is then cleared, so it cannot be
                        // added twice.
                        if (tag.equalsIgnoreCase("plate")) {
                            if (null != menu && null != plate) {
                                menu.list.add(plate);
                                plate = null;
                            }
                        } else if (tag.equalsIgnoreCase("pbmarket") && menu != null) {
                            // The market joins stockMenus only at its end tag, so a document cut
                            // off inside a market leaves that market out.
                            stockMenus.add(menu);
                            menu = null;
                        }
                    }
                    break;
                    default:
                        break;
                }
                eventType = parser.next(); // 进入下一个元素并触发相应事件
            }
            // Reached only after the whole document has parsed.
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, which is null when loadStockMenuXml never ran.
     */
    public ArrayList<PbStockMenuSettingData> getStockMenus() {
        return stockMenus;
    }

    /**
     * @param tokenInfoJson
     * @Description: 将tokenJson数据写入Token文件
     */
    public void saveTokenInfoToFile(JSONObject tokenInfoJson) {
        // Writes the token JSON as-is. setCloudCertifyTokenInfo has already replaced loginName and
        // userId with encrypted text, which initTokenInfoFromFile expects when it reads userId
        // back.
        PbLog.d(LOG_TAG, "Start writeTokenToFile");
        String jsonStr = tokenInfoJson.toString();
        // Encodes with the platform default charset, which is UTF-8 on Android and matches the
        // UTF-8 decoding in initTokenInfoFromFile.
        byte[] data = jsonStr.getBytes();
        PbFileService fileService = new PbFileService(appContext);

        try {
            // A write failure is only logged; the caller cannot tell it happened.
            fileService.saveToFile("PbHQCertifyTokenInfo.json", data, data.length);
            PbLog.i("MyHd_________", "SaveTokenInfo Success!");
        } catch (Exception e) {
            PbLog.e("MyHd_________", "SaveTokenInfo Error!");
        }
    }

    /**
     * @Description: 删除Token文件
     */
    public void deleteTokenFile() {
        // A negative size means the file does not exist, so nothing is deleted. The in-memory
        // token and saved credentials are not touched here.
        PbFileService fileService = new PbFileService(appContext);
        int tokenInfoLength = fileService.getFileSize("PbHQCertifyTokenInfo.json");
        if (tokenInfoLength < 0) {
            return;
        }
        fileService.deleteFile("PbHQCertifyTokenInfo.json");
    }

    /**
     * @return int
     * @Description: 先从本地文件读取Token信息到内存
     */
    public synchronized int initTokenInfoFromFile() {
        // Restores mToken, mTokenUserId and the two time values from the saved file. Returns -1
        // when the file is missing, unreadable or invalid, and 0 otherwise.
        PbLog.d(LOG_TAG, "Start readTokenFile");
        PbFileService fileService = new PbFileService(appContext);
        // getFileSize is negative for a missing file, which counts as "no token".
        int tokenInfoLength = fileService.getFileSize("PbHQCertifyTokenInfo.json");
        if (tokenInfoLength < 0) {
            return -1;
        }
        // The buffer is one byte longer than the reported size; the extra byte stays zero.
        tokenInfoLength += 1;
        byte[] data = new byte[tokenInfoLength];
        int readLen = fileService.readFile("PbHQCertifyTokenInfo.json", data);
        if (readLen == -1) {
            return -1;
        }

        // The whole buffer, extra byte included, is decoded as UTF-8 before JSON parsing.
        String tokenInfoStr = org.apache.http.util.EncodingUtils.getString(data, "UTF-8");
        try {
            // A file holding valid JSON that is not an object throws ClassCastException, which the
            // catch turns into a full reset and -1.
            JSONObject token = (JSONObject) JSONValue.parse(tokenInfoStr);
            if (token != null) {
                Context context = PbGlobalData.getInstance().getContext();
                PbEncryption encryption = new PbEncryption(context);

                String tokenStr = token.getAsString("token");
                // userId is stored encrypted, so it is decrypted before conversion. A missing or
                // non-numeric id gives 0, which rejects the token.
                String userId = encryption.decrypted(token.getAsString("userId"));
                long tokenUserId = PbSTD.StringToLong(userId);

                // An empty token or a zero user id returns -1 without changing the in-memory
                // token.
                if (tokenStr == null || tokenStr.isEmpty() || tokenUserId == 0) {
                    return -1;
                }

                mToken = tokenStr;
                mTokenUserId = tokenUserId;
                // A missing tokenBeginTime or tokenActiveTime makes getAsNumber return null. The
                // NullPointerException lands in the catch, which clears all four fields.
                mTokenBeginTime = token.getAsNumber("tokenBeginTime").longValue();
                mTokenActiveTime = token.getAsNumber("tokenActiveTime").longValue();
            }
        } catch (Exception e) {
            mToken = "";
            mTokenUserId = 0;
            mTokenBeginTime = 0L;
            mTokenActiveTime = 0L;
            PbLog.e(LOG_TAG, "Read tokenFile Error!");
            return -1;
        }
        // Also returned when the file does not parse as JSON at all (token is null); the in-memory
        // values then stay as they were.
        return 0;
    }

    /*
     * 登录成功之后，保存token到内存及本地
     */
    public boolean setCloudCertifyTokenInfo(JSONObject tokenInfo) {
        // Called after a successful login. It takes the token into memory, saves the credentials
        // through setHQUserInfo, and writes the token file. Returns false without changing
        // anything when the token is empty or userId is 0.
        String token = tokenInfo.getAsString("token");
        // userId must be present as a JSON number. A missing value throws NullPointerException
        // here, which is not caught in this method.
        long userId = tokenInfo.getAsNumber("userId").longValue();

        if (token == null || token.isEmpty() || userId == 0) {
            return false;
        }

        mToken = token;
        mTokenUserId = userId;
        mTokenBeginTime = tokenInfo.getAsNumber("tokenBeginTime").longValue();
        mTokenActiveTime = tokenInfo.getAsNumber("tokenActiveTime").longValue();

        PbGlobalData globalData = PbGlobalData.getInstance();
        Context context = globalData.getContext();

        //登录相关信息保存
        String userName = tokenInfo.getAsString("loginName");
        // Reads the same userId again as a string, so that its text form can be encrypted for the
        // file.
        String userId_old = tokenInfo.getAsString("userId");
        boolean secureFlag = false;

        // Password choice, in order: securePwd, which also sets the secure flag; then pwd; then
        // the password already in memory. A login response without any password keeps the previous
        // one.
        String pwd = tokenInfo.getAsString("securePwd");
        if (!TextUtils.isEmpty(pwd)) {
            secureFlag = true;
        }
        if (TextUtils.isEmpty(pwd)) {
            pwd = tokenInfo.getAsString("pwd");
        }
        if (TextUtils.isEmpty(pwd)) {
            pwd = this.getLoginPwd();
        }
        // loginType arrives as a string in the JSON and is converted with PbSTD.StringToInt.
        int loginType = PbSTD.StringToInt(tokenInfo.getAsString("loginType"));
        // Persists name, password, flag and type to preferences, independently of the token file
        // written below.
        PbGlobalData.getInstance().setHQUserInfo(userName, pwd, secureFlag, loginType);

        PbEncryption encryption = new PbEncryption(context);
        // The caller's JSON object is then changed in place: loginName and userId are overwritten
        // with these encrypted strings before the file is written.
        String userName_token = encryption.encrypt(userName);
        String userId_token = encryption.encrypt(userId_old);

        //保存token到本地
        tokenInfo.put("loginName", userName_token);
        tokenInfo.put("userId", userId_token);

        // The file write happens after the memory update, so a failed write still leaves the token
        // usable for this process.
        this.saveTokenInfoToFile(tokenInfo);

        return true;
    }

    public String getCloudCertifyToken() {
        return mToken;
    }

    public long getCloudCertifyUserId() {
        return mTokenUserId;
    }

    /**
     * A missing or empty token counts as expired. Otherwise expiry is the begin time plus the
     * active minutes, minus tokenRefreshMinutes, so the token is treated as expired 30 minutes
     * early.
     */
    public boolean isCloudCertifyTokenExpired() {
        String token = getCloudCertifyToken();
        if (token == null || token.isEmpty()) {
            return true;
        }

        Calendar calendar = Calendar.getInstance();
        // mTokenBeginTime is a 17-digit number: four year digits, then two digits each for month,
        // day, hour, minute and second, then three millisecond digits. Dividing by 10^13 leaves
        // the year, (÷10^11)%100 the month, made zero-based for Calendar, (÷10^9)%100 the day,
        // (÷10^7)%100 the hour, (÷10^5)%100 the minute and (÷10^3)%100 the second.
        calendar.set((int) (mTokenBeginTime / 1000000 / 10000000), (int) ((mTokenBeginTime / 1000000 / 100000) % 100) - 1,//month 从0开始
                (int) ((mTokenBeginTime / 1000000000) % 100), (int) ((mTokenBeginTime / 10000000) % 100),
                (int) ((mTokenBeginTime / 100000) % 100), (int) ((mTokenBeginTime / 1000) % 100));
        long moment = calendar.getTimeInMillis();
        // mTokenActiveTime is in minutes. For example, an active time of 120 puts the cut-off 90
        // minutes after the begin moment.
        long expTime = moment + (long) (mTokenActiveTime - tokenRefreshMinutes) * 60 * 1000;
        long sysMTime = System.currentTimeMillis();
        return sysMTime > expTime;
    }

    /**
     * Cached after the first read, including an empty result, because "" is not null.
     */
    public String getPoboChannelMgrURL() {
        if (poboChannelMgrUrl != null) {
            return poboChannelMgrUrl;
        }

        if (commConfigFile == null) {
            commConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigFile.setFilePathAndName(appContext, configFilePath);
        }
        poboChannelMgrUrl = commConfigFile.ReadString("verify", "qdh_url", "");
        return poboChannelMgrUrl;
    }

    /**
     * Same read-once rule: the first value read, even an empty string, is returned on every later
     * call.
     */
    public String getLocationFlag() {
        if (locationFlag != null) {
            return locationFlag;
        }
        if (commConfigFile == null) {
            commConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigFile.setFilePathAndName(appContext, configFilePath);
        }
        locationFlag = commConfigFile.ReadString("verify", "qdh_need_location", "");
        return locationFlag;
    }

    /**
     * Read once from the [jsd] section of the common config and cached like the other URL getters.
     */
    public String getTradeJSDURL() {
        if (tradeJsdUrl != null) {
            return tradeJsdUrl;
        }

        if (commConfigFile == null) {
            commConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigFile.setFilePathAndName(appContext, configFilePath);
        }
        tradeJsdUrl = commConfigFile.ReadString("jsd", "jsd_url", "");
        return tradeJsdUrl;
    }

    /**
     * Returns the three entries of one section, in insertion order, as strings. It is read again
     * on every call and not cached.
     */
    public Map<String,String> getXgConfigInfo(){
        if (commConfigFile == null) {
            commConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigFile.setFilePathAndName(appContext, configFilePath);
        }
        Map<String,String> xgMap = new LinkedHashMap<>(4);
        xgMap.put("enable",commConfigFile.ReadString("TecentXG","enable","false"));
        xgMap.put("accessid",commConfigFile.ReadString("TecentXG","accessid",""));
        // The default for accesskey is a single space, not an empty string.
        xgMap.put("accesskey",commConfigFile.ReadString("TecentXG","accesskey"," "));

        return xgMap;
    }

    /**
     * webviewDebugLevel starts at -1 for "not read yet". After the first read, any positive
     * integer enables WebView debugging.
     */
    public boolean getPoboWebviewDebugEnable() {
        if (webviewDebugLevel >= 0) {
            return webviewDebugLevel > 0;
        }

        if (commConfigFile == null) {
            commConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigFile.setFilePathAndName(appContext, configFilePath);
        }
        webviewDebugLevel = commConfigFile.ReadInt("pbwebview", "debug", 0);
        return webviewDebugLevel > 0;
    }

    /**
     * Read again on each call. A negative configured value is ignored, and the last accepted
     * value, initially 0, is returned.
     */
    public int getRegLoadType() {
        if (commConfigFile == null) {
            commConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigFile.setFilePathAndName(appContext, configFilePath);
        }
        int tmpType = commConfigFile.ReadInt("visitor", "loadType", 0);
        if (tmpType >= 0) {
            regLoadType = tmpType;
        }
        return regLoadType;
    }

    /**
     * Cached only when non-empty. An empty or absent blackList entry leaves the field null, so the
     * INI is read again on the next call.
     */
    public String[] getVisitorBlackList() {
        if (visitorBlackList != null) {
            return visitorBlackList;
        }

        if (commConfigFile == null) {
            commConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigFile.setFilePathAndName(appContext, configFilePath);
        }
        String blackList = commConfigFile.ReadString("visitor", "blackList", "");
        if (blackList != null && !blackList.isEmpty()) {
            try {
                // The pipe is escaped because String.split takes a regular expression. For example
                // "A1|B2" gives two entries.
                visitorBlackList = blackList.split("\\|");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return visitorBlackList;
    }

    /**
     * Decides whether an account must go through registration login: true only for a non-empty
     * account that matches a blacklist entry, ignoring case.
     */
    public boolean isNeedCheckRegLogin(String account, boolean isReconnect)
    {
        if( visitorBlackList == null )
        {
            getVisitorBlackList();
        }
        boolean result = false;
        if( account != null && !account.isEmpty() )
        {
            // These two fixed accounts never need the check, even when they appear in the
            // blacklist.
            if( account.equalsIgnoreCase("900000") || account.equalsIgnoreCase("900001") )
            {
                return false;
            }
            //判断黑名单
            if( visitorBlackList != null )
            {
                // Linear scan; the first case-insensitive match returns true at once.
                int count = visitorBlackList.length;
                for( int i = 0; i < count; i++ ){
                    if( account.equalsIgnoreCase(visitorBlackList[i]) ){
                        return true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * With bLoadFromCfg true, a fresh PbIniFile is created on every call, so callers can make the
     * next read come from the file again.
     */
    public String getTradeStatus(String key, boolean bLoadFromCfg) {
        if (tradeStatusFile == null || bLoadFromCfg) {
            tradeStatusFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbHQConfig.ini");
            tradeStatusFile.setFilePathAndName(appContext, configFilePath);
        }

        return tradeStatusFile.ReadString("OptionTradeStatus", key, "");
    }

    /**
     * Returns the live list built from PbQiHuoMarket.xml, or null when market type 8 is not
     * supported. Callers share it with the cache builders.
     */
    public ArrayList<PbCUserMarket> getQHsettingList() {
        return mQHCUserMarketList;
    }

    public ArrayList<PbCUserMarket> getWPsettingList() {
        return wpMarketSettings;
    }

    public ArrayList<PbCUserMarketMenuRule> getWPRuleList() {
        return wpMenuRules;
    }

    public ArrayList<PbCUserMarketMenuRule> getGJSRuleList() {
        return gjsMenuRules;
    }

    public ArrayList<PbCUserMarket> getXHsettingList() {
        return xhMarketSettings;
    }

    public ArrayList<PbCUserMarketMenuRule> getXHRuleList() {
        return xhMenuRules;
    }

    public ArrayList<PbCUserMarket> getGJSsettingList() {
        return gjsMarketSettings;
    }

    public ArrayList<PbCUserMarket> getGPsettingList() {
        return gpMarketSettings;
    }

    public ArrayList<PbCodeInfo> getHSZhiShuArray() {
        return mHSZhiShuArray;
    }

    public ArrayList<PbMyTitleSetting> getQHTitleSettingArray() {
        return qhTitleSettings;
    }

    public ArrayList<PbMyTitleSetting> getWPTitleSettingArray() {
        return wpTitleSettings;
    }

    public ArrayList<PbMyTitleSetting> getQQTitleSettingArray() {
        return qqTitleSettings;
    }

    public ArrayList<PbMyTitleSetting> getXHTitleSettingArray() {
        return xhTitleSettings;
    }

    public ArrayList<PbMyTitleSetting> getXHPanKouTitleSettingArray() {
        return xhPankouSettings;
    }

    public ArrayList<PbMyTitleSetting> getGPTitleSettingArray() {
        return gpTitleSettings;
    }

    public ArrayList<PbMyTitleSetting> getGPZSTitleSettingArray() {
        return gpzsTitleSettings;
    }

    public ArrayList<PbMyTitleSetting> getGJSTitleSettingArray() {
        return gjsTitleSettings;
    }

    /**
     * Returns the live candidate list. It is cleared and refilled whenever the matching XML is
     * parsed again, so callers should not hold it across a reload.
     */
    public ArrayList<PbMyTitleSetting> getQHTitleSettingArray_DZ_ALL() {
        return qhDzAllSettings;
    }

    public ArrayList<PbMyTitleSetting> getWPTitleSettingArray_DZ_ALL() {
        return wpDzAllSettings;
    }

    public ArrayList<PbMyTitleSetting> getQQTitleSettingArray_DZ_ALL() {
        return qqDzAllSettings;
    }

    public ArrayList<PbMyTitleSetting> getXHTitleSettingArray_DZ_ALL() {
        return xhDzAllSettings;
    }

    public ArrayList<PbMyTitleSetting> getGPTitleSettingArray_DZ_ALL() {
        return gpDzAllSettings;
    }

    public ArrayList<PbMyTitleSetting> getGPZSTitleSettingArray_DZ_ALL() {
        return gpzsDzAllSettings;
    }

    public ArrayList<PbMyTitleSetting> getGJSTitleSettingArray_DZ_ALL() {
        return gjsDzAllSettings;
    }

    public ArrayList<PbMyTitleSetting> getQHQQTitleSettingArray_DZ_ALL() {
        return qhqqDzAllSettings;
    }

    public ArrayList<PbMyTitleSetting> getSELFTitleSettingArray_DZ_ALL() {
        return selfDzAllSettings;
    }

    /**
     * Returns a new list holding the same setting objects, so callers can reorder or trim it
     * without changing qhDzSettings. Changing an element's fields still affects the stored one.
     * qhDzSettings is only built when market type 8 is supported.
     */
    public ArrayList<PbMyTitleSetting> getQHTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> settings = new ArrayList<PbMyTitleSetting>();
        for (int i = 0; i < qhDzSettings.size(); i++) {
            settings.add(qhDzSettings.get(i));
        }
        return settings;
    }

    /**
     * The only _DZ getter that builds its source on demand: a null selfDzSettings triggers
     * initSelfTitleSettings, which parses the XML and loads or creates the saved selection.
     */
    public ArrayList<PbMyTitleSetting> getSELFTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> settings = new ArrayList<PbMyTitleSetting>();
        if (selfDzSettings == null) {
            initSelfTitleSettings();
        }
        for (int i = 0; i < selfDzSettings.size(); i++) {
            settings.add(selfDzSettings.get(i));
        }
        return settings;
    }

    /**
     * Shallow copy, like the other _DZ getters. wpDzSettings is built only when market type 9 is
     * supported.
     */
    public ArrayList<PbMyTitleSetting> getWPTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> settings = new ArrayList<PbMyTitleSetting>();
        for (int i = 0; i < wpDzSettings.size(); i++) {
            settings.add(wpDzSettings.get(i));
        }
        return settings;
    }

    /**
     * Shallow copy; qqDzSettings is built only when market type 6 is supported.
     */
    public ArrayList<PbMyTitleSetting> getQQTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> settings = new ArrayList<PbMyTitleSetting>();
        for (int i = 0; i < qqDzSettings.size(); i++) {
            settings.add(qqDzSettings.get(i));
        }
        return settings;
    }

    /**
     * Shallow copy; xhDzSettings is built only when market type 10 is supported.
     */
    public ArrayList<PbMyTitleSetting> getXHTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> settings = new ArrayList<PbMyTitleSetting>();
        for (int i = 0; i < xhDzSettings.size(); i++) {
            settings.add(xhDzSettings.get(i));
        }
        return settings;
    }

    /**
     * Returns an empty list when market type 0 was never loaded, instead of touching a null field.
     */
    public ArrayList<PbMyTitleSetting> getGPTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> settings = new ArrayList<PbMyTitleSetting>();
        if (gpDzSettings == null) {
            return settings;
        }
        for (int i = 0; i < gpDzSettings.size(); i++) {
            settings.add(gpDzSettings.get(i));
        }
        return settings;
    }

    /**
     * Shallow copy; gpzsDzSettings is built, with the stock layouts, only when market type 0 is
     * supported.
     */
    public ArrayList<PbMyTitleSetting> getGPZSTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> settings = new ArrayList<PbMyTitleSetting>();
        for (int i = 0; i < gpzsDzSettings.size(); i++) {
            settings.add(gpzsDzSettings.get(i));
        }
        return settings;
    }

    /**
     * Shallow copy; gjsDzSettings is built only when market type 7 is supported.
     */
    public ArrayList<PbMyTitleSetting> getGJSTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> settings = new ArrayList<PbMyTitleSetting>();
        for (int i = 0; i < gjsDzSettings.size(); i++) {
            settings.add(gjsDzSettings.get(i));
        }
        return settings;
    }

    /**
     * Like the stock variant, it returns an empty list when the futures-option layout was never
     * loaded.
     */
    public ArrayList<PbMyTitleSetting> getQHQQTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> settings = new ArrayList<PbMyTitleSetting>();
        if (qhqqDzSettings == null) {
            return settings;
        }
        for (int i = 0; i < qhqqDzSettings.size(); i++) {
            settings.add(qhqqDzSettings.get(i));
        }
        return settings;
    }

    /**
     * Returns the live array. Read_Home_Browse_The_Lastly and Save_Home_Browse_The_Lastly replace
     * it with a new object, so an old reference stops following later updates.
     */
    public JSONArray getHOMEScanArray() {
        return homeScanArray;
    }

    /**
     * Builds only the watch-list layouts: the full lists from PbSelfTitleSetting.xml, then the
     * user's selection from the .dat file, or a default selection when no usable file exists.
     */
    private void initSelfTitleSettings() {
        String fileName = "PbSelfTitleSetting.xml";
        // The lists must exist before parsing, because parseTitleSettingXml clears them at
        // document start without null checks.
        if (selfTitleSettings == null) {
            selfTitleSettings = new ArrayList<PbMyTitleSetting>();
        }
        if (selfDzAllSettings == null) {
            selfDzAllSettings = new ArrayList<PbMyTitleSetting>();
        }
        // Parsing must come before the read. A higher version in the XML deletes the saved .dat
        // file, which makes readMytitleSetting_Ex fail and rebuild the defaults.
        parseTitleSettingXml(fileName);
        //动态表头初始化
        selfDzSettings = new ArrayList<PbMyTitleSetting>();
        // A negative result means no usable saved selection. The default is every candidate whose
        // checked attribute was non-zero, in XML order, and it is saved at once, so the next start
        // finds a file.
        if (readMytitleSetting_Ex(fileName) < 0) {
            for (int i = 0; i < selfDzAllSettings.size(); i++) {
                if (selfDzAllSettings.get(i).isChecked) {
                    selfDzSettings.add(selfDzAllSettings.get(i));
                }
            }
            startSaveDZMyTitleSettingImmediately(fileName);
        }
    }

    /**
     * Creates every layout list that parsing will clear, then loads the watch-list layouts
     * unconditionally and each market's menus and layouts only when its type is in the [hq]
     * support list.
     */
    private void initAllTitleSettings() {
        // These null checks must come before any parseTitleSettingXml call, because its
        // START_DOCUMENT branch calls clear() on the target lists directly.
        if (qhTitleSettings == null) {
            qhTitleSettings = new ArrayList<PbMyTitleSetting>();

        }
        if (selfTitleSettings == null) {
            selfTitleSettings = new ArrayList<PbMyTitleSetting>();
        }
        if (xhPankouSettings == null) {
            xhPankouSettings = new ArrayList<PbMyTitleSetting>();
        }
        if (qhDzAllSettings == null) {
            qhDzAllSettings = new ArrayList<PbMyTitleSetting>();
        }
        if (selfDzAllSettings == null) {
            selfDzAllSettings = new ArrayList<PbMyTitleSetting>();
        }

        if (qhqqTitleSettings == null) {
            qhqqTitleSettings = new ArrayList<PbMyTitleSetting>();
        }

        if (qhqqDzAllSettings == null) {
            qhqqDzAllSettings = new ArrayList<PbMyTitleSetting>();
        }

        if (gjsTitleSettings == null) {
            gjsTitleSettings = new ArrayList<PbMyTitleSetting>();
        }
        if (gjsDzAllSettings == null) {
            gjsDzAllSettings = new ArrayList<PbMyTitleSetting>();
        }
        if (qqTitleSettings == null) {
            qqTitleSettings = new ArrayList<PbMyTitleSetting>();

        }
        if (qqDzAllSettings == null) {
            qqDzAllSettings = new ArrayList<PbMyTitleSetting>();
        }

        if (wpTitleSettings == null) {
            wpTitleSettings = new ArrayList<PbMyTitleSetting>();
        }
        if (wpDzAllSettings == null) {
            wpDzAllSettings = new ArrayList<PbMyTitleSetting>();
        }

        if (xhTitleSettings == null) {
            xhTitleSettings = new ArrayList<PbMyTitleSetting>();
        }
        if (xhDzAllSettings == null) {
            xhDzAllSettings = new ArrayList<PbMyTitleSetting>();
        }

        if (gpTitleSettings == null) {
            gpTitleSettings = new ArrayList<PbMyTitleSetting>();
        }
        if (gpDzAllSettings == null) {
            gpDzAllSettings = new ArrayList<PbMyTitleSetting>();
        }

        if (gpzsTitleSettings == null) {
            gpzsTitleSettings = new ArrayList<PbMyTitleSetting>();
        }
        if (gpzsDzAllSettings == null) {
            gpzsDzAllSettings = new ArrayList<PbMyTitleSetting>();
        }

        if (gjsDzAllSettings == null) {
            gjsDzAllSettings = new ArrayList<PbMyTitleSetting>();
        }

        //动态表头初始化
        String fileName = "PbSelfTitleSetting.xml";
        // Same sequence as initSelfTitleSettings: parse first, so a version bump can delete stale
        // .dat data, then read, or fall back to the checked defaults.
        parseTitleSettingXml(fileName);
        selfDzSettings = new ArrayList<PbMyTitleSetting>();
        if (readMytitleSetting_Ex(fileName) < 0) {
            for (int i = 0; i < selfDzAllSettings.size(); i++) {
                if (selfDzAllSettings.get(i).isChecked) {
                    selfDzSettings.add(selfDzAllSettings.get(i));
                }
            }
            startSaveDZMyTitleSettingImmediately(fileName);
        }

        // Type "8" enables futures: market menus, menu caches, the futures column layout and the
        // futures-option column layout.
        if (isHQSupport("8")) {
            // The true flag tells parseMarketXml to store the root version attribute in
            // mPBQHMarketVersion.
            mQHCUserMarketList = parseMarketXml("PbQiHuoMarket.xml", true);
            // Must follow parseMarketXml, because the caches are built from mQHCUserMarketList.
            buildQHMarketCaches();
            String fileName_qh = "PbQHTitleSetting.xml";
            parseTitleSettingXml(fileName_qh);
            //动态表头初始化
            qhDzSettings = new ArrayList<PbMyTitleSetting>();
            // Defaults come from qhDzAllSettings, which the parse just above has filled.
            if (readMytitleSetting_Ex(fileName_qh) < 0) {
                for (int i = 0; i < qhDzAllSettings.size(); i++) {
                    if (qhDzAllSettings.get(i).isChecked) {
                        qhDzSettings.add(qhDzAllSettings.get(i));
                    }
                }
                startSaveDZMyTitleSettingImmediately(fileName_qh);
            }

            // The futures-option layout loads under the same type 8 check; no separate type is
            // tested for it here.
            String fileName_qhqq = "PbQHQiQuanTitleSetting.xml";
            parseTitleSettingXml(fileName_qhqq);
            //动态表头初始化，方便字段排序选择
            qhqqDzSettings = new ArrayList<PbMyTitleSetting>();
            if (readMytitleSetting_Ex(fileName_qhqq) < 0) {
                for (int i = 0; i < qhqqDzAllSettings.size(); i++) {
                    if (qhqqDzAllSettings.get(i).isChecked) {
                        qhqqDzSettings.add(qhqqDzAllSettings.get(i));
                    }
                }
                startSaveDZMyTitleSettingImmediately(fileName_qhqq);

            }
        }

        // Type "9": the market list from PbWaiPanMarket.xml, its rule and market-id caches, and
        // the matching column layout.
        if (isHQSupport("9")) {
            wpMarketSettings = parseMarketXml("PbWaiPanMarket.xml", false);
            buildWPMarketCaches();
            String fileName_wp = "PbWaiPanTitleSetting.xml";
            parseTitleSettingXml(fileName_wp);
            wpDzSettings = new ArrayList<PbMyTitleSetting>();
            if (readMytitleSetting_Ex(fileName_wp) < 0) {
                for (int i = 0; i < wpDzAllSettings.size(); i++) {
                    if (wpDzAllSettings.get(i).isChecked) {
                        wpDzSettings.add(wpDzAllSettings.get(i));
                    }
                }
                startSaveDZMyTitleSettingImmediately(fileName_wp);
            }
        }

        // Type "10": market menus, caches, the cash trade INI, and two layouts, the list columns
        // and the pankou columns.
        if (isHQSupport("10")) {
            xhMarketSettings = parseMarketXml("PbCashMarket.xml", false);
            buildXHMarketCaches();
            // Opens PbCashTradeConfig.ini. Until this runs, cashTradeConfigFile is null and the
            // cash getters return empty values.
            initCashTradeConfig();

            //表头设置
            String fileName_xh = "PbCashTitleSetting.xml";
            parseTitleSettingXml(fileName_xh);
            String xhPankouFile = "PbCashPankouSetting.xml";
            // The pankou XML fills only xhPankouSettings; it has no separate saved selection to
            // read.
            parseTitleSettingXml(xhPankouFile);
            xhDzSettings = new ArrayList<PbMyTitleSetting>();
            // Only the cash-list .dat file is checked. When it is missing, both the cash-list and
            // the pankou selections are saved.
            if (readMytitleSetting_Ex(fileName_xh) < 0) {
                for (int i = 0; i < xhDzAllSettings.size(); i++) {
                    if (xhDzAllSettings.get(i).isChecked) {
                        xhDzSettings.add(xhDzAllSettings.get(i));
                    }
                }
                startSaveDZMyTitleSettingImmediately(fileName_xh);
                startSaveDZMyTitleSettingImmediately(xhPankouFile);
            }
        }

        // Type "6" loads only a column layout; no market XML is parsed for it.
        if (isHQSupport("6")) {
            String fileName_qq = "PbQQTitleSetting.xml";
            parseTitleSettingXml(fileName_qq);
            //动态表头初始化
            qqDzSettings = new ArrayList<PbMyTitleSetting>();
            if (readMytitleSetting_Ex(fileName_qq) < 0) {
                for (int i = 0; i < qqDzAllSettings.size(); i++) {
                    if (qqDzAllSettings.get(i).isChecked) {
                        qqDzSettings.add(qqDzAllSettings.get(i));
                    }
                }
                startSaveDZMyTitleSettingImmediately(fileName_qq);
            }
        }

        // Type "0" loads stock market menus, the stock column layout and the stock-index column
        // layout.
        if (isHQSupport("0")) {
            gpMarketSettings = parseMarketXml("PbStockAloneMarket.xml", true);
            buildGPMarketCaches();
            String fileName_gp = "PbStockAloneTitleSetting.xml";
            parseTitleSettingXml(fileName_gp);
            //动态表头初始化
            gpDzSettings = new ArrayList<PbMyTitleSetting>();
            if (readMytitleSetting_Ex(fileName_gp) < 0) {
                for (int i = 0; i < gpDzAllSettings.size(); i++) {
                    if (gpDzAllSettings.get(i).isChecked) {
                        gpDzSettings.add(gpDzAllSettings.get(i));
                    }
                }
                startSaveDZMyTitleSettingImmediately(fileName_gp);
            }

            // The index layout is loaded under the same type 0 check, right after the stock
            // layout.
            String fileName_gpzs = "PbStockZSTitleSetting.xml";

            parseTitleSettingXml(fileName_gpzs);
            //动态表头初始化，
            gpzsDzSettings = new ArrayList<PbMyTitleSetting>();
            if (readMytitleSetting_Ex(fileName_gpzs) < 0) {
                for (int i = 0; i < gpzsDzAllSettings.size(); i++) {
                    if (gpzsDzAllSettings.get(i).isChecked) {
                        gpzsDzSettings.add(gpzsDzAllSettings.get(i));
                    }
                }
                startSaveDZMyTitleSettingImmediately(fileName_gpzs);
            }
        }

        // Type "7" also loads the gold contract list from its own INI before the column layout.
        if (isHQSupport("7")) {
            gjsMarketSettings = parseMarketXml("PbGoldMarket.xml", false);
            buildGJSMarketCaches();
            initGoldHY();
            String fileNameGjs = "PbGoldTitleSetting.xml";

            parseTitleSettingXml(fileNameGjs);
            gjsDzSettings = new ArrayList<PbMyTitleSetting>();
            if (readMytitleSetting_Ex(fileNameGjs) < 0) {
                for (int i = 0; i < gjsDzAllSettings.size(); i++) {
                    if (gjsDzAllSettings.get(i).isChecked) {
                        gjsDzSettings.add(gjsDzAllSettings.get(i));
                    }
                }
                startSaveDZMyTitleSettingImmediately(fileNameGjs);
            }
        }
    }

    /**
     * Loads the stock index lists and stock menu only when type "0" is supported, then all column
     * layouts. Needs appContext and the main config, so it follows initAppComm.
     */
    public void setAppComm() {
        //指数数据读取
        if( isHQSupport("0") )
        {
            // Each index loader clears its list first, so calling setAppComm again replaces the
            // entries instead of doubling them.
            loadHSZhiShu();
            loadGNZhiSZ();
            loadGNZhiShengZ();
            loadGNZhiGZQH();
            loadGuZhiQQ();
            loadStockMenuXml();
        }

        // Runs whatever the stock check decided; every market-specific part inside has its own
        // support check.
        initAllTitleSettings();
    }

    /**
     * Prefers the app-storage copy of 1000.ini, placed there from assets if missing, and falls
     * back to the asset copy when the storage copy cannot be used or yields no entries.
     */
    public void initZLHY() {
        if (ensureZLHYFile()) {
            loadZLHYList(true);
        } else {
            loadZLHYList(false);
        }
        // Either list being empty after the first pass triggers one more load from assets. Both
        // loads clear the lists first, so nothing is doubled.
        if (mZLHYMarketArray == null || mZLHYMarketArray.size() <= 0 || mZLHYCodeArray == null || mZLHYCodeArray.size() <= 0) {
            loadZLHYList(false);
        }
    }

    /**
     * Each numbered entry in the SHGOLDTRADE section reads "markets,code", where markets is
     * pipe-separated. One PbCodeInfo is added per market with the same contract code.
     */
    public void initGoldHY() {
        PbIniFile cfgIni = new PbIniFile();
        String configFilePath = getPbresConfPathWithFileName("PbShGoldTradeList.ini");
        cfgIni.setFilePathAndName(appContext, configFilePath);

        // Up to 100 entries, keys "1" to "100", read until the first entry with fewer than two
        // comma fields.
        int segmentMax = 100;
        for (int i = 0; i < segmentMax; i++) {
            String value = cfgIni.ReadString("SHGOLDTRADE", String.valueOf(i + 1), "");
            // An absent key reads as "", and "".split(",") gives a single empty element, so the
            // length check below ends the loop.
            String[] codes = value.split(",");
            // For example "12|13,X1" gives two codes, market 12 and market 13, both with contract
            // X1.
            if (codes.length < 2) {
                break;
            }
            String marketStr = codes[0];
            if (marketStr == null || marketStr.isEmpty()) {
                continue;
            }
            int count = 50;
            for (int j = 0; j < count; j++) {
                // Market ids are taken one by one from the pipe list, up to 50, until GetValue
                // returns an empty string.
                String marketKey = PbSTD.GetValue(marketStr, (j + 1), '|');
                if (marketKey.isEmpty()) {
                    break;
                }
                int market = PbSTD.StringToInt(marketKey);
                PbCodeInfo code = new PbCodeInfo();
                // The market id is narrowed to short to fit PbCodeInfo.MarketID; the value is not
                // range-checked.
                code.MarketID = (short) market;
                code.ContractID = codes[1];
                goldHYList.add(code);
            }
        }

    }

    public ArrayList<PbCodeInfo> getGoldHY() {
        return goldHYList;
    }

    /**
     * Opened only when market type 10 is supported. initXHTradeHY and the cash getters all test
     * this field before use.
     */
    private void initCashTradeConfig() {
        cashTradeConfigFile = new PbIniFile();
        String configFilePath = getPbresConfPathWithFileName("PbCashTradeConfig.ini");
        cashTradeConfigFile.setFilePathAndName(appContext, configFilePath);
    }

    /**
     * Builds spotHYList from the [tradelist] section, matching configured codes against each
     * market's name table. It needs the cash INI opened and the name tables loaded in
     * PbHQDataManager.
     */
    public void initXHTradeHY() {
        // Without the cash INI, market type 10 was not loaded, and nothing is added.
        if (cashTradeConfigFile == null) {
            return;
        }

        int segmentMax = 100;
        for (int i = 0; i < segmentMax; i++) {
            String value = cashTradeConfigFile.ReadString("tradelist", String.valueOf(i + 1), "");
            // Each entry reads "markets,codes", both pipe-separated.
            String[] codes = value.split(",");
            // Only entries with exactly two comma fields are used. Three or more fields skip the
            // entry; fewer than two (an absent key) ends the whole scan.
            if (codes.length < 3) {
                // Reached for one field or none; since absent keys read as "", this stops at the
                // first missing number.
                if (codes.length != 2) {
                    break;
                }
                String marketStr = codes[0];
                String codeStr = codes[1];
                if (marketStr == null || marketStr.isEmpty()
                        || codeStr == null || codeStr.isEmpty()) {
                    continue;
                }

                // Up to 50 markets per entry.
                int marketCount = 50;
                for (int j = 0; j < marketCount; j++) {
                    String marketKey = PbSTD.GetValue(marketStr, (j + 1), '|');
                    if (marketKey.isEmpty()) {
                        break;
                    }
                    int market = PbSTD.StringToInt(marketKey);
                    // The name table holds every contract of the market; the codes in the entry
                    // are matched against it.
                    PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) market);
                    // A market with no name table ends the market loop for this entry, so markets
                    // listed after it are also skipped.
                    if (nameTable == null) {
                        break;
                    }
                    // getNum is called with the market id, and its result bounds the index for
                    // getItemData.
                    long codeCount = nameTable.getNum((short) market);

                    // A lone "*" takes every contract of the market, copying id, code and name.
                    if (codeStr.equals("*")) {
                        for (int k = 0; k < codeCount; k++) {
                            PbNameTableItem nameItem = nameTable.getItemData(k);

                            PbCodeInfo code = new PbCodeInfo();
                            code.MarketID = nameItem.MarketID;
                            code.ContractID = nameItem.ContractID;
                            code.ContractName = nameItem.ContractName;
                            spotHYList.add(code);
                        }
                    } else {
                        // Otherwise up to 50 code patterns, each compared with every contract in
                        // the table.
                        int codeMax = 50;
                        for (int k = 0; k < codeMax; k++) {
                            String code = PbSTD.GetValue(codeStr, (k + 1), '|');
                            if (code.isEmpty()) {
                                break;
                            }
                            boolean fuzzyMatch = false;
                            // A trailing "*" turns the pattern into a prefix. For example "AU*"
                            // matches any contract id starting with AU; the prefix compare is
                            // case-sensitive.
                            if (code.endsWith("*")) {
                                code = code.substring(0, code.length() - 1);
                                fuzzyMatch = true;
                            }
                            for (int l = 0; l < codeCount; l++) {
                                PbNameTableItem nameItem = nameTable.getItemData(l);
                                boolean match = false;
                                if (fuzzyMatch) {
                                    if (nameItem.ContractID.startsWith(code)) {
                                        match = true;
                                    }
                                } else {
                                    // Without the star, the contract id must match the whole
                                    // pattern, ignoring case.
                                    if (nameItem.ContractID.equalsIgnoreCase(code)) {
                                        match = true;
                                    }
                                }

                                if (match) {
                                    PbCodeInfo infoTarget = new PbCodeInfo();
                                    infoTarget.MarketID = nameItem.MarketID;
                                    infoTarget.ContractID = nameItem.ContractID;
                                    infoTarget.ContractName = nameItem.ContractName;
                                    spotHYList.add(infoTarget);
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    public ArrayList<PbCodeInfo> getSpotHY() {
        return spotHYList;
    }

    /**
     * Saves the current selection for the given layout file. The timestamp is taken and passed to
     * SaveDZMyTitleSetting_Ex, and the method always returns 0.
     */
    public int startSaveDZMyTitleSettingImmediately(String filename) {
        long dateTime = PbSTD.getCurDataTime();
        SaveDZMyTitleSetting_Ex(filename, dateTime);
        try {
            // Pauses the calling thread for 10 milliseconds after the write; an interrupt is
            // logged and the method still returns 0.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Writes the user's selected columns for one layout as JSON into the matching file in app
     * storage. The file name picks the list and the root key; a name that matches no branch writes
     * nothing.
     */
    public synchronized void SaveDZMyTitleSetting_Ex(String filename, long value) {
        //保存期权的表头设置
        if (filename.equals("PbQQTitleSetting.xml")) {
            JSONArray myTitleArray_geguan = new JSONArray();
            int count = qqDzSettings.size();
            for (int i = 0; i < count; i++) {
                PbMyTitleSetting myTitleSetting = qqDzSettings.get(i);

                JSONObject titleItem = new JSONObject();
                // Every field is stored as text through string concatenation, so a null name is
                // written as the four letters "null". Booleans become "true"/"false", which
                // Boolean.valueOf reads back in readMytitleSetting_Ex.
                titleItem.put("name", "" + myTitleSetting.name);
                titleItem.put("isFixed", "" + myTitleSetting.isFixed);
                titleItem.put("id", "" + myTitleSetting.id);
                titleItem.put("isChecked", "" + myTitleSetting.isChecked);
                titleItem.put("sortType", "" + myTitleSetting.sortType);
                myTitleArray_geguan.add(titleItem);
            }
            JSONObject rootObjGeGuan = new JSONObject();
            rootObjGeGuan.put("AllQQTITLE", myTitleArray_geguan);
            //序列化JSON对象
            PbLog.d(LOG_TAG, "Start writeToFile");
            String jsonStr6 = rootObjGeGuan.toJSONString();
            byte[] data = jsonStr6.getBytes();
            PbFileService fileService = new PbFileService(appContext);
            try {
                // The .dat name must match the one readMytitleSetting_Ex reads and the one
                // parseTitleSettingXml deletes on a version bump.
                fileService.saveToFile("PbQQTitleSetting.dat", data, data.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception e) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }

        //保存贵金属的表头
        if (filename.equals("PbGoldTitleSetting.xml")) {
            JSONArray myTitleArray_geguan = new JSONArray();
            int count = gjsDzSettings.size();
            for (int i = 0; i < count; i++) {
                PbMyTitleSetting myTitleSetting = gjsDzSettings.get(i);

                JSONObject titleItem = new JSONObject();
                titleItem.put("name", "" + myTitleSetting.name);
                titleItem.put("isFixed", "" + myTitleSetting.isFixed);
                titleItem.put("id", "" + myTitleSetting.id);
                titleItem.put("isChecked", "" + myTitleSetting.isChecked);
                titleItem.put("sortType", "" + myTitleSetting.sortType);
                myTitleArray_geguan.add(titleItem);
            }
            JSONObject rootObjGeGuan = new JSONObject();
            rootObjGeGuan.put("AllGJSTITLE", myTitleArray_geguan);
            //序列化JSON对象
            PbLog.d(LOG_TAG, "Start writeToFile");
            String jsonStr6 = rootObjGeGuan.toJSONString();
            byte[] data = jsonStr6.getBytes();
            PbFileService fileService = new PbFileService(appContext);
            try {
                fileService.saveToFile("PbGoldTitleSetting.dat", data, data.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception e) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }

        //保存外盘表头设置
        if (filename.equals("PbWaiPanTitleSetting.xml")) {
            JSONArray myTitleArray_geguan = new JSONArray();
            int count = wpDzSettings.size();
            for (int i = 0; i < count; i++) {
                PbMyTitleSetting myTitleSetting = wpDzSettings.get(i);

                JSONObject titleItem = new JSONObject();
                titleItem.put("name", "" + myTitleSetting.name);
                titleItem.put("isFixed", "" + myTitleSetting.isFixed);
                titleItem.put("id", "" + myTitleSetting.id);
                titleItem.put("isChecked", "" + myTitleSetting.isChecked);
                titleItem.put("sortType", "" + myTitleSetting.sortType);
                myTitleArray_geguan.add(titleItem);
            }
            JSONObject rootObjGeGuan = new JSONObject();
            rootObjGeGuan.put("AllWPTITLE", myTitleArray_geguan);
            //序列化JSON对象
            PbLog.d(LOG_TAG, "Start writeToFile");
            String jsonStr6 = rootObjGeGuan.toJSONString();
            byte[] data = jsonStr6.getBytes();
            PbFileService fileService = new PbFileService(appContext);
            try {
                fileService.saveToFile("PbWaiPanTitleSetting.dat", data, data.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception e) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }

        //保存现货表头设置
        if (filename.equals("PbCashTitleSetting.xml")) {
            JSONArray myTitleArray_geguan = new JSONArray();
            int count = xhDzSettings.size();
            for (int i = 0; i < count; i++) {
                PbMyTitleSetting myTitleSetting = xhDzSettings.get(i);

                JSONObject titleItem = new JSONObject();
                titleItem.put("name", "" + myTitleSetting.name);
                titleItem.put("isFixed", "" + myTitleSetting.isFixed);
                titleItem.put("id", "" + myTitleSetting.id);
                titleItem.put("isChecked", "" + myTitleSetting.isChecked);
                titleItem.put("sortType", "" + myTitleSetting.sortType);
                // Only the cash layout stores each column's market, and only its reader restores
                // it.
                titleItem.put("market", "" + myTitleSetting.market);
                myTitleArray_geguan.add(titleItem);
            }
            JSONObject rootObjGeGuan = new JSONObject();
            rootObjGeGuan.put("AllXHTITLE", myTitleArray_geguan);
            //序列化JSON对象
            PbLog.d(LOG_TAG, "Start writeToFile");
            String jsonStr6 = rootObjGeGuan.toJSONString();
            byte[] data = jsonStr6.getBytes();
            PbFileService fileService = new PbFileService(appContext);
            try {
                fileService.saveToFile("PbCashTitleSetting.dat", data, data.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception e) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }

        //保存现货盘口表头设置
        if (filename.equals("PbCashPankouSetting.xml")) {
            JSONArray myTitleArray_geguan = new JSONArray();
            int count = xhPankouSettings.size();
            for (int i = 0; i < count; i++) {
                PbMyTitleSetting myTitleSetting = xhPankouSettings.get(i);

                JSONObject titleItem = new JSONObject();
                titleItem.put("name", "" + myTitleSetting.name);
                titleItem.put("isFixed", "" + myTitleSetting.isFixed);
                titleItem.put("id", "" + myTitleSetting.id);
                titleItem.put("isChecked", "" + myTitleSetting.isChecked);
                titleItem.put("sortType", "" + myTitleSetting.sortType);
                myTitleArray_geguan.add(titleItem);
            }
            JSONObject rootObjGeGuan = new JSONObject();
            // The pankou list is written under the AllXHTITLE root key, the same key the cash-list
            // file uses.
            rootObjGeGuan.put("AllXHTITLE", myTitleArray_geguan);
            //序列化JSON对象
            PbLog.d(LOG_TAG, "Start writeToFile");
            String jsonStrPankou = rootObjGeGuan.toJSONString();
            byte[] data = jsonStrPankou.getBytes();
            PbFileService fileService = new PbFileService(appContext);
            try {
                // This write goes to a file named PbCashPankouSetting.xml in app storage through
                // PbFileService; readMytitleSetting_Ex has no branch for it.
                fileService.saveToFile("PbCashPankouSetting.xml", data, data.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception e) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }

        //保存期货表头设置
        if (filename.equals("PbQHTitleSetting.xml")) {
            JSONArray myTitleArray_geguan = new JSONArray();

            int count = qhDzSettings.size();
            for (int i = 0; i < count; i++) {
                PbMyTitleSetting myTitleSetting = qhDzSettings.get(i);

                JSONObject titleItem = new JSONObject();
                titleItem.put("name", "" + myTitleSetting.name);
                titleItem.put("id", "" + myTitleSetting.id);
                titleItem.put("isFixed", "" + myTitleSetting.isFixed);
                titleItem.put("isChecked", "" + myTitleSetting.isChecked);
                titleItem.put("sortType", "" + myTitleSetting.sortType);
                myTitleArray_geguan.add(titleItem);
            }
            JSONObject rootObjGeGuan = new JSONObject();
            rootObjGeGuan.put("AllQHTITLE", myTitleArray_geguan);
            //序列化JSON对象
            PbLog.d(LOG_TAG, "Start writeToFile");
            String jsonStr6 = rootObjGeGuan.toJSONString();
            byte[] data = jsonStr6.getBytes();
            PbFileService fileService = new PbFileService(appContext);
            try {
                fileService.saveToFile("PbQHTitleSetting.dat", data, data.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception e) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }

        //保存自选的表头
        if (filename.equals("PbSelfTitleSetting.xml")) {
            JSONArray myTitleArray_geguan = new JSONArray();
            int count = selfDzSettings.size();
            for (int i = 0; i < count; i++) {
                PbMyTitleSetting myTitleSetting = selfDzSettings.get(i);
                JSONObject titleItem = new JSONObject();
                titleItem.put("name", "" + myTitleSetting.name);
                titleItem.put("id", "" + myTitleSetting.id);
                // Only the watch-list layout stores subID; its reader turns a missing subID into
                // "".
                titleItem.put("subID", "" + myTitleSetting.subID);
                titleItem.put("isFixed", "" + myTitleSetting.isFixed);
                titleItem.put("isChecked", "" + myTitleSetting.isChecked);
                titleItem.put("sortType", "" + myTitleSetting.sortType);
                myTitleArray_geguan.add(titleItem);
            }
            JSONObject rootObjGeGuan = new JSONObject();
            rootObjGeGuan.put("AllSELFTITLE", myTitleArray_geguan);
            //序列化JSON对象
            PbLog.d(LOG_TAG, "Start writeToFile");
            String jsonStr5 = rootObjGeGuan.toJSONString();
            byte[] data = jsonStr5.getBytes();
            PbFileService fileService = new PbFileService(appContext);
            try {
                fileService.saveToFile("PbSelfTitleSetting.dat", data, data.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception e) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }

        //保存股票表头设置
        if (filename.equals("PbStockAloneTitleSetting.xml")) {
            JSONArray myTitleArray_geguan = new JSONArray();
            int count = gpDzSettings.size();
            for (int i = 0; i < count; i++) {
                PbMyTitleSetting myTitleSetting = gpDzSettings.get(i);

                JSONObject titleItem = new JSONObject();
                titleItem.put("name", "" + myTitleSetting.name);
                titleItem.put("id", "" + myTitleSetting.id);
                titleItem.put("isFixed", "" + myTitleSetting.isFixed);
                titleItem.put("isChecked", "" + myTitleSetting.isChecked);
                titleItem.put("sortType", "" + myTitleSetting.sortType);
                myTitleArray_geguan.add(titleItem);
            }
            JSONObject rootObjGeGuan = new JSONObject();
            rootObjGeGuan.put("AllGPTITLE", myTitleArray_geguan);
            //序列化JSON对象
            PbLog.d(LOG_TAG, "Start writeToFile");
            String jsonStr6 = rootObjGeGuan.toJSONString();
            byte[] data = jsonStr6.getBytes();
            PbFileService fileService = new PbFileService(appContext);
            try {
                fileService.saveToFile("PbStockAloneTitleSetting.dat", data, data.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception e) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }

        //保存股票指数表头设置
        if (filename.equals("PbStockZSTitleSetting.xml")) {
            JSONArray myTitleArray_geguan = new JSONArray();
            int count = gpzsDzSettings.size();
            for (int i = 0; i < count; i++) {
                PbMyTitleSetting myTitleSetting = gpzsDzSettings.get(i);

                JSONObject titleItem = new JSONObject();
                titleItem.put("name", "" + myTitleSetting.name);
                titleItem.put("id", "" + myTitleSetting.id);
                titleItem.put("isFixed", "" + myTitleSetting.isFixed);
                titleItem.put("isChecked", "" + myTitleSetting.isChecked);
                titleItem.put("sortType", "" + myTitleSetting.sortType);
                myTitleArray_geguan.add(titleItem);
            }
            JSONObject rootObjGeGuan = new JSONObject();
            // The stock-index file uses the same root key as the stock file; they stay apart
            // because the file names differ.
            rootObjGeGuan.put("AllGPTITLE", myTitleArray_geguan);
            //序列化JSON对象
            PbLog.d(LOG_TAG, "Start writeToFile");
            String jsonStr6 = rootObjGeGuan.toJSONString();
            byte[] data = jsonStr6.getBytes();
            PbFileService fileService = new PbFileService(appContext);
            try {
                fileService.saveToFile("PbStockZSTitleSetting.dat", data, data.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception e) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }

        //保存期货期权表头设置
        if (filename.equals("PbQHQiQuanTitleSetting.xml")) {
            JSONArray myTitleArray_geguan = new JSONArray();
            int count = qhqqDzSettings.size();
            for (int i = 0; i < count; i++) {
                PbMyTitleSetting myTitleSetting = qhqqDzSettings.get(i);
                JSONObject titleItem = new JSONObject();
                titleItem.put("name", "" + myTitleSetting.name);
                titleItem.put("id", "" + myTitleSetting.id);


                titleItem.put("isFixed", "" + myTitleSetting.isFixed);
                titleItem.put("isChecked", "" + myTitleSetting.isChecked);
                titleItem.put("sortType", "" + myTitleSetting.sortType);
                myTitleArray_geguan.add(titleItem);
            }
            JSONObject rootObjGeGuan = new JSONObject();
            rootObjGeGuan.put("AllQHQQTITLE", myTitleArray_geguan);
            //序列化JSON对象
            PbLog.d(LOG_TAG, "Start writeToFile");
            String jsonStrQHQQ = rootObjGeGuan.toJSONString();
            byte[] data = jsonStrQHQQ.getBytes();
            PbFileService fileService = new PbFileService(appContext);
            try {
                fileService.saveToFile("PbQHQiQuanTitleSetting.dat", data, data.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception e) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }
    }

    /**
     * Loads the saved selection for one layout into its ...DzSettings list. Returns -1 when the
     * file is missing, unreadable or not valid JSON, which tells the init code to rebuild
     * defaults. Returns 0 on success and for a file name that matches no branch.
     */
    public synchronized int readMytitleSetting_Ex(String filename) {
        //读取期货表头设置
        if (filename.equals("PbQHTitleSetting.xml")) {
            PbLog.d(LOG_TAG, "Start writeToFile");
            PbFileService fileService = new PbFileService(appContext);
            // A missing .dat file gives a negative size and returns -1, which is also what happens
            // after parseTitleSettingXml deletes the file on a version bump.
            int myTitleSettingLength = fileService.getFileSize("PbQHTitleSetting.dat");
            if (myTitleSettingLength < 0) {
                return -1;
            }
            // Same extra zero byte as the token reader.
            myTitleSettingLength += 1;
            byte[] myTitlesData = new byte[myTitleSettingLength];
            int readLen = fileService.readFile("PbQHTitleSetting.dat", myTitlesData);
            if (readLen == -1) {
                return -1;
            }
            // The raw bytes are decoded as UTF-8, the charset SaveDZMyTitleSetting_Ex produces on
            // Android.
            String titleSetting = org.apache.http.util.EncodingUtils.getString(myTitlesData, "UTF-8");

            try {
                // When the text does not parse, dataStr is null, the list stays as it was, and the
                // method still returns 0.
                JSONObject dataStr = (JSONObject) JSONValue.parse(titleSetting);
                if (dataStr != null) {
                    // A missing root key leaves array null. Iterating it throws inside the try,
                    // and the method returns -1.
                    JSONArray array = (JSONArray) dataStr.get("AllQHTITLE");
                    // The target list is reused when it exists, so references handed out by the
                    // _DZ_ALL getters are unaffected; only the _DZ list's contents are replaced.
                    if (qhDzSettings == null) {
                        qhDzSettings = new ArrayList<PbMyTitleSetting>();
                    } else {
                        qhDzSettings.clear();


                    }

                    //循环将Json数据转为实体
                    for (JSONObject item : (Iterable<JSONObject>) (Iterable) array) {
                        PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                        myTitleSetting.name = (String) item.get("name");
                        myTitleSetting.id = (String) item.get("id");

                        // Boolean.valueOf yields true only for "true" in any case; any other
                        // stored text reads as false.
                        myTitleSetting.isFixed = Boolean.valueOf((String) item.get("isFixed"));
                        myTitleSetting.isChecked = Boolean.valueOf((String) item.get("isChecked"));
                        myTitleSetting.sortType = (String) item.get("sortType");
                        qhDzSettings.add(myTitleSetting);
                    }
                }
            } catch (Exception e) {
                return -1;
            }
        }


        //读取自选表头设置
        if (filename.equals("PbSelfTitleSetting.xml")) {
            PbLog.d(LOG_TAG, "Start writeToFile");
            PbFileService fileService = new PbFileService(appContext);
            int myTitleSettingLength = fileService.getFileSize("PbSelfTitleSetting.dat");
            if (myTitleSettingLength < 0) {
                return -1;
            }
            myTitleSettingLength += 1;
            byte[] myTitlesData = new byte[myTitleSettingLength];
            int readLen = fileService.readFile("PbSelfTitleSetting.dat", myTitlesData);
            if (readLen == -1) {
                return -1;
            }
            String titleSetting = org.apache.http.util.EncodingUtils.getString(myTitlesData, "UTF-8");
            try {
                JSONObject dataStr = (JSONObject) JSONValue.parse(titleSetting);
                if (dataStr != null) {
                    JSONArray array = (JSONArray) dataStr.get("AllSELFTITLE");
                    if (selfDzSettings == null) {
                        selfDzSettings = new ArrayList<PbMyTitleSetting>();
                    } else {
                        selfDzSettings.clear();
                    }

                    //循环将Json数据转为实体
                    for (JSONObject item : (Iterable<JSONObject>) (Iterable) array) {
                        PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                        myTitleSetting.name = (String) item.get("name");
                        myTitleSetting.id = (String) item.get("id");
                        // Older saved files may lack subID; it is set to "" so later code never
                        // sees null there.
                        myTitleSetting.subID = (String) item.get("subID");
                        if(myTitleSetting.subID == null){
                        	myTitleSetting.subID = "";
                        }
                        myTitleSetting.isFixed = Boolean.valueOf((String) item.get("isFixed"));
                        myTitleSetting.isChecked = Boolean.valueOf((String) item.get("isChecked"));
                        myTitleSetting.sortType = (String) item.get("sortType");
                        selfDzSettings.add(myTitleSetting);
                    }
                }

            } catch (Exception e) {
                return -1;
            }
        }

        //读取贵金属表头设置
        if (filename.equals("PbGoldTitleSetting.xml")) {
            PbLog.d(LOG_TAG, "Start writeToFile");
            PbFileService fileService = new PbFileService(appContext);
            int myTitleSettingLength = fileService.getFileSize("PbGoldTitleSetting.dat");
            if (myTitleSettingLength < 0) {
                return -1;
            }
            myTitleSettingLength += 1;
            byte[] myTitlesData = new byte[myTitleSettingLength];
            int readLen = fileService.readFile("PbGoldTitleSetting.dat", myTitlesData);
            if (readLen == -1) {
                return -1;
            }
            String titleSetting = org.apache.http.util.EncodingUtils.getString(myTitlesData, "UTF-8");
            try {
                JSONObject dataStr = (JSONObject) JSONValue.parse(titleSetting);
                if (dataStr != null) {
                    JSONArray array = (JSONArray) dataStr.get("AllGJSTITLE");
                    if (gjsDzSettings == null) {
                        gjsDzSettings = new ArrayList<PbMyTitleSetting>();
                    } else {
                        gjsDzSettings.clear();
                    }

                    //循环将Json数据转为实体
                    for (JSONObject item : (Iterable<JSONObject>) (Iterable) array) {
                        PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                        myTitleSetting.name = (String) item.get("name");
                        myTitleSetting.id = (String) item.get("id");
                        myTitleSetting.isFixed = Boolean.valueOf((String) item.get("isFixed"));
                        myTitleSetting.isChecked = Boolean.valueOf((String) item.get("isChecked"));
                        myTitleSetting.sortType = (String) item.get("sortType");
                        gjsDzSettings.add(myTitleSetting);
                    }
                }

            } catch (Exception e) {
                return -1;
            }
        }

        //读取期权表头设置
        if (filename.equals("PbQQTitleSetting.xml")) {
            PbLog.d(LOG_TAG, "Start writeToFile");
            PbFileService fileService = new PbFileService(appContext);
            int myTitleSettingLength = fileService.getFileSize("PbQQTitleSetting.dat");
            if (myTitleSettingLength < 0) {
                return -1;
            }
            myTitleSettingLength += 1;
            byte[] myTitlesData = new byte[myTitleSettingLength];
            int readLen = fileService.readFile("PbQQTitleSetting.dat", myTitlesData);
            if (readLen == -1) {
                return -1;
            }
            String titleSetting = org.apache.http.util.EncodingUtils.getString(myTitlesData, "UTF-8");
            try {
                JSONObject dataStr = (JSONObject) JSONValue.parse(titleSetting);
                if (dataStr != null) {
                    JSONArray array = (JSONArray) dataStr.get("AllQQTITLE");
                    if (qqDzSettings == null) {
                        qqDzSettings = new ArrayList<PbMyTitleSetting>();
                    } else {
                        qqDzSettings.clear();
                    }

                    //循环将Json数据转为实体
                    for (JSONObject item : (Iterable<JSONObject>) (Iterable) array) {
                        PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                        myTitleSetting.name = (String) item.get("name");
                        myTitleSetting.id = (String) item.get("id");

                        myTitleSetting.isFixed = Boolean.valueOf((String) item.get("isFixed"));
                        myTitleSetting.isChecked = Boolean.valueOf((String) item.get("isChecked"));
                        myTitleSetting.sortType = (String) item.get("sortType");
                        qqDzSettings.add(myTitleSetting);
                    }
                }

            } catch (Exception e) {
                return -1;
            }
        }

        //读取现货表头设置
        if (filename.equals("PbCashTitleSetting.xml")) {
            PbLog.d(LOG_TAG, "Start writeToFile");
            PbFileService fileService = new PbFileService(appContext);
            int myTitleSettingLength = fileService.getFileSize("PbCashTitleSetting.dat");
            if (myTitleSettingLength < 0) {
                return -1;
            }
            myTitleSettingLength += 1;
            byte[] myTitlesData = new byte[myTitleSettingLength];
            int readLen = fileService.readFile("PbCashTitleSetting.dat", myTitlesData);
            if (readLen == -1) {
                return -1;
            }
            String titleSetting = org.apache.http.util.EncodingUtils.getString(myTitlesData, "UTF-8");
            try {
                JSONObject dataStr = (JSONObject) JSONValue.parse(titleSetting);
                if (dataStr != null) {
                    JSONArray array = (JSONArray) dataStr.get("AllXHTITLE");
                    if (xhDzSettings == null) {
                        xhDzSettings = new ArrayList<PbMyTitleSetting>();
                    } else {
                        xhDzSettings.clear();
                    }

                    //循环将Json数据转为实体
                    for (JSONObject item : (Iterable<JSONObject>) (Iterable) array) {
                        PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                        myTitleSetting.name = (String) item.get("name");
                        myTitleSetting.id = (String) item.get("id");
                        myTitleSetting.isFixed = Boolean.valueOf((String) item.get("isFixed"));
                        myTitleSetting.isChecked = Boolean.valueOf((String) item.get("isChecked"));
                        myTitleSetting.sortType = (String) item.get("sortType");
                        // The market field is restored only for the cash layout, matching what the
                        // save writes.
                        myTitleSetting.market = (String) item.get("market");
                        xhDzSettings.add(myTitleSetting);
                    }
                }

            } catch (Exception e) {
                return -1;
            }
        }

        //读取外盘表头设置
        if (filename.equals("PbWaiPanTitleSetting.xml")) {
            PbLog.d(LOG_TAG, "Start writeToFile");
            PbFileService fileService = new PbFileService(appContext);
            int myTitleSettingLength = fileService.getFileSize("PbWaiPanTitleSetting.dat");
            if (myTitleSettingLength < 0) {
                return -1;
            }
            myTitleSettingLength += 1;

            byte[] myTitlesData = new byte[myTitleSettingLength];
            int readLen = fileService.readFile("PbWaiPanTitleSetting.dat", myTitlesData);
            if (readLen == -1) {
                return -1;
            }
            String titleSetting = org.apache.http.util.EncodingUtils.getString(myTitlesData, "UTF-8");
            try {
                JSONObject dataStr = (JSONObject) JSONValue.parse(titleSetting);
                if (dataStr != null) {
                    JSONArray array = (JSONArray) dataStr.get("AllWPTITLE");
                    if (wpDzSettings == null) {
                        wpDzSettings = new ArrayList<PbMyTitleSetting>();
                    } else {
                        wpDzSettings.clear();
                    }
                    //循环将Json数据转为实体
                    for (JSONObject item : (Iterable<JSONObject>) (Iterable) array) {
                        PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                        myTitleSetting.name = (String) item.get("name");
                        myTitleSetting.id = (String) item.get("id");
                        myTitleSetting.isFixed = Boolean.valueOf((String) item.get("isFixed"));
                        myTitleSetting.isChecked = Boolean.valueOf((String) item.get("isChecked"));
                        myTitleSetting.sortType = (String) item.get("sortType");
                        wpDzSettings.add(myTitleSetting);
                    }
                }

            } catch (Exception e) {
                return -1;
            }
        }

        //读取股票表头设置
        if (filename.equals("PbStockAloneTitleSetting.xml")) {
            PbLog.d(LOG_TAG, "Start writeToFile");
            PbFileService fileService = new PbFileService(appContext);
            int myTitleSettingLength = fileService.getFileSize("PbStockAloneTitleSetting.dat");
            if (myTitleSettingLength < 0) {
                return -1;
            }
            myTitleSettingLength += 1;
            byte[] myTitlesData = new byte[myTitleSettingLength];
            int readLen = fileService.readFile("PbStockAloneTitleSetting.dat", myTitlesData);
            if (readLen == -1) {
                return -1;
            }
            String titleSetting = org.apache.http.util.EncodingUtils.getString(myTitlesData, "UTF-8");
            try {
                JSONObject dataStr = (JSONObject) JSONValue.parse(titleSetting);
                if (dataStr != null) {
                    JSONArray array = (JSONArray) dataStr.get("AllGPTITLE");
                    if (gpDzSettings == null) {
                        gpDzSettings = new ArrayList<PbMyTitleSetting>();
                    } else {
                        gpDzSettings.clear();
                    }

                    //循环将Json数据转为实体
                    for (JSONObject item : (Iterable<JSONObject>) (Iterable) array) {
                        PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                        myTitleSetting.name = (String) item.get("name");
                        myTitleSetting.id = (String) item.get("id");
                        myTitleSetting.isFixed = Boolean.valueOf((String) item.get("isFixed"));
                        myTitleSetting.isChecked = Boolean.valueOf((String) item.get("isChecked"));
                        myTitleSetting.sortType = (String) item.get("sortType");
                        gpDzSettings.add(myTitleSetting);
                    }
                }

            } catch (Exception e) {
                return -1;
            }
        }

        //读取股票指数表头设置
        if (filename.equals("PbStockZSTitleSetting.xml")) {
            PbLog.d(LOG_TAG, "Start writeToFile");
            PbFileService fileService = new PbFileService(appContext);
            int myTitleSettingLength = fileService.getFileSize("PbStockZSTitleSetting.dat");
            if (myTitleSettingLength < 0) {
                return -1;
            }
            myTitleSettingLength += 1;
            byte[] myTitlesData = new byte[myTitleSettingLength];
            int readLen = fileService.readFile("PbStockZSTitleSetting.dat", myTitlesData);
            if (readLen == -1) {
                return -1;
            }
            String titleSetting = org.apache.http.util.EncodingUtils.getString(myTitlesData, "UTF-8");
            try {
                JSONObject dataStr = (JSONObject) JSONValue.parse(titleSetting);
                if (dataStr != null) {
                    JSONArray array = (JSONArray) dataStr.get("AllGPTITLE");
                    if (gpzsDzSettings == null) {
                        gpzsDzSettings = new ArrayList<PbMyTitleSetting>();
                    } else {
                        gpzsDzSettings.clear();
                    }

                    //循环将Json数据转为实体
                    for (JSONObject item : (Iterable<JSONObject>) (Iterable) array) {
                        PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                        myTitleSetting.name = (String) item.get("name");
                        myTitleSetting.id = (String) item.get("id");
                        myTitleSetting.isFixed = Boolean.valueOf((String) item.get("isFixed"));
                        myTitleSetting.isChecked = Boolean.valueOf((String) item.get("isChecked"));
                        myTitleSetting.sortType = (String) item.get("sortType");
                        gpzsDzSettings.add(myTitleSetting);
                    }
                }

            } catch (Exception e) {
                return -1;
            }
        }

        //读取期货期权表头设置
        if (filename.equals("PbQHQiQuanTitleSetting.xml")) {
            PbLog.d(LOG_TAG, "Start writeToFile");
            PbFileService fileService = new PbFileService(appContext);
            int myTitleSettingLength = fileService.getFileSize("PbQHQiQuanTitleSetting.dat");
            if (myTitleSettingLength < 0) {
                return -1;
            }
            myTitleSettingLength += 1;
            byte[] myTitlesData = new byte[myTitleSettingLength];
            int readLen = fileService.readFile("PbQHQiQuanTitleSetting.dat", myTitlesData);
            if (readLen == -1) {
                return -1;
            }
            String titleSetting = org.apache.http.util.EncodingUtils.getString(myTitlesData, "UTF-8");
            try {
                JSONObject dataStr = (JSONObject) JSONValue.parse(titleSetting);
                if (dataStr != null) {
                    JSONArray array = (JSONArray) dataStr.get("AllQHQQTITLE");
                    if (qhqqDzSettings == null) {
                        qhqqDzSettings = new ArrayList<PbMyTitleSetting>();
                    } else {
                        qhqqDzSettings.clear();
                    }

                    //循环将Json数据转为实体
                    for (JSONObject item : (Iterable<JSONObject>) (Iterable) array) {
                        PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                        myTitleSetting.name = (String) item.get("name");
                        myTitleSetting.id = (String) item.get("id");

                        myTitleSetting.isFixed = Boolean.valueOf((String) item.get("isFixed"));
                        myTitleSetting.isChecked = Boolean.valueOf((String) item.get("isChecked"));
                        myTitleSetting.sortType = (String) item.get("sortType");
                        qhqqDzSettings.add(myTitleSetting);
                    }
                }
            } catch (Exception e) {
                return -1;
            }
        }

        // Also reached when a branch succeeded; branches are independent if-blocks, and at most
        // one can match a given name.
        return 0;
    }

    /**
     * Rebuilds the full and candidate column lists for one layout XML, adding the same
     * PbMyTitleSetting objects to both. The root pbitems element also carries a version that can
     * delete the user's saved selection.
     */
    private void parseTitleSettingXml(String filename) {
        InputStream in = null;
        try {
            // Reads from the internal files directory under CONF_PATH, like the menu XMLs.
            String internalPath = appContext.getFilesDir().getAbsolutePath() + "/";
            String filePath = getPbresConfPathWithFileName(filename);
            String fullPath = internalPath + filePath;
            File file = new File(fullPath);

            in = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
            in = null;
        }
        PbMyTitleSetting titleSetting = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // The lists of the layout being parsed are cleared at document start, so
                    // parsing again replaces entries. These lists must already exist;
                    // initAllTitleSettings and initSelfTitleSettings create them first.
                    if (filename.equals("PbQHTitleSetting.xml")) {
                        qhTitleSettings.clear();
                        qhDzAllSettings.clear();
                    }
                    if (filename.equals("PbSelfTitleSetting.xml")) {
                        selfTitleSettings.clear();
                        selfDzAllSettings.clear();
                    }
                    if (filename.equals("PbGoldTitleSetting.xml")) {
                        gjsTitleSettings.clear();
                        gjsDzAllSettings.clear();
                    }
                    if (filename.equals("PbQQTitleSetting.xml")) {
                        qqTitleSettings.clear();
                        qqDzAllSettings.clear();
                    }
                    if (filename.equals("PbWaiPanTitleSetting.xml")) {
                        wpTitleSettings.clear();
                        wpDzAllSettings.clear();
                    }
                    if (filename.equals("PbCashTitleSetting.xml")) {
                        xhTitleSettings.clear();
                        xhDzAllSettings.clear();
                    }
                    if (filename.equals("PbCashPankouSetting.xml")) {
                        xhPankouSettings.clear();
                    }
                    if (filename.equals("PbStockAloneTitleSetting.xml")) {
                        gpTitleSettings.clear();
                        gpDzAllSettings.clear();
                    }
                    if (filename.equals("PbStockZSTitleSetting.xml")) {
                        gpzsTitleSettings.clear();
                        gpzsDzAllSettings.clear();
                    }
                    if (filename.equals("PbQHQiQuanTitleSetting.xml")) {
                        qhqqTitleSettings.clear();
                        qhqqDzAllSettings.clear();
                    }
                    break;
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    // The pbitems root carries the layout version. On the first parse ever, the
                    // version is only stored. Later, a higher version deletes the saved .dat file
                    // and stores the new version.
                    if (tag.equalsIgnoreCase("pbitems")) {
                        // 配置表版本高于已记录版本时删除用户表头文件
                        if (filename.equals("PbQHTitleSetting.xml")) {
                            // Example: stored "1.0", XML "1.1". StringToValue compares them as
                            // numbers, 1.1 > 1.0, so PbQHTitleSetting.dat is deleted, and
                            // readMytitleSetting_Ex then fails and rebuilds defaults from the new
                            // XML.
                            mQHTitleSettingVersion = parser.getAttributeValue(null, "version");
                            String qhversion = PbPreferenceEngine.getInstance().getString(APP_PREFERENCE_NAME, "qhconfigpref", "");
                            if (qhversion.isEmpty()) {
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "qhconfigpref", mQHTitleSettingVersion);
                            } else if (PbSTD.StringToValue(mQHTitleSettingVersion) > PbSTD.StringToValue(qhversion)) {
                                PbFileService fileService = new PbFileService(appContext);
                                fileService.deleteFile("PbQHTitleSetting.dat");
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "qhconfigpref", mQHTitleSettingVersion);
                            }
                        }

                        if (filename.equals("PbSelfTitleSetting.xml")) {
                            mSELFTitleSettingVersion = parser.getAttributeValue(null, "version");
                            String selfversion = PbPreferenceEngine.getInstance().getString(APP_PREFERENCE_NAME, "selfconfigpref", "");
                            if (selfversion.isEmpty()) {
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "selfconfigpref", mSELFTitleSettingVersion);
                            } else if (PbSTD.StringToValue(mSELFTitleSettingVersion) > PbSTD.StringToValue(selfversion)) {
                                PbFileService fileService = new PbFileService(appContext);
                                fileService.deleteFile("PbSelfTitleSetting.dat");
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "selfconfigpref", mSELFTitleSettingVersion);
                            }
                        }

                        if (filename.equals("PbGoldTitleSetting.xml")) {
                            mGJSTitleSettingVersion = parser.getAttributeValue(null, "version");
                            String gjsversion = PbPreferenceEngine.getInstance().getString(APP_PREFERENCE_NAME, "gjsconfigpref", "");
                            if (gjsversion.isEmpty()) {
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "gjsconfigpref", mGJSTitleSettingVersion);
                            } else if (PbSTD.StringToValue(mGJSTitleSettingVersion) > PbSTD.StringToValue(gjsversion)) {
                                PbFileService fileService = new PbFileService(appContext);
                                fileService.deleteFile("PbGoldTitleSetting.dat");
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "gjsconfigpref", mGJSTitleSettingVersion);
                            }
                        }

                        if (filename.equals("PbQQTitleSetting.xml")) {
                            mQQTitleSettingVersion = parser.getAttributeValue(null, "version");
                            String globalDefGeguan = PbPreferenceEngine.getInstance().getString(APP_PREFERENCE_NAME, "qqconfigpref", "");
                            if (globalDefGeguan.isEmpty()) {
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "qqconfigpref", mQQTitleSettingVersion);
                            } else if (PbSTD.StringToValue(mQQTitleSettingVersion) > PbSTD.StringToValue(globalDefGeguan)) {
                                PbFileService fileService = new PbFileService(appContext);
                                fileService.deleteFile("PbQQTitleSetting.dat");
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "qqconfigpref", mQQTitleSettingVersion);
                            }
                        }

                        if (filename.equals("PbWaiPanTitleSetting.xml")) {
                            mWPTitleSettingVersion = parser.getAttributeValue(null, "version");
                            String globalDefGeguan = PbPreferenceEngine.getInstance().getString(APP_PREFERENCE_NAME, "wpconfigpref", "");
                            if (globalDefGeguan.isEmpty()) {
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "wpconfigpref", mWPTitleSettingVersion);
                            } else if (PbSTD.StringToValue(mWPTitleSettingVersion) > PbSTD.StringToValue(globalDefGeguan)) {
                                PbFileService fileService = new PbFileService(appContext);
                                fileService.deleteFile("PbWaiPanTitleSetting.dat");
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "wpconfigpref", mWPTitleSettingVersion);
                            }
                        }

                        if (filename.equals("PbCashTitleSetting.xml")) {
                            mXHTitleSettingVersion = parser.getAttributeValue(null, "version");
                            String globalDefGeguan = PbPreferenceEngine.getInstance().getString(APP_PREFERENCE_NAME, "xhconfigpref", "");
                            if (globalDefGeguan.isEmpty()) {
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "xhconfigpref", mXHTitleSettingVersion);
                            } else if (PbSTD.StringToValue(mXHTitleSettingVersion) > PbSTD.StringToValue(globalDefGeguan)) {
                                PbFileService fileService = new PbFileService(appContext);
                                fileService.deleteFile("PbCashTitleSetting.dat");
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "xhconfigpref", mXHTitleSettingVersion);
                            }

                        }

                        if (filename.equals("PbStockAloneTitleSetting.xml")) {
                            mGPTitleSettingVersion = parser.getAttributeValue(null, "version");
                            String globalDefGeguan = PbPreferenceEngine.getInstance().getString(APP_PREFERENCE_NAME, "gpconfigpref", "");
                            if (globalDefGeguan.isEmpty()) {
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "gpconfigpref", mGPTitleSettingVersion);
                            } else if (PbSTD.StringToValue(mGPTitleSettingVersion) > PbSTD.StringToValue(globalDefGeguan)) {
                                PbFileService fileService = new PbFileService(appContext);
                                fileService.deleteFile("PbStockAloneTitleSetting.dat");
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "gpconfigpref", mGPTitleSettingVersion);
                            }
                        }

                        if (filename.equals("PbStockZSTitleSetting.xml")) {
                            mGPZSTitleSettingVersion = parser.getAttributeValue(null, "version");
                            String globalDefGeguan = PbPreferenceEngine.getInstance().getString(APP_PREFERENCE_NAME, "gpzsconfigpref", "");
                            if (globalDefGeguan.isEmpty()) {
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "gpzsconfigpref", mGPZSTitleSettingVersion);
                            } else if (PbSTD.StringToValue(mGPZSTitleSettingVersion) > PbSTD.StringToValue(globalDefGeguan)) {
                                PbFileService fileService = new PbFileService(appContext);
                                fileService.deleteFile("PbStockZSTitleSetting.dat");
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "gpzsconfigpref", mGPZSTitleSettingVersion);
                            }
                        }

                        if (filename.equals("PbQHQiQuanTitleSetting.xml")) {
                            mQHQQTitleSettingVersion = parser.getAttributeValue(null, "version");
                            String globalDefGeguan = PbPreferenceEngine.getInstance().getString(APP_PREFERENCE_NAME, "qhqqconfigpref", "");
                            if (globalDefGeguan.isEmpty()) {
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "qhqqconfigpref", mQHQQTitleSettingVersion);
                            } else if (PbSTD.StringToValue(mQHQQTitleSettingVersion) > PbSTD.StringToValue(globalDefGeguan)) {
                                PbFileService fileService = new PbFileService(appContext);
                                fileService.deleteFile("PbQHQiQuanTitleSetting.dat");
                                PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "qhqqconfigpref", mQHQQTitleSettingVersion);
                            }
                        }

                    } else if (tag.equalsIgnoreCase("item")) {

                        // Each item element describes one column. Its id comes from the fieldNO
                        // attribute.
                        titleSetting = new PbMyTitleSetting();
                        titleSetting.name = parser.getAttributeValue(null, "name");
                        titleSetting.id = parser.getAttributeValue(null, "fieldNO");
                        titleSetting.sortType = parser.getAttributeValue(null, "sortType");
                        titleSetting.market = parser.getAttributeValue(null, "market");
                        String subID = parser.getAttributeValue(null, "subID");
                        // subID is copied only when the attribute is present, so items without it
                        // keep the object's own default.
                        if(null != subID) {
                        	titleSetting.subID = subID;
                        }

                        // Any non-zero fixed attribute marks the column as fixed; 0 leaves it
                        // movable.
                        if (PbSTD.StringToInt(parser.getAttributeValue(null, "fixed")) == 0) {
                            titleSetting.isFixed = false;
                        } else {
                            titleSetting.isFixed = true;
                        }
                        // The checked attribute decides whether the column is in the default
                        // selection built when no saved .dat file exists.
                        if (PbSTD.StringToInt(parser.getAttributeValue(null, "checked")) == 0) {
                            titleSetting.isChecked = false;
                        } else {
                            titleSetting.isChecked = true;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // A column is stored only at its end tag. The same object goes into the
                    // candidate list and the full list, so changing one entry's fields shows in
                    // both.
                    if (parser.getName().equalsIgnoreCase("item") && titleSetting != null) {
                        if (filename.equals("PbQHTitleSetting.xml")) {

                            if (qhDzAllSettings == null) {
                                qhDzAllSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            qhDzAllSettings.add(titleSetting);

                            if (qhTitleSettings == null) {
                                qhTitleSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            qhTitleSettings.add(titleSetting);
                            titleSetting = null;
                        }


                        if (filename.equals("PbSelfTitleSetting.xml")) {

                            if (selfDzAllSettings == null) {
                                selfDzAllSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            selfDzAllSettings.add(titleSetting);

                            if (selfTitleSettings == null) {
                                selfTitleSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            selfTitleSettings.add(titleSetting);
                            titleSetting = null;
                        }

                        if (filename.equals("PbGoldTitleSetting.xml")) {

                            if (gjsDzAllSettings == null) {
                                gjsDzAllSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            gjsDzAllSettings.add(titleSetting);

                            if (gjsTitleSettings == null) {
                                gjsTitleSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            gjsTitleSettings.add(titleSetting);
                            titleSetting = null;
                        }

                        if (filename.equals("PbQQTitleSetting.xml")) {
                            if (qqDzAllSettings == null) {
                                qqDzAllSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            qqDzAllSettings.add(titleSetting);

                            if (qqTitleSettings == null) {
                                qqTitleSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            qqTitleSettings.add(titleSetting);
                            titleSetting = null;
                        }

                        if (filename.equals("PbWaiPanTitleSetting.xml")) {

                            if (wpDzAllSettings == null) {
                                wpDzAllSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            wpDzAllSettings.add(titleSetting);

                            if (wpTitleSettings == null) {
                                wpTitleSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            wpTitleSettings.add(titleSetting);
                            titleSetting = null;
                        }

                        if (filename.equals("PbCashTitleSetting.xml")) {

                            if (xhDzAllSettings == null) {
                                xhDzAllSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            xhDzAllSettings.add(titleSetting);

                            if (xhTitleSettings == null) {
                                xhTitleSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            xhTitleSettings.add(titleSetting);
                            titleSetting = null;
                        }

                        // The pankou layout has only one list; there is no candidate list for it.
                        if (filename.equals("PbCashPankouSetting.xml")) {
                            if (xhPankouSettings == null) {
                                xhPankouSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            xhPankouSettings.add(titleSetting);
                            titleSetting = null;
                        }

                        if (filename.equals("PbStockAloneTitleSetting.xml")) {

                            if (gpDzAllSettings == null) {
                                gpDzAllSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            gpDzAllSettings.add(titleSetting);

                            if (gpTitleSettings == null) {
                                gpTitleSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            gpTitleSettings.add(titleSetting);
                            titleSetting = null;
                        }

                        if (filename.equals("PbStockZSTitleSetting.xml")) {

                            if (gpzsDzAllSettings == null) {
                                gpzsDzAllSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            gpzsDzAllSettings.add(titleSetting);

                            if (gpzsTitleSettings == null) {
                                gpzsTitleSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            gpzsTitleSettings.add(titleSetting);
                            titleSetting = null;
                        }

                        if (filename.equals("PbQHQiQuanTitleSetting.xml")) {
                            if (qhqqDzAllSettings == null) {
                                qhqqDzAllSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            qhqqDzAllSettings.add(titleSetting);

                            if (qhqqTitleSettings == null) {
                                qhqqTitleSettings = new ArrayList<PbMyTitleSetting>();
                            }
                            qhqqTitleSettings.add(titleSetting);
                            titleSetting = null;
                        }
                    }
                    break;
                default:
                    break;
                }
                eventType = parser.next();
            }
            // Reached only when the whole document parsed.
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once and cached: one PbLogintMarkets per type in [hq] support, marked tradeSupported
     * when the type also appears in [trade] support. Types 0 and 6 also get their sub-market
     * lists. Type 0 can add an extra option entry of type "5".
     */
    public ArrayList<PbLogintMarkets> getSupportLoginType() {
        if (loginMarketTypes == null) {
            loginMarketTypes = new ArrayList<PbLogintMarkets>();

            String hqSupportTypes = "";
            ArrayList<String> tradeSupportTypes = new ArrayList<String>();
            // Without a main config, both support strings stay empty, and an empty list is cached
            // for the rest of the process.
            if (mainConfigFile != null) {
                hqSupportTypes = mainConfigFile.ReadString("hq", "support", "");
                String typeStr = mainConfigFile.ReadString("trade", "support", "");
                int supportMax = 100;
                for (int i = 0; i < supportMax; i++) {
                    // Up to 100 pipe-separated trade types, read until GetValue returns an empty
                    // field.
                    String typeValue = PbSTD.GetValue(typeStr, (i + 1), '|');
                    if (typeValue.isEmpty()) {
                        break;
                    }
                    tradeSupportTypes.add(typeValue);
                }
            }
            int supportMax = 100;
            for (int i = 0; i < supportMax; i++) {
                String typeValue = PbSTD.GetValue(hqSupportTypes, (i + 1), '|');
                if (typeValue.isEmpty()) {
                    break;
                }
                PbLogintMarkets item = new PbLogintMarkets();
                item.type = typeValue;
                // Matching is case-insensitive string equality on the type codes.
                for (int j = 0; j < tradeSupportTypes.size(); j++) {
                    String marketType = tradeSupportTypes.get(j);
                    if (marketType.equalsIgnoreCase(item.type)) {
                        item.tradeSupported = true;
                        break;
                    }
                }
                // Types "0" and "6" read their sub-markets from the [hq] key named after the type,
                // for example [hq] 0=a|b.
                if (item.type.equalsIgnoreCase("0") ||
                        item.type.equalsIgnoreCase("6")) {
                    String subType = mainConfigFile.ReadString("hq", item.type, "");
                    int subMax = 100;
                    for (int j = 0; j < subMax; j++) {
                        String subValue = PbSTD.GetValue(subType, (j + 1), '|');
                        if (subValue.isEmpty()) {
                            break;
                        }
                        item.subMarkets.add(subValue);
                    }
                }
                // For type 0 the trade list decides the order. Example: hq "0|8" and trade "5|0"
                // give [5 (trade), 0 (trade), 8 (no trade)]. The stock entry is still added at the
                // end of this block when trade lists no "0".
                if (item.type.equalsIgnoreCase("0")) {
                    for (int j = 0; j < tradeSupportTypes.size(); j++) {
                        String tradeType = tradeSupportTypes.get(j);
                        //交易支持类型5时，额外添加一个期权登录节点
                        if (tradeType.equalsIgnoreCase("5")) {
                            PbLogintMarkets optionItem = new PbLogintMarkets();
                            optionItem.tradeSupported = true;
                            optionItem.type = "5";
                            loginMarketTypes.add(optionItem);
                        } else if (tradeType.equalsIgnoreCase("0")) {
                            loginMarketTypes.add(item);
                        }
                    }
                    // Checks the whole list built so far, so a stock entry added while walking the
                    // trade list is not added twice.
                    boolean existStock = false;
                    for (int j = 0; j < loginMarketTypes.size(); j++) {
                        existStock |= loginMarketTypes.get(j).type.equalsIgnoreCase("0");
                    }
                    if (!existStock) {
                        loginMarketTypes.add(item);
                    }
                } else {
                    loginMarketTypes.add(item);
                }
            }
        }

        return loginMarketTypes;
    }

    /**
     * Returns the sub-markets configured for type "6", built once. getSupportLoginType must have
     * run, because loginMarketTypes is read directly here.
     */
    public ArrayList<String> getQQHQMarketFromMainCfg() {
        if (qqhqMarketList == null) {
            qqhqMarketList = new ArrayList<String>();
            // Only the first type 6 entry is used. An absent type leaves an empty list, which is
            // still cached.
            for (int i = 0; i < loginMarketTypes.size(); i++) {
                PbLogintMarkets tmp = loginMarketTypes.get(i);
                if (tmp.type.equalsIgnoreCase("6")) {
                    qqhqMarketList.addAll(tmp.subMarkets);
                    break;
                }
            }
        }
        return qqhqMarketList;
    }

    public ArrayList<String> getGPHQMarketFromMainCfg() {
        if (gphqMarketList == null) {
            gphqMarketList = new ArrayList<String>();
            for (int i = 0; i < loginMarketTypes.size(); i++) {
                PbLogintMarkets tmp = loginMarketTypes.get(i);
                if (tmp.type.equalsIgnoreCase("0")) {
                    gphqMarketList.addAll(tmp.subMarkets);
                    break;
                }
            }
        }
        return gphqMarketList;
    }

    /**
     * Rebuilds the menu-rule list and the distinct market-id list from wpMarketSettings. Both
     * lists are cleared first, so a rebuild does not keep old entries.
     */
    private void buildWPMarketCaches() {
        if (wpMarketIds == null) {
            wpMarketIds = new ArrayList<>();
        }
        wpMarketIds.clear();
        if (wpMenuRules == null) {
            wpMenuRules = new ArrayList<>();
        }
        wpMenuRules.clear();
        if (wpMarketSettings != null) {
            for (PbCUserMarket userMarket : wpMarketSettings) {
                for (PbCUserMarketMenu menu : userMarket.marketMenuList) {
                    for (PbCUserMarketMenuRule rule : menu.mRules) {
                        // Duplicates are removed with List.contains, that is with
                        // PbCUserMarketMenuRule.equals; market ids are compared as strings.
                        if (!wpMenuRules.contains(rule)) {
                            wpMenuRules.add(rule);
                        }
                        if (!wpMarketIds.contains(rule.mMarketID)) {
                            wpMarketIds.add(rule.mMarketID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same rebuild for cash markets; its market-id list is the public mXHMarketList that
     * getXHMarketSet returns.
     */
    private void buildXHMarketCaches() {
        if (mXHMarketList == null) {
            mXHMarketList = new ArrayList<>();
        }
        mXHMarketList.clear();
        if (xhMenuRules == null) {
            xhMenuRules = new ArrayList<>();
        }
        xhMenuRules.clear();
        if (xhMarketSettings != null) {
            for (PbCUserMarket userMarket : xhMarketSettings) {
                for (PbCUserMarketMenu menu : userMarket.marketMenuList) {
                    for (PbCUserMarketMenuRule rule : menu.mRules) {
                        if (!xhMenuRules.contains(rule)) {
                            xhMenuRules.add(rule);
                        }
                        if (!mXHMarketList.contains(rule.mMarketID)) {
                            mXHMarketList.add(rule.mMarketID);
                        }
                    }
                }
            }
        }
    }

    /**
     * The futures rebuild also collects every menu in order, without removing duplicates, into
     * qhMenus for getQHMarketMenuList.
     */
    private void buildQHMarketCaches() {
        if (mQHMarketList == null) {
            mQHMarketList = new ArrayList<>();
        }
        mQHMarketList.clear();
        if (qhMenuRules == null) {
            qhMenuRules = new ArrayList<>();
        }
        qhMenuRules.clear();
        if (qhMenus == null) {
            qhMenus = new ArrayList<>();
        }
        qhMenus.clear();
        if (mQHCUserMarketList != null) {
            for (PbCUserMarket userMarket : mQHCUserMarketList) {
                for (PbCUserMarketMenu menu : userMarket.marketMenuList) {
                    qhMenus.add(menu);
                    for (PbCUserMarketMenuRule rule : menu.mRules) {
                        if (!qhMenuRules.contains(rule)) {
                            qhMenuRules.add(rule);
                        }
                        if (!mQHMarketList.contains(rule.mMarketID)) {
                            mQHMarketList.add(rule.mMarketID);
                        }
                    }
                }
            }
        }
    }

    /**
     * The stock rebuild also collects every menu, like the futures one.
     */
    private void buildGPMarketCaches() {
        if (mGPMarketList == null) {
            mGPMarketList = new ArrayList<>();
        }
        mGPMarketList.clear();
        if (gpMenuRules == null) {
            gpMenuRules = new ArrayList<>();
        }
        gpMenuRules.clear();
        if (gpMenus == null) {
            gpMenus = new ArrayList<>();
        }
        gpMenus.clear();
        if (gpMarketSettings != null) {
            for (PbCUserMarket userMarket : gpMarketSettings) {
                for (PbCUserMarketMenu menu : userMarket.marketMenuList) {
                    gpMenus.add(menu);
                    for (PbCUserMarketMenuRule rule : menu.mRules) {
                        if (!gpMenuRules.contains(rule)) {
                            gpMenuRules.add(rule);
                        }
                        if (!mGPMarketList.contains(rule.mMarketID)) {
                            mGPMarketList.add(rule.mMarketID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gold markets get only rules and market ids; no menu list is kept.
     */
    private void buildGJSMarketCaches() {
        if (mGJSMarketList == null) {
            mGJSMarketList = new ArrayList<>();
        }
        mGJSMarketList.clear();
        if (gjsMenuRules == null) {
            gjsMenuRules = new ArrayList<>();
        }
        gjsMenuRules.clear();
        if (gjsMarketSettings != null) {
            for (PbCUserMarket userMarket : gjsMarketSettings) {
                for (PbCUserMarketMenu menu : userMarket.marketMenuList) {
                    for (PbCUserMarketMenuRule rule : menu.mRules) {
                        if (!gjsMenuRules.contains(rule)) {
                            gjsMenuRules.add(rule);
                        }
                        if (!mGJSMarketList.contains(rule.mMarketID)) {
                            mGJSMarketList.add(rule.mMarketID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads [hq] qhqiquanMarket once. An empty or absent value caches an empty list, so
     * isHqSupportQHQQ stays false for the process.
     */
    public ArrayList<String> getQHQQHQMarketFromMainCfg() {
        if (mQHQQHMarketList == null) {
            mQHQQHMarketList = new ArrayList<String>();

            String qhqqMarketStr = "";
            if (mainConfigFile != null) {
                qhqqMarketStr = mainConfigFile.ReadString("hq", "qhqiquanMarket", "");
            }
            if (qhqqMarketStr == null || qhqqMarketStr.isEmpty()) {
                return mQHQQHMarketList;
            }
            int supportMax = 100;
            for (int i = 0; i < supportMax; i++) {
                String marketValue = PbSTD.GetValue(qhqqMarketStr, (i + 1), '|');
                // The scan ends at the first empty field or at a "0". For example "21|22|0|23"
                // gives ["21","22"].
                if (marketValue.isEmpty() || marketValue.equals("0")) {
                    break;
                }
                mQHQQHMarketList.add(marketValue);
            }
        }
        return mQHQQHMarketList;
    }

    public ArrayList<String> getXHMarketSet() {
        return mXHMarketList;
    }

    public ArrayList<String> getWPMarketSet() {
        return wpMarketIds;
    }

    public ArrayList<String> getQHMarketSet() {
        return mQHMarketList;
    }

    public ArrayList<String> getGJSMarketSet() {
        return mGJSMarketList;
    }

    public ArrayList<PbCUserMarketMenuRule> getGJSMarketMenuRuleList() {
        return gjsMenuRules;
    }

    public ArrayList<PbCUserMarketMenuRule> getQHMarketMenuRuleList() {
        return qhMenuRules;
    }

    public ArrayList<PbCUserMarketMenu> getQHMarketMenuList() {
        return qhMenus;
    }

    public ArrayList<PbCodeInfo> getGZZhiSZArray() {
        return mGNZhiSZArray;
    }

    public ArrayList<PbCodeInfo> getGNZhiShengZArray() {
        return mGNZhiShengZArray;
    }

    public ArrayList<PbCodeInfo> getGNZhiGZQHArray() {
        return mGNZhiGZQHArray;
    }

    public ArrayList<PbCodeInfo> getGuZhiQQArray() {
        return mGuZhiQQArray;
    }


    public ArrayList<Short> getZLHYMarketList() {
        return mZLHYMarketArray;
    }

    public ArrayList<String> getZLHYCodeList() {
        return mZLHYCodeArray;
    }

    /**
     * For example "PbCommConfig.ini" becomes "pbres/native/PbCommConfig.ini" with the default
     * CONF_PATH.
     */
    public String getPbresConfPathWithFileName(String filename) {
        return CONF_PATH + "/" + filename;
    }

    private void loadMainConfig() {
        // Opens PbMain.cfg by the PbIniFile(Context, name) constructor rather than the
        // CONF_PATH-based path the other config files use.
        mainConfigFile = new PbIniFile(appContext, "PbMain.cfg");
        jgAccount = mainConfigFile.ReadString("hq", "param1", "");
        jgPwd = mainConfigFile.ReadString("hq", "param2", "");
        jgId = mainConfigFile.ReadString("hq", "jgid", "");

        // Must follow the assignment above: isTradeSupport builds and caches the supported-type
        // list from mainConfigFile.
        initTradeSupportGPQQ();

        loadNavigators();

        loadGestureSupport();
    }

    private void loadAppAndThirdAppConfig() {
        PbIniFile cfgIni = getThirdSdkConfigFile();
        //APP基础配置信息
        loadAppInfo(cfgIni);
        //第三方APP配置信息
        loadThirdAppInfo(cfgIni);
        //升级、百度统计等信息
        loadUpgradeAndBaiduConfig(cfgIni);
    }

    /*应用基础配置信息*/
    private void loadAppInfo(PbIniFile cfgIni) {
        //appPreference
        appInfo.appPreference = cfgIni.ReadString("appinfo", "appPreference", APP_PREFERENCE_NAME);
        //公司名称
        appInfo.appCompanyName = cfgIni.ReadString("appinfo", "appCompanyName", "");
        //程序标题
        appInfo.appHomeTitle = cfgIni.ReadString("appinfo", "appHomeTitle", "");
        //发布日期
        appInfo.appReleaseDate = cfgIni.ReadString("appinfo", "appReleaseDate", "");
        //版权信息
        appInfo.appCopyRight = cfgIni.ReadString("appinfo", "appCopyRight", "");
        //帮助url
        appInfo.myHelpViewURL = cfgIni.ReadString("appinfo", "myHelpViewURL", "");
        //启动图
        String imgStr = cfgIni.ReadString("appinfo", "appLoadArr", "");
        // Startup images are one pipe-separated string; an empty value leaves appLoadArr
        // unchanged.
        if (!TextUtils.isEmpty(imgStr)) {
            String[] imgs = imgStr.split("\\|");
            if (imgs != null) {
                appInfo.setAppLoadArr(imgs);
            }

        }
    }

    public PbAppInfo getPbAppInfo() {
        return appInfo;
    }

    /**
     * Needs more than one startup image. A single configured image returns false.
     */
    public boolean isStartupImgExist() {
        if (appInfo.appLoadArr != null && appInfo.appLoadArr.length > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Falls back to the built-in preference name when appInfo or its appPreference is null or
     * empty.
     */
    public String getAppPreferenceName() {
        if (appInfo != null && appInfo.appPreference != null && !appInfo.appPreference.isEmpty()) {
            return appInfo.getAppPreferenceName();
        }
        return APP_PREFERENCE_NAME;
    }

    /*第三方APP相关配置信息*/
    private void loadThirdAppInfo(PbIniFile cfgIni) {
        //证券APP包名
        stockThirdApp.packageName = cfgIni.ReadString("ThirdApp", "ZQ_THIRD_APP_PACKAGE", "");
        //download
        stockThirdApp.downloadUrl = cfgIni.ReadString("ThirdApp", "ZQ_THIRD_APP_DOWNLOAD_PATH", "");

        //第三方应用1
        thirdApp1.packageName = cfgIni.ReadString("ThirdApp", "THIRD_APP_PACKAGE_OTHER1", "");
        //download
        thirdApp1.downloadUrl = cfgIni.ReadString("ThirdApp", "THIRD_APP_DOWNLOAD_PATH_OTHER1", "");
        //提示信息
        thirdApp1.noticeInfo = cfgIni.ReadString("ThirdApp", "THIRD_APP_NOTICE_OTHER1", "");

        //第三方应用2
        thirdApp2.packageName = cfgIni.ReadString("ThirdApp", "THIRD_APP_PACKAGE_OTHER2", "");
        //download
        thirdApp2.downloadUrl = cfgIni.ReadString("ThirdApp", "THIRD_APP_DOWNLOAD_PATH_OTHER2", "");
        //提示信息
        thirdApp2.noticeInfo = cfgIni.ReadString("ThirdApp", "THIRD_APP_NOTICE_OTHER2", "");
    }

    public PbThirdAppInfo getStockApp() {
        return stockThirdApp;
    }

    public PbThirdAppInfo getThirdApp1() {
        return thirdApp1;
    }

    public PbThirdAppInfo getThirdApp2() {
        return thirdApp2;
    }

    /**
     * Opens PbTradeConfig.ini lazily; the same tradeConfigFile object is shared by every trade
     * getter in this class.
     */
    public String getTradeRiskBookUrl() {
        if (tradeConfigFile == null) {
            tradeConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbTradeConfig.ini");
            tradeConfigFile.setFilePathAndName(appContext, configFilePath);
        }

        return tradeConfigFile.ReadString("login", "tradeRiskBookUrl", "");
    }

    /**
     * Shares the lazily opened trade config with getTradeRiskBookUrl.
     */
    public String getTradeRiskBookType() {
        if (tradeConfigFile == null) {
            tradeConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbTradeConfig.ini");
            tradeConfigFile.setFilePathAndName(appContext, configFilePath);
        }

        return tradeConfigFile.ReadString("login", "tradeRiskBookType", "");
    }

    //读取通用配置[app]下的配置项
    public String getValueFromAndroidCommCfg(String tagKey) {
        // Reads one key from the [app] section of the common config; the result is never null.
        if (commConfigFile == null) {
            commConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigFile.setFilePathAndName(appContext, configFilePath);
        }

        String tmp = commConfigFile.ReadString("app", tagKey, "");
        if (tmp != null) {
            return tmp;
        } else {
            return "";
        }
    }

    /**
     * Copies 1000.ini from assets into app storage when no copy exists there. Returns false only
     * when the copy fails, so loadZLHYList reads the asset directly.
     */
    private boolean ensureZLHYFile() {
        PbFileService fileService = new PbFileService(appContext);
        int LocalFileLen = fileService.getFileSize("1000.ini");
        if (LocalFileLen < 0) {
            //拷贝assets到内部存储
            try {
                // 打开assets中的文件
                InputStream in = appContext.getAssets().open("1000.ini");
                // PbFileService writes the asset stream under the same name, which
                // loadZLHYList(true) then opens.
                fileService.copyFile(in, "1000.ini");
                in.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Fills mZLHYMarketArray and mZLHYCodeArray in parallel, with index i of one matching index i
     * of the other, from the app-storage copy (true) or the asset (false).
     */
    private void loadZLHYList(boolean fromAppData) {
        PbIniFile cfgFile = null;
        if (fromAppData) {
            cfgFile = new PbIniFile();
            cfgFile.setFilePath(appContext, "1000.ini");
        } else {
            cfgFile = new PbIniFile(appContext, "1000.ini");
        }

        // Existing lists are cleared rather than replaced, so references handed out earlier see
        // the new contents.
        if (mZLHYMarketArray == null) {
            mZLHYMarketArray = new ArrayList<Short>();
        } else {
            mZLHYMarketArray.clear();
        }
        if (mZLHYCodeArray == null) {
            mZLHYCodeArray = new ArrayList<String>();
        } else {
            mZLHYCodeArray.clear();
        }

        int max = 100;
        for (int i = 0; i < max; i++) {
            String codeId = String.valueOf(i + 1);

            // Each numbered key is looked up in a first section and, when empty there, in a second
            // one, so either layout of the file works.
            String code = cfgFile.ReadString("国内期货主力", codeId, "");
            if (code == null || code.isEmpty()) {
                code = cfgFile.ReadString("主力合约", codeId, "");
            }

            // Entries read "market,code". The first entry with fewer than two fields, including an
            // absent key, ends the scan; at most 100 are read.
            String[] items = code.split(",");
            if (items.length < 2) {
                break;
            }

            String mDMarketValue = items[0];
            String mDCodeValue = items[1];
            // The market must be a plain integer; anything else makes Short.valueOf throw
            // NumberFormatException, which is not caught here.
            mZLHYMarketArray.add(Short.valueOf(mDMarketValue));
            mZLHYCodeArray.add(mDCodeValue);
        }
    }

    /**
     * Loads the stock list of one block from "<block>.ini" once and caches it in mPbCodeStockMap,
     * including empty lists.
     */
    public ArrayList<PbCodeInfo> getZQBKStocks(String blockCodeId) {
        // Any id containing "ZS" anywhere loses its first two characters. For example "ZS0001"
        // becomes "0001"; the cache key is the shortened id.
        if (blockCodeId.contains("ZS")) {
            blockCodeId = blockCodeId.substring(2);
        }

        ArrayList<PbCodeInfo> stockList = mPbCodeStockMap.get(blockCodeId);

        if (stockList == null) {
            PbIniFile iniFile_ = new PbIniFile();
            String fileName = blockCodeId + ".ini";
            iniFile_.setFilePath(appContext, fileName);

            // There is no fixed upper bound; the scan ends only at the first entry with fewer than
            // two comma fields.
            int max = Integer.MAX_VALUE;
            stockList = new ArrayList<PbCodeInfo>();

            for (int i = 0; i < max; i++) {
                String index = String.valueOf(i + 1);
                String value = iniFile_.ReadString(index, "");
                String[] spReslts = value.split(",");
                if (spReslts.length < 2) {
                    break;
                }

                String market = spReslts[0].trim();
                String codeId = spReslts[1].trim();

                PbCodeInfo code = new PbCodeInfo();
                // The market goes through StringToValue, then int, then short; fractional or large
                // values are truncated by these casts.
                code.MarketID = (short) (int) PbSTD.StringToValue(market);
                code.ContractID = codeId;
                stockList.add(code);
            }


            // Cached even when empty, so a block with no file is not looked up again in this
            // process.
            mPbCodeStockMap.put(blockCodeId, stockList);
        }
        return stockList;
    }


    /**
     * Turns a market XML into PbCUserMarket objects, each with menus and each menu with rules. The
     * root version attribute goes to the version field chosen by isQhUserMarket and filename.
     * Returns null only when appContext is null; a parse failure returns whatever was built before
     * it.
     */
    private ArrayList<PbCUserMarket> parseMarketXml(String filename, boolean isQhUserMarket) {
        InputStream in = null;
        String configFileName = filename;
        try {
            if (appContext == null) {
                return null;
            }

            String internalPath = appContext.getFilesDir().getAbsolutePath() + "/";
            String filePath = getPbresConfPathWithFileName(configFileName);
            String fullPath = internalPath + filePath;
            File file = new File(fullPath);

            // A missing file becomes a RuntimeException so that it is logged with its full path by
            // the catch just below.
            if (!file.exists()) {
                throw new RuntimeException(String.format("file missing: \r\n%s", fullPath));
            }

            in = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
            in = null;
        }

        PbCUserMarket userMarket = null;
        PbCUserMarketMenu menu = null;
        ArrayList<PbCUserMarket> result = null;
        ArrayList<PbCUserMarketMenuRule> menuRules = null;

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            // 循环遍历事件
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: // 文档开始事件，可以进行数据初始化
                    {
                        // The result list is created at document start; if the document never
                        // starts, null is returned.
                        if (result == null)
                            result = new ArrayList<>();
                        result.clear();
                    }
                    break;
                    case XmlPullParser.START_TAG:// 标签开始事件
                    {
                        if (tag.equalsIgnoreCase("pbmarkets")) {
                            // The flag picks the futures version field; otherwise only the foreign
                            // and cash files record a version, and other files ignore the
                            // attribute.
                            if (isQhUserMarket) {
                                mPBQHMarketVersion = parser.getAttributeValue(null, "version");
                            } else {
                                if (filename.equalsIgnoreCase("PbWaiPanMarket.xml")) {
                                    mPBWPMarketVersion = parser.getAttributeValue(null, "version");
                                } else if (filename.equalsIgnoreCase("PbCashMarket.xml")) {
                                    mPBXHMarketVersion = parser.getAttributeValue(null, "version");
                                }
                            }
                        } else if (tag.equalsIgnoreCase("pbmarket")) {
                            String marketName = parser.getAttributeValue(null, "name");
                            String id1 = parser.getAttributeValue(null, "id1");
                            String id2 = parser.getAttributeValue(null, "id2");
                            String id3 = parser.getAttributeValue(null, "id3");
                            String id0 = parser.getAttributeValue(null, "id");
                            String cd = parser.getAttributeValue(null, "cd");

                            // A pbmarket starts a new market with an empty menu list. image,
                            // MenuName and Rule elements attach to it only while one is open.
                            userMarket = new PbCUserMarket(marketName, id0, id1, id2, id3, cd, new ArrayList<PbCUserMarketMenu>());
                        } else {
                            if (userMarket != null) {
                                if (tag.equalsIgnoreCase("image")) {
                                    userMarket.NormalIcon = parser.getAttributeValue(null, "normal");
                                    // The last four characters are cut from each icon name, for
                                    // example "quote_n.png" becomes "quote_n". Names of four
                                    // characters or fewer are kept whole.
                                    if (userMarket.NormalIcon.length() > 4) {
                                        userMarket.NormalIcon = userMarket.NormalIcon.substring(0, userMarket.NormalIcon.length() - 4);
                                    }
                                    userMarket.PressIcon = parser.getAttributeValue(null, "focus");
                                    if (userMarket.PressIcon.length() > 4) {
                                        userMarket.PressIcon = userMarket.PressIcon.substring(0, userMarket.PressIcon.length() - 4);
                                    }
                                } else if (tag.equalsIgnoreCase("MenuName")) {
                                    String title = parser.getAttributeValue(null, "title");
                                    String zsGroupId = parser.getAttributeValue(null, "zsGroupCode");

                                    // A MenuName starts a new menu and a new rules list. Rule
                                    // elements must come after it, because they append to
                                    // menuRules.
                                    menu = new PbCUserMarketMenu(title, zsGroupId, null);
                                    menuRules = new ArrayList<PbCUserMarketMenuRule>();

                                } else if (tag.equalsIgnoreCase("Rule")) {
                                    String name = parser.getAttributeValue(null, "Category");
                                    String grpId = parser.getAttributeValue(null, "GroupCode");
                                    String market = parser.getAttributeValue(null, "MarketID");
                                    String markList = parser.getAttributeValue(null, "Code");

                                    PbCUserMarketMenuRule rule = new PbCUserMarketMenuRule(name, grpId, market, markList);

                                    menuRules.add(rule);
                                }
                            }
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: // 标签结束事件
                    {
                        // The rules collected so far are attached when the Rules element closes,
                        // so rules outside a Rules element are not attached.
                        if (parser.getName().equalsIgnoreCase("Rules")) {
                            menu.setUserMarketMenuRules(menuRules);

                        } else if (parser.getName().equalsIgnoreCase("MenuName")) {
                            // Adding is skipped when the market already holds an equal menu.
                            if (!userMarket.getMarketMenuList().contains(menu))
                                userMarket.getMarketMenuList().add(menu);

                        } else if (parser.getName().equalsIgnoreCase("pbmarket")) {
                            // A market joins the result at its end tag; userMarket is not reset,
                            // so later stray children would still attach to it.
                            result.add(userMarket);
                        }
                    }
                    break;
                    default:
                        break;
                }
                eventType = parser.next(); // 进入下一个元素并触发相应事件
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads up to ten index codes from sections named with a fixed prefix plus 0 to 9, keys name,
     * market and code.
     */
    private void loadHSZhiShu() {
        PbIniFile cfgIni = new PbIniFile();
        String configFilePath = getPbresConfPathWithFileName("PbHQZhiShu.ini");
        cfgIni.setFilePathAndName(appContext, configFilePath);

        mHSZhiShuArray.clear();
        int max = 10;
        String sectionStr = "证券指数";

        //沪深指数
        for (int i = 0; i < max; i++) {
            // For example, the third entry lives in the section whose name is the prefix followed
            // by 2.
            String index = String.format("%s%d", sectionStr, i);
            String zsName = cfgIni.ReadString(index, "指数名称", "");
            String market = cfgIni.ReadString(index, "market", "");
            String codeId = cfgIni.ReadString(index, "code", "");
            // All three values must be non-empty; the first incomplete section ends the list, so
            // numbering must have no gaps.
            if (zsName.isEmpty() || market.isEmpty() || codeId.isEmpty()) {
                break;
            }

            PbCodeInfo code = new PbCodeInfo();
            code.MarketID = (short) PbSTD.StringToInt(market);
            code.ContractID = codeId;
            code.ContractName = zsName;
            mHSZhiShuArray.add(code);

        }
    }

    /**
     * Keeps a single entry that holds the raw sortmenu text as its ContractName, or no entry when
     * the text is empty.
     */
    private void loadSortMenu() {
        PbIniFile cfgIni = new PbIniFile(appContext, "PbHQConfig.ini");

        mHSExpandableLVArray.clear();
        String sectionStr = "stocksort";
        String key = "sortmenu";
        String sortmenu = cfgIni.ReadString(sectionStr, key, "");
        if (!sortmenu.isEmpty()) {
            PbCodeInfo code = new PbCodeInfo();
            code.ContractName = sortmenu;
            mHSExpandableLVArray.add(code);
        }
    }

    /**
     * Same ten-section scheme as loadHSZhiShu, using another section prefix, and filling
     * mGNZhiSZArray.
     */
    private void loadGNZhiSZ() {
        PbIniFile cfgIni = new PbIniFile();
        String configFilePath = getPbresConfPathWithFileName("PbHQZhiShu.ini");
        cfgIni.setFilePathAndName(appContext, configFilePath);

        mGNZhiSZArray.clear();
        int max = 10;
        String sectionStr = "上证指数";

        for (int i = 0; i < max; i++) {
            String index = String.format("%s%d", sectionStr, i);
            String zsName = cfgIni.ReadString(index, "指数名称", "");
            String market = cfgIni.ReadString(index, "market", "");
            String codeId = cfgIni.ReadString(index, "code", "");
            if (zsName.isEmpty() || market.isEmpty() || codeId.isEmpty()) {
                break;
            }

            PbCodeInfo code = new PbCodeInfo();
            code.MarketID = (short) PbSTD.StringToInt(market);
            code.ContractID = codeId;
            code.ContractName = zsName;

            mGNZhiSZArray.add(code);
        }
    }

    /**
     * Same scheme, yet another section prefix, filling mGNZhiShengZArray.
     */
    private void loadGNZhiShengZ() {
        PbIniFile cfgIni = new PbIniFile();
        String configFilePath = getPbresConfPathWithFileName("PbHQZhiShu.ini");
        cfgIni.setFilePathAndName(appContext, configFilePath);

        mGNZhiShengZArray.clear();
        int max = 10;
        String sectionStr = "深证指数";

        for (int i = 0; i < max; i++) {
            String index = String.format("%s%d", sectionStr, i);
            String zsName = cfgIni.ReadString(index, "指数名称", "");
            String market = cfgIni.ReadString(index, "market", "");
            String codeId = cfgIni.ReadString(index, "code", "");
            if (zsName.isEmpty() || market.isEmpty() || codeId.isEmpty()) {
                break;
            }

            PbCodeInfo code = new PbCodeInfo();
            code.MarketID = (short) PbSTD.StringToInt(market);
            code.ContractID = codeId;
            code.ContractName = zsName;

            mGNZhiShengZArray.add(code);
        }
    }

    /**
     * Same scheme, filling mGNZhiGZQHArray.
     */
    private void loadGNZhiGZQH() {
        PbIniFile cfgIni = new PbIniFile();
        String configFilePath = getPbresConfPathWithFileName("PbHQZhiShu.ini");
        cfgIni.setFilePathAndName(appContext, configFilePath);

        mGNZhiGZQHArray.clear();
        int max = 10;
        String sectionStr = "股指期货";

        for (int i = 0; i < max; i++) {
            String index = String.format("%s%d", sectionStr, i);
            String zsName = cfgIni.ReadString(index, "指数名称", "");
            String market = cfgIni.ReadString(index, "market", "");
            String codeId = cfgIni.ReadString(index, "code", "");
            if (zsName.isEmpty() || market.isEmpty() || codeId.isEmpty()) {
                break;
            }

            PbCodeInfo code = new PbCodeInfo();
            code.MarketID = (short) PbSTD.StringToInt(market);
            code.ContractID = codeId;
            code.ContractName = zsName;

            mGNZhiGZQHArray.add(code);
        }
    }

    /**
     * Same scheme, filling mGuZhiQQArray.
     */
    private void loadGuZhiQQ() {
        PbIniFile cfgIni = new PbIniFile();
        String configFilePath = getPbresConfPathWithFileName("PbHQZhiShu.ini");
        cfgIni.setFilePathAndName(appContext, configFilePath);

        mGuZhiQQArray.clear();
        int max = 10;
        String sectionStr = "全球指数";

        for (int i = 0; i < max; i++) {
            String index = String.format("%s%d", sectionStr, i);
            String zsName = cfgIni.ReadString(index, "指数名称", "");
            String market = cfgIni.ReadString(index, "market", "");
            String codeId = cfgIni.ReadString(index, "code", "");
            if (zsName.isEmpty() || market.isEmpty() || codeId.isEmpty()) {
                break;
            }

            PbCodeInfo code = new PbCodeInfo();
            code.MarketID = (short) PbSTD.StringToInt(market);
            code.ContractID = codeId;
            code.ContractName = zsName;

            mGuZhiQQArray.add(code);
        }
    }


    /**
     * Reads the upgrade channel, which is always applied, and the analytics settings, which are
     * applied only when their appkey is non-empty.
     */
    private void loadUpgradeAndBaiduConfig(PbIniFile cfgIni) {
        String appId = "";
        String channel = "";
        String logSendType = "";
        String sessionResumeInterval = "";

        String sectionStr = "upgrade";
        String itemKey = "channel";
        upgradeChannel = cfgIni.ReadString(sectionStr, itemKey, "");

        sectionStr = "baidu";
        itemKey = "appkey";
        appId = cfgIni.ReadString(sectionStr, itemKey, "");
        // With no appkey the method returns early, and the channel, flag and interval keep their
        // field defaults.
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        itemKey = "channel";
        channel = cfgIni.ReadString(sectionStr, itemKey, "poboDefault");

        itemKey = "logSendWifiOnly";
        logSendType = cfgIni.ReadString(sectionStr, itemKey, "YES");

        itemKey = "sessionResumeInterval";
        sessionResumeInterval = cfgIni.ReadString(sectionStr, itemKey, "30");


        baiduAppKey = appId;
        baiduChannel = channel;
        this.logSentWifiOnly = !logSendType.equalsIgnoreCase("YES");
        int interval = 30;
        try {
            // A non-numeric interval falls back to 30, the same default as an absent key.
            interval = Integer.parseInt(sessionResumeInterval);
        } catch (NumberFormatException e) {
            interval = 30;
            e.printStackTrace();
        }
        this.sessionResumeInterval = interval;

    }

    /**
     * Builds mNavigatorList from the JSON asset: a navigators array, each with a defaultItem and
     * an items array of pageId, jump, images and classname.
     */
    private void loadNavigators() {
        mNavigatorList = new ArrayList<>();

        String cfgFile = "PbAppNavConfig.cfg";

        // Read from assets, not from app storage, so it cannot change without a new build.
        String navigatorStr = PbFileService.getFromAssets(appContext, cfgFile);

        if (navigatorStr == null || navigatorStr.isEmpty()) {
            return;
        }

        try {
            JSONObject dataObj = (JSONObject) JSONValue.parse(navigatorStr);
            if (dataObj != null) {
                JSONArray mainNavigators = (JSONArray) dataObj.get("navigators");
                // No navigators key leaves an empty list; it is never null after this method.
                if (mainNavigators == null) {
                    return;
                }
                for (int i = 0; i < mainNavigators.size(); i++) {
                    JSONObject navigatorData = (JSONObject) mainNavigators.get(i);
                    if (navigatorData == null) {
                        continue;
                    }

                    PbMainNavigator navigator = new PbMainNavigator();
                    // The level is the navigator's index in the JSON array. A navigator dropped
                    // below leaves a gap, which getAppNavigatorByLevel handles by searching for
                    // the level.
                    navigator.mLevel = i;

                    if (navigator.mNavigatorArray == null) {
                        navigator.mNavigatorArray = new ArrayList<>();
                    }

                    // pageId, jump and defaultItem are JSON strings converted with
                    // PbSTD.StringToInt.
                    String defaultSelect = navigatorData.getAsString("defaultItem");
                    navigator.mDefaultItem = PbSTD.StringToInt(defaultSelect);

                    JSONArray navigatorItems = (JSONArray) navigatorData.get("items");

                    // A navigator without an items array throws inside the try; the catch ends all
                    // parsing, keeping only the navigators already added.
                    for (int j = 0; j < navigatorItems.size(); ++j) {
                        JSONObject itemData = (JSONObject) navigatorItems.get(j);
                        if (itemData == null) {
                            continue;
                        }

                        PbMainNavigatorItem item = new PbMainNavigatorItem();
                        String pageID = itemData.getAsString("pageId");
                        String gotoType = itemData.getAsString("jump");

                        item.mPageId = PbSTD.StringToInt(pageID);
                        item.mJumpType = PbSTD.StringToInt(gotoType);
                        //1:normalimage
                        String fileName = itemData.getAsString("normalimage");
                        item.mImgNormal = fileName;
                        //2:focusimage
                        fileName = itemData.getAsString("focusimage");
                        item.mImgSelected = fileName;
                        item.mLevel = navigator.mLevel;

                        String navClassName = itemData.getAsString("classname");
                        item.mClassName = navClassName;
                        navigator.mNavigatorArray.add(item);
                    }
                    // A navigator with no usable items is left out.
                    if (navigator.mNavigatorArray.size() > 0) {
                        mNavigatorList.add(navigator);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public ArrayList<PbDealRecord> getDealDataArray() {
        return dealDataList;
    }

    public ArrayList<PbDealRecord> getLandDealDataArray() {
        return landDealDataList;
    }

    public ArrayList<ArrayList<PbTrendRecord>> getTrendDataArrayFive() {
        return trendDataFiveArrays;
    }

    public ArrayList<Integer> getTrendDateFive() {
        return trendDateFive;
    }

    public ArrayList<PbTrendRecord> getTrendDataArray() {
        return trendDataList;
    }

    public ArrayList<PbTrendRecord> getLandTrendDataArray() {
        return landTrendDataList;
    }

    public ArrayList<PbTrendRecord> getTrendStockDataArray() {
        return trendStockDataList;
    }

    public ArrayList<PbKLineRecord> getKLineDataArray() {
        return kLineDataList;
    }

    /**
     * Counts only the live daily K-line list, not the week, month or minute lists.
     */
    public int getKLineNum() {
        return kLineDataList.size();
    }

    /**
     * Clears in place, so callers holding the list see it empty.
     */
    public void resetKLineDataArray() {
        kLineDataList.clear();
    }

    public ArrayList<PbKLineRecord> getLandKLineDataArray() {
        return landKLineDataList;
    }

    public void resetLandKLineDataArray() {
        landKLineDataList.clear();
    }

    public ArrayList<PbKLineRecord> getKLineWeekArray() {
        return kLineWeekList;
    }

    public void resetKLineWeekArray() {
        kLineWeekList.clear();
    }

    public ArrayList<PbKLineRecord> getLandKLineWeekArray() {
        return landKLineWeekList;
    }

    public void resetLandKLineWeekArray() {
        landKLineWeekList.clear();
    }

    public ArrayList<PbKLineRecord> getKLineMonthArray() {
        return kLineMonthList;
    }

    public void resetKLineMonthArray() {
        kLineMonthList.clear();
    }

    public ArrayList<PbKLineRecord> getLandKLineMonthArray() {
        return landKLineMonthList;
    }

    public void resetLandKLineMonthArray() {
        landKLineMonthList.clear();
    }

    public ArrayList<PbKLineRecord> getKLineMinArray() {
        return kLineMinList;
    }

    public void resetKLineMinArray() {
        kLineMinList.clear();
    }

    public ArrayList<PbKLineRecord> getLandKLineMinArray() {
        return landKLineMinList;
    }

    public void resetLandKLineMinArray() {
        landKLineMinList.clear();
    }

    /**
     * Delegates to the current trade data held by PbJYDataManager; nothing is stored here.
     */
    public void setCurrentOption(PbCodeInfo code) {
        PbJYDataManager.getInstance().getCurrentTradeData().setCurrentOption(code);
    }

    public PbCodeInfo getCurrentOption() {
        return PbJYDataManager.getInstance().getCurrentTradeData().getCurrentOption();
    }

    /**
     * The first list returned by PbSearchManager is cached and then returned on every call.
     */
    public ArrayList<PbStockSearchDataItem> getSearchCodeArray() throws InterruptedException {
        if (searchCodeList == null) {
            searchCodeList = PbSearchManager.getInstance().getSearchList();
        }
        return searchCodeList;
    }

    /**
     * Not cached. An interrupt while waiting for the search manager yields an empty list instead
     * of an exception.
     */
    public ArrayList<PbStockSearchDataItem> getSearchCodeArrayByLoginType(String loginType) {
        ArrayList<PbStockSearchDataItem> codeList;
        try {
            codeList = PbSearchManager.getInstance().getSearchCodeArrayByLoginType(loginType);
        } catch (InterruptedException e) {
            codeList = new ArrayList<PbStockSearchDataItem>();
        }
        return codeList;
    }

    /**
     * Maps a market id to the code list in [MarketCodeMapRule] of the trade config, cached in a
     * SparseArray by market id.
     */
    public ArrayList<String> getMarketCodeMapRules(int marketId) {

        ArrayList<String> targetCodes = marketRulesCache.get(marketId);
        if (targetCodes != null) {
            return targetCodes;
        }

        String mDMarketValue = PbSTD.IntToString(marketId);

        if (tradeConfigFile == null) {
            tradeConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbTradeConfig.ini");
            tradeConfigFile.setFilePathAndName(appContext, configFilePath);
        }
        String rulesStr = tradeConfigFile.ReadString("MarketCodeMapRule", mDMarketValue, "");
        // An absent entry returns null and is not cached, so the INI is read again on the next
        // call for that market.
        if (rulesStr == null || rulesStr.isEmpty()) {
            return null;
        }

        targetCodes = new ArrayList<String>();
        int defineMax = 50;
        for (int j = 0; j < defineMax; j++) {
            // Up to 50 comma-separated codes, read until the first empty field.
            String ruleCode = PbSTD.GetValue(rulesStr, (j + 1), ',');
            if (ruleCode.isEmpty()) {
                break;
            }
            targetCodes.add(ruleCode);
        }

        // Only non-empty lists reach the cache.
        marketRulesCache.put(marketId, targetCodes);

        return targetCodes;
    }

    /**
     * Defaults to true when the key is absent. Only the text "true", ignoring case, returns true.
     */
    public boolean getWTPriceOutCheck() {
        String value = "";
        if (tradeConfigFile == null) {
            tradeConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbTradeConfig.ini");
            tradeConfigFile.setFilePathAndName(appContext, configFilePath);
        }

        // Always non-null after the block above, so the else branch is not reached.
        if (tradeConfigFile != null) {
            value = tradeConfigFile.ReadString("option", "wtPriceOutCheck", "true");
        } else {
            value = "";
        }

        if (value.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getWTTransactionFeeCheck() {
        String value = "";
        if (tradeConfigFile == null) {
            tradeConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbTradeConfig.ini");
            tradeConfigFile.setFilePathAndName(appContext, configFilePath);
        }

        if (tradeConfigFile != null) {
            value = tradeConfigFile.ReadString("option", "wtTransactionFeeCheck", "true");
        } else {
            value = "";
        }

        if (value.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the configured fee, 20 when the key is absent.
     */
    public int getWTTransactionFee() {
        int value = 20;

        if (tradeConfigFile == null) {
            tradeConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbTradeConfig.ini");
            tradeConfigFile.setFilePathAndName(appContext, configFilePath);
        }

        if (tradeConfigFile != null) {
            value = tradeConfigFile.ReadInt("option", "wtTransactionFee", 20);
        }

        return value;
    }

    /**
     * Finds the first stock entry in the search list whose code equals codeId, ignoring case, and
     * converts its quote market to a trade market. Returns "" when nothing matches or the list is
     * empty.
     */
    public String getGPTradeMarketFromHQCode(String codeId) {
        String tradeMarket = "";

        PbStockSearchDataItem item = null;
        try {
            ArrayList<PbStockSearchDataItem> itemList = PbSearchManager.getInstance().getSearchList();
            if (itemList == null || itemList.isEmpty()) {
                return "";
            }

            Iterator<PbStockSearchDataItem> it = itemList.iterator();
            while (it.hasNext()) {
                item = it.next();
                if (PbDataTools.isStockZQ(item.market, item.groupFlag) && item.code.equalsIgnoreCase(codeId)) {
                    tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(item.market, item.groupFlag);
                    break;
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return tradeMarket;
    }

    /**
     * Reads only when the trade config is already open. Unlike the other trade getters it does not
     * open the file, so it can return "" before any of them has run.
     */
    public String getQhTradeMarkets(String marketStr) {
        String marketValue = "";

        if (tradeConfigFile != null) {
            marketValue = tradeConfigFile.ReadString("trademarket", marketStr, "");
        }

        return marketValue;
    }

    /**
     * Returns the shared trade config, opening it on first use.
     */
    public PbIniFile getTradeCfgIni() {
        if (tradeConfigFile == null) {
            tradeConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbTradeConfig.ini");
            tradeConfigFile.setFilePathAndName(appContext, configFilePath);
        }

        return tradeConfigFile;
    }


    /**
     * Returns "" until initCashTradeConfig has run for market type 10.
     */
    public String getXHOrderKPSegmentTitiles() {
        if (cashTradeConfigFile != null) {
            return cashTradeConfigFile.ReadString("cash_order_KPSegment_titles", "titles", "");
        }
        return "";
    }

    public String getXHOrderMenuSegmentTitiles() {
        if (cashTradeConfigFile != null) {
            return cashTradeConfigFile.ReadString("cash_order_MenuSegment_item", "items", "");
        }
        return "";
    }

    /**
     * Parses the pipe-separated GRPATTR_STOCK value into integers. A missing cash config leaves
     * the string null and gives an empty list.
     */
    public ArrayList<Integer> getXHGPRuluesMarkets() {
        ArrayList<Integer> markets = new ArrayList<>();

        String stockMarketsStr = null;
        if (cashTradeConfigFile != null) {
            stockMarketsStr = cashTradeConfigFile.ReadString("group_attribute", "GRPATTR_STOCK", "");
        }

        if (stockMarketsStr != null) {
            String[] values = stockMarketsStr.split("\\|");
            for (int i = 0; i < values.length; i++) {
                markets.add(PbSTD.StringToInt(values[i]));
            }
        }

        return markets;
    }

    /**
     * Clears in place; the list must already exist, which it does only after the futures layouts
     * loaded.
     */
    public synchronized void clearQHDZMyTitleSettings() {
        qhDzSettings.clear();
    }

    public synchronized void clearSELFDZMyTitleSettings() {
        selfDzSettings.clear();
    }

    public synchronized void clearWPDZMyTitleSettings() {
        wpDzSettings.clear();
    }

    public synchronized void clearQQDZMyTitleSettings() {
        qqDzSettings.clear();
    }

    public synchronized void clearGPDZMyTitleSettings() {
        gpDzSettings.clear();
    }

    public synchronized void clearXHDZMyTitleSettings() {
        xhDzSettings.clear();
    }

    public synchronized void clearGJSDZMyTitleSettings() {
        gjsDzSettings.clear();
    }

    public synchronized void clearGPZSDZMyTitleSettings() {
        gpzsDzSettings.clear();
    }

    public synchronized void clearQHQQDZMyTitleSettings() {
        qhqqDzSettings.clear();
    }

    public synchronized void clearHomeScanLists() {
        homeScanArray.clear();
    }


    /**
     * Replaces the user's selection for one layout with copies of the given entries, then saves it
     * at once. The copies keep the stored list separate from the caller's objects.
     */
    public synchronized void updateAllDZMyTitleSettings(String filename, ArrayList<PbMyTitleSetting> myTitleList) {

        if (filename.equals("PbQHTitleSetting.xml")) {
            // Re-entering other synchronized methods of this object is allowed, because Java
            // monitors are reentrant.
            clearQHDZMyTitleSettings();
            for (int i = 0; i < myTitleList.size(); i++) {
                // Only name, id, isFixed, isChecked and sortType are copied for this layout; other
                // fields keep PbMyTitleSetting's defaults.
                PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                myTitleSetting.name = myTitleList.get(i).name;
                myTitleSetting.id = myTitleList.get(i).id;
                myTitleSetting.isFixed = myTitleList.get(i).isFixed;
                myTitleSetting.isChecked = myTitleList.get(i).isChecked;
                myTitleSetting.sortType = myTitleList.get(i).sortType;
                qhDzSettings.add(myTitleSetting);
            }
            startSaveDZMyTitleSettingImmediately("PbQHTitleSetting.xml");
        } else if (filename.equals("PbSelfTitleSetting.xml")) {
            clearSELFDZMyTitleSettings();
            for (int i = 0; i < myTitleList.size(); i++) {
                PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                myTitleSetting.name = myTitleList.get(i).name;
                myTitleSetting.id = myTitleList.get(i).id;
                // The watch-list layout also copies subID, matching what its save and read handle.
                myTitleSetting.subID = myTitleList.get(i).subID;
                myTitleSetting.isFixed = myTitleList.get(i).isFixed;
                myTitleSetting.isChecked = myTitleList.get(i).isChecked;
                myTitleSetting.sortType = myTitleList.get(i).sortType;
                selfDzSettings.add(myTitleSetting);
            }
            startSaveDZMyTitleSettingImmediately("PbSelfTitleSetting.xml");
        }
        else if (filename.equals("PbGoldTitleSetting.xml")) {
            clearGJSDZMyTitleSettings();
            for (int i = 0; i < myTitleList.size(); i++) {
                PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                myTitleSetting.name = myTitleList.get(i).name;
                myTitleSetting.id = myTitleList.get(i).id;
                myTitleSetting.isFixed = myTitleList.get(i).isFixed;
                myTitleSetting.isChecked = myTitleList.get(i).isChecked;
                myTitleSetting.sortType = myTitleList.get(i).sortType;
                gjsDzSettings.add(myTitleSetting);
            }
            startSaveDZMyTitleSettingImmediately("PbGoldTitleSetting.xml");
        } else if (filename.equals("PbQQTitleSetting.xml")) {
            clearQQDZMyTitleSettings();
            for (int i = 0; i < myTitleList.size(); i++) {
                PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                myTitleSetting.name = myTitleList.get(i).name;
                myTitleSetting.id = myTitleList.get(i).id;
                myTitleSetting.isFixed = myTitleList.get(i).isFixed;
                myTitleSetting.isChecked = myTitleList.get(i).isChecked;
                myTitleSetting.sortType = myTitleList.get(i).sortType;
                qqDzSettings.add(myTitleSetting);
            }
            startSaveDZMyTitleSettingImmediately("PbQQTitleSetting.xml");
        } else if (filename.equals("PbWaiPanTitleSetting.xml")) {
            clearWPDZMyTitleSettings();
            for (int i = 0; i < myTitleList.size(); i++) {
                PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                myTitleSetting.name = myTitleList.get(i).name;
                myTitleSetting.id = myTitleList.get(i).id;
                myTitleSetting.isFixed = myTitleList.get(i).isFixed;
                myTitleSetting.isChecked = myTitleList.get(i).isChecked;
                myTitleSetting.sortType = myTitleList.get(i).sortType;
                wpDzSettings.add(myTitleSetting);
            }
            startSaveDZMyTitleSettingImmediately("PbWaiPanTitleSetting.xml");

        } else if (filename.equals("PbStockAloneTitleSetting.xml")) {
            clearGPDZMyTitleSettings();
            for (int i = 0; i < myTitleList.size(); i++) {
                PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                myTitleSetting.name = myTitleList.get(i).name;
                myTitleSetting.id = myTitleList.get(i).id;
                myTitleSetting.isFixed = myTitleList.get(i).isFixed;
                myTitleSetting.isChecked = myTitleList.get(i).isChecked;
                myTitleSetting.sortType = myTitleList.get(i).sortType;
                gpDzSettings.add(myTitleSetting);
            }
            startSaveDZMyTitleSettingImmediately("PbStockAloneTitleSetting.xml");
        } else if (filename.equals("PbCashTitleSetting.xml")) {
            clearXHDZMyTitleSettings();
            for (int i = 0; i < myTitleList.size(); i++) {
                PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                myTitleSetting.name = myTitleList.get(i).name;
                myTitleSetting.id = myTitleList.get(i).id;
                myTitleSetting.isFixed = myTitleList.get(i).isFixed;
                myTitleSetting.isChecked = myTitleList.get(i).isChecked;
                myTitleSetting.sortType = myTitleList.get(i).sortType;
                // The cash layout also copies market, which its .dat format stores.
                myTitleSetting.market = myTitleList.get(i).market;
                xhDzSettings.add(myTitleSetting);
            }
            startSaveDZMyTitleSettingImmediately("PbCashTitleSetting.xml");
        } else if (filename.equals("PbStockZSTitleSetting.xml")) {
            clearGPZSDZMyTitleSettings();
            for (int i = 0; i < myTitleList.size(); i++) {
                PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                myTitleSetting.name = myTitleList.get(i).name;
                myTitleSetting.id = myTitleList.get(i).id;
                myTitleSetting.isFixed = myTitleList.get(i).isFixed;
                myTitleSetting.isChecked = myTitleList.get(i).isChecked;
                myTitleSetting.sortType = myTitleList.get(i).sortType;
                gpzsDzSettings.add(myTitleSetting);
            }
            startSaveDZMyTitleSettingImmediately("PbStockZSTitleSetting.xml");
        } else if (filename.equals("PbQHQiQuanTitleSetting.xml")) {
            clearQHQQDZMyTitleSettings();
            for (int i = 0; i < myTitleList.size(); i++) {
                PbMyTitleSetting myTitleSetting = new PbMyTitleSetting();
                myTitleSetting.name = myTitleList.get(i).name;
                myTitleSetting.id = myTitleList.get(i).id;
                myTitleSetting.isFixed = myTitleList.get(i).isFixed;
                myTitleSetting.isChecked = myTitleList.get(i).isChecked;
                myTitleSetting.sortType = myTitleList.get(i).sortType;
                qhqqDzSettings.add(myTitleSetting);
            }
            startSaveDZMyTitleSettingImmediately("PbQHQiQuanTitleSetting.xml");
        }
    }


    /**
     * Loads the recently viewed contracts from PbHomeThreeContracts.json into homeScanArray.
     * Returns -1 for a missing or unreadable file, or for text that is not a JSON array.
     */
    public synchronized int Read_Home_Browse_The_Lastly() {
        PbLog.d(LOG_TAG, "Start readFile");
        PbFileService fileService = new PbFileService(appContext);
        int mylocalCommContractfileLength = fileService.getFileSize("PbHomeThreeContracts.json");
        if (mylocalCommContractfileLength < 0) {
            return -1;

        }
        mylocalCommContractfileLength += 1;
        byte[] data = new byte[mylocalCommContractfileLength];
        int readLen = fileService.readFile("PbHomeThreeContracts.json", data);
        if (readLen == -1) {
            return -1;
        }
        String mylocalCommodityStr = org.apache.http.util.EncodingUtils.getString(data, "UTF-8");
        try {
            // A JSON object instead of an array throws ClassCastException, and the catch returns
            // -1.
            JSONArray array = (JSONArray) JSONValue.parse(mylocalCommodityStr);
            if (array != null) {
                // Only a parsed array replaces the field; text that parses to null keeps the old
                // array and still returns 0.
                homeScanArray = array;
            }

        } catch (Exception e) {
            return -1;
        }

        return 0;
    }

    /**
     * Stores the caller's array itself, not a copy, as homeScanArray before writing it, so later
     * changes by the caller show in getHOMEScanArray.
     */
    public void Save_Home_Browse_The_Lastly(JSONArray array) {
        PbLog.d(LOG_TAG, "Start writeToFile");
        String jsonStr = array.toString();
        homeScanArray = array;
        byte[] data = jsonStr.getBytes();
        PbFileService fileService = new PbFileService(appContext);
        try {
            fileService.saveToFile("PbHomeThreeContracts.json", data, data.length);
            PbLog.i("MyHd_________", "SaveMyStockData_Zj Success!");
        } catch (Exception e) {
            PbLog.e("MyHd_________", "SaveMyStockData_Zj Error!");
        }
    }

    public void setNetWorkStatus(boolean status) {
        netWorkStatus = status;
    }

    public boolean getNetWorkStatus() {
        return netWorkStatus;
    }

    /**
     * Remembers a trade connection id for later reconnects, but only once, and only while its
     * trade data reports a successful login.
     */
    public synchronized void keepCidForJY(int cid) {
        if (!jyCidList.contains(cid)) {
            PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData(cid);
            if (data != null && data.mTradeLoginFlag) {
                jyCidList.add(cid);
            }
        }
    }

    public synchronized boolean cidIncluded(int cid) {
        return jyCidList.contains(cid);
    }

    /**
     * Walks from the end and removes one occurrence. remove(int) removes by position, so passing
     * cid itself would be read as an index.
     */
    public synchronized void removeCid(int cid) {
        for (int i = jyCidList.size() - 1; i >= 0; --i) {
            // The Integer from the list is unboxed, so this compares values, not object identity.
            if (jyCidList.get(i) == cid) {
                jyCidList.remove(i);
                break;
            }
        }
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate while other threads add or
     * remove ids.
     */
    public synchronized ArrayList<Integer> getJYCidArray() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        for (int i = 0; i < jyCidList.size(); i++) {
            arrayList.add(jyCidList.get(i));
        }
        return arrayList;
    }

    /**
     * Starts one background reconnect per remembered id. The lock is held only while the threads
     * are started, not while they run.
     */
    public synchronized void jyReconnect() {
        // Owner and receiver are the same page: the one on top when the reconnect begins.
        final int ownerPageId = PbUIManager.getInstance().getTopPageId();
        final int receiverPageId = PbUIManager.getInstance().getTopPageId();
        for (int i = 0; i < jyCidList.size(); i++) {
            final int cid = jyCidList.get(i);
            // Each thread captures its own cid, so the loop index is not read after it moves on.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int result = PbJYDataManager.getInstance().reconnectConnect(ownerPageId, receiverPageId, cid);
                    // A negative result notifies the UI with an empty JSON payload. A successful
                    // reconnect sends a list query request on the same connection.
                    if (result < 0) {
                        JSONObject responseData = new JSONObject();
                        PbUIManager.getInstance().notifyModulCurStatus(90002, cid,
                                result, responseData.size(), responseData);
                    } else {
                        PbJYDataManager.getInstance().Request_ListQuery(6040, ownerPageId, receiverPageId, cid, "");
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Builds the device JSON sent at login: device number, app version, product line, platform,
     * IP, MAC, the phone identifier from getIMEI, the unique id, the subscriber id from getIMSI
     * and the model text. Extra caller parameters are added last.
     */
    public String getDeviceJsonInfo(String marketType, String sDeviceValue, HashMap<String, String> otherJsonParams) {
        JSONObject tmpObj = new JSONObject();

        // The device value is always written, even when null.
        tmpObj.put("281", sDeviceValue);// 281-设备号
        String str = "";

        // The version comes from PbLocalDataAccess, not from this object's appVersion field.
        str = PbLocalDataAccess.getInstance().getAppVersion();

        if (str != null) {
            tmpObj.put("73", str);
        }

        //254-产品线
        str = getProduct(marketType);
        // Always written; an unknown or empty trade type gives "".
        tmpObj.put("254", str);

        // A fixed platform value, written on every call.
        str = "3";  //android
        tmpObj.put("255", str);
        //IP地址
        str = getLocalIpAddress();
        // Skipped when no non-loopback IPv4 address is found.
        if (str != null) {
            tmpObj.put("71", str);
        }
        //MAC地址
        str = getLocalMacAddress();
        if (str != null) {
            tmpObj.put("72", str);
        }
        // getIMEI turns null into "", so this key is always written.
        str = getIMEI();
        if (str != null) {
            tmpObj.put("70", str);
        }
        //唯一识别码
        str = getUniqueID();
        // Written only when non-empty; getUniqueID falls back to its built-in default, so this is
        // normally present.
        if (!TextUtils.isEmpty(str)) {
            tmpObj.put("445", str);
        }
        str = getIMSI();
        if (str != null) {
            tmpObj.put("1000", str);
        }

        str = getAndroidInfo();
        if (str != null) {
            tmpObj.put("7010", str);
        }

        // Extra parameters are written after the built-in keys, so a caller key equal to a
        // built-in one replaces its value.
        if (otherJsonParams != null && otherJsonParams.size() > 0) {
            Iterator<Map.Entry<String, String>> entries = otherJsonParams.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                tmpObj.put(entry.getKey(), entry.getValue());
            }

        }

        return tmpObj.toJSONString();
    }

    /**
     * Maps a trade type to a product code. For example "8" gives "4" and "10" gives "8"; types not
     * listed give "".
     */
    public String getProduct(String tradeType) {
        String product = "";
        if (TextUtils.isEmpty(tradeType)) {
            return "";
        }
        if (tradeType.equalsIgnoreCase("8")) {
            product = "4";// 期货
        } else if (tradeType.equalsIgnoreCase("6")) {
            product = "7";// 期权
        } else if (tradeType.equalsIgnoreCase("0")) {
            product = "5";// 股票
        } else if (tradeType.equalsIgnoreCase("5")) {
            product = "15";
        } else if (tradeType.equalsIgnoreCase("10")) {
            product = "8";// 现货
        }
        return product;
    }

    /**
     * Returns the first non-loopback IPv4 address over all interfaces in the order the platform
     * lists them, or null when none exists or enumeration fails.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipAddress = inetAddress.getHostAddress().toUpperCase();
                        // IPv6 addresses are skipped; only dotted IPv4 text is accepted.
                        if (InetAddressUtils.isIPv4Address(ipAddress))                //只取IPv4地址
                        {
                            return ipAddress;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Picks the MAC source by SDK level: a Wi-Fi lookup before 23, a context-based lookup on 23,
     * and from 24 a chain of three sources, using the first non-empty one.
     */
    public String getLocalMacAddress() {
        String macAddress;
        new MacIDProgram();
        if (Build.VERSION.SDK_INT < 23) {
            macAddress = MacIDProgram.getLocalMacAddressFromWifiInfo(appContext);
        } else if ((Build.VERSION.SDK_INT < 24) && (Build.VERSION.SDK_INT >= 23)) {
            macAddress = MacIDProgram.getMacAddress(appContext);
        } else if (Build.VERSION.SDK_INT >= 24) {
            if (!TextUtils.isEmpty(MacIDProgram.getMacAddress())) {
                macAddress = MacIDProgram.getMacAddress();
            } else if (!TextUtils.isEmpty(MacIDProgram.getMachineHardwareAddress())) {
                macAddress = MacIDProgram.getMachineHardwareAddress();
            } else {
                macAddress = MacIDProgram.getLocalMacAddressFromBusybox();
            }
        } else {
            macAddress = null;
        }
        if (macAddress == null) {
            macAddress = "";
        }
        // Colons are removed, so an address comes back as twelve hex digits; a null source result
        // becomes "".
        return macAddress.replaceAll(":", "");
    }

    /**
     * TelephonyManager.getDeviceId needs the phone-state permission; without it the platform
     * throws SecurityException, which this method does not catch. A null id becomes "".
     */
    public String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    /**
     * Same permission rule as getIMEI; a null subscriber id becomes "".
     */
    public String getIMSI() {
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        if (imsi == null) {
            imsi = "";
        }
        return imsi;
    }

    /**
     * Read once from [login] in the trade config, with a built-in default when the key is absent.
     * An empty result is not kept, so the config is read again.
     */
    public String getUniqueID(){
        if(tradeConfigFile == null){
            tradeConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbTradeConfig.ini");
            tradeConfigFile.setFilePathAndName(appContext, configFilePath);
        }
        if(TextUtils.isEmpty(uniqueId)) {
            uniqueId = tradeConfigFile.ReadString("login", "唯一识别码", "pbmobileapp");
        }
        return uniqueId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Model and OS release joined, with spaces replaced by underscores. For example model "AB 12"
     * on release "10" gives "AB_12(Android10)".
     */
    public String getAndroidInfo() {
        String version = android.os.Build.MODEL + "(Android"
                + android.os.Build.VERSION.RELEASE + ")";
        version = version.isEmpty() ? "Android" : version;
        version = version.replace(" ", "_");

        return version;
    }

    /**
     * Returns the login name, or "" when none is set.
     */
    public String getPhoneNum() {
        String userName = getLoginName();
        if (userName != null) {
            return userName;
        }
        return "";
    }

    /**
     * Passes the version and trade-confirm flag to PbLocalDataAccess; the three siblings below do
     * the same for their markets.
     */
    public void initH5QHLocalData(String appVersion, boolean tradeConfirm) {
        PbLocalDataAccess.getInstance().setAppVersionInfo(appVersion);
        PbLocalDataAccess.getInstance().setQHTradeConfirm(tradeConfirm);
    }

    public void initH5QQLocalData(String appVersion, boolean tradeConfirm) {
        PbLocalDataAccess.getInstance().setAppVersionInfo(appVersion);
        PbLocalDataAccess.getInstance().setQQTradeConfirm(tradeConfirm);
    }

    public void initH5GJSLocalData(String appVersion, boolean tradeConfirm) {
        PbLocalDataAccess.getInstance().setAppVersionInfo(appVersion);
        PbLocalDataAccess.getInstance().setGJSTradeConfirm(tradeConfirm);
    }

    public void initH5XHLocalData(String appVersion, boolean tradeConfirm) {
        PbLocalDataAccess.getInstance().setAppVersionInfo(appVersion);
        PbLocalDataAccess.getInstance().setXHTradeConfirm(tradeConfirm);
    }

    /**
     * True only after getQHQQHQMarketFromMainCfg has built a non-empty list; before that the field
     * is null and this returns false.
     */
    public boolean isHqSupportQHQQ() {
        return mQHQQHMarketList != null && !mQHQQHMarketList.isEmpty();
    }

    /**
     * Evaluated once during loadMainConfig; later calls to isTradeSupportGPQQ return this stored
     * value.
     */
    private void initTradeSupportGPQQ() {
        tradeSupportGPQQ = isTradeSupport("6");
    }

    public boolean isTradeSupportGPQQ() {
        return tradeSupportGPQQ;
    }

    /**
     * Recomputed on each call. Type "6" anywhere in the list gives true, and a non-empty list
     * without it gives false. An empty list leaves the initial true.
     */
    public boolean isHQSupportGPQQ() {
        hqSupportGPQQ = true;
        ArrayList<PbLogintMarkets> tmpList = getSupportLoginType();
        for (int i = 0; i < tmpList.size(); i++) {
            if (tmpList.get(i).type.equalsIgnoreCase("6")) {
                hqSupportGPQQ = true;
                break;
            } else {
                if (i == tmpList.size() - 1) {
                    hqSupportGPQQ = false;
                }
            }
        }
        return hqSupportGPQQ;
    }

    /**
     * Collects, in list order, every type whose entry is marked tradeSupported, which can include
     * the extra option type "5".
     */
    public ArrayList<String> getJYSupportTypeArray() {
        ArrayList<String> jysuptlist = new ArrayList<String>();
        ArrayList<PbLogintMarkets> tmpList = getSupportLoginType();
        for (int i = 0; i < tmpList.size(); i++) {
            if (tmpList.get(i).tradeSupported) {
                jysuptlist.add(tmpList.get(i).type);
            }
        }
        return jysuptlist;
    }

    /**
     * True when any supported-type entry equals marketType, ignoring case. An empty list gives
     * false.
     */
    public boolean isHQSupport(String marketType) {
        ArrayList<PbLogintMarkets> tmpList = getSupportLoginType();
        boolean supported = false;
        for (int i = 0; i < tmpList.size(); i++) {
            if (tmpList.get(i).type.equalsIgnoreCase(marketType)) {
                supported = true;
                break;
            } else {
                if (i == tmpList.size() - 1) {
                    supported = false;
                }
            }
        }

        return supported;
    }

    /**
     * The first entry whose type matches decides: true only when that entry is marked
     * tradeSupported.
     */
    public boolean isTradeSupport(String marketType) {
        ArrayList<PbLogintMarkets> tmpList = getSupportLoginType();
        boolean supported = false;
        for (int i = 0; i < tmpList.size(); i++) {
            if (tmpList.get(i).type.equalsIgnoreCase(marketType)) {
                if (tmpList.get(i).tradeSupported) {
                    supported = true;
                }
                break;
            } else {
                if (i == tmpList.size() - 1) {
                    supported = false;
                }
            }
        }
        return supported;
    }

    /**
     * True only when ProcessCloseDay is 1 in the cash config, and either CloseDayMarket is empty,
     * meaning every market, or it lists marketId. For example "3|5" with marketId 5 gives true.
     */
    public boolean isXHMarketSuppportJZ(int marketId) {
        int processCloseDay = 0;
        boolean exist = false;
        if (cashTradeConfigFile != null) {
            processCloseDay = cashTradeConfigFile.ReadInt("base", "ProcessCloseDay", 0);
        }

        if (processCloseDay == 1) {
            String marketsStr = cashTradeConfigFile != null ? cashTradeConfigFile.ReadString("base", "CloseDayMarket", "") : "";
            if (!marketsStr.isEmpty()) {
                String[] markets = marketsStr.split("\\|");
                for (int i = 0; i < markets.length; i++) {
                    String market = markets[i];
                    int value = PbSTD.StringToInt(market);
                    if (marketId == value) {
                        exist = true;
                        break;
                    }
                }
            } else {
                exist = true;
            }
        }
        return exist;
    }

    /**
     * A non-positive cached value is read from config again on each call. A configured value of
     * zero or less still returns 10.
     */
    public int getWtTimeout() {
        if (wtTimeout <= 0) {
            if (tradeConfigFile == null) {
                tradeConfigFile = new PbIniFile();
                String configFilePath = getPbresConfPathWithFileName("PbTradeConfig.ini");
                tradeConfigFile.setFilePathAndName(appContext, configFilePath);
            }
            wtTimeout = tradeConfigFile.ReadInt("trade", "wtTimeOut", 10);
        }

        return wtTimeout > 0 ? wtTimeout : 10;
    }


    public ArrayList<PbMainNavigator> getAppNavigator() {
        return mNavigatorList;
    }

    /**
     * Finds the navigator by its stored level rather than by position, because mNavigatorList can
     * skip levels.
     */
    public PbMainNavigator getAppNavigatorByLevel(int level) {
        if (mNavigatorList == null || mNavigatorList.isEmpty()) {
            return null;
        }

        for (int i = 0; i < mNavigatorList.size(); ++i) {
            PbMainNavigator navigator = mNavigatorList.get(i);
            if (level == navigator.mLevel) {
                return navigator;
            }
        }
        return null;
    }

    /**
     * Only the exact text "1", ignoring case, enables the gesture password. The main config is
     * opened here if loadMainConfig has not done so.
     */
    private void loadGestureSupport() {
        gesturesSupported = false;
        if(mainConfigFile == null){
            mainConfigFile = new PbIniFile(appContext,"PbMain.cfg");
        }
        String gestureState = mainConfigFile.ReadString("app","supportgestures","");
        if(gestureState != null && gestureState.equalsIgnoreCase("1")){
            gesturesSupported = true;
        }else{
            gesturesSupported = false;
        }
    }

    public boolean isSupportGesturesMima() {
        return gesturesSupported;
    }


    //关于APP-判断是否是新版本
    public boolean isNewVersion() {
        // Compares the installed version, as a comparable number string, with the one stored in
        // preferences. A first run or a higher number stores the new value and returns true.
        String newVersion = getSoftVersionInfo();

        String globalVersion = PbPreferenceEngine.getInstance().getString(APP_PREFERENCE_NAME, "", "");
        if (globalVersion.isEmpty()) {
            //如果不存在则保存并初始化版本标记
            PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "", newVersion);
            return true;
        }
        // Both strings are compared as numbers through StringToValue, so "30120507" > "30020100"
        // is true.
        if (PbSTD.StringToValue(newVersion) > PbSTD.StringToValue(globalVersion)) {
            //发现新版本更新状态并保存
            PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE_NAME, "", newVersion);
            return true;
        }
        return false;
    }

    /**
     * Returns -1 when the package cannot be found.
     */
    public int getVersionCode() {
        int code = -1;
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * True once per increase of the version code; the stored value then moves up, so the same
     * build answers false on later calls.
     */
    public boolean isFirstInstalled() {
        int vCode = getVersionCode();
        int globalVCode = PbPreferenceEngine.getInstance().getInt(APP_PREFERENCE_NAME, "VersionCode", -1);
        if (vCode > globalVCode) {
            PbPreferenceEngine.getInstance().saveInt(APP_PREFERENCE_NAME, "VersionCode", vCode);
            return true;
        }
        return false;
    }


    public String getSoftVersionInfo() {
        String verInfo = "";
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            verInfo = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //按照软件版本号规则生成可比较的版本数值串
        int vLevel = 0;
        int vVersion = 0;
        int vMVersion = 0;
        int vBuild = 0;
        // Splits on literal dots; parts beyond the fourth are ignored and missing parts count as
        // 0.
        String[] vTree =  verInfo.split("\\.");
        int vLength = vTree.length;
        if (vLength > 3) {
            vLevel = PbSTD.StringToInt(vTree[0]);
            vVersion = PbSTD.StringToInt(vTree[1]);
            vMVersion = PbSTD.StringToInt(vTree[2]);
            vBuild = PbSTD.StringToInt(vTree[3]);
        } else if (vLength == 3) {
            vLevel = PbSTD.StringToInt(vTree[0]);
            vVersion = PbSTD.StringToInt(vTree[1]);
            vMVersion = PbSTD.StringToInt(vTree[2]);
        } else if (vLength == 2) {
            vLevel = PbSTD.StringToInt(vTree[0]);
            vVersion = PbSTD.StringToInt(vTree[1]);
        } else if (vLength == 1) {
            vLevel = PbSTD.StringToInt(vTree[0]);
        }
        verInfo = String.format("%d%03d%02d%02d", vLevel, vVersion, vMVersion, vBuild);
        return verInfo;
    }

    /**
     * A null read is turned into "", so getKaiHuBrokerId never returns null after this runs.
     */
    private void loadBrokerId() {
        PbIniFile cfgIni = getThirdSdkConfigFile();
        brokerId = cfgIni.ReadString("openAccount", "brokerId", "");
        if (brokerId == null) {
            brokerId = "";
        }
    }

    private void loadYingYeBu() {
        PbIniFile cfgIni = getThirdSdkConfigFile();
        openAccountYyb = cfgIni.ReadString("openAccount", "yingyebu", "");
        if (openAccountYyb == null) {
            openAccountYyb = "";
        }
    }
    private void loadQuDao() {
        PbIniFile cfgIni = getThirdSdkConfigFile();
        openAccountQudao = cfgIni.ReadString("openAccount", "qudao", "");
        if (openAccountQudao == null) {
            openAccountQudao = "";
        }
    }

    /**
     * Opens PbThirdSDKConfig.cfg once and shares it among the app-info, third-app, account and
     * share-id loaders.
     */
    private PbIniFile getThirdSdkConfigFile() {
        if (thirdSdkConfigFile == null) {
            thirdSdkConfigFile = new PbIniFile(appContext, "PbThirdSDKConfig.cfg");
        }

        return thirdSdkConfigFile;
    }

    public String getKaiHuBrokerId() {
        return brokerId;
    }

    public String getKaiHuQudao() {
        return openAccountQudao;
    }

    public String getKaiHuYYB() {
        return openAccountYyb;
    }

    /**
     * 登出和删除云账号登录信息
     */
    public void clearCloudCertifyTokenInfo() {
        // Clears credentials and token in memory and empties the saved account record. The token
        // file stays; deleteTokenFile removes it.
        loginName = "";
        loginPwd = "";
        loginPwdSecureFlag = 0;
        loginType = 0;
        mToken = "";
        mTokenUserId = 0;
        mTokenBeginTime = 0L;
        mTokenActiveTime = 0L;
        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.uimanager", "PbKey_UserDfaults_Cloud_Certify_Account", "");
    }

    //微信APPID
    public String getWXAppID() {
        // Each share id is read once, with spaces removed, and cached when non-empty. An empty
        // value is read again on later calls.
        PbIniFile cfgIni = getThirdSdkConfigFile();
        if (!TextUtils.isEmpty(wxAppId)) {
            return wxAppId;
        }
        wxAppId = cfgIni.ReadString("sharemanagerid", "wx_appid", "");
        wxAppId = wxAppId.replaceAll(" ", "");
        return wxAppId;
    }

    //微博APPID
    public String getWBAppID() {
        PbIniFile cfgIni = getThirdSdkConfigFile();
        if (!TextUtils.isEmpty(wbAppId)) {
            return wbAppId;
        }
        wbAppId = cfgIni.ReadString("sharemanagerid", "weibo_appid", "");
        wbAppId = wbAppId.replaceAll(" ", "");
        return wbAppId;
    }

    //QQAPPID
    public String getQQAppID() {
        PbIniFile cfgIni = getThirdSdkConfigFile();
        if (!TextUtils.isEmpty(qqAppId)) {
            return qqAppId;
        }
        qqAppId = cfgIni.ReadString("sharemanagerid", "qq_appid", "");
        qqAppId = qqAppId.replaceAll(" ", "");
        return qqAppId;
    }

    /**
     * Reads the hardware address of the interface named wlan0 as uppercase hex without separators.
     * A missing interface, an unavailable address or any exception yields a fixed fallback string.
     */
    public String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Every interface other than wlan0 is skipped, so a device without that interface
                // name always gets the fallback.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "020000000000";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X", b));
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            return "020000000000";
        }
        return "020000000000";
    }

    //先取GPS位置，取不到时再取网络位置
    public String getLngAndLat(Context c) {
        // Returns "longitude,latitude", longitude first: the last GPS fix when the GPS provider is
        // on and has one, otherwise the last network fix, or null when neither exists.
        LocationManager locManger = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        // A disabled GPS provider goes straight to the network path without touching GPS.
        if (locManger.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location = locManger.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                double g_latitude = location.getLatitude();
                double g_longitude = location.getLongitude();
                return g_longitude + "," + g_latitude;
            }
        }
        // The registered listener ignores every callback and is dropped after one update.
        locManger.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        }, null);
        // Read right after the update request; the request does not wait, so this returns whatever
        // fix the network provider already had.
        Location location = locManger.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            double n_latitude = location.getLatitude();
            double n_longitude = location.getLongitude();
            return n_longitude + "," + n_latitude;
        }
        return null;
    }


    /**
     * The four values from the [QualeRex] section are each read once and cached, including empty
     * results.
     */
    public String getQualeRexServer() {

        if (qualeRexServer != null) {
            return qualeRexServer;
        }

        if (commConfigFile == null) {
            commConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigFile.setFilePathAndName(appContext, configFilePath);
        }
        qualeRexServer = commConfigFile.ReadString("QualeRex", "server", "");

        return qualeRexServer;
    }

    public String getCloudUser() {

        if (qualeRexUser != null) {
            return qualeRexUser;
        }

        if (commConfigFile == null) {
            commConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigFile.setFilePathAndName(appContext, configFilePath);
        }
        qualeRexUser = commConfigFile.ReadString("QualeRex", "authAcnt", "");

        return qualeRexUser;
    }


    public String getCloudMM() {

        if (qualeRexPwd != null) {
            return qualeRexPwd;
        }

        if (commConfigFile == null) {
            commConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigFile.setFilePathAndName(appContext, configFilePath);
        }
        qualeRexPwd = commConfigFile.ReadString("QualeRex", "authPswd", "");

        return qualeRexPwd;
    }

    public String getQualeRexOEMID() {

        if (qualeRexOemId != null) {
            return qualeRexOemId;
        }

        if (commConfigFile == null) {
            commConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigFile.setFilePathAndName(appContext, configFilePath);
        }
        qualeRexOemId = commConfigFile.ReadString("QualeRex", "oemid", "");
        return qualeRexOemId;
    }

    /**
     * Returns the risk questionnaire URL only when RiskQuestionSource is 1 and RiskQuestionUrl
     * contains "http". The result, even "", is cached after the first call.
     */
    public String getRiskTestUrl() {
        if (riskTestUrl != null) {
            return riskTestUrl;
        }

        String prefUrl = "";
        if (tradeConfigFile == null) {
            tradeConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbTradeConfig.ini");
            tradeConfigFile.setFilePathAndName(appContext, configFilePath);
        }

        if (tradeConfigFile != null) {
            int srcType = tradeConfigFile.ReadInt("Appropriate", "RiskQuestionSource", 0);
            if (1 == srcType) {
                String cfgUrl = tradeConfigFile.ReadString("Appropriate", "RiskQuestionUrl", "");
                if (!TextUtils.isEmpty(cfgUrl)) {
                    // Text before the first "http" is dropped, so a value with a leading label
                    // still yields a usable URL.
                    if (cfgUrl.contains("http")) {
                        prefUrl = cfgUrl.substring(cfgUrl.indexOf("http"), cfgUrl.length());
                    }
                }
            }
        }
        riskTestUrl = prefUrl;
        return riskTestUrl;
    }

    /**
     * Opens the main config if loadMainConfig has not run, using the same constructor it uses.
     */
    public PbIniFile getPbMainCfg() {
        if (mainConfigFile == null) {
            mainConfigFile = new PbIniFile(appContext, "PbMain.cfg");
        }
        return mainConfigFile;
    }

    /**
     * Shares the commConfigFile object with all the [verify], [app] and other common-config
     * getters.
     */
    public PbIniFile getCommCfg() {
        if (commConfigFile == null) {
            commConfigFile = new PbIniFile();
            String configFilePath = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigFile.setFilePathAndName(appContext, configFilePath);
        }

        return commConfigFile;
    }

    /**
     * Base folder for getPbresConfPathWithFileName. It is public and mutable, so changing it moves
     * every config file opened afterwards, but not files already opened or read through
     * getProperty.
     */
    public static String CONF_PATH = "pbres/native";

    /**
     * One opened INI per file name, created on first getProperty call.
     */
    private Map<String, PbIniFile> iniFileCache;

    private final static String LOG_TAG = "PbGlobalData";
    private static final String APP_PREFERENCE_NAME = "com.galrero.preference.application";
    /**
     * Set once by getInstance.
     */
    private static PbGlobalData instance;

    private Context appContext;        //上下文Context
    private String appVersion;

    private String loginName;
    private String loginPwd;
    private String poboChannelMgrUrl = null;
    private String jgAccount;
    private String jgPwd;
    private String jgId;
    private int loginType;
    /**
     * 1 when the saved password is the secure variant; see PWD_SECURE_FLAG_ON.
     */
    private int loginPwdSecureFlag = 0;
    private String poboNumber;
    private String locationFlag = null;
    private String reservedText;
    private String reservedName;
    private PbModuleObject moduleObject = null;

    /**
     * Written to loginPwdSecureFlag by setHQUserInfo; getLoginPwdSecure compares against 1.
     */
    static final int PWD_SECURE_FLAG_ON = 1;
    static final int PWD_SECURE_FLAG_OFF = 0;
    /**
     * -1 means not yet read; see getPoboWebviewDebugEnable.
     */
    private int webviewDebugLevel = -1;
    /**
     * Last non-negative loadType read from config.
     */
    private int regLoadType = 0;
    /**
     * Null until a non-empty blacklist is read.
     */
    private String[] visitorBlackList = null;

    private String cloudCertifyUrl = null;

    //Token相关信息
    private String mToken;
    /**
     * Zero means no valid token; both the file reader and setCloudCertifyTokenInfo reject zero
     * ids.
     */
    private long mTokenUserId;
    /**
     * A 17-digit year-to-millisecond value; see isCloudCertifyTokenExpired for how it is split.
     */
    private long mTokenBeginTime;
    /**
     * Token lifetime in minutes.
     */
    private long mTokenActiveTime;
    /**
     * Minutes subtracted from the lifetime, so expiry is reported this early.
     */
    private static final long tokenRefreshMinutes = 30L;

    /**
     * -1 until read; cached after the first getCloudCertifyServerType call.
     */
    private int cloudCertifyServerType = -1;

    private String tradeJsdUrl = null;

    private ArrayList<String> qqhqMarketList = null; //判断个股期权的市场字段

    private ArrayList<String> gphqMarketList = null; //判断登录类型之后的股票登录子节点


    /**
     * Built once by getSupportLoginType; never rebuilt.
     */
    private ArrayList<PbLogintMarkets> loginMarketTypes = null;

    private ArrayList<PbStockMenuSettingData> stockMenus = null;

    public HashMap<Integer, PbTradeData> mTradeDataMap;
    public Typeface mTypeFace;

    // 期货，外盘，现货，股票，贵金属市场配置版本
    public String mPBQHMarketVersion = "1.0";
    /**
     * Set from the root version attribute of the foreign market XML.
     */
    public String mPBWPMarketVersion = "1.0";
    public String mPBXHMarketVersion = "1.0";
    public String mPBGPMarketVersion = "1.0";
    public String mPBGJSMarketVersion = "1.0";

    // 各类表头配置版本
    public String mQHTitleSettingVersion = "1.0";
    public String mWPTitleSettingVersion = "1.0";
    public String mQHQQTitleSettingVersion = "1.0";
    public String mQQTitleSettingVersion = "1.0";
    public String mXHTitleSettingVersion = "1.0";
    public String mGPTitleSettingVersion = "1.0";
    public String mGPZSTitleSettingVersion = "1.0";
    public String mGJSTitleSettingVersion = "1.0";
    public String mSELFTitleSettingVersion = "1.0";

    public ArrayList<PbNameTableItem> mCurrentStockArray = new ArrayList<>();

    /**
     * Distinct futures market ids from the menu rules; rebuilt by buildQHMarketCaches.
     */
    public ArrayList<String> mQHMarketList;
    public ArrayList<String> mXHMarketList;
    public ArrayList<String> mGJSMarketList;
    public ArrayList<String> mGPMarketList;
    public ArrayList<PbCUserMarket> mQHCUserMarketList;
    public ArrayList<String> mQHQQHMarketList;
    public ArrayList<Short> mZLHYMarketArray;
    public ArrayList<String> mZLHYCodeArray;
    /**
     * Refreshed by every checkCloudTradeSupport call.
     */
    public String mYunTradeServerUrl;
    public boolean mYunTradeServerUrlRead;

    public ArrayList<PbMainNavigator> mNavigatorList;

    private boolean reservedFlag = false;
    public String mAppNavigator = "";

    private String baiduAppKey = "";
    public boolean logSentWifiOnly = true;
    public int sessionResumeInterval = 30;
    private String baiduChannel = "";
    private String upgradeChannel = "";
    public String getBaiduSdkAppKey() {
        return baiduAppKey;
    }

    public String getBaiduMobAdChannel() {
        return baiduChannel;
    }

    public void setBaiduMobAdChannel(String channel) {
        baiduChannel = channel;
    }

    public String getUpgradeChannel() {
        return upgradeChannel;
    }
    /**
     * Market id to mapped codes, filled by getMarketCodeMapRules with non-empty lists only.
     */
    SparseArray<ArrayList<String>> marketRulesCache = new SparseArray<>();

    private String qualeRexServer = null;
    private String qualeRexOemId = null;
    private String qualeRexUser = null, qualeRexPwd = null;

    private String mGPTitleSettingForXP;

    /**
     * Filled by loadHSZhiShu; cleared and refilled on each call.
     */
    public ArrayList<PbCodeInfo> mHSZhiShuArray = new ArrayList<PbCodeInfo>(4);
    public ArrayList<PbCodeInfo> mHSExpandableLVArray = new ArrayList<PbCodeInfo>(5);

    public ArrayList<PbCodeInfo> mGNZhiSZArray = new ArrayList<PbCodeInfo>(4);
    public ArrayList<PbCodeInfo> mGNZhiShengZArray = new ArrayList<PbCodeInfo>(4);
    public ArrayList<PbCodeInfo> mGNZhiGZQHArray = new ArrayList<PbCodeInfo>(4);

    public ArrayList<PbCodeInfo> mGuZhiQQArray = new ArrayList<PbCodeInfo>(4);

    private ArrayList<ArrayList<PbTrendRecord>> trendDataFiveArrays = new ArrayList<ArrayList<PbTrendRecord>>(5);
    private ArrayList<Integer> trendDateFive = new ArrayList<Integer>(5);
    private ArrayList<PbTrendRecord> trendDataList = new ArrayList<PbTrendRecord>();
    private ArrayList<PbTrendRecord> trendStockDataList = new ArrayList<PbTrendRecord>();
    private ArrayList<PbDealRecord> dealDataList = new ArrayList<PbDealRecord>();
    private ArrayList<PbKLineRecord> kLineDataList = new ArrayList<PbKLineRecord>();

    private ArrayList<PbKLineRecord> kLineWeekList = new ArrayList<PbKLineRecord>();

    private ArrayList<PbKLineRecord> kLineMonthList = new ArrayList<PbKLineRecord>();

    private ArrayList<PbKLineRecord> kLineMinList = new ArrayList<PbKLineRecord>();


    private ArrayList<PbStockSearchDataItem> searchCodeList;
    private ArrayList<PbStockSearchDataItem> reservedSearchList;
    private ArrayList<PbStockSearchDataItem> spareSearchList;

    private ArrayList<PbTrendRecord> landTrendDataList = new ArrayList<PbTrendRecord>();
    private ArrayList<PbTrendRecord> landTrendSpareList = new ArrayList<PbTrendRecord>();
    private ArrayList<PbDealRecord> landDealDataList = new ArrayList<PbDealRecord>();
    private ArrayList<PbKLineRecord> landKLineDataList = new ArrayList<PbKLineRecord>();

    private ArrayList<PbKLineRecord> landKLineWeekList = new ArrayList<PbKLineRecord>();

    private ArrayList<PbKLineRecord> landKLineMonthList = new ArrayList<PbKLineRecord>();

    private ArrayList<PbKLineRecord> landKLineMinList = new ArrayList<PbKLineRecord>();


    private PbCodeInfo reservedCodeInfo;
    /**
     * Full column list parsed from each layout XML. It holds the same objects as the matching
     * candidate list.
     */
    private ArrayList<PbMyTitleSetting> qhTitleSettings;    //期货使用
    private ArrayList<PbMyTitleSetting> wpTitleSettings;
    private ArrayList<PbMyTitleSetting> qqTitleSettings;
    private ArrayList<PbMyTitleSetting> xhTitleSettings;
    private ArrayList<PbMyTitleSetting> xhPankouSettings;
    private ArrayList<PbMyTitleSetting> gpTitleSettings;
    private ArrayList<PbMyTitleSetting> gpzsTitleSettings;
    private ArrayList<PbMyTitleSetting> qhqqTitleSettings;
    private ArrayList<PbMyTitleSetting> gjsTitleSettings;
    private ArrayList<PbMyTitleSetting> selfTitleSettings;

    //用户自定义表头
    private ArrayList<PbMyTitleSetting> qhDzSettings;
    /**
     * User-selected columns per layout, loaded from or saved to the .dat files; package-private so
     * other classes in this package can reach them.
     */
    ArrayList<PbMyTitleSetting> wpDzSettings;
    ArrayList<PbMyTitleSetting> qqDzSettings;
    ArrayList<PbMyTitleSetting> xhDzSettings;
    ArrayList<PbMyTitleSetting> gpDzSettings;
    ArrayList<PbMyTitleSetting> gpzsDzSettings;
    ArrayList<PbMyTitleSetting> gjsDzSettings;
    private ArrayList<PbMyTitleSetting> qhqqDzSettings;
    ArrayList<PbMyTitleSetting> selfDzSettings;

    //可选表头
    private ArrayList<PbMyTitleSetting> qhDzAllSettings;
    /**
     * Candidate columns per layout, one per XML item, used to build the default selection.
     */
    private ArrayList<PbMyTitleSetting> wpDzAllSettings;
    private ArrayList<PbMyTitleSetting> qqDzAllSettings;
    private ArrayList<PbMyTitleSetting> xhDzAllSettings;
    private ArrayList<PbMyTitleSetting> gpDzAllSettings;
    private ArrayList<PbMyTitleSetting> gpzsDzAllSettings;
    private ArrayList<PbMyTitleSetting> gjsDzAllSettings;
    private ArrayList<PbMyTitleSetting> qhqqDzAllSettings;
    private ArrayList<PbMyTitleSetting> selfDzAllSettings;

    public static Map<String, Long> map;

    /**
     * Block id, with any "ZS" prefix removed, to its stock list; see getZQBKStocks.
     */
    public HashMap<String, ArrayList<PbCodeInfo>> mPbCodeStockMap;

    PbAppInfo appInfo;
    PbThirdAppInfo stockThirdApp;
    PbThirdAppInfo thirdApp1;
    PbThirdAppInfo thirdApp2;

    /**
     * Null unless market type 10 is supported.
     */
    private PbIniFile cashTradeConfigFile;// 现货文件

    /**
     * Shared trade config, opened lazily by whichever trade getter runs first.
     */
    private PbIniFile tradeConfigFile;//交易相关
    private PbIniFile mainConfigFile;//主配置
    private PbIniFile thirdSdkConfigFile;//SDK相关信息
    private PbIniFile commConfigFile;//通用配置

    private String wxAppId;
    private String wbAppId;
    private String qqAppId;

    private boolean tradeSupportGPQQ;
    private boolean hqSupportGPQQ;

    private boolean gesturesSupported;
    private String openAccountQudao;
    private String openAccountYyb;
    private String brokerId;

    private PbIniFile tradeStatusFile;//交易状态

    private boolean reservedSwitch;
    private int wtTimeout;
    private String uniqueId;

    private String riskTestUrl;

    private PbIniFile spareIniFile;

    private ArrayList<PbCUserMarketMenuRule> xhMenuRules;
    private ArrayList<PbCUserMarketMenuRule> qhMenuRules;
    private ArrayList<PbCUserMarketMenu> qhMenus;
    private ArrayList<PbCUserMarketMenuRule> wpMenuRules;
    private ArrayList<String> wpMarketIds;
    private ArrayList<PbCUserMarketMenuRule> gpMenuRules;
    private ArrayList<PbCUserMarketMenu> gpMenus;
    private ArrayList<PbCUserMarketMenuRule> gjsMenuRules;

    private ArrayList<PbCUserMarket> wpMarketSettings;
    private ArrayList<PbCUserMarket> gpMarketSettings;
    private ArrayList<PbCUserMarket> gjsMarketSettings;
    private ArrayList<PbCUserMarket> xhMarketSettings;


    private ArrayList<PbCodeInfo> goldHYList = new ArrayList<PbCodeInfo>();


    //现货查询新增品种列表
    private ArrayList<PbCodeInfo> spotHYList = new ArrayList<PbCodeInfo>();

    /**
     * Connection ids of logged-in trade sessions, read and changed only inside synchronized
     * methods.
     */
    ArrayList<Integer> jyCidList = new ArrayList<>();
    private boolean netWorkStatus = true;
    /**
     * Recently viewed contracts. It is replaced wholesale by the home-browse read and save
     * methods.
     */
    JSONArray homeScanArray = new JSONArray();
}
