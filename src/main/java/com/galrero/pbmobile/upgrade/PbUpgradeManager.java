/*
 * Runs a singleton's app and resource upgrade through a PbUpdateService module, which the platform
 * controller supplies by the name "PbModuleUpgrade". Progress and the signal to move on are posted
 * to a UI handler that the caller sets. loadAppUpdateInfo first reads app update info from the
 * module, then beginUpdate either starts at step 0 or resumes a step the module stored. Each step
 * sends a request and keeps its code in requestCodes; processModuleData matches each asynchronous
 * reply to that code and starts the next step: version check, an optional app prompt, resources in
 * force, normal, silent order, download and update, feedback, then EndUpdate. A 20-second Timer
 * posts timeouts to a main-looper handler, and initialize must run first because it sets the
 * context, root path and account sent to the module.
 */
package com.galrero.pbmobile.upgrade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.updatemodule.PbUpdateService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 *PbUpgradeManager
 *
 * 升级流程：
 * 1.检查APP版本升级,  a)如果app需要升级，提示app升级  b)app不需要更新，开始资源更新
 * 2.资源更新（依次寻找force->normal->silent)
 * 3.feedback
 * 4.endupdate
 *
 */

public class PbUpgradeManager {

	/**
	 * One version-list entry, built only by parseUpdateInfo or reset by clear. bNeedUpdate starts
	 * true for Types 0 to 3 and is set to false once the entry has been taken for processing, so
	 * each entry is handled at most once per list.
	 */
	public class PbUpdateInfo {
		public String			LocalVer;				//本地版本
		public String			RemoteVer;				//服务器版本
		public String			RemoteAppVer;			//服务器appVer
		public String			VerDate;				//版本日期
		public int				Type;					//类型:0 APP版本 1~3:资源
		public String			Method;					//更新方式:0-normal  1-force  2-silent
		public String 			Info;					//升级地址
		public String           VersionNote;            //本次更新内容
        public boolean          bNeedUpdate;			//是否需要更新
		public String			OldVer;					//老模版版本
		public String			NewVer;					//新模版版本

		/**
		 * Private, so only the enclosing manager creates entries; every field starts as "" or
		 * 0/false, which lets callers use String methods such as Method.equals without a null
		 * check.
		 */
		private PbUpdateInfo() {
			resetFields();
		}

		public void clear() {
			resetFields();
		}

		private void resetFields() {
			LocalVer = "";			//本地版本
			RemoteVer = "";			//服务器版本
			RemoteAppVer = "";		//服务器版本可视名，取RemoteVer的前四段
			VerDate = "";			//版本日期
			Type = 0;				//类型:0 APP版本 1~3:资源
			Method = "";			//更新方式:0-normal  1-force  2-silent
			Info = "";				//升级地址
			VersionNote = "";		//本次更新内容
        	bNeedUpdate = false;	//是否需要更新
			OldVer = "";			//旧模版版本
			NewVer = "";			//新模版版本
		}

		@Override
		public String toString() {
			// Log text only; it leaves out bNeedUpdate, OldVer and NewVer.
			return " localVer:" + LocalVer + " remoteVer:" + RemoteVer + " RemoteAppVer:" + RemoteAppVer + " Verdate:" + VerDate
					+ "type:" + String.valueOf(Type) + " method:" + Method + " info:" + Info + " versionNote:" + VersionNote;
		}

	}

	/**
	 * Bound to the main looper, so the timeout posted from the Timer's background thread runs
	 * reportStatus on the main thread. MSG_REPORT_VERSION and MSG_REPORT_TIMEOUT both pass arg1
	 * straight to reportStatus as a status code.
	 */
	public Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// arg1 holds either a status code or, for MSG_DO_LAST_STEP, the step number passed to
			// resumeFromStep.
			int iData = msg.arg1;
			switch (msg.what) {
				case MSG_REPORT_VERSION:
				case MSG_REPORT_TIMEOUT: {
					reportStatus(iData);
				}
				break;
				case MSG_DO_LAST_STEP:
					resumeFromStep(iData);
					break;
			}
			super.handleMessage(msg);
		}
	};

	//********************常量Define*********************************************
	private final static int MSG_REPORT_VERSION             =   100;
	private final static int MSG_DO_LAST_STEP               =   101;
	private final static int MSG_REPORT_TIMEOUT				=	104;

	// Method 方式.
	static final int      METHOD_NORMAL						= 	0;
	static final int 	  METHOD_FORCE						= 	1;
	static final int      METHOD_SILENT						= 	2;

	//私有权限的常定义
	private static final String APP_ID		                = 	"10001";
    private static final String PLAT_ID 					= 	"2";		//平台
	/**
	 * Used as both the first delay and the repeat period of the Timer in startTimeout.
	 */
	private static final int    TIMEOUT_MS                  =   20000;

	// 更新状态
	private static final int UPDATE_TIME_OUT                =   -9;
	private static final int UPDATE_END_ERROR               =   -8;
	private static final int UPDATE_FEEDBACK_ERROR          =   -7;
	private static final int UPDATE_RESOURCE_ERROR          =   -6;
	private static final int UPDATE_DOWNLOAD_CHECK_ERROR    =   -5;
	private static final int UPDATE_VERION_CHECK_ERROR      =   -4;
	private static final int UPDATE_BEGIN_ERROR             =   -3;
	private static final int RESET_UPDATE_STEP_ERROR        =   -2;
	private static final int UPDATE_ERROR                   =   -1;
	private static final int UPDATE_END                     =   0;
	private static final int UPDATE_BEGIN                   =   1;
	private static final int RESET_UPDATE_STEP_SUCCESS      =   2;
	private static final int UPDATE_BEGIN_SUCCESS           =   3;
	private static final int UPDATE_VERSION_CHECK           =   4;
	private static final int UPDATE_DOWNLOAD_CHECK          =   5;
	private static final int UPDATE_RESOURCE                =   6;
	private static final int UPDATE_FEEDBACK                =   7;
	private static final int UPDATE_SUCCESS                 =   8;

	// UI 消息
	private static final int UI_MSG_START_OUT_APP           =   102;
	private static final int UI_MSG_UPDATE_PROGRESS         =   103;

	// 更新步骤
	private static final int STEP_CHECK_VERNO               =   0;


	//********************私有对象****************************************************
	private static PbUpgradeManager     instance;                   //单例
	/**
	 * Receives UI_MSG_START_OUT_APP and UI_MSG_UPDATE_PROGRESS; when it is null, both send helpers
	 * do nothing.
	 */
	private Handler                     uiHandler;
	private Context                     context;
	private PbModuleObject              moduleObject = null;
	private PbStartupActivity           currentActivity;

	private String                      rootPath;					//root path
	private String                      companyId;					//公司ID
	private String                      userAccount;				//客户代码
	private String                      resOwner;					//资源所有者
	private String                      priCompanyId;				//资源所需营业部
	private String                      resType;					//记录上次未完成更新的资源类型
	private String                      appVersion=			"";		//本地App版本号
	private String                      beforeVersion =		"";		//服务器App版本号
	private String                      resVersion =			"";		//本地资源版本
	private String                      versionDate =		"";		//版本日期
	/**
	 * Local resource version reported by the module. It is copied into each parsed entry's
	 * LocalVer and saved to preferences under "appresver".
	 */
	private String                      currentResVer =		"";		//USE THIS for audo update (allow empty)

	/**
	 * Last status code passed to reportStatus by most paths.
	 */
	private int							updateStatus;				//当前更新状态
	/**
	 * Step to resume from. It is 0 for a fresh run, set by BeginUpdate(1) or by the "UpdateStep"
	 * field of the app-info reply.
	 */
	private int							updateStep;					//当前更新步骤

	/**
	 * Set when beginUpdate resumes an unfinished resource step (1 to 5). After that step ends, the
	 * end and timeout paths call beginUpdate again, and beginUpdate clears this flag and resets
	 * the step to 0.
	 */
	private boolean						pendingRetry = 		false;	    //did last update failed ,if true we need redo update when finish
    /**
     * Reassigned, not filled in place, when a Type 0 entry is parsed. A reference kept from
     * getAppUpdateInfo can therefore go stale after the next version check.
     */
    private PbUpdateInfo				appUpdateInfo;				//App升级信息
    private ArrayList<PbUpdateInfo>		resourceInfos;				//资源信息
    private PbUpdateInfo                currentInfo;                //current processing resources

    /**
     * Index 0 is version check, 1 is download, 2 is resource update and 3 is feedback.
     * processModuleData compares reply numbers against these and sets a slot back to -1 once its
     * reply is handled.
     */
    private int[]						requestCodes = 		new int[4];
    private Timer                       timeoutTimer = 		null;		//超时定时器
    private PbAlertDialog				alertDialog;					//升级消息提示
 	/**
 	 * Set when the user taps "更新" on a non-forced app prompt and the store or browser is opened.
 	 * checkWhetherClickUpdate reads it to close out the session.
 	 */
 	private boolean                     updateClickPending =false;      //APP升级包提示框点击更新的标示

    /**
     * While it stays 1 or 2, later normal resources reuse that answer without showing the dialog
     * again.
     */
    int									userChoice = 		0;              //用户选择 1 忽略 2确认


    //**************初始化**********************************************************************

    private PbUpgradeManager() {

		// The module is looked up by name here. loadAppUpdateInfo repeats the lookup if it has not
		// been filled, because every request needs mModuleObj.
		moduleObject = new PbModuleObject();
		if (moduleObject.mModuleObj == null)
			PbPlatMainController.getInstance().queryModule("PbModuleUpgrade", 0, moduleObject);
		//两个初始化的更新信息
		appUpdateInfo = new PbUpdateInfo();
		resourceInfos = new ArrayList<PbUpdateInfo>();
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two managers.
	 */
	public synchronized static PbUpgradeManager getInstance() {

		if(instance == null) {
			instance = new PbUpgradeManager();
		}

		return instance;
	}

	//设置UI handler
	public synchronized void setUIHandler(Handler uihandler) {
		// Must be set before the flow runs, or no progress or leave message reaches the UI.
		this.uiHandler = uihandler;
	}

	//初始化
	public void initialize(Context context) {
		// Must run before loadAppUpdateInfo. beginUpdate sends rootPath, companyId and userAccount
		// from here, and appVersion is compared against the server's version.
		this.context = context;
		resOwner = "0";
		priCompanyId = "";
		rootPath = this.context.getFilesDir().getAbsolutePath();
		companyId = PbGlobalData.getInstance().getJGID();
		// UPDATE_ERROR until the first update runs.
		updateStatus = UPDATE_ERROR; //初始状态
		updateStep = STEP_CHECK_VERNO;    //初始状态
		// With a login name, the account is the name joined directly to the company ID, e.g. "abc"
		// + "123" gives "abc123"; otherwise the JG account is used.
		String name = PbGlobalData.getInstance().getLoginName();
		if (name != null && !name.isEmpty()) {
			userAccount = name + companyId;
		}
		else
		{
			userAccount = PbGlobalData.getInstance().getJGAccount();
		}

		String verName = "";
		// If the package cannot be found, appVersion stays "", so the later comparison with the
		// server version treats the version as changed.
		try {
			verName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(),0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			verName = "";
			e.printStackTrace();
		}
		appVersion = verName;
	}
/*******************************************更新请求接口*****************************************************************/


	/*检查是否运行了跳往外部升级的方式*/
	public void checkWhetherClickUpdate() {
		// Only acts after the user chose the external update. It closes the prompt, resets the
		// stored step and ends the session with a report, which reaches reportStatus(UPDATE_END)
		// or UPDATE_END_ERROR.
		if (updateClickPending) {
			if(alertDialog != null && alertDialog.isShowing())
				alertDialog.dismiss();
			resetUpdateStep(true);
			endUpdate(true);
		}
	}

	/**
	 *  升级的开始,更新用版本初始化
	 */
	public void loadAppUpdateInfo() {
		// A new run clears any earlier external-update click.
		updateClickPending = false;

		if(moduleObject == null)
		{
			moduleObject = new PbModuleObject();
		}
		if (moduleObject.mModuleObj == null)
			PbPlatMainController.getInstance().queryModule("PbModuleUpgrade", 0, moduleObject);

		// A negative result covers a missing module, a service error or an unparsable reply. Only
		// then is UPDATE_ERROR reported, which sends the leave message.
		if (fetchAppUpdateInfo() < 0)
			updateStatus = UPDATE_ERROR;	//更新失败
		else
			updateStatus = UPDATE_BEGIN;	//更新开始

		reportStatus(updateStatus);
		// UPDATE_BEGIN is non-negative, so on success the timeout is armed before the first module
		// call.
		if (updateStatus >= 0) {
			startTimeout();
			beginUpdate();
		}
	}

	/**
	 * Returns -1 without a module, the service's own negative code on failure, and 0 or -1
	 * depending on whether the reply parses. The request JSON carries ResOwner and PriCompanyID,
	 * which are "" when unset.
	 */
	private int fetchAppUpdateInfo() {
		int jRet = -1;
		if (moduleObject != null && moduleObject.mModuleObj != null) {
			JSONObject jObject = new JSONObject();
			if (resOwner == null)
				resOwner = "";
			jObject.put("ResOwner", resOwner);
			if (priCompanyId == null)
				priCompanyId = "";
			jObject.put("PriCompanyID", priCompanyId);
			String strParams = jObject.toJSONString();
			// The reply must fit into 1024 bytes, the size passed to GetUpdateAppInfo.
			byte[] pRetBuf = new byte[1024];
			jRet = ((PbUpdateService) moduleObject.mModuleObj).GetUpdateAppInfo(pRetBuf, 1024, strParams);

			if (jRet >= 0)
			{
				JSONObject jResult = null;
				try {
					// Parsing or casting errors fall into the catch and turn the result into -1.
					jResult = (JSONObject) JSONValue.parse(pRetBuf);
					if(applyVersionResponse(jResult))
					{
						jRet = 0;
					}else
					{
						jRet = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					jRet = -1;
				}
			}
			// This runs even when the request failed. beforeVersion then keeps the value from an
			// earlier reply or from readVersionConfig, and a mismatch rewrites VersionConfig.cfg
			// with the local appVersion.
			if (appVersion.compareToIgnoreCase(beforeVersion) != 0)			//版本发生了变化
			{
				writeVersionConfig();
			}
		}
		return jRet;
	}





	/**
	 *
	 *  解析服务器返回的App及资源版本信息
	 */
	private boolean applyVersionResponse(JSONObject jObject) {
		// Returns false only for a null reply. Each string field falls back to "" when absent,
		// except ResType, which stays as returned.
		if (jObject != null)
		{
			beforeVersion = jObject.getAsString("AppVersion");		//App服务器的版本
			if (beforeVersion == null)
				beforeVersion = "";
			resOwner = jObject.getAsString("ResOwner");
			if (resOwner == null)
				resOwner = "";
			priCompanyId = jObject.getAsString("PriCompanyID");		//当前企业ID
			if (priCompanyId == null)
				priCompanyId = "";
			resVersion = jObject.getAsString("ResVersion");				//当前返回的资源版本 暂时不用管
			if (resVersion == null)
				resVersion = "";
			versionDate = jObject.getAsString("VersionDate");			//版本更新的时间 --APP时间
			if (versionDate == null)
				versionDate = "";
			String temp = jObject.getAsString("UpdateStep");		//返回的当前更新步骤
			// The stored step from this reply overrides updateStep. A later beginUpdate reads it
			// to choose between BeginUpdate(0) and BeginUpdate(1).
			updateStep = PbSTD.StringToInt(temp);
			resType = jObject.getAsString("ResType");				//上次未完成更新的资源类型

			// Both lists are rebuilt only when VerList is present; otherwise the entries from the
			// previous parse stay.
			JSONArray array = (JSONArray)jObject.get("VerList");	//服务器资源更新清单

			if (array != null) {
				// Cleared first so that entries from a previous reply cannot be processed twice.
				appUpdateInfo.clear();
				resourceInfos.clear();
				for (int i = 0; i < array.size(); i++) {
					JSONObject infoObj = (JSONObject)array.get(i);
					if (infoObj != null) {
						int infoType = PbSTD.StringToInt(infoObj.getAsString("Type"));
						switch (infoType) {
							case 0: {	//APP
								// When several Type 0 entries appear, the last one wins. Types 1
								// to 3 are appended in reply order, and other types are dropped.
								appUpdateInfo = parseUpdateInfo(infoObj);
							}
							break;
							case 1:
							case 2:
							case 3: {	//资源
								resourceInfos.add(parseUpdateInfo(infoObj));
							}
							break;
						}
					}
				}
			}
		}
		else
		{
			return false;
		}
        return true;
	}

	/*
	 * parse app/resource information ,return infomration info;
	 */
	private PbUpdateInfo parseUpdateInfo(JSONObject jObject) {

		// Types outside 0 to 3 return a blank entry with bNeedUpdate false. Entries for 0 to 3 are
		// marked as needing an update and take the current local resource version.
		PbUpdateInfo updateInfo = new PbUpdateInfo();
		int updateType = PbSTD.StringToInt(jObject.getAsString("Type"));

		switch (updateType) {
			case 0:
			case 1:
			case 2:
			case 3:
				updateInfo.bNeedUpdate = true;
				updateInfo.Type = updateType;
				// currentResVer comes from the last version-check reply, so entries parsed before
				// any check get "".
				updateInfo.LocalVer = currentResVer;
				updateInfo.Method = jObject.getAsString("Method");
				if (updateInfo.Method == null)
					updateInfo.Method = "";
				updateInfo.RemoteVer = jObject.getAsString("RemoteVer");
				if (updateInfo.RemoteVer != null && !updateInfo.RemoteVer.isEmpty()) {
					String splite = "\\.";
					String[] results  =  updateInfo.RemoteVer.split(splite);
					if (results != null && results.length >= 4)
					{
						String version = results[0] + "." + results[1] + "." + results[2] + "." + results[3];
						updateInfo.RemoteAppVer = TextUtils.isEmpty (version) ? "" : version;
					}
				}
				updateInfo.VerDate = jObject.getAsString("VerDate");
				updateInfo.VersionNote = jObject.getAsString("VersionNote");
				updateInfo.Info = jObject.getAsString("Info");
				// OldVer and NewVer keep their "" default when absent. VerDate, VersionNote and
				// Info are assigned as returned and can be null.
				if (jObject.getAsString("OldVer") != null) {
					updateInfo.OldVer = jObject.getAsString("OldVer");
				}
				if (jObject.getAsString("NewVer") != null) {
					updateInfo.NewVer = jObject.getAsString("NewVer");
				}
				break;
		}
		return updateInfo;
	}

	/*
	 * 读取资源Config
	 */
	public void readVersionConfig() {
		// Fills beforeVersion, resVersion and versionDate from the JSON that writeVersionConfig
		// saved; any key missing from the file leaves its field null. A missing, empty or
		// unparsable file leaves the fields unchanged, and parse errors are swallowed.
		String cofFilepath = PbGlobalData.getInstance().getPbresConfPathWithFileName("VersionConfig.cfg");
		PbFileService FileService = new PbFileService(this.context);
		String data = FileService.readFileWithPath(cofFilepath);
		if (data != null && !data.isEmpty()) {
			try {
				JSONObject config = (JSONObject) JSONValue.parse(data);
				if (config != null) {
					beforeVersion = config.getAsString("AppVersion");
					resVersion = config.getAsString("ResVersion");
					versionDate = config.getAsString("VersionDate");
					PbLog.e("upgrade", "read version fig:" + config.toJSONString());
				}
			} catch (Exception e) {
			}
		}
	}

	/*
	 * 写资源config
	 */
	public void writeVersionConfig() {
		// Stores the local appVersion under "AppVersion", so a later readVersionConfig loads this
		// app's own version into beforeVersion.
		String cofFilepath = PbGlobalData.getInstance().getPbresConfPathWithFileName("VersionConfig.cfg");
		JSONObject jObject = new JSONObject();
		if (appVersion == null)
			appVersion = "";
		jObject.put("AppVersion", appVersion);
		jObject.put("ResVersion", resVersion);
		jObject.put("VersionDate", versionDate);
		String config = jObject.toJSONString();
		if (config != null && !config.isEmpty()) {
			PbFileService FileService = new PbFileService(this.context);
			FileService.saveFileWithPath(cofFilepath, config);
			PbLog.e("upgrade", "write version fig:" + jObject.toJSONString());
		}
	}


	/*
	 * app update Information get
	 */
	public PbUpdateInfo getAppUpdateInfo() {
		// Returns whichever object appUpdateInfo currently refers to; see the field note about
		// reassignment.
		return appUpdateInfo;
	}

	/*
	 * local app resource version
	 */
	public String getCurrentResVer() {
		return currentResVer;
	}

	/*
	 * local app version
	 */
	public String getCurrentVersion() {
		return appVersion;
	}

	/*
	 * just for second check
	 */
	public String getBeforeVersion() {
		return beforeVersion;
	}

	/*
	  * 根据升级类型获取资源更新个数
	  */
	public int getResourceCountByMethod(int type) {
		// Counts entries whose Method string equals the given number, processed or not. With
		// Methods "0", "2", "0", calling it with 0 returns 2.
		if(resourceInfos == null || resourceInfos.isEmpty()){
			return 0;
		}
		int total = 0;
		for (PbUpdateInfo updateInfo:resourceInfos) {
			if(updateInfo != null && updateInfo.Method.equals(String.valueOf(type)))
			{
				total++;
			}
		}
		return total;
	}

	/**
	 * 更新APP
     * @param enterStartPage 开屏获取过更新包,引导界面更新进入.true为引导界面更新使用
	 */
	public void updateAppByURL(final boolean enterStartPage , Activity activity) {
		// The timer is stopped so that the app prompt can wait for the user without a timeout
		// ending the session.
		cancelTimeout();

		// A version the user chose to skip is stored under "UpdateAvoidVersion". It only
		// suppresses the prompt when it matches RemoteAppVer, ignoring case, and the method is not
		// force.
		String skipVersion = PbPreferenceEngine.getInstance().getString(
				PbGlobalData.getInstance().getAppPreferenceName(),
				"UpdateAvoidVersion", "");
		boolean isSameVersion = false;
		int method = 0;
		if (appUpdateInfo != null)
		{
			// Both sides must be non-empty. An empty RemoteAppVer never matches, so the prompt is
			// shown.
			isSameVersion = !TextUtils.isEmpty(skipVersion) && appUpdateInfo.RemoteAppVer != null && !appUpdateInfo.RemoteAppVer.isEmpty()&& skipVersion.compareToIgnoreCase(appUpdateInfo.RemoteAppVer) == 0;
			method = PbSTD.StringToInt(appUpdateInfo.Method);		//判断是否是强制升级 避免本地保存的版本号
		}

		// When the prompt is skipped, the resource flow continues. From the startup path it picks
		// the next resource; otherwise it resumes the stored step.
		if(isSameVersion && method != METHOD_FORCE)
		{
			if(enterStartPage)
			{
				startResourceUpgrade();
			}else
			{
				resumeFromStep(updateStep);
			}
			return;

		}else
		{
			// A forced update gets only the "更新" button. The user cannot skip it and no resource
			// flow starts from this dialog.
			if(method == METHOD_FORCE)	//强制升级版本
			{
				if(activity != null) {
					alertDialog = new PbAlertDialog(activity).builder().setTitle("发现新版本")
							.setCancelable(false).setCanceledOnTouchOutside(false).setNegBtnKeepDialog(true);
				}
				// The builder is expected to return a fresh dialog, so this dismiss only matters
				// when an older dialog object is reused.
				if (alertDialog.isShowing())
					alertDialog.dismiss();
				if (appUpdateInfo != null && appUpdateInfo.VersionNote != null && !appUpdateInfo.VersionNote.isEmpty())
				{
					alertDialog.setMsg(appUpdateInfo.VersionNote);
				}
                alertDialog.setNegativeButton("更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						//跳转到外部浏览或者应用商店升级
						if (appUpdateInfo != null) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(appUpdateInfo.Info);
							intent.setData(content_url);
							try {
                                PbActivityStack.getInstance().currentActivity().startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
                    }
                }).setButtonColor(0xff006fff);

				// Clears the module's stored step without reporting, so no progress or leave
				// message is sent while the forced prompt stays up.
				resetUpdateStep(false);	//APP升级不要进入App

			}else
			{
				// The optional path uses the top activity from PbActivityStack rather than the
				// activity argument, and adds the "don't remind" checkbox.
				alertDialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder().setTitle("发现新版本")
						.setCancelable(false).setCheckBox(false, "不再提示本次更新").setCanceledOnTouchOutside(false).setNegBtnKeepDialog(true);
				if (alertDialog.isShowing())
					alertDialog.dismiss();
				if (appUpdateInfo != null && appUpdateInfo.VersionNote != null && !appUpdateInfo.VersionNote.isEmpty())
				{
					alertDialog.setMsg(appUpdateInfo.VersionNote);
				}

				// Skip saves RemoteAppVer as the avoided version only when the box is ticked, then
				// continues the same way as the silent-skip branch above.
				alertDialog.setPositiveButton("跳过", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (alertDialog.getCheckBoxChecked()) {
							if (appUpdateInfo != null) {
								PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(),
										"UpdateAvoidVersion", appUpdateInfo.RemoteAppVer);
							}else
							{
								PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(),
										"UpdateAvoidVersion", "");
							}
						}
						alertDialog.dismiss();
						// The same two ways on as the early return: pick the next resource on the
						// startup path, or resume updateStep.
						if(enterStartPage)
						{
							startResourceUpgrade();
						}else
						{
							resumeFromStep(updateStep);
						}
					}
				}).setNegativeButton("更新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//跳转到外部浏览或者应用商店升级
						if (appUpdateInfo != null) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(appUpdateInfo.Info);
							intent.setData(content_url);
							try {
								PbActivityStack.getInstance().currentActivity().startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
							// Only the optional prompt sets the flag. checkWhetherClickUpdate
							// later uses it to reset the step and end the session.
							updateClickPending = true;
						}
					}
				}).setButtonColor(0xff006fff);
			}
		}
		// Both branches reach this point with alertDialog set. The prompt is left up until the
		// user acts, because the timer was cancelled at the top.
		alertDialog.show();
	}


	/*
	 * get notes from normal resource upgrades, one per line
	 */

	private String buildResourceNotes() {
		// Joins the notes of normal-method resources, each followed by a newline, whether or not
		// they are already processed. Notes "A" and "B" give "A\nB\n"; no notes give "".
		if(resourceInfos == null || resourceInfos.isEmpty()){
			return "";
		}

		StringBuffer sb = new StringBuffer();

		for (PbUpdateInfo updateInfo:resourceInfos) {
			// Entries with an empty or null note are skipped.
			if(updateInfo != null && updateInfo.Method.equals(String.valueOf(METHOD_NORMAL)) && !TextUtils.isEmpty (updateInfo.VersionNote))
			{
				sb.append(updateInfo.VersionNote);
				sb.append("\n");
			}
		}
		if(sb.length() > 0) {
			PbLog.e("upgrade", " get all resource normal upgrades info:" + sb.toString());
			return sb.toString();
		}

		return "";
	}

	//start resource upgrade
	private void startResourceUpgrade() {
		// hasPendingResource and takeNextPendingResource agree: both skip null entries and a Method
		// other than 0, 1 or 2 (a missing one is read as "").
		if (hasPendingResource()) {
			PbLog.e("upgrade", " start upgrade resource.");
			currentInfo = takeNextPendingResource();
			showResourceUpdateDialog(currentInfo.Type);
		} else {
			PbLog.e("upgrade", " find no resource to update");
			// An empty resource list ends the session with a report. reportStatus(UPDATE_END) then
			// restarts if pendingRetry is set, and otherwise tells the UI to move on.
			endUpdate(true);
		}
	}

    //继续next pending or 道feedback
    private void continueOrRequestFeedback() {
		// Used after a resource update completes: the next pending entry is processed, or feedback
		// is requested once none remain.
		if (hasPendingResource()) {
			PbLog.e("upgrade", " continue to next");
			currentInfo = takeNextPendingResource();
			showResourceUpdateDialog(currentInfo.Type);
		} else {
			PbLog.e("upgrade", " no resource to upgrade");
			requestUpdateFeedback();
		}
	}

	/**
	 * Used when the user skips a normal resource. Unlike continueOrRequestFeedback, running out of
	 * entries resets the stored step and ends without feedback.
	 */
	private void continueResourceUpgrade() 	{
		if (hasPendingResource()) {
			PbLog.e("upgrade", " continue to next");
			currentInfo = takeNextPendingResource();
			showResourceUpdateDialog(currentInfo.Type);
		} else {
			PbLog.e("upgrade", " no resource to upgrade");
			resetUpdateStep(true);
			endUpdate(true);
		}
	}

	//获取项目路径过滤设置
	protected String getPathFilter() {
		// Sent as the PathFilter string inside the BeginUpdate JSON. It is an array of three
		// groups: native and web0 together, web1, and customWeb.
		JSONArray pathFilters = new JSONArray();
		JSONArray filters = new JSONArray();
		filters.add("pbres/native/");
		filters.add("pbres/web0/");
		pathFilters.add(filters);								//native和web0文件夹过滤

		filters = new JSONArray();
		filters.add("pbres/web1/");
		pathFilters.add(filters);								//web1过滤

		filters = new JSONArray();
		filters.add("customWeb/");
		pathFilters.add(filters);								//customWeb过滤

		String strFilter = pathFilters.toJSONString();

		return strFilter;
	}

	//**************末端请求函数**********************************************************


    public void beginUpdate() {

		// A pending retry means an interrupted step was just finished. This run starts over at
		// step 0, and clearing the flag stops it from retrying again.
		if(pendingRetry)
		{
			updateStep = STEP_CHECK_VERNO;		//retry from zero
			pendingRetry = false;
		}

		if (moduleObject != null && moduleObject.mModuleObj != null) {
			JSONObject jObject = new JSONObject();
			jObject.put("AppVersion", appVersion);
			jObject.put("AppID", APP_ID);
			jObject.put("PlatID", PLAT_ID);
			String channelID = PbGlobalData.getInstance().getUpgradeChannel();
			channelID = channelID == null ? "" : channelID;
			jObject.put("ChannelID", channelID);
			jObject.put("CompanyID", companyId);
			jObject.put("RootPath", rootPath);
			jObject.put("User", userAccount);
			jObject.put("MacAddress", PbGlobalData.getInstance().getLocalMacAddress());
			jObject.put("ResOwner", resOwner);
			jObject.put("PriCompanyID", priCompanyId);
			// getPathFilter already returns JSON text, so PathFilter is a string field holding
			// nested JSON.
			jObject.put("PathFilter", getPathFilter());
			String strParams = jObject.toJSONString();

			// Step 0 asks for a fresh session with BeginUpdate(0). Any other stored step calls
			// BeginUpdate(1), whose return value becomes the step to resume.
			if(updateStep == STEP_CHECK_VERNO) {
				int status = ((PbUpdateService) moduleObject.mModuleObj).BeginUpdate(0, strParams);
				PbLog.e("upgrade", "begin update 0 .strParams:" + strParams);
				updateStep = STEP_CHECK_VERNO;
				PbLog.e("upgrade","current update step:"+ updateStep);
				if (status < 0) {
					updateStatus = UPDATE_BEGIN_ERROR;
					reportStatus(updateStatus);
				} else {
					updateStatus = UPDATE_BEGIN_SUCCESS;
					reportStatus(updateStatus);
                    resumeFromStep(updateStep); //resume from 0
				}
			}else
			{
                // A negative return is a failure; the step falls back to 0 and UPDATE_BEGIN_ERROR
                // is reported.
                updateStep = ((PbUpdateService) moduleObject.mModuleObj).BeginUpdate(1, strParams);
                PbLog.e("upgrade", "begin update 1. strParams:" + strParams);
                PbLog.e("upgrade","current update step:"+ updateStep);
                if (updateStep < 0) {
                    updateStep = STEP_CHECK_VERNO;
                    updateStatus = UPDATE_BEGIN_ERROR;
                    reportStatus(updateStatus);
                } else {
					//判断是否不需要再进行升级 否则继续完成未完成的升级 再重新开始升级
					updateStatus = UPDATE_BEGIN_SUCCESS;
					reportStatus(updateStatus);
					// Steps 1 to 5 are an unfinished resource update. Step 0 and step 6 lead to
					// the version check; steps above 6 match no case in resumeFromStep, so no
					// request is sent.
					if(updateStep <= 0 || updateStep >= 6)			//不属于未完成的资源更新，直接按步骤处理
					{
						resumeFromStep(updateStep);	//resume from last update step
					}else
					{
						// Example: BeginUpdate(1) returns 3. The flag is set, the lists are
						// reloaded, and the resource of resType is resumed with
						// requestUpdateResource. After its feedback a new run starts from step 0.
						pendingRetry = true;
						if(fetchAppUpdateInfo() < 0) 	//版本获取失败 直接处理
						{
							resumeFromStep(updateStep);	//resume from last update step
						}else
						{
							// Looks up the first resource entry of the stored ResType. Type 0 is
							// never in resourceInfos, so an app-type value finds nothing.
							PbUpdateInfo info = findInfoByType(PbSTD.StringToInt(resType));

							if(info != null)
							{
								PbLog.e("upgrade","proceed to upgrade last  update. info:"+ info.toString());
							}
							if (info != null && info.bNeedUpdate)
							{
								currentInfo = info;
								currentInfo.bNeedUpdate = false;
								// Only the interrupted resource is redone. Emptying the list makes
								// the follow-up steps go to feedback or the end instead of to
								// other resources.
								resourceInfos.clear();
								resumeFromStep(updateStep);			//resume from last update step
							}else
							{
								resetUpdateStep(true);
								endUpdate(true);
							}
						}
					}
                }
			}
		} else {
			updateStatus = UPDATE_BEGIN_ERROR;
			reportStatus(updateStatus);
		}
	}


	/**
	 * Returns the module's EndUpdate code, or -1 without a module. callBack false lets the timeout
	 * and feedback paths skip the report and decide the next step themselves; without a module,
	 * UPDATE_END_ERROR is reported whatever callBack says.
	 */
	public int endUpdate(boolean callBack) {
		cancelTimeout();
		int ret = -1;
		if (moduleObject != null && moduleObject.mModuleObj != null) {
			ret = ((PbUpdateService) moduleObject.mModuleObj).EndUpdate("");
			PbLog.e("upgrade", "end update. ret:" + ret);
			 // 0 counts as a clean end; any other code is reported as UPDATE_END_ERROR, which also
			 // clears pendingRetry.
			 if(callBack)
			 {
				 if(ret == 0)
				 {
					 reportStatus(UPDATE_END);
				 }else
				 {
				     reportStatus(UPDATE_END_ERROR);
				 }
			 }
		} else {
			updateStatus = UPDATE_END_ERROR;
			reportStatus(updateStatus);
		}
		return ret;
	}

	/**
	 * 请求版本检测
	 */
	public void requestVersionCheck() {
		// The reply arrives later through processModuleData and is matched against
		// requestCodes[0]. Only a negative request code is reported here.
		startTimeout();
		String strParams = "";
		if (moduleObject != null && moduleObject.mModuleObj != null) {
			requestCodes[0] = ((PbUpdateService) moduleObject.mModuleObj).RequestVersionCheck(0, 0, strParams);
			PbLog.e("upgrade", "request version check. requestcode:" + requestCodes[0]);
			if (requestCodes[0] < 0) {
				updateStatus = UPDATE_VERION_CHECK_ERROR;
				reportStatus(updateStatus);
			}
		} else {
			updateStatus = UPDATE_VERION_CHECK_ERROR;
			reportStatus(updateStatus);
		}
	}

	/**
	 * 请求资源包的下载
	 */
	public void requestDownloadResource(int type) {
		// Each request rearms the 20-second timer, so a module that never replies ends in the
		// timeout path.
		startTimeout();
		if (moduleObject != null && moduleObject.mModuleObj != null) {
			JSONObject jObject = new JSONObject();
			// The resource type goes in as a string, e.g. 2 becomes {"ResType":"2"}.
			jObject.put("ResType", String.valueOf(type));
			String strParams = jObject.toJSONString();
			requestCodes[1] = ((PbUpdateService) moduleObject.mModuleObj).RequestDownloadResource(0, 0, strParams);
			PbLog.e("upgrade", "request download resource. strParams:" + strParams +" requestcode:" + requestCodes[1]);
			if (requestCodes[1] < 0) {
				updateStatus = UPDATE_DOWNLOAD_CHECK_ERROR;
				reportStatus(updateStatus);
			}
		} else {
			updateStatus = UPDATE_DOWNLOAD_CHECK_ERROR;
			reportStatus(updateStatus);
		}
	}

	/**
	 * 更新资源包
	 */
	public void requestUpdateResource() {
		// The reply matched against requestCodes[2] leads to continueOrRequestFeedback.
		startTimeout();
		if (moduleObject != null && moduleObject.mModuleObj != null) {
			String strParams = "";
			requestCodes[2] = ((PbUpdateService) moduleObject.mModuleObj).RequestUpdateResource(0, 0, strParams);
			PbLog.e("upgrade", "request update resource. requestcode:" + requestCodes[2]);
			if (requestCodes[2] < 0) {
				updateStatus = UPDATE_RESOURCE_ERROR;
				reportStatus(updateStatus);
			}
		} else {
			updateStatus = UPDATE_RESOURCE_ERROR;
			reportStatus(updateStatus);
		}
	}

	/**
	 * True when an entry is unprocessed and its Method is force, normal or silent. This is the
	 * same test takeNextPendingResource uses, so a true result guarantees it returns an entry.
	 */
	private boolean hasPendingResource() {
		if (resourceInfos == null || resourceInfos.isEmpty())
			return false;
        for (PbUpdateInfo info: resourceInfos) {
			if (info != null && info.bNeedUpdate && (info.Method.equals(String.valueOf(METHOD_FORCE))
					|| info.Method.equals(String.valueOf(METHOD_NORMAL)) || info.Method.equals(String.valueOf(METHOD_SILENT))))
				return true;
		}
		return false;
	}

	/**
	 * Resources are taken in priority order force, then normal, then silent, keeping list order
	 * within each group. The chosen entry is marked done (bNeedUpdate false) before it is
	 * returned, so calling this repeatedly walks the list once. A Method value other than 0, 1 or
	 * 2 is never picked, and hasPendingResource does not count it either.
	 */
	private PbUpdateInfo takeNextPendingResource() 	{
		if (resourceInfos == null || resourceInfos.isEmpty())
			return null;
		//1,Type order update:force - normal -silent
		//1.1 force method first update
		for (PbUpdateInfo infos:resourceInfos) {
			if (infos != null && infos.bNeedUpdate && infos.Method.equals(String.valueOf(METHOD_FORCE))) {
				infos.bNeedUpdate = false;
				return infos;
			}
		}
		//1.2 then normal
		for (PbUpdateInfo infos:resourceInfos) {
			if (infos != null && infos.bNeedUpdate && infos.Method.equals(String.valueOf(METHOD_NORMAL))) {
				infos.bNeedUpdate = false;
				return infos;
			}
		}
		//1.3 then silent last
		for (PbUpdateInfo infos:resourceInfos) {
			if (infos != null && infos.bNeedUpdate && infos.Method.equals(String.valueOf(METHOD_SILENT))) {
				infos.bNeedUpdate = false;
				return infos;
			}
		}
		return null;

	}

	/**
	 * Returns the first resource with the Type, or null. It ignores bNeedUpdate, so callers check
	 * that flag themselves.
	 */
	private PbUpdateInfo findInfoByType(int type) {
		if (resourceInfos == null || resourceInfos.isEmpty())
			return null;
		for (PbUpdateInfo updateInfo:resourceInfos) {
			if(updateInfo.Type == type)	{
				return updateInfo;
			}
		}
		return null;
	}

	/**
	 * Update feedback
	 */
	public void requestUpdateFeedback() {
		// Besides storing the request code, the returned value is checked at once. If the user
		// skipped a normal resource and the code is 1 or 2, the session is reset and ended here.
		startTimeout();
		String strParams = "";
		if (moduleObject != null && moduleObject.mModuleObj != null) {
			requestCodes[3] = ((PbUpdateService) moduleObject.mModuleObj).RequestUpdateFeedback(0, 0, strParams);
			PbLog.e("upgrade", "request update feedback." + requestCodes[3]);
			if(userChoice == 1 && (requestCodes[3] == 1 || requestCodes[3] == 2)) {
				resetUpdateStep(true);
				endUpdate(true);
			}else if(requestCodes[3] < 0) {
				updateStatus = UPDATE_FEEDBACK_ERROR;
				reportStatus(updateStatus);
				// After a failed feedback request, EndUpdate still runs but without a report,
				// since UPDATE_FEEDBACK_ERROR has already told the UI to move on.
				endUpdate(false);
            }
        } else {
			updateStatus = UPDATE_FEEDBACK_ERROR;
			reportStatus(updateStatus);
		}
	}

    /**
     *  重置存盘存储的更新的状态
     */

    public void resetUpdateStep(boolean callBack) {

        // Asks the module to clear its stored step, so the next beginUpdate takes the
        // BeginUpdate(0) path. A return of 0 counts as success.
        if (moduleObject != null && moduleObject.mModuleObj != null) {
            String Params = "";
            int ret = ((PbUpdateService) moduleObject.mModuleObj).ResetUpdateStep(Params);
            PbLog.e("upgrade", "ResetUpdateStep. ret:" + ret);

            if(ret == 0) {
                updateStatus = RESET_UPDATE_STEP_SUCCESS;
            }else{
                updateStatus = RESET_UPDATE_STEP_ERROR;
            }
			// Without callBack, only updateStatus changes. A missing module, however, always
			// reports RESET_UPDATE_STEP_ERROR, which can restart the flow when pendingRetry is
			// set.
			if(callBack)
			{
	            reportStatus(updateStatus);
			}
        } else {
            updateStatus = RESET_UPDATE_STEP_ERROR;
            reportStatus(updateStatus);
        }

    }
/**************************回调处理*****************************************************/

	/*
	 * judge which type of resource need update
	 */
	private void handleVersionCheck(JSONObject jObject, Activity activity) {

		// Both lists are cleared before the null check. A null reply therefore finds no app update
		// and no resources, and ends the session through startResourceUpgrade.
		appUpdateInfo.clear();
		resourceInfos.clear();

		if (jObject != null)
		{
			resOwner = jObject.getAsString("ResOwner");
			priCompanyId = jObject.getAsString("PriCompanyID");
			// The local resource version is kept so that entries parsed afterwards carry it, and
			// it is saved under "appresver".
			currentResVer = jObject.getAsString("LocalVer");
            // 本地资源版本保存到配置
		    PbPreferenceEngine.getInstance().saveString(
                    PbGlobalData.getInstance().getAppPreferenceName(),
                    "appresver", currentResVer);

			JSONArray array = (JSONArray)jObject.get("VerList");	//返回的需要更新的次序从上往下
			if (array != null) {
				PbLog.e("upgrade", "version check:" + array.toJSONString());
				for (int i = 0; i< array.size(); i++) {
					JSONObject infoObj = (JSONObject)array.get(i);
					if (infoObj != null) {
						int infoType = PbSTD.StringToInt(infoObj.getAsString("Type"));
						switch (infoType) {
							case 0:	//APP
								appUpdateInfo = parseUpdateInfo(infoObj);
								break;
							case 1:
							case 2:
							case 3:	//资源
								resourceInfos.add(parseUpdateInfo(infoObj));
								break;
						}
					}
				}
			}
		}
		// A needed app update takes over with its prompt. Resources are handled only when no app
		// update is listed or the user skips it.
		if (appUpdateInfo.bNeedUpdate) {
			updateAppByURL(true, activity);
		} else {
			//enter resource update
			startResourceUpgrade();
		}
	}

	/*
	 * app resource version saved here for next time get
	 */
	private void saveLocalResVer(JSONObject jObject) {
		// The feedback reply carries the resource version after the update, which replaces the one
		// saved at version check.
		if (jObject != null) {
			currentResVer = jObject.getAsString("LocalVer");
			//保存更新后的本地资源版本
		    PbPreferenceEngine.getInstance().saveString(
                    PbGlobalData.getInstance().getAppPreferenceName(),
                    "appresver", currentResVer);
		}
	}

	/*
	 * download response, nothing to process
	 */
	private void handleDownloadResponse(JSONObject jObject) {
	}

	/*
	 * update response, nothing to process
	 */
	private void handleUpdateResponse(JSONObject jObject) {
	}

	//显示资源更新对话框
	private void showResourceUpdateDialog(int type) {
       		// Reads the method from currentInfo rather than from the type argument, so currentInfo
       		// must be set before the call.
       		int method = PbSTD.StringToInt(currentInfo.Method);
        	PbLog.e("upgrade", " ready to handle resource: type:" + type + " method:" + method);
			if (method == METHOD_NORMAL) {   //popup message box
                // Only the first normal resource of a session prompts the user. After a choice,
                // later normal resources follow userChoice without a dialog.
                if (userChoice == 0) {
					// The timer is stopped while the dialog waits. Each button restarts it before
					// sending its next request.
					cancelTimeout();
					if (alertDialog != null && alertDialog.isShowing())
							alertDialog.dismiss();
					Activity currentActivity = PbActivityStack.getInstance().currentActivity();
					// With no activity to show the dialog in, a download error is reported and the
					// UI moves on.
					if (currentActivity == null) {
						updateStatus = UPDATE_DOWNLOAD_CHECK_ERROR;
						reportStatus(updateStatus);
						return;
					}
					alertDialog = new PbAlertDialog(currentActivity).builder().setTitle("发现新资源")
							.setCancelable(false).setCanceledOnTouchOutside(false).setNegBtnKeepDialog(false);
					alertDialog.setMsg(buildResourceNotes());
					alertDialog.setPositiveButton("跳过", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//skip this resource
							startTimeout();
							// Recording the skip also makes requestUpdateFeedback end the session
							// when the feedback code is 1 or 2.
							userChoice = 1;
							PbLog.e("upgrade", " user click /ignore/ button **************");
							continueResourceUpgrade();
						}
					}).setNegativeButton("立即更新", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startTimeout();
							userChoice = 2;
							PbLog.e("upgrade", " user click /upgrade/ button **************");
							requestDownloadResource(type);
						}
					}).setButtonColor(0xff006fff);

					alertDialog.show();
					PbLog.e("upgrade", " show normal update dialog **************");
				}else{
					// userChoice values other than 1 or 2 send no request here.
					if (userChoice == 1) {
						//ignore last update
						PbLog.e("upgrade", "********** user default selection --/ignore/ --");
						continueResourceUpgrade();
					}else if(userChoice == 2) {
						//update resource
						PbLog.e("upgrade", "********** user default selection --/confirm/ --");
						requestDownloadResource(type);
					}
				}
			} else {
				// Force and silent resources download without asking the user.
				requestDownloadResource(type);          //directly download resource
			}
	}

	//**********************定时器处理，ContextRunthread 切换线程用到的******************************************************

	/*
	 * update status notify for ui
	 */
	private void reportStatus(int status) {
		// Some codes only report progress; others end the flow or restart it. Progress values rise
		// along the run: 10 begin, 15 reset, 25 begun, 35 checked, 45 downloaded, 55 updated, 65
		// feedback, 70 success.
		switch (status)	{
			case UPDATE_TIME_OUT:
				// A timeout ends the session without a report. If that end returns 0 and a retry
				// is pending, a fresh run starts; otherwise the UI gets the leave message.
				if(endUpdate(false) == 0 && pendingRetry) {
					beginUpdate();                   //restart update for next use
				}else
				{
					sendUiMessage(UI_MSG_START_OUT_APP);
				}
				break;
			case UPDATE_END_ERROR:
				// After a failed end no retry is attempted; the flag is cleared so a later
				// UPDATE_END cannot restart the flow.
				pendingRetry = false;                    //clear this
				sendUiMessage(UI_MSG_START_OUT_APP);
				break;
			case UPDATE_FEEDBACK_ERROR:
			case UPDATE_RESOURCE_ERROR:
			case UPDATE_DOWNLOAD_CHECK_ERROR:
			case UPDATE_VERION_CHECK_ERROR:
			case UPDATE_ERROR:
				sendProgressMessage(10, "获取升级信息...");
				sendUiMessage(UI_MSG_START_OUT_APP);
				break;
			case UPDATE_BEGIN_ERROR:
			case RESET_UPDATE_STEP_ERROR:
			case UPDATE_END:
				// A pending retry calls beginUpdate, which clears the flag, so the restart happens
				// once; otherwise the UI is told to move on.
				if(pendingRetry) {
					beginUpdate();                        //restart update for next use
				}else
				{
					sendUiMessage(UI_MSG_START_OUT_APP);
				}
				break;
			case UPDATE_BEGIN:
				sendProgressMessage(10, "获取升级信息...");
				break;
			case RESET_UPDATE_STEP_SUCCESS:
				sendProgressMessage(15, null);
				break;
			case UPDATE_BEGIN_SUCCESS:
				sendProgressMessage(25, "检查升级信息...");
				break;
			case UPDATE_VERSION_CHECK:
				sendProgressMessage(35, "升级信息检查完毕...");
				break;
			case UPDATE_DOWNLOAD_CHECK:
				sendProgressMessage(45, "下载资源...");
				break;
			case UPDATE_RESOURCE:
				sendProgressMessage(55, "升级资源...");
				break;
			case UPDATE_FEEDBACK:
				sendProgressMessage(65, null);
				break;
			case UPDATE_SUCCESS:
				sendProgressMessage(70, "升级成功");
				break;
		}
	}

    //更新UI
	private void sendUiMessage(int msgWhat){
        // Handing control back to the UI also stops the timer, so no timeout follows the leave
        // message.
        if (uiHandler != null) {
			cancelTimeout();
            Message msg = uiHandler.obtainMessage();
			msg.what = msgWhat;
            uiHandler.sendMessage(msg);
        }
	}

    //更新进度UI
	private void sendProgressMessage(int progress, String detailStr){
        // obj may be null, e.g. for the 15 and 65 steps, which carry no text.
        if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage();
			msg.what = UI_MSG_UPDATE_PROGRESS;
            msg.arg1 = progress;
            msg.obj = detailStr;

            uiHandler.sendMessage(msg);
        }
	}

	/**
	 * Any running timer is cancelled first, so at most one timeout is pending. The task fires
	 * after TIMEOUT_MS, cancels the timer held in the field, and posts MSG_REPORT_TIMEOUT with
	 * UPDATE_TIME_OUT to mHandler.
	 */
	private void startTimeout() {
		cancelTimeout();
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling the timer stops the repeating schedule, so one armed timer posts a
				// single timeout.
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
				}
				Message msg = new Message();
				msg.what = MSG_REPORT_TIMEOUT;
				msg.arg1 = UPDATE_TIME_OUT;
				mHandler.sendMessage(msg);
				PbLog.e("upgrade" ," TIME_OUT");
			}
		}, TIMEOUT_MS, TIMEOUT_MS);
	}

	/**
	 * Safe to call repeatedly; the field is cleared so the next startTimeout starts from no timer.
	 */
	private void cancelTimeout() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		timeoutTimer = null;
	}

	/**
	 * Maps a stored step to the request that continues it: 0 or 6 version check, 1 or 2 resource
	 * dialog or download, 3 or 4 resource update, 5 feedback. Any other value sends nothing.
	 */
	private void resumeFromStep(int step) {
		switch (step) {
			case STEP_CHECK_VERNO:
			// Step 6 restarts at the version check, the same as step 0.
			case 6: {
				requestVersionCheck();
				break;
			}
			case 1:
			case 2:
				if(currentInfo != null) {
					showResourceUpdateDialog(currentInfo.Type);
				}
				break;
			case 3:
			case 4:
				requestUpdateResource();
				break;
			case 5:
				requestUpdateFeedback();
				break;
		}
	}

    //**********************委托回调**********************************************************
	public void setCurrentActivity(PbStartupActivity activity) {
		currentActivity = activity;
	}

	/**
	 * A module reply that this class does not parse still shows the module is alive, so it only
	 * rearms the timer.
	 */
	public void processModuleRepData(Bundle mData) {
		startTimeout();
	}

    /**
     * Entry point for module replies. The timer is rearmed first, and a negative errorCode is
     * turned into the error for the function number before any request code is checked.
     */
    public void processModuleData(Bundle mData, Activity activity) {

		startTimeout();
		int requestNO = mData.getInt("requestNO");
		int functionNO = mData.getInt("functionNO");
		long errorCode = mData.getLong("errorCode");
		JSONObject jData = (JSONObject)mData.getSerializable("jData");
		PbLog.e("upgrade", " on data return reqNO:" + requestNO + " FunctionNO:" + functionNO + " \n  errorcode:" + errorCode + " jdata:" + (jData == null ? "null" : jData.toJSONString()));

		// Function numbers 1 to 4 match the requests in requestCodes; unknown numbers count as a
		// version-check error.
		if (errorCode < 0) {
			switch(functionNO) {
				case 1: updateStatus = UPDATE_VERION_CHECK_ERROR; break;
				case 2: updateStatus = UPDATE_DOWNLOAD_CHECK_ERROR; break;
				case 3: updateStatus = UPDATE_RESOURCE_ERROR; break;
				case 4: updateStatus = UPDATE_FEEDBACK_ERROR; break;
				default: updateStatus = UPDATE_VERION_CHECK_ERROR; break;
			}
			reportStatus(updateStatus);
		} else {

			// Reply numbers are compared in slot order 0 to 3. A reply that matches no slot,
			// including one already handled, is ignored apart from the timer.
			if (requestNO == requestCodes[0]) { //检查服务器返回更新的信息
				updateStatus = UPDATE_VERSION_CHECK;
				reportStatus(updateStatus);
				handleVersionCheck(jData, activity);
				// The slot is cleared after handling, since handleVersionCheck can already send
				// the download request that fills slot 1.
				requestCodes[0] = -1;
			} else if (requestNO == requestCodes[1]) { //资源下载完成，静默更新直接结束，否则更新资源
				updateStatus = UPDATE_DOWNLOAD_CHECK;
				handleDownloadResponse(jData);
				reportStatus(updateStatus);

				// A silent resource stops after download with EndUpdate and does not go on to
				// update and feedback.
				if(currentInfo.Method.equals(String.valueOf(METHOD_SILENT)))
				{
					endUpdate(true);
				}else
				{
					requestUpdateResource();
				}
				requestCodes[1] = -1;
			} else if (requestNO == requestCodes[2]) {               //资源更新完成，继续下一个或反馈
				updateStatus = UPDATE_RESOURCE;
				handleUpdateResponse(jData);
				reportStatus(updateStatus);
				// The next pending resource starts, or feedback is requested once none remain.
				continueOrRequestFeedback();
				requestCodes[2] = -1;
			} else if (requestNO == requestCodes[3]) {
				updateStatus = UPDATE_FEEDBACK;
				saveLocalResVer(jData);
				reportStatus(updateStatus);
				// After resuming an interrupted update, the session is ended quietly and a fresh
				// run begins; otherwise the end is reported normally.
				if(pendingRetry)
				{
					endUpdate(false);
					beginUpdate();
				}else
				{
					endUpdate(true);
				}
				requestCodes[3] = -1;
			}
		}
	}
}
