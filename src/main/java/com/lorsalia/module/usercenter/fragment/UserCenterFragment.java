/*
 * Builds the user-center screen: a header that switches between a login prompt and the signed-in
 * nickname and avatar, above a panel of tappable rows rebuilt from one of two cached row lists
 * depending on login state. Each row's map holds its text, icon resource id and an intent id that
 * becomes the row view's id, so onClick can route rows and header buttons through one switch to
 * the matching activity. Login, logout and account-change messages registered in initData drive
 * refreshLoginView and refreshUserInfo, and onResume asks the account pool for fresh user info
 * when an account is cached. The view is inflated once and reused, and m_loginManager and
 * m_accountPool are set only in initData, so onResume relies on onCreateView having run first.
 */
package com.lorsalia.module.usercenter.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.lorsalia.R;
import com.lorsalia.common.BaseMessage;
import com.lorsalia.common.CMType;
import com.lorsalia.common.IMessageObserver;
import com.lorsalia.common.MapMessage;
import com.lorsalia.common.MarkedRequest;
import com.lorsalia.common.MarkedRequest2;
import com.lorsalia.fragment.BaseFragment;
import com.lorsalia.module.login.LoginActivity;
import com.lorsalia.module.login.LoginManager;
import com.lorsalia.module.mybankcard.MyBankCardActivity;
import com.lorsalia.module.mybankcard.MyCardAssistantActivity;
import com.lorsalia.module.mymessage.MyMessageActivity;
import com.lorsalia.module.setting.AccountInfo;
import com.lorsalia.module.setting.AccountPool;
import com.lorsalia.module.setting.MyAccountActivity;
import com.lorsalia.module.usercenter.AppRecommendActivity;
import com.lorsalia.module.usercenter.FeedbackActivity;
import com.lorsalia.module.video.VideoActivity;
import com.lorsalia.util.RequestUtil;
import com.lorsalia.util.Tool;
import com.lorsalia.view.AvatarImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener, IMessageObserver {
	private Context m_context;	
	private PopupWindow pop;
	private View m_view;
	private Button m_btnLogin;
	private AvatarImageView m_avatar;
	private ImageButton m_btnMessage;
	private ImageButton m_btnMessageNew;
	private RelativeLayout m_topNotLogin;
	private RelativeLayout m_topLogined;	
	private LinearLayout m_bottomPanel;
	private TextView m_nickName;
	private TextView m_nickNameUnlogin;	
	private LoginManager m_loginManager;
	
	/**
	 * Set by onResume and cleared at the end of every refreshLoginView; while true, a logged-in
	 * refresh requests user info instead of painting the cached account. If onResume runs while
	 * logged out it stays true, so the next login success also triggers a request.
	 */
	private Boolean m_resuming = false;
	private Boolean m_paintedEgg = false;
	private AccountPool m_accountPool;
	
	/**
	 * 缓存登录后的view数据
	 * */
	private ArrayList<HashMap<String, String>> m_viewData;
	/**
	 * 缓存未登录的view数据
	 * */
	private ArrayList<HashMap<String, String>> m_viewDataNotLogin;
	
	private static UserCenterFragment m_instance = null;
	/**
	 * The argument is ignored. Every call returns the same instance, created on first use, until
	 * the activity that holds it is destroyed.
	 */
	public static UserCenterFragment getInstance(String str) { 
		if (m_instance == null) {
			m_instance = new UserCenterFragment();
		}
		return m_instance;
	}
	
	/*
	 * 请求类型
	 */
	public static final int REQUEST_USER_INFO = 103100;
	public static final int REQUEST_UPDATE_CHECK = 103101;

	
	/**
	 * Spacer rows get this id and no click listener, and onClick ignores it.
	 */
	private static final int CEIL_ID_SPACE = -1;
	private static final int CEIL_ID_TEST = -2;
	/**
	 * 我的银行卡
	 * */
	private static final int CEIL_ID_BTN_MYCARD = 0;
	/**
	 * 我的账号
	 * */
	private static final int CEIL_ID_BTN_ACCOUNT = 1;
	/**
	 * 我的消息
	 * */
	private static final int CEIL_ID_BTN_MESSAGE = 7;
	/**
	 * 用卡助手
	 * */
	private static final int CEIL_ID_BTN_HELPER = 3;
	/**
	 * 应用推荐
	 * */
	private static final int CEIL_ID_BTN_RECOMMEND = 6;
	/**
	 * 意见反馈
	 * */
	private static final int CEIL_ID_BTN_FEEDBACK = 4;
	private static final int CEIL_ID_BTN_COMMENT = 2;
	/**
	 * 当前版本
	 * */
	private static final int CEIL_ID_BTN_VERSION = 5;

	/**
	 * Pairs consecutive arguments as key and value: ("type", "ceil", "txt", "A") gives {type=ceil,
	 * txt=A}. The count must be even, since an odd count reads past the end and throws
	 * ArrayIndexOutOfBoundsException; a repeated key keeps its last value.
	 */
	private HashMap<String, String> getSingleData(String... args) {
		HashMap<String, String> result = new HashMap<String, String>();
		for (int i = 0; i < args.length; i += 2) {
			result.put(args[i], args[i + 1]);
		}
		return result;
	}

	// "icon" holds a drawable resource id as a string
	private ArrayList<HashMap<String, String>> getViewDatas(Boolean hasLogined) {
		// Each list is built once and kept, so later edits to its maps, such as the card count
		// written by refreshUserInfo, survive a rebuild of the panel. The logged-in list has
		// eleven entries: space, card, space, account, message, space, helper, recommend,
		// feedback, space, version, which puts the card row at panel index 1 and the version row
		// at index 10, positions refreshUserInfo depends on. The logged-out list has seven,
		// without the account, message and feedback rows.
		ArrayList<HashMap<String, String>> viewData;
		if (hasLogined) {
			if(m_viewData == null){
				m_viewData = new ArrayList<HashMap<String, String>>();
				m_viewData.add(getSingleData("type", "space"));
				m_viewData.add(getSingleData("type", "ceil", "txt", "我的银行卡", "icon",
						R.drawable.usercenter_icon_mycard + "", "txtOthers", "", "intentId",
						CEIL_ID_BTN_MYCARD + ""));
				m_viewData.add(getSingleData("type", "space"));
				m_viewData.add(getSingleData("type", "ceil", "txt", "我的账号", "icon",
						R.drawable.usercenter_icon_account + "", "txtOthers", "", "intentId",
						CEIL_ID_BTN_ACCOUNT + ""));
				m_viewData.add(getSingleData("type", "ceil", "txt", "我的消息", "icon",
						R.drawable.usercenter_icon_message + "", "txtOthers", "", "intentId",
						CEIL_ID_BTN_MESSAGE + ""));
				m_viewData.add(getSingleData("type", "space"));
				m_viewData.add(getSingleData("type", "ceil", "txt", "用卡助手", "icon",
						R.drawable.usercenter_icon_card_helper + "", "txtOthers", "", "intentId",
						CEIL_ID_BTN_HELPER + ""));
				m_viewData.add(getSingleData("type", "ceil", "txt", "应用推荐", "icon",
						R.drawable.usercenter_icon_recommend + "", "txtOthers", "", "intentId",
						CEIL_ID_BTN_RECOMMEND + ""));
				m_viewData.add(getSingleData("type", "ceil", "txt", "意见反馈", "icon",
						R.drawable.usercenter_icon_feedback + "", "txtOthers", "", "intentId",
						CEIL_ID_BTN_FEEDBACK + ""));
				m_viewData.add(getSingleData("type", "space"));
				m_viewData.add(getSingleData("type", "ceil", "txt", "当前版本", "icon",
						R.drawable.usercenter_icon_version + "", "txtOthers",Tool.getAPPVersion(m_context),
						"intentId",
						CEIL_ID_BTN_VERSION + ""));
			}

			viewData = m_viewData;
		} else {
			if (m_viewDataNotLogin == null) {
				m_viewDataNotLogin = new ArrayList<HashMap<String, String>>();
				m_viewDataNotLogin.add(getSingleData("type", "space"));
				m_viewDataNotLogin.add(getSingleData("type", "ceil", "txt", "我的银行卡", "icon",
						R.drawable.usercenter_icon_mycard + "", "txtOthers", "",
						"intentId", CEIL_ID_BTN_MYCARD + ""));
				m_viewDataNotLogin.add(getSingleData("type", "space"));
				m_viewDataNotLogin.add(getSingleData("type", "ceil", "txt", "用卡助手", "icon",
						R.drawable.usercenter_icon_card_helper + "", "txtOthers", "",
						"intentId", CEIL_ID_BTN_HELPER + ""));
				m_viewDataNotLogin.add(getSingleData("type", "ceil", "txt", "应用推荐", "icon",
						R.drawable.usercenter_icon_recommend + "", "txtOthers", "",
						"intentId", CEIL_ID_BTN_RECOMMEND + ""));
				m_viewDataNotLogin.add(getSingleData("type", "space"));
				m_viewDataNotLogin.add(getSingleData("type", "ceil", "txt", "当前版本", "icon",
						R.drawable.usercenter_icon_version + "", "txtOthers", Tool.getAPPVersion(m_context),
						"intentId", CEIL_ID_BTN_VERSION + ""));
			}

			viewData = m_viewDataNotLogin;
		}

		return viewData;
	}

	/**
	 * The panel is rebuilt here only when logged in with a cached account; the flag set first
	 * makes that rebuild fetch fresh user info rather than show the cached values.
	 */
	@Override
	public void onResume() {
		super.onResume();
		m_resuming = true;
		if (m_loginManager.hasLogin()) {
			if(m_accountPool.getAccount(m_loginManager.getUserId()) != null){
				refreshLoginView(m_loginManager.hasLogin());
			}
		}
	}

	/**
	 * The activity becomes the context used to inflate rows, read the app version and start
	 * activities; onCreateView needs it already set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = getActivity();
	}

	/**
	 * Unregisters the four message types initData registered. Clearing m_instance only when it is
	 * this object keeps a newer instance from being dropped by an older one's teardown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The activity is gone: this fragment, its view and its context go with it, and the next
		// activity gets a new one.
		removeCMListener(CMType.LOGIN_LOGIN_SUCCESS);
		removeCMListener(CMType.LOGIN_LOGOUT_SUCCESS);
		removeCMListener(CMType.ACCOUNT_ACCOUNTINFO_CHANGED);
		removeCMListener(REQUEST_UPDATE_CHECK);
		if (m_instance == this) {
			m_instance = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so a reused view is detached from its old container
		// before it is returned. Reuse skips initView, initListener and initData, so listeners are
		// registered once per instance.
		if(m_view != null){
			if(m_view.getParent() != null){
				((ViewGroup)m_view.getParent()).removeView(m_view);
			}
			return m_view;
		}
		
		m_view = inflater.inflate(R.layout.fragment_usercenter, null);
		initView();
		initListener();
		initData();
		return m_view;
	}

	private void initView() {
		m_bottomPanel = (LinearLayout) m_view.findViewById(R.id.bottom_panel);
		m_topNotLogin = (RelativeLayout) m_view
				.findViewById(R.id.layout_notlogin_top);
		m_topLogined = (RelativeLayout) m_view
				.findViewById(R.id.layout_logined_top);
		m_btnLogin = (Button) m_view.findViewById(R.id.btn_login);
		m_avatar = (AvatarImageView) m_view.findViewById(R.id.pic_avatar);
		m_nickName = (TextView) m_view.findViewById(R.id.txt_nickname);
		m_nickNameUnlogin = (TextView) m_view
				.findViewById(R.id.txt_nickname_unlogin);
		m_btnMessage = (ImageButton) m_view.findViewById(R.id.btn_message);
		m_btnMessageNew = (ImageButton) m_view
				.findViewById(R.id.btn_message_new);
	}

	private void initListener() {
		m_btnLogin.setOnClickListener(this);
		m_nickNameUnlogin.setOnClickListener(this);

		m_avatar.setOnClickListener(this);

		m_btnMessage.setOnClickListener(this);
		m_btnMessageNew.setOnClickListener(this);
	}

	private void initData() {
		m_loginManager = LoginManager.getInstance();
		addCMListener(CMType.LOGIN_LOGIN_SUCCESS);
		addCMListener(CMType.LOGIN_LOGOUT_SUCCESS);		
		addCMListener(CMType.ACCOUNT_ACCOUNTINFO_CHANGED);
		addCMListener(REQUEST_UPDATE_CHECK);
		
		m_accountPool = AccountPool.getInstance();

		refreshLoginView(m_loginManager.hasLogin());
	}
	
	/**
	 * One row of the bottom panel: with a data map it shows icon, title and optional right-hand
	 * text and takes the map's intentId as its view id; with null it shows only a blank spacer.
	 */
	private class UserCenterCeil extends RelativeLayout {
		private RelativeLayout m_content;
		private RelativeLayout m_space;
		private ImageView m_icon;
		private ImageView m_arrow;
		private TextView m_txt;
		private TextView m_txtOthers;
		private HashMap<String, String> m_data;
		public HashMap<String, String> getData() {
			return m_data;
		}
		/**
		 * Replaces the map and redraws; refreshUserInfo passes back the same map it edited.
		 */
		public void setData(HashMap<String, String> data) {
			m_data = data;
			refreshView();
		}
		public UserCenterCeil(Context context,
				HashMap<String, String> data) {
			super(context);
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInflater.inflate(R.layout.view_usercenter_ceil, this);
			m_data = data;
			initView();
			refreshView();
		}

		private void initView() {
			m_content = (RelativeLayout) findViewById(R.id.layout_content);
			m_space = (RelativeLayout) findViewById(R.id.layout_space);
			m_icon = (ImageView) findViewById(R.id.pic_icon);
			m_arrow = (ImageView) findViewById(R.id.pic_arrow);
			m_txt = (TextView) findViewById(R.id.txt);
			m_txtOthers = (TextView) findViewById(R.id.txt_others);
		}

		private void refreshView() {
			if (m_data != null) {
				m_content.setVisibility(View.VISIBLE);
				m_space.setVisibility(View.GONE);
				// icon and intentId are stored as decimal strings and parsed back to ints here; a
				// missing or non-numeric value throws NumberFormatException.
				m_icon.setBackgroundResource(Integer.valueOf(m_data.get("icon")));
				m_txt.setText(m_data.get("txt"));
				m_txtOthers.setText(m_data.get("txtOthers"));
				// txtOthers must be present, since a missing key makes isEmpty throw. An empty
				// string hides the field, as on every row except the version row and, once its
				// count is filled in, the card row.
				m_txtOthers.setVisibility(m_data.get("txtOthers").isEmpty() ? View.GONE
						:View.VISIBLE);
				// The row's id carries its intentId, e.g. 3 for the helper row, which onClick maps
				// to MyCardAssistantActivity.
				setId(Integer.valueOf(m_data.get("intentId")));
				if(Integer.valueOf(m_data.get("intentId")) != CEIL_ID_SPACE){
					setOnClickListener(UserCenterFragment.this);
				}
			} else {
				m_content.setVisibility(View.GONE);
				m_space.setVisibility(View.VISIBLE);
				// Spacers keep no data and report CEIL_ID_SPACE as their id.
				setId(CEIL_ID_SPACE);
			}

		}
	}

	/**
	 * Shows one header and rebuilds every row from the list for the given state, so no row carries
	 * over between states; the rows are new views but share the cached maps. When logged in, it
	 * either requests user info after onResume or paints the cached account, which may be null.
	 */
	private void refreshLoginView(Boolean hasLogined) {
		m_topNotLogin.setVisibility(hasLogined ? View.GONE : View.VISIBLE);
		m_topLogined.setVisibility(hasLogined ? View.VISIBLE : View.GONE);

		m_bottomPanel.removeAllViews();
		for (HashMap<String, String> data : getViewDatas(hasLogined)) {
			// Entries whose type is neither ceil nor space add no row.
			if (data.get("type").equals("ceil")) {
				m_bottomPanel.addView(new UserCenterCeil(m_context, data));
			} else if (data.get("type").equals("space")) {
				m_bottomPanel.addView(new UserCenterCeil(m_context, null));
			}
		}

		if (hasLogined) {
			AccountInfo info = m_accountPool.getAccount(m_loginManager.getUserId());
			if(m_resuming){
				userInfoRequest();
			}else{
				refreshUserInfo(info);
			}
		}
		m_resuming = false;
	}

	/**
	 * Hides both message buttons whatever the map holds; onUserInfoResult calls it before painting
	 * the saved account.
	 */
	@Deprecated
	private void refreshUserInfo(Map<String, String> data) {
		if (data.containsKey("unreadMsgCount")) {
			Integer.valueOf(data.get("unreadMsgCount"));
		}
		
		m_btnMessage.setVisibility(View.GONE);
		m_btnMessageNew.setVisibility(View.GONE);
	}
	
	/**
	 * Null data, as when no account is cached for the user, leaves the screen unchanged.
	 */
	private void refreshUserInfo(AccountInfo data) {
		if (data != null) {
			m_nickName.setText(data.getNickName());

			String avatarUrl = data.getAvatar();
			m_avatar.displayImage(avatarUrl);
			try {
				// Index 1 is the card row in the eleven-row logged-in list. The map edited is the
				// cached one from getViewDatas, so the count stays after a rebuild; a card count
				// of 3 makes the row read 数量3. Any exception here, such as a failed cast, is
				// dropped and the row keeps its text.
				HashMap<String, String> mycardData = ((UserCenterCeil) m_bottomPanel
						.getChildAt(1)).getData();
				mycardData.put("txtOthers", "数量" + data.getCardCount());
				((UserCenterCeil) m_bottomPanel.getChildAt(1))
						.setData(mycardData);
			} catch (Exception e) {
			}
			
			try {
				// With the seven-row logged-out panel, getChildAt(10) returns null, getData
				// throws, and the catch leaves the version row as it was.
				HashMap<String, String> versionData = ((UserCenterCeil) m_bottomPanel
						.getChildAt(10)).getData();
				versionData.put("txtOthers", Tool.getAPPVersion(m_context));
				((UserCenterCeil) m_bottomPanel.getChildAt(10))
						.setData(versionData);
			} catch (Exception e) {
			}
		}	
	}
	
	/**
	 * Copies the server's user fields into a new AccountInfo under the pool's names: avatar100
	 * becomes the avatar, genderCode the sex and bankcardsCount the card count. Missing keys pass
	 * null to the setters.
	 */
	private void saveUserInfo(Map<String, String> data){
		AccountInfo account = new AccountInfo();
		account.setUserId(data.get("userId"));
		account.setUserName(data.get("userName"));
		account.setNickName(data.get("nickName"));
		account.setAvatar(data.get("avatar100"));
		account.setSex(data.get("genderCode"));
		account.setCardsCount(data.get("bankcardsCount"));
		
		m_accountPool.putAccount(account);
	}

	/**
	 * Asks for user info by handing an ACCOUNT_NEED_USER_INFO message with the token and user id
	 * straight to the pool's OnReceiveMessage.
	 */
	private void userInfoRequest() {
		MapMessage pMessage = new MapMessage(CMType.ACCOUNT_NEED_USER_INFO);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("tk", m_loginManager.getTK());
		data.put("userId", m_loginManager.getUserId());
		pMessage.setContent(data);
		m_accountPool.OnReceiveMessage(pMessage);
	}
	
	private void updateCheck() {
		String url = "cloudnews/conf/cloudNewsVersionApk.json";
		HashMap<String, String> param = new HashMap<String, String>();
		// t is a rounded value from 1000 to 1020; a random value of 0.42 gives 1008.4, rounded to
		// 1008.
		param.put("t", Math.round(Math.random() * 20.0 + 1000.0) + "");

		param.put("tk", m_loginManager.getTK());

		String totalUrl = RequestUtil.addBodyAsPostfix(url, param);
		MarkedRequest r = new MarkedRequest2(Request.Method.GET, totalUrl, null);

		// The request is tagged with the same type initData subscribes to and OnReceiveMessage
		// routes to onUpdateCheckResult.
		r.setRequestType(REQUEST_UPDATE_CHECK);
	}

	/**
	 * Header buttons and rows share this switch: header cases match R.id values, row cases match
	 * the intentId each row set as its id, and spacers and unlisted ids do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_message:
		case R.id.btn_message_new:
		case CEIL_ID_BTN_MESSAGE:
			intentToMessageActivity();
			break;

		case CEIL_ID_BTN_MYCARD:
			// The card row also appears when logged out, so a tap there goes to login until the
			// user signs in.
			if(m_loginManager.hasLogin()){
				intentToMyCardActivity();
			}else{
				intentToLoginActivity();
			}
			break;

		case R.id.btn_login:
		case R.id.txt_nickname_unlogin:
			intentToLoginActivity();
			break;
		case R.id.pic_avatar:
		case CEIL_ID_BTN_ACCOUNT:
			intentToMyAccountActivity();
			break;
		case CEIL_ID_BTN_HELPER:
			intentToHelperActivity();
			break;
		case CEIL_ID_BTN_RECOMMEND:
			intentToAppRecommendActivity();
			break;

		case CEIL_ID_BTN_FEEDBACK:
			intentToFeedbackActivity();
			break;
			//--- for test
		case CEIL_ID_TEST:
			Intent intent = new Intent();
			intent.setClass(m_context, VideoActivity.class);
			startActivity(intent);
			break;
		case CEIL_ID_BTN_COMMENT:
			break;
		case CEIL_ID_BTN_VERSION:
			// Shows the up-to-date toast directly with no response, which onUpdateCheckResult
			// accepts since it reads only the local version.
			onUpdateCheckResult(null);
			break;
		case CEIL_ID_SPACE:
			break;
		default:
			break;
		}
	}

	private void intentToLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(m_context, LoginActivity.class);
		startActivity(intent);
		
	}

	private void intentToMessageActivity() {
		Intent intent = new Intent();
		intent.setClass(m_context, MyMessageActivity.class);
		startActivity(intent);
		
	}

	private void intentToMyAccountActivity() {
		Intent intent = new Intent();
		intent.setClass(m_context, MyAccountActivity.class);
		// The account row exists only in the logged-in list, so from that row this extra holds the
		// signed-in user's id.
		intent.putExtra("userId", m_loginManager.getUserId());
		startActivity(intent);
		
	}

	private void intentToMyCardActivity() {
		Intent intent = new Intent();
		intent.setClass(m_context, MyBankCardActivity.class);
		startActivity(intent);
		
	}

	private void intentToHelperActivity() {
		Intent intent = new Intent();
		intent.setClass(m_context, MyCardAssistantActivity.class);
		startActivity(intent);
		
	}

	private void intentToFeedbackActivity() {
		Intent intent = new Intent();
		intent.setClass(m_context, FeedbackActivity.class);
		startActivity(intent);
		
	}

	private void intentToAppRecommendActivity() {
		Intent intent = new Intent();
		intent.setClass(m_context, AppRecommendActivity.class);
		startActivity(intent);
		
	}

	/**
	 * Content is read only from a MapMessage; any other message leaves it null, and the result
	 * handlers get null. Login and logout both redraw from hasLogin rather than from which event
	 * arrived.
	 */
	@Override
	public void OnReceiveMessage(BaseMessage pMessage) {
		Map<String, Object> messageContent = null;
		if (pMessage instanceof MapMessage) {
			messageContent = ((MapMessage) pMessage).getContent();
		}
		switch (pMessage.getType()) {
		case CMType.LOGIN_LOGIN_SUCCESS:
			refreshLoginView(m_loginManager.hasLogin());
			break;
		case CMType.LOGIN_LOGOUT_SUCCESS:
			refreshLoginView(m_loginManager.hasLogin());
			break;
		case CMType.ACCOUNT_ACCOUNTINFO_CHANGED:
			refreshUserInfo(m_accountPool.getAccount(m_loginManager.getUserId()));
			break;
		case REQUEST_USER_INFO:
			onUserInfoResult(messageContent);
			break;
		case REQUEST_UPDATE_CHECK:
			onUpdateCheckResult(messageContent);
			break;
		default:
			break;
		}
	}

	/**
	 * code may be a number or a string since it is parsed via toString; 0 and 200 count as
	 * success. A null response or a missing or non-numeric code throws. On success the content is
	 * saved to the pool before the pool is read back to paint the account.
	 */
	@SuppressWarnings("unchecked")
	private void onUserInfoResult(Map<String, Object> response) {
		switch (Integer.valueOf(response.get("code").toString())) {
		case 0:
		case 200:
			saveUserInfo((Map<String, String>)response.get("content"));
			refreshUserInfo((Map<String, String>)response.get("content"));
			refreshUserInfo(m_accountPool.getAccount(m_loginManager.getUserId()));
			break;

		default:
			showToast("用户信息获取失败,请检查网络连接.");
			break;
		}
	}

	/**
	 * Shows the installed version as current; the response is not read, so null is accepted.
	 */
	private void onUpdateCheckResult(Map<String, Object> response) {
		showToast("当前版本" + Tool.getAPPVersion(m_context) + ",已是最新版本.");
	}

}
