package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.pbytzui.PbRiskBookDialog;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.systembartint.PbSystemBarTintManager;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeJSDManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,PbOnThemeChangedListener{
	static final int HISTORY_POP_WRAP_LIMIT = 3;
	 /* Model */
    private PbModuleObject tradeModule;// 交易模块
    private PbModuleObject tradeSpeedModule;// 交易速度模块
    
    private int currentNodeIndex = 0;
    /* UI */
    private RelativeLayout headLayout;
    private ImageView logoImage;
    private View rootView;
    private TextView accountHintLabel;
    private TextView accountTypeText;
    private PopupWindow accountTypePopWindow;
    private PopupWindow accountPopupWindow;
    private CheckBox showPasswordCheckBox;
    private EditText passwordEdit;
    private EditText codeEdit;
    private ImageView checkCodeImage;
    private ImageView accountArrow;

    private JSONArray optionArray;

    private TextView keyLabel;
    private Button loginButton2;
    private RelativeLayout accountLayout3;
    
    private ImageView serverArrow;

    private EditText focusedEdit;

    
    private JSONArray verifyTypes;
    private int verifyTypeIndex = 0;
    private int accountIndex = 0;
    
    private boolean forceSetNode;
    private boolean isLoginSent;
    private boolean isLoginReturned;
    private boolean isVerifySent;
    private boolean isVerifyReturned;
    private int pendingIndex = -1;
    private JSONObject currentNode;
    private PbRiskBookDialog riskBookDialog;

    private ArrayList<String> accountNames = new ArrayList<>();
    private ArrayList<String> loginTypeNames = new ArrayList<>();
    private ArrayList<PbUser> historyAccounts = new ArrayList<>();
    private Timer loginTimer;

    private PbOnTradeFragmentListener tradeFragmentListener;
    private PbThemeChangeReceiver themeChangeReceiver;// 换肤
	
	/**
	 * Safe to call repeatedly: the field is nulled after cancel, so a second call does nothing.
	 */
	public void stopLoginTimer() {
		if (loginTimer != null) {
			loginTimer.cancel();
		}
		loginTimer = null;
	}
	
	protected void logoutAccount(int position) {
		 // Out-of-range positions are ignored; after a logout the list is reloaded, and when no
		 // logged-in users remain the login state is reset.
		 if(alreadyLoginUsers != null && position < alreadyLoginUsers.size()){
			 PbUser user = alreadyLoginUsers.get(position);
			 Integer tmpCid = user.getCid();
			 PbJYDataManager.getInstance().logoutAccount(tmpCid);
			 refreshAccountList();
		 }
	}

	private void refreshAccountList() {
		loadAlreadyLoggedInUsers();
		alreadyLoginAdapter.notifyDataSetChanged();
		if (alreadyLoginUsers.isEmpty()) {
			resetLoginState();
		}
	}


	private List<PbUser> alreadyLoginUsers;
	private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;
	
	public void getHistoryAccListByLoginType(){
		if(loginType != null){
			historyAccounts = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
		}
	}
	
	private String loginType;

	/**
	 * Clears every step of the login and verify handshake and the pending selection, so the next
	 * attempt starts from the beginning.
	 */
	public void resetFlags() {
		pendingIndex = -1;
		isLoginSent = false;
		isLoginReturned = false;
		isVerifySent = false;
		isVerifyReturned = false;
	}

	private boolean isSmsVerifyEnabled() {
		if (currentNode != null) {
			String smsVerify = currentNode.getAsString("smsverify");
			// Only the values "1" and "2" turn SMS verification on; a missing key, any other value
			// or a null currentNode means off.
			if (smsVerify != null && ("1".equalsIgnoreCase(smsVerify) || "2".equalsIgnoreCase(smsVerify))) {
				return true;
			}
		}
		return false;
	}

	private boolean hasSmsVerifyPhoneNum() {
		return !TextUtils.isEmpty(PbPreferenceEngine.getInstance()
				.getString("tradeLoginConfig", "SmsVerifyPhoneNum", ""));
	}

	private void startSmsVerification() {
		if (forceSetNode) {
			((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, currentNodeIndex + 1, true);
		} else {
			((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, currentNodeIndex + 1);
		}
		boolean disableTestVerify;
		boolean showRiskBook;
		if (currentNode != null) {
			String disableValue = currentNode.getAsString("disabletestverify");
			// A missing key or any value other than "true" leaves test verification enabled.
			disableTestVerify = disableValue != null && "true".equalsIgnoreCase(disableValue);
			String riskValue = currentNode.getAsString("showRiskDisclosure");
			// The risk disclosure is shown only when the node sets this key to "1".
			showRiskBook = riskValue != null && "1".equalsIgnoreCase(riskValue);
		} else {
			disableTestVerify = false;
			showRiskBook = false;
		}
		Intent intent = new Intent(mActivity, PbTradeSmsVerificationActivity.class);
		intent.putExtra("LoginType", loginType);
		intent.putExtra("IsUploadType", false);
		intent.putExtra("disabletestverify", disableTestVerify);
		intent.putExtra("showriskbook", showRiskBook);
		if (currentNode != null) {
			String smsVerify = currentNode.getAsString("smsverify");
			// Mode "2" switches the SMS screen to upload mode and passes the node's target number;
			// mode "1" keeps the default non-upload flow.
			if (smsVerify != null && "2".equalsIgnoreCase(smsVerify)) {
				intent.putExtra("IsUploadType", true);
				intent.putExtra("smsnumber", currentNode.getAsString("smsnumber"));
			}
		}
		startActivity(intent);
	}

	private void showJSDIfNeeded() {
		if (PbTradeJSDManager.getInstance().needShowJSD()) {
			openJSDPage();
		}
	}

	private void openJSDPage() {
		Intent intent = new Intent();
		intent.putExtras(new Bundle());
		PbUICommand command = new PbUICommand(802312, mActivity, intent, false);
		PbUIManager.getInstance().execUICommand(command);
	}
	
	public int getVirtualBarHeigh() {
	    // Navigation bar height is the real display height minus the usable height. getRealMetrics
	    // is looked up by reflection, and if the lookup fails the method returns 0.
	    WindowManager windowManager = (WindowManager) getActivity().getSystemService(PbBaseActivity.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    DisplayMetrics dm = new DisplayMetrics();
	    int heght = 0;
	    try
	    {
	        @SuppressWarnings("rawtypes")
	        Class c = Class.forName("android.view.Display");
	        @SuppressWarnings("unchecked")
	        Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
	        method.invoke(display, dm);
	        int screenHeight = dm.heightPixels;
	        heght = screenHeight - windowManager.getDefaultDisplay().getHeight();
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
	    return heght;
	}
	
	private int scrollDis;

	/**
	 * Returns the previous scrollDis unchanged when the same field asks again or the field is
	 * null, so repeated focus on one field does not add the offset twice.
	 */
	public int calculateScrollDis(PopupWindow popupWindow, EditText editText) {
		if (focusedEdit == editText || editText == null) {
			return scrollDis;
		}
		if (editText != focusedEdit) {
			focusedEdit = editText;
		}
		int rootViewHeight = headLayout.getHeight();

		View contentView = popupWindow.getContentView();

		// Measuring with zero specs (UNSPECIFIED) gives the popup's natural height before it has
		// ever been laid out.
		contentView.measure(0, 0);
		
		int popViewHeight=contentView.getMeasuredHeight();

		int[] location = new int[2];
		editText.getLocationOnScreen(location);
		// The screen position is taken after the current scroll, so the scroll already applied is
		// added back to get the unscrolled position.
		location[1]+=scrollDis;
		
		int textLocationBottom = location[1] + editText.getHeight();
		int headLayoutHeight = getResources().getDimensionPixelSize(R.dimen.pb_public_head_height);
		int statusBarHeight = new PbSystemBarTintManager.SystemBarConfig(getActivity(), false, false).getStatusBarHeight();
		// Space left below the field once a popup of popViewHeight is shown: root height plus head
		// height plus status bar, minus the popup and the field's bottom edge. Example: 1000 + 48
		// + 24 - 300 - 700 = 72.
		int smallHeight = rootViewHeight + headLayoutHeight - popViewHeight + statusBarHeight	- textLocationBottom;
		int normalHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);
		// A small positive gap still scrolls one item height; a gap of zero or less scrolls by the
		// overlap plus one item height, e.g. smallHeight -50 with item 44 gives 94; a gap larger
		// than one item needs no scroll.
		if (smallHeight > 0 && smallHeight <= normalHeight) {
			return normalHeight;
		}else if(smallHeight <= 0){
			return normalHeight-smallHeight;
		}else{
			return 0;
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		 // Drops pending handler messages so no delayed callback touches the views after the
		 // fragment is destroyed.
		 messageHandler.removeCallbacksAndMessages(null);
		 if(riskBookDialog != null)
			 riskBookDialog.stopCounter();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement PbOnTradeFragmentListener; otherwise attaching
			// fails at once with a ClassCastException.
			tradeFragmentListener = (PbOnTradeFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString()
							+ " must implement OnFragmentInteractionListener");
		}
		
		themeChangeReceiver = new PbThemeChangeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
		// Registered on the application context, so the matching unregister in onDetach must run
		// or the receiver outlives the fragment.
		getActivity().getApplicationContext().registerReceiver(themeChangeReceiver,
				filter);
	
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Must pair with the registration in onAttach; a second unregister of the same receiver
		// throws.
		getActivity().getApplicationContext().unregisterReceiver(themeChangeReceiver);
		themeChangeReceiver = null;
	}
	
	@Override
	public void onThemeChanged() {
		applyThemeColors();
		int bgcolor = PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor();
		((PbBaseActivity) getActivity()).setStatusBarColor(bgcolor);

		((PbBaseMainActivity)mActivity).updateBottomMenuDefaultBackgroundColor();
	}

	private void initPlaceholder() {
    }
    
    class PbHistoryAccountPopWindowAdapter extends BaseAdapter{
    	private Context context;
    	private ArrayList<PbUser>  users;
    	public PbHistoryAccountPopWindowAdapter(Context context, ArrayList<PbUser> users){
    		this.context  = context;
    		this.users = users;
    	}
		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int arg0) {
			return users.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View item =  inflater.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
			TextView view = (TextView) item.findViewById(R.id.tv_history_account_item);
			View v = item.findViewById(R.id.line_bottom);
			view.setText(users.get(arg0).getAccount());
			view.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
			v.setBackgroundColor(PbThemeManager.getInstance().getColorById(
					"c_4_14"));
			item.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
			return item;
		}
    	
    }
    
    
    /**
     * The visible list is a separate inner PopupWindow placed directly under the anchor at the
     * anchor's width; this wrapper's dismiss also closes it.
     */
    class PbHistoryAccountPopWindow extends PopupWindow{
    	private int itemCount;
    	private ListView listView;
    	private PopupWindow contentPopup;
    	private View anchorView;

    	public PbHistoryAccountPopWindow( View anchorView, int itemCount){
    		this.anchorView = anchorView;
    		this.itemCount = itemCount;
    		contentPopup = new PopupWindow(mActivity);
    		LayoutInflater inflater = LayoutInflater.from(mActivity);
    		View v = inflater.inflate(R.layout.pb_trade_login_history_acc_pop_listview, null);
    		contentPopup.setContentView(v);
    		contentPopup.setWidth(anchorView.getWidth());
    		// Up to three entries wrap their content; more entries cap the height at three rows of
    		// 31dp so the list scrolls.
    		if(this.itemCount <= 3){
    			contentPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    		}else{
    			
    		contentPopup.setHeight(PbViewTools.dip2px(mActivity, 31 * 3.0F));
    		}
    		contentPopup.setFocusable(false);
    		contentPopup.setOutsideTouchable(true);
    		int[] location = new int[2];
    		this.anchorView.getLocationOnScreen(location);
    		int x = location[0];
    		int y = location[1];
    		contentPopup.showAtLocation(this.anchorView,
    				Gravity.LEFT | Gravity.TOP, x,
    				y + anchorView.getHeight());
    		listView = (ListView) v.findViewById(R.id.lv_pb_detail_pop_kline);
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			@Override
    			public void onItemClick(AdapterView<?> arg0, View arg1,
    					int arg2, long arg3) {
    				// callBack must be set before any item is tapped, or the click throws a
    				// NullPointerException.
    				callBack.popwindowdo(arg2);
    				contentPopup.dismiss();
    			}
    		});
    	}
    	/**
    	 * Reuses the existing inner popup and re-applies the height rule, because the item count
    	 * or the anchor may have changed.
    	 */
    	public void showAt(View anchorView,int itemCount){
    		if(contentPopup == null){
    			return;
    		}
    		this.anchorView = anchorView;
    		this.itemCount = itemCount;
    		if (this.itemCount <= 3) {
                contentPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
            	
            	contentPopup.setHeight(PbViewTools.dip2px(mActivity, 31 * 3.0F));
            }
    		int[] location = new int[2];
    		this.anchorView.getLocationOnScreen(location);
    		int x = location[0];
    		int y = location[1];
    		contentPopup.showAtLocation(this.anchorView,
    				Gravity.LEFT | Gravity.TOP, x,
    				y + this.anchorView.getHeight());
    	}
    	public void setCallBack(PbMoreKLinePopWindow.PopWindowCallBack callBack){
    		this.callBack = callBack;
    	}
    	private PbMoreKLinePopWindow.PopWindowCallBack callBack;
    	/**
    	 * Only valid after construction, since listView is looked up in the constructor.
    	 */
    	public void setAdapter(PbHistoryAccountPopWindowAdapter adapter){
    		listView.setAdapter(adapter);
    	}
    	
    	@Override
    	public void dismiss(){
    		super.dismiss();
    		contentPopup.dismiss();
    	}
    }
    
    class YanZhengAdapter extends BaseAdapter {
        private ArrayList<String> items;
        private Context context;
        private TextView nameText;
        private ImageView checkImage;


        public YanZhengAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(final int position, View arg1, ViewGroup arg2) {
            // A new row is inflated every time instead of reusing the recycled view, so the check
            // mark and colours never carry over from another row.
            arg1 = View.inflate(context, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout rl = (RelativeLayout) arg1.findViewById(R.id.rl_login_pop_item);
            nameText = (TextView) arg1.findViewById(R.id.tv_login_pop_item_name);
            checkImage = (ImageView) arg1.findViewById(R.id.iv_login_pop_item_check);
            nameText.setText(items.get(position));
            nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            if (position == verifyTypeIndex) {
            	nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            	checkImage.setVisibility(View.VISIBLE);
            }
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    verifyTypeIndex = position;
                    // verifyTypes entries are numeric strings; type 1 uses the local image code,
                    // type 2 a masked text password, and any other type only hides the code image.
                    int type = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
    				if (type == 1) {// 验证码
    					checkCodeImage.setVisibility(View.VISIBLE);
    					checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
    					codeEdit.setHint("");
    					codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    				} else {
    					checkCodeImage.setVisibility(View.GONE);
    					if (type == 2) {
    						// The hint uses the option entry at the same index, so optionArray
    						// must line up with verifyTypes.
    						String hint = "请输入" + optionArray.get(verifyTypeIndex);
    						codeEdit.setHint(hint);
    						codeEdit.setInputType(InputType.TYPE_CLASS_TEXT
    								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
    						codeEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());
    					} 
    				}
                    // loginTypeNames must also be indexed in step with verifyTypes.
                    accountHintLabel.setText(loginTypeNames.get(verifyTypeIndex));
                    codeEdit.setText("");
                    if (accountPopupWindow != null) {
                        accountPopupWindow.dismiss();
                    }
                }
            });
            arg1.findViewById(R.id.line_pop_bottom).setBackgroundColor(
    				PbThemeManager.getInstance().getColorById("c_4_14"));
            arg1.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return arg1;
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    class AccountTypeAdapter extends BaseAdapter {
        private ArrayList<String> items;
        private Context context;
        private TextView nameText;
        private ImageView checkImage;

       

        public AccountTypeAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(final int position, View arg1, ViewGroup arg2) {
            arg1 = View.inflate(context, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout rl = (RelativeLayout) arg1.findViewById(R.id.rl_login_pop_item);
            nameText = (TextView) arg1.findViewById(R.id.tv_login_pop_item_name);
            checkImage = (ImageView) arg1.findViewById(R.id.iv_login_pop_item_check);
            nameText.setText(items.get(position));
            nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            if (position == accountIndex) {
           	 	nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
           	 	checkImage.setVisibility(View.VISIBLE);
            }
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The selected index is stored before the popup closes; rows are not redrawn
                    // here, so the check mark moves the next time the list is rebuilt.
                    accountIndex = position;
                    accountTypeText.setText(accountNames.get(position));
                    if (accountTypePopWindow != null) {
                        accountTypePopWindow.dismiss();
                    }
                }
            });
            arg1.findViewById(R.id.line_pop_bottom).setBackgroundColor(
    				PbThemeManager.getInstance().getColorById("c_4_14"));
            arg1.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return arg1;
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }
    
    class BaoChiTimeAdapter extends BaseAdapter {
    	private List<String> items;
		private Context context;
		private ImageView chooseImage;
		/**
		 * -1 means no row is selected, so every row gets the unselected style.
		 */
		private int selectedPosition = -1;

		public BaoChiTimeAdapter(Context context, ArrayList<String> list) {
			this.context = context;
			this.items = list;
		}
		
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public List<String> getItems() {
			return items;
		}

		public void setItems(List<String> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = View.inflate(context, R.layout.pb_trade_set_online_list_item, null);
			TextView timeText = (TextView) item.findViewById(R.id.tv_online_item);
			timeText.setText(items.get(position));
			chooseImage = (ImageView) item.findViewById(R.id.img_online_item_choose);
			if (selectedPosition == position) {
				timeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
				chooseImage.setVisibility(View.VISIBLE);
			} else {
				timeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
				chooseImage.setVisibility(View.GONE);
			}
			item.findViewById(R.id.line_online_bottom).setBackgroundColor(
					PbThemeManager.getInstance().getColorById("c_7_2"));
			item.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
			return item;
		}
	}

    class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        /**
         * Masks every character as '●' while length and subSequence still come from the source, so
         * cursor positions and selection stay in step with the real text.
         */
        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source;
            }

            public char charAt(int index) {
                return '●';
            }

            public int length() {
                return mSource.length();
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end);
            }
        }
    }
}
