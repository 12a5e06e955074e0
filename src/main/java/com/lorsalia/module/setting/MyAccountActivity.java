/*
 * Account screen that reads the account for the given user id from AccountPool, fills its views,
 * and redraws whenever the pool reports a change. Each edit stores its pending fields in m_commit
 * and posts them with the token. Only when the reply's code is 0 or 200 are those fields copied
 * into the cached account and the pool told. Avatar edits go through the camera or gallery and
 * then the crop screen. Region edits use two wheels filled once from the location data at start.
 */
package com.lorsalia.module.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.lorsalia.R;
import com.lorsalia.common.BaseMessage;
import com.lorsalia.common.CMType;
import com.lorsalia.common.MapMessage;
import com.lorsalia.common.MarkedRequest;
import com.lorsalia.common.MarkedRequest2;
import com.lorsalia.connect.VolleyUtil;
import com.lorsalia.constant.SysConstants;
import com.lorsalia.framework.BaseActivity;
import com.lorsalia.model.imagefilter.CameraActivity;
import com.lorsalia.module.login.LoginManager;
import com.lorsalia.view.AvatarImageView;
import com.lorsalia.view.selectWheel.WheelSelectDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the cached AccountInfo of extra "userId" and edits it: nickname, sex and region are posted
 * to updateUserInfo.xhtm (reply under 102103), the avatar goes through ImageCorpActivity, which
 * uploads it. Each accepted change is written into the cached account, and AccountPool is told
 * with 102000. The logout button goes through LoginManager.
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the three
	 * returns apart.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PICK = 2;
	private static final int REQUEST_CORP = 3;
	/**
	 * Entries of the sex dialog; the chosen text is turned into a code by AccountInfo.getSexCode.
	 */
	private static final String[] SEXES = {"男", "女"};

	private String m_userId;
	/**
	 * Null until AccountPool has the account; refreshView reloads it on every change message.
	 */
	private AccountInfo m_account;
	private AvatarImageView m_avatar;
	private TextView m_nickName;
	private TextView m_userName;
	private TextView m_sex;
	private TextView m_region;
	private TextView m_cardCount;
	/** The fields of the update in flight, applied to the account when the server accepts it. */
	private HashMap<String, String> m_commit;

	/** Region wheels: city codes, city code to its district codes, and code to name for both. */
	private List<String> m_cityCodes = new ArrayList<String>();
	private Map<String, List<String>> m_districtCodes = new HashMap<String, List<String>>();
	private Map<String, String> m_cityNames = new HashMap<String, String>();
	private Map<String, String> m_districtNames = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		initToolbar();
		((TextView) findViewById(R.id.toolbar_title)).setText("我的账号");
		m_userId = getIntent().getStringExtra("userId");
		m_avatar = (AvatarImageView) findViewById(R.id.pic_avatar);
		m_nickName = (TextView) findViewById(R.id.txt_nickname);
		m_userName = (TextView) findViewById(R.id.txt_username);
		m_sex = (TextView) findViewById(R.id.txt_sex);
		m_region = (TextView) findViewById(R.id.txt_region);
		m_cardCount = (TextView) findViewById(R.id.txt_card_count);
		findViewById(R.id.layout_avatar).setOnClickListener(this);
		findViewById(R.id.layout_nickname).setOnClickListener(this);
		findViewById(R.id.layout_sex).setOnClickListener(this);
		findViewById(R.id.layout_region).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
		// Must run before refreshView, which looks up region names in the maps this fills.
		initRegions();
		// 102101: the account arrived or changed in AccountPool.
		addCMListener(CMType.ACCOUNT_ACCOUNTINFO_CHANGED);
		addCMListener(CMType.ACCOUNT_COMMIT_RESULT);
		addCMListener(CMType.LOGIN_LOGOUT_SUCCESS);
		addCMListener(CMType.LOGIN_LOGOUT_FAIL);
		// The account may already be cached. If not, the screen stays empty until the changed
		// message arrives.
		refreshView();
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, matching the four registrations in onCreate.
		removeCMListener(CMType.ACCOUNT_ACCOUNTINFO_CHANGED);
		removeCMListener(CMType.ACCOUNT_COMMIT_RESULT);
		removeCMListener(CMType.LOGIN_LOGOUT_SUCCESS);
		removeCMListener(CMType.LOGIN_LOGOUT_FAIL);
		super.onDestroy();
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The region data maps names to codes: cities in getChild, all districts in getGrandson. A
	 * district belongs to the city whose code shares its first four digits (110105 to 110100).
	 */
	private void initRegions() {
		// Without location data the lists stay empty, and tapping the region row does nothing.
		if (SysConstants.LOCATION_INFO == null) {
			return;
		}
		for (Map.Entry<String, String> city : SysConstants.LOCATION_INFO.getChild().entrySet()) {
			// The source maps go from name to code, so the entry's value is the code and its key
			// is the name.
			m_cityCodes.add(city.getValue());
			m_cityNames.put(city.getValue(), city.getKey());
			m_districtCodes.put(city.getValue(), new ArrayList<String>());
		}
		for (Map.Entry<String, String> district : SysConstants.LOCATION_INFO.getGrandson().entrySet()) {
			m_districtNames.put(district.getValue(), district.getKey());
			// Example: district 110105 gives "1101" plus "00", so it joins city 110100. A district
			// whose city is absent is still named but is offered under no city.
			List<String> districts = m_districtCodes.get(district.getValue().substring(0, 4) + "00");
			if (districts != null) {
				districts.add(district.getValue());
			}
		}
		// Codes are sorted as strings, which matches numeric order for codes of equal length such
		// as these six-digit ones.
		Collections.sort(m_cityCodes);
		for (List<String> districts : m_districtCodes.values()) {
			Collections.sort(districts);
		}
	}

	private void refreshView() {
		// Re-read on each refresh rather than kept, so the screen shows whatever the pool holds
		// now.
		m_account = AccountPool.getInstance().getAccount(m_userId);
		if (m_account == null) {
			return;
		}
		m_avatar.displayImage(m_account.getAvatar());
		m_nickName.setText(m_account.getNickName());
		m_userName.setText(m_account.getUserName());
		m_sex.setText(m_account.getSexString());
		String city = m_cityNames.get(m_account.getLocation1Code());
		String district = m_districtNames.get(m_account.getLocation2Code());
		// A missing city or district shows as empty text, but the space stays; a city with no
		// known district shows its name followed by a space.
		m_region.setText((city == null ? "" : city) + " " + (district == null ? "" : district));
		m_cardCount.setText(m_account.getCardCount());
	}

	@Override
	public void onClick(View v) {
		// Logout works even before the account loads; the outcome arrives as a logout success or
		// failure message.
		if (v.getId() == R.id.btn_logout) {
			LoginManager.getInstance().OnReceiveMessage(new MapMessage(CMType.LOGIN_USER_LOGOUT));
			return;
		}
		// Until AccountPool has the account there is nothing to edit.
		if (m_account == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.layout_avatar:
			new AlertDialog.Builder(this).setItems(new String[]{"拍照", "从相册选择"},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								startActivityForResult(new Intent(MyAccountActivity.this,
										CameraActivity.class), REQUEST_CAMERA);
							} else {
								startActivityForResult(new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
							}
						}
					}).show();
			break;
		case R.id.layout_nickname:
			new EditInfoDialog(this).show(EditInfoDialog.TYPE_NICKNAME, false,
					m_account.getNickName(), "昵称", "最多" + EditInfoDialog.NICK_MAX_NUM + "个字",
					new EditInfoDialog.OnEditDoneListener() {
						@Override
						public boolean onEditDone(int type, String content) {
							// The entered text is trimmed before it is posted.
							commit("nickName", content.trim(), null, null);
							return true;
						}
					});
			break;
		case R.id.layout_sex:
			new AlertDialog.Builder(this).setItems(SEXES, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index into SEXES, so 0 posts the code for the first entry.
					commit("genderCode", AccountInfo.getSexCode(SEXES[which]), null, null);
				}
			}).show();
			break;
		case R.id.layout_region:
			// No region data was loaded, so there is nothing to choose from.
			if (m_cityCodes.isEmpty()) {
				break;
			}
			WheelSelectDialog dialog = new WheelSelectDialog(this);
			dialog.setWheelSelectedListerner(new WheelSelectDialog.OnWheelSelectedListerner() {
				@Override
				public void onWheelSelected(int curParentItem, int curChildItem) {
					// curParentItem indexes the sorted city codes, and curChildItem indexes that
					// city's sorted district list.
					String city = m_cityCodes.get(curParentItem);
					List<String> districts = m_districtCodes.get(city);
					// A city without districts posts an empty district code, which refreshView
					// then shows as no district name.
					commit("location1Code", city, "location2Code",
							districts.isEmpty() ? "" : districts.get(curChildItem));
				}
			});
			// showView clears the wheels, so the lists are set after it.
			dialog.showView("所在地区");
			// The account's current codes preselect the wheels.
			dialog.setSelectedView(m_cityCodes, m_cityNames, m_districtCodes, m_districtNames,
					m_account.getLocation1Code(), m_account.getLocation2Code());
			break;
		default:
			break;
		}
	}

	/** Posts one or two fields (the second key may be null) to updateUserInfo.xhtm. */
	private void commit(String key, String value, String key2, String value2) {
		// Replaced on each commit, so onCommitResult applies the fields of the most recent one.
		m_commit = new HashMap<String, String>();
		m_commit.put(key, value);
		if (key2 != null) {
			m_commit.put(key2, value2);
		}
		// The request gets a copy, so adding the token leaves m_commit with only the edited
		// fields, which onCommitResult checks by key.
		HashMap<String, String> param = new HashMap<String, String>(m_commit);
		param.put("tk", LoginManager.getInstance().getTK());
		MarkedRequest r = new MarkedRequest2(Request.Method.POST,
				"https://api.backend.example/credit/user/updateUserInfo.xhtm", param);
		// The reply comes back tagged with this type and reaches OnReceiveMessage, which this
		// screen registered for in onCreate.
		r.setRequestType(CMType.ACCOUNT_COMMIT_RESULT);
		VolleyUtil.addToRequestQueue(r);
	}

	private void onCommitResult(Map<String, Object> response) {
		// Same success rule as login, code 0 or 200; any other code shows the reply's message
		// instead.
		switch (Integer.valueOf(response.get("code").toString())) {
		case 0:
		case 200:
			if (m_commit.containsKey("nickName")) {
				m_account.setNickName(m_commit.get("nickName"));
			}
			if (m_commit.containsKey("genderCode")) {
				m_account.setSex(m_commit.get("genderCode"));
			}
			// The region is the only commit that carries location1Code, and it always carries
			// location2Code too, so both are copied together.
			if (m_commit.containsKey("location1Code")) {
				m_account.setLocation1Code(m_commit.get("location1Code"));
				m_account.setLocation2Code(m_commit.get("location2Code"));
			}
			// The cached account was already changed in place above; this only tells the pool
			// about the edit.
			AccountPool.getInstance().OnReceiveMessage(new MapMessage(CMType.ACCOUNT_ACCOUNTINFO_CHANGE));
			break;
		default:
			showToast(response.get("message") + "");
			break;
		}
	}

	@Override
	public void OnReceiveMessage(BaseMessage pMessage) {
		switch (pMessage.getType()) {
		case CMType.ACCOUNT_ACCOUNTINFO_CHANGED:
			refreshView();
			break;
		case CMType.ACCOUNT_COMMIT_RESULT:
			onCommitResult(((MapMessage) pMessage).getContent());
			break;
		case CMType.LOGIN_LOGOUT_SUCCESS:
			finish();
			break;
		case CMType.LOGIN_LOGOUT_FAIL:
			// A failed logout keeps the screen open and shows the server's message.
			showToast(((MapMessage) pMessage).getContent().get("message") + "");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty return is ignored, so the avatar stays as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CAMERA:
			// The camera screen returns the photo's file path in the extra "img".
			startCorp(data.getStringExtra("img"));
			break;
		case REQUEST_PICK:
			// Gallery results are content URIs, so they are copied to a file first; a failed copy
			// shows a toast instead of opening the crop screen.
			String path = copyPicked(data.getData());
			if (path == null) {
				showToast("图片读取失败");
			} else {
				startCorp(path);
			}
			break;
		case REQUEST_CORP:
			// ImageCorpActivity has already uploaded the avatar; only the cache is updated here.
			m_account.setAvatar(data.getStringExtra("image_path_net"));
			AccountPool.getInstance().OnReceiveMessage(new MapMessage(CMType.ACCOUNT_ACCOUNTINFO_CHANGE));
			break;
		default:
			break;
		}
	}

	private void startCorp(String path) {
		Intent intent = new Intent(this, ImageCorpActivity.class);
		intent.putExtra("image_path_loc", path);
		// These extras are read by ImageCorpActivity, whose result comes back under REQUEST_CORP.
		intent.putExtra("corp_type", 1);
		intent.putExtra("need_upload", true);
		startActivityForResult(intent, REQUEST_CORP);
	}

	/** ImageCorpActivity reads a file path, so the picked image is copied into the cache dir. */
	private String copyPicked(Uri uri) {
		// The name is fixed, so each pick overwrites the previous copy.
		File file = new File(getCacheDir(), "avatar_picked.jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			// Copies in 8192-byte chunks until read signals the end of the stream with -1.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			in.close();
			out.close();
			return file.getPath();
		} catch (IOException e) {
			// Any read or write failure, including a source that cannot be opened, yields null,
			// and the caller then shows its toast.
			return null;
		}
	}
}
