/*
 * Sets up the app for each process. Every process initializes preferences, shared global data and
 * usage statistics. Only the main process, the one whose name equals the package name, goes on to
 * start the UI loop, unpack the bundled resource archive, choose the module configuration path and
 * pair page ids with the classes that show them. PbGlobal is a lazily created singleton whose
 * entry point is init, which calls initBaiduStat and getProcessName along the way. Page ids reach
 * PbUIManager.regUIListener in three groups: fixed startup and main-screen ids, ids taken from the
 * navigator list in PbGlobalData or a built-in default list when that is absent, and a fixed table
 * of detail pages. State kept between calls lives in the initialized and initializedApplication
 * fields and in the static PbGlobalData.CONF_PATH.
 */
package com.galrero.pbmobile;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.qualerex.PbVideoActivity;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbSecondMainActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.pbmobile.hq.PbBondsReverseRepoActivity;
import com.galrero.pbmobile.hq.PbHQPaiXuActivity;
import com.galrero.pbmobile.hq.PbQHQQSaiXuanActivity;
import com.galrero.pbmobile.hq.PbQQSaiXuanActivity;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.news.PbNewsActivity;
import com.galrero.pbmobile.search.PbQuickSearchActivity;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.PbSelfStockEditActivity;
import com.galrero.pbmobile.selfstock.multicolumn.MultiColumnSelfStockActivity;
import com.galrero.pbmobile.settings.PbMimaModifyActivity;
import com.galrero.pbmobile.settings.PbMsgCenterActivity;
import com.galrero.pbmobile.settings.PbMyTitleSettingActivity;
import com.galrero.pbmobile.settings.PbMyTradeSettingActivity;
import com.galrero.pbmobile.settings.PbSettingAboutActivity;
import com.galrero.pbmobile.settings.PbSystemAddressActivity;
import com.galrero.pbmobile.settings.PbSystemSettingActivity;
import com.galrero.pbmobile.settings.PbUserCenterActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.stockdetail.PbLandscapeDetailActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.PbNewsDetailActivity;
import com.galrero.pbmobile.trade.PbQQTradeOptionSelectActivity;
import com.galrero.pbmobile.trade.PbQqBdsdActivity;
import com.galrero.pbmobile.trade.PbRZRQTradeXQHQActivity;
import com.galrero.pbmobile.trade.PbTradeJSDActivity;
import com.galrero.pbmobile.trade.PbTradeJSDWebActivity;
import com.galrero.pbmobile.trade.PbTradeLoginOtherActivity;
import com.galrero.pbmobile.trade.PbTradeMoreActivity;
import com.galrero.pbmobile.trade.PbTradeOtherActivity;
import com.galrero.pbmobile.trade.PbTradePwdChangeActivity;
import com.galrero.pbmobile.trade.PbTradeSgsgActivity;
import com.galrero.pbmobile.trade.PbTradeSmsVerificationActivity;
import com.galrero.pbmobile.trade.PbTradeXgsgActivity;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityNotifyActivity;
import com.galrero.pbmobile.trade.eligibility.PbMyEligibilityActivity;
import com.galrero.pbmobile.trade.personalinfo.PbPersonalInfoActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.sdk.minihq.PbHQandTrade;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Obtain it through getInstance. The constructor is the implicit public one, and the guard fields
 * belong to each object, so a separately constructed PbGlobal would run the whole setup again.
 */
public class PbGlobal {

    /**
     * Set to true only at the very end of the main-process branch of init. A call in any other
     * process, or one that throws before the last pairing, leaves it false, and the next call then
     * runs the whole setup again.
     */
    private boolean initialized = false;
    /**
     * Holds the Application passed to the last completed main-process init. It is compared by
     * reference, so a different Application object never counts as already initialized.
     */
    private Application initializedApplication;
    /**
     * Creates the single PbGlobal on the first call and returns that same object on every later
     * call.
     */
    public static PbGlobal getInstance()
    {
        if (instance == null)
        {
            instance = new PbGlobal();
        }
        return instance;
    }

    /**
     * Backing field for getInstance. It is package-visible and stays null until getInstance first
     * runs.
     */
    static PbGlobal instance;

    public static final String POBO_INNER_VERSION = "pbver:3.7.0.0(2018-06-14)";
    /**
     * Package name held as a constant. init does not read it and instead compares the running
     * process name with application.getPackageName() at runtime.
     */
    public static final String APP_ORIGINAL_PACKAGENAME = "com.galrero.pbmobile";

    /**
     * Must run with the Application before any page is opened through PbUIManager, because this is
     * where page ids get their classes. The order matters: preferences and global data first, then
     * statistics, then, in the main process only, the UI loop, upgrade and platform setup,
     * resource copy, configuration path and module start, and last the page pairings.
     */
    public void init(Application application) {
        // This guard returns early only after a full main-process init of this same application
        // has completed; a new application object (a new process, as each Robolectric test starts
        // one in the same JVM) is set up again with its own context and files dir.
        if (initialized && application == initializedApplication) { // 防止无意义的多次初始化
            return;
        }
        // This application context is used for the process-name lookup, the upgrade and platform
        // controllers, and the files directory read below.
        Context context = application.getApplicationContext();
        // Can be null when the activity manager returns no process list or no entry matches this
        // pid. The null check at the main-process test then treats the process as not main, so
        // only preferences, global data and statistics get set up.
        String processName = getProcessName(context, android.os.Process.myPid());
        // Comes first because the testreset flag and the appresver string further down are read
        // and written through this engine, under the preference name taken from PbGlobalData.
        PbPreferenceEngine.getInstance().init(application);

        // Hands the application and the version-info string resource to the shared global data.
        // The preference name, JGID, navigator list and statistics settings are all read from
        // PbGlobalData later in init.
        PbGlobalData.getInstance().initAppComm(application, application.getResources().getString(R.string.IDS_APP_VERSION_INFO));

        // Runs in every process, before the main-process check. It does nothing when no statistics
        // app key is configured.
        initBaiduStat(application);

        // Any other process of the app, such as one whose name is the package name followed by a
        // colon and a suffix, skips everything from here to the end of init.
        if (processName != null && processName.equals(application.getPackageName())) { // 只在主进程中初始化
            // Starts the UI manager's loop before any page id is passed to regUIListener further
            // down.
            PbUIManager.getInstance().startLoop();

            // The upgrade manager and platform controller get the context before readVersionConfig
            // runs. The current and previous versions below are therefore read only after that
            // configuration has been loaded.
            PbUpgradeManager.getInstance().initialize(context);

            PbPlatMainController.getInstance().initialize(context);
            PbUpgradeManager.getInstance().readVersionConfig();
            // nowVersion is the version now running and lastVersion is the one the upgrade manager
            // reports as before. Both feed the resource copy below.
            String nowVersion = PbUpgradeManager.getInstance().getCurrentVersion();
            String lastVersion = PbUpgradeManager.getInstance().getBeforeVersion();
            // Holds the result of the resource copy. Only a true result updates the stored
            // resource version.
            boolean ret = false;

            // A true testreset preference forces the copy: lastVersion is passed as null and the
            // last argument as true. The flag is then saved back as false, so the next start takes
            // the normal path with both versions.
            if(PbPreferenceEngine.getInstance().getBoolean(PbGlobalData.getInstance().getAppPreferenceName(), "testreset", false)){
                ret = PbPlatMainController.getInstance().copyPbresConf(nowVersion, null,"pbres.zip", true);
                PbPreferenceEngine.getInstance().saveBoolean(PbGlobalData.getInstance().getAppPreferenceName(), "testreset", false);
            }else{
                // On a normal start, both versions and a false force argument go to copyPbresConf.
                // Its boolean result is all this code uses to decide whether to update appresver.
                ret = PbPlatMainController.getInstance().copyPbresConf(nowVersion, lastVersion, "pbres.zip", false);
            }

            if(ret){
                // Falls back to an empty string when nowVersion is null or empty. Otherwise ".0"
                // is appended, so a current version written as A.B.C is stored as A.B.C.0.
                String version = "";
                if(nowVersion != null && !nowVersion.isEmpty()) {
                    version = nowVersion + ".0";
                }

                // Written only after a successful copy. A copy that returns false keeps whatever
                // appresver value was stored before.
                PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "appresver", version);
            }

            // An id that PbSTD.StringToInt turns into 1000 is replaced by the folder name public,
            // so the fallback path below becomes pbres/public/conf. Any other id is used as
            // written; for example, an id of 2000 gives pbres/2000/conf.
            String jgId = PbGlobalData.getInstance().getJGID();
            if (PbSTD.StringToInt(jgId) == 1000) {
                jgId = "public";
            }
            // Native folder under the app's private files directory. When it holds at least one
            // entry, it takes precedence over the per-id configuration folder.
            String nativepath = context.getFilesDir().getAbsolutePath() + "/pbres/native";
            File nativefile = new File(nativepath);
            // 使用的原生初始化文件夹
            File[] nativeFileList = nativefile.listFiles();
            // File.listFiles returns null when the path is missing or is not a directory, so the
            // null check guards the length read. A native folder that exists but is empty still
            // falls back to the pbres, id, conf path.
            if (nativefile.exists() && nativeFileList != null && nativeFileList.length > 0) {
                // Written to a static field of PbGlobalData, so every reader of CONF_PATH in this
                // process sees the choice made here.
                PbGlobalData.CONF_PATH = "pbres/native";
            } else {
                PbGlobalData.CONF_PATH = "pbres/" + jgId + "/conf";
            }
            // The path is relative, with no files-directory prefix. It is handed to the platform
            // controller before startModule is called.
            PbPlatMainController.getInstance().setModuleConfPath(PbGlobalData.CONF_PATH);
            PbPlatMainController.getInstance().startModule();

            // The application context is stored in global data only in the main process, and only
            // after the module has started.
            PbGlobalData.getInstance().setApplicationContext(application.getApplicationContext());

            // The startup page and both main screens are paired first and unconditionally. The
            // navigator loop below skips 600001 and 600002, so these two pairings are not redone
            // with a level-based class.
            PbUIManager.getInstance().regUIListener(800000, PbStartupActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(600001, PbFirstMainActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(600002, PbSecondMainActivity.class, new PbUIListener(){});

            // 按导航配置把页面注册到一级或二级主界面
            ArrayList<PbMainNavigator> naviatorList = PbGlobalData.getInstance().getAppNavigator();
            // With a non-empty navigator list, each item's page id and level choose between the
            // first and second main screen. A null or empty list goes to the fixed defaults in the
            // else branch. A null navigator entry is skipped, and each navigator's item count is
            // read once before its inner loop.
            if (null != naviatorList && !naviatorList.isEmpty()) {
                for (int i = 0; i < naviatorList.size(); i++) {
                    PbMainNavigator pbMainNavigator = naviatorList.get(i);
                    if (null != pbMainNavigator) {
                        int navigatorSize = pbMainNavigator.mNavigatorArray.size();
                        for (int j = 0; j < navigatorSize; j++) {
                            PbMainNavigatorItem pbMainNavigatorItem = pbMainNavigator.mNavigatorArray.get(j);
                            // An item with page id 801000 stands for a whole group: it passes
                            // nineteen ids, 801000 among them, all with the same class. Level 0
                            // selects PbFirstMainActivity, and every other level value, negative
                            // ones included, selects PbSecondMainActivity. For example, an 801000
                            // item at level 1 sends 801113 to PbSecondMainActivity.
                            if (801000 == pbMainNavigatorItem.mPageId) {
                                if (pbMainNavigatorItem.mLevel == 0) {
                                    PbUIManager.getInstance().regUIListener(801000, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801100, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801200, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801300, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801400, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801500, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801700, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801310, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801600, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801301, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801302, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801303, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801304, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801305, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801308, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801101, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801111, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801112, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801113, PbFirstMainActivity.class, new PbUIListener(){});
                                } else {
                                    PbUIManager.getInstance().regUIListener(801000, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801100, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801200, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801300, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801400, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801500, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801700, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801310, PbSecondMainActivity.class, new PbUIListener(){});
                                    // In this non-zero-level branch, 801600 is registered with
                                    // PbSecondMainActivity, like its sibling IDs, which also go to
                                    // PbSecondMainActivity.
                                    PbUIManager.getInstance().regUIListener(801600, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801301, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801302, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801303, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801304, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801305, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801308, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801101, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801111, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801112, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(801113, PbSecondMainActivity.class, new PbUIListener(){});
                                }
                            } else if (803000 == pbMainNavigatorItem.mPageId) {
                                if (pbMainNavigatorItem.mLevel == 0) {
                                    PbUIManager.getInstance().regUIListener(803000, PbFirstMainActivity.class, new PbUIListener(){});
                                } else {
                                    PbUIManager.getInstance().regUIListener(803000, PbSecondMainActivity.class, new PbUIListener(){});
                                }
                            } else if (802000 == pbMainNavigatorItem.mPageId) {
                                if (pbMainNavigatorItem.mLevel == 0) {
                                    PbUIManager.getInstance().regUIListener(802002, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(902000, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802300, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802200, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802100, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802500, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802600, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802700, PbFirstMainActivity.class, new PbUIListener(){});
                                } else {
                                    PbUIManager.getInstance().regUIListener(802002, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(902000, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802300, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802200, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802100, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802500, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802600, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802700, PbSecondMainActivity.class, new PbUIListener(){});
                                }
                            } else if (902000 == pbMainNavigatorItem.mPageId) {
                                if (pbMainNavigatorItem.mLevel == 0) {
                                    PbUIManager.getInstance().regUIListener(902000, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802002, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802300, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802200, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802100, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802500, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802600, PbFirstMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802700, PbFirstMainActivity.class, new PbUIListener(){});
                                } else {
                                    PbUIManager.getInstance().regUIListener(902000, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802002, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802300, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802200, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802100, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802500, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802600, PbSecondMainActivity.class, new PbUIListener(){});
                                    PbUIManager.getInstance().regUIListener(802700, PbSecondMainActivity.class, new PbUIListener(){});
                                }
                            } else if (805001 == pbMainNavigatorItem.mPageId) {
                                if (pbMainNavigatorItem.mLevel == 0) {
                                    PbUIManager.getInstance().regUIListener(805001, PbFirstMainActivity.class, new PbUIListener(){});
                                } else {
                                    PbUIManager.getInstance().regUIListener(805001, PbSecondMainActivity.class, new PbUIListener(){});
                                }
                            } else if (906000 == pbMainNavigatorItem.mPageId) {
                                if (pbMainNavigatorItem.mLevel == 0) {
                                    PbUIManager.getInstance().regUIListener(906000, PbFirstMainActivity.class, new PbUIListener(){});
                                } else {
                                    PbUIManager.getInstance().regUIListener(906000, PbSecondMainActivity.class, new PbUIListener(){});
                                }
                            } else if (600001 != pbMainNavigatorItem.mPageId &&
                                    600002 != pbMainNavigatorItem.mPageId) {
                                if (pbMainNavigatorItem.mLevel == 0) {
                                    PbUIManager.getInstance().regUIListener(pbMainNavigatorItem.mPageId, PbFirstMainActivity.class, new PbUIListener(){});
                                } else {
                                    PbUIManager.getInstance().regUIListener(pbMainNavigatorItem.mPageId, PbSecondMainActivity.class, new PbUIListener(){});
                                }
                            }
                        }
                    }
                }
            } else {
                // Default used when no navigator list is configured: thirty-one ids, all sent to
                // PbFirstMainActivity. They are 900001 plus every id the loop above would produce
                // from 801000, 803000, 802000 or 902000, 805001 and 906000. 900001 belongs to none
                // of those groups.
                PbUIManager.getInstance().regUIListener(900001, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801000, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801100, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801200, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801300, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801400, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801500, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801700, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801310, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801600, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801301, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801302, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801303, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801304, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801305, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801308, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801101, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801111, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801112, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(801113, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(803000, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(802002, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(902000, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(802300, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(802200, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(802100, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(802500, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(802600, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(802700, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(805001, PbFirstMainActivity.class, new PbUIListener(){});
                PbUIManager.getInstance().regUIListener(906000, PbFirstMainActivity.class, new PbUIListener(){});
            }

            // From here on the pairings do not depend on the navigator and run on every
            // main-process init. Because they come after the navigator loop, a navigator item
            // whose page id also appears in this table has the table's pairing passed last.
            PbUIManager.getInstance().regUIListener(803002, MultiColumnSelfStockActivity.class, new PbUIListener(){}); // 多列自选股
            PbUIManager.getInstance().regUIListener(803001, PbSelfStockEditActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(803003, PbMyTitleSettingActivity.class, new PbUIListener(){}); // 表头设置
            PbUIManager.getInstance().regUIListener(802006, PbTradeSmsVerificationActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(801003, PbStockSearchActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802004, PbTradePwdChangeActivity.class, new PbUIListener(){});
            // Many ids in the 802 and 902 ranges share PbTradeDetailActivity or
            // PbTradeMoreActivity. Which of the two an id gets is listed id by id here rather than
            // derived from the number, so check this table before reusing one.
            PbUIManager.getInstance().regUIListener(802101, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802102, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902103, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902104, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902106, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902105, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902107, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802501, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802502, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802503, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802504, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802505, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802506, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802507, PbRZRQTradeXQHQActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902508, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902509, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902510, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902512, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902511, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902513, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802150, PbTradeXgsgActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802151, PbTradeSgsgActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802201, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902203, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902202, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902206, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802204, PbTradeOtherActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802209, PbTradeOtherActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902205, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802207, PbQQTradeOptionSelectActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802208, PbQqBdsdActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802301, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902302, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902303, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902305, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902306, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902307, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902308, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802313, PbQuickSearchActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802310, PbTradeOtherActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802311, PbTradeOtherActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802601, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902602, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902603, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902604, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902605, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902606, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902607, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902608, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902609, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902613, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902610, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902611, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902612, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802701, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902702, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902703, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902704, PbTradeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902705, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902706, PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902707, PbTradeMoreActivity.class, new PbUIListener(){});
            // 802400 is passed with PbQuickTradeDialog, a class from the custom UI package, in the
            // same form as the activity pairings.
            PbUIManager.getInstance().regUIListener(802400, PbQuickTradeDialog.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(904000, PbNewsActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(904001, PbNewsActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(904002, PbNewsDetailActivity.class, new PbUIListener(){});
            // These eight ids all share PbMarketDetailActivity: 801001, 801203, 801306, 801702,
            // 801402, 801109, 801502 and 801313.
            PbUIManager.getInstance().regUIListener(801001, PbMarketDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(801203, PbMarketDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(801306, PbMarketDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(801702, PbMarketDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(801402, PbMarketDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(801109, PbMarketDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(801502, PbMarketDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(801313, PbMarketDetailActivity.class, new PbUIListener(){});
            // Each landscape id here is one more than a market detail id above, for example 801001
            // and 801002, or 801203 and 801204. All seven go to PbLandscapeDetailActivity.
            PbUIManager.getInstance().regUIListener(801002, PbLandscapeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(801204, PbLandscapeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(801307, PbLandscapeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(801703, PbLandscapeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(801403, PbLandscapeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(801110, PbLandscapeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(801503, PbLandscapeDetailActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(801107, PbHQPaiXuActivity.class, new PbUIListener(){}); // 行情-排序
            PbUIManager.getInstance().regUIListener(801201, PbQQSaiXuanActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(801311, PbQHQQSaiXuanActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(905002, PbUserCenterActivity.class, new PbUIListener(){}); // 用户中心
            PbUIManager.getInstance().regUIListener(905010, PbMimaModifyActivity.class, new PbUIListener(){}); // 密码修改
            PbUIManager.getInstance().regUIListener(905003, PbMsgCenterActivity.class, new PbUIListener(){}); // 消息中心
            PbUIManager.getInstance().regUIListener(805006, PbMyTradeSettingActivity.class, new PbUIListener(){}); // 交易设置
            PbUIManager.getInstance().regUIListener(805007, PbSystemSettingActivity.class, new PbUIListener(){}); // 通用设置
            PbUIManager.getInstance().regUIListener(805008, PbSystemAddressActivity.class, new PbUIListener(){}); // 系统地址
            PbUIManager.getInstance().regUIListener(805009, PbSettingAboutActivity.class, new PbUIListener(){}); // 关于
            // Two web view classes are used: 900004 goes to the one with a native title, while
            // 900005 and 800001 both go to the one without.
            PbUIManager.getInstance().regUIListener(900004, PbWebViewWithNativeTitleActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(900005, PbWebViewNoNativeTitleActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(800001, PbWebViewNoNativeTitleActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802312, PbTradeJSDActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802309, PbTradeJSDWebActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(808000, PbYTZDialogManagementActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802005, PbTradeLoginOtherActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(805010,PbVideoActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(802152,PbBondsReverseRepoActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902210,PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(902211,PbTradeMoreActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(820000, PbPersonalInfoActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(820010, PbMyEligibilityActivity.class, new PbUIListener(){});
            PbUIManager.getInstance().regUIListener(820020, PbEligibilityNotifyActivity.class, new PbUIListener(){});
            // 820110 is paired with PbHQandTrade from the uimanager SDK package. It is the last
            // pairing before the data manager gets its context.
            PbUIManager.getInstance().regUIListener(820110, PbHQandTrade.class, new PbUIListener(){});
            // The data manager gets the application only in the main process, after every page id
            // has been paired.
            PbMineHQDataManager.getInstance().setContext(application);
            // Set only after every step above has returned. Together with initializedApplication,
            // this lets the guard at the top skip repeat calls for the same application.
            initialized = true;
            initializedApplication = application;
        }
    }
    /**
     * Configures the StatService statistics library from values held in PbGlobalData. A null or
     * empty app key returns before any StatService call, so in that case no statistics setting is
     * made at all.
     */
    private void initBaiduStat(Application application) {
        String appKey = PbGlobalData.getInstance().getBaiduSdkAppKey();
        if (TextUtils.isEmpty(appKey)) {
            return;
        }

        // The channel name, session timeout and Wi-Fi-only flag are read from global data, which
        // initAppComm has already filled in before init calls this method.
        PbGlobalData globalData = PbGlobalData.getInstance();

        String channel = globalData.getBaiduMobAdChannel();
        int sessionTimeout = globalData.sessionResumeInterval;
        boolean wifiOnly = globalData.logSentWifiOnly;

        // Debug logging is turned off, then the app key, channel, session timeout and send
        // strategy are set in that order. The strategy sends logs at app start, with 1 as its
        // third argument and the Wi-Fi-only flag read above as its fourth.
        StatService.setDebugOn(false);

        //设置AppKey
        StatService.setAppKey(appKey);
        //设置渠道
        StatService.setAppChannel(application, channel, true);
        //设置会话超时
        StatService.setSessionTimeOut(sessionTimeout);

        //发送策略：应用启动时发送
        StatService.setSendLogStrategy(application, SendStrategyEnum.APP_START, 1, wifiOnly);
    }

    /**
     * Looks up the name of the process with the given pid by scanning the activity manager's
     * running-process list. It returns null when that list is null or no entry has a matching pid.
     * init passes the current process id, so the result can be compared with the package name.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, so this check avoids iterating a missing list.
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            // The first entry whose pid equals the argument supplies the name, and the scan stops
            // there.
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

}
