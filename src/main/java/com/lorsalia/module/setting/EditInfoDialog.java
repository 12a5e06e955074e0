/*
 * Full-screen dialog for viewing or editing one text value, such as a nickname or an address
 * field. show() sets the mode, title, prompt, text and a per-type length limit, then displays the
 * dialog. In editable mode, touching the field forces the soft keyboard, and a button swaps
 * between the keyboard and an emotion panel whose picks are inserted at the cursor. The toolbar's
 * done item rejects blank text and otherwise hands the type and text to an OnEditDoneListener,
 * whose return value decides whether the dialog closes.
 */
package com.lorsalia.module.setting;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalia.R;
import com.lorsalia.common.input.EmotionView;
import com.lorsalia.util.ToastUtil;

public class EditInfoDialog extends Dialog implements View.OnClickListener, EmotionView.OnItemClickListener, android.support.v7.widget.Toolbar.OnMenuItemClickListener {
	private Toolbar mToolbar;
	private TextView mTvEditPrompt;
	private RelativeLayout mLayoutContent;
	private EditText mEtContent;
	private ImageView mImgContentCancel;
	private LinearLayout mInputView;
	private ImageButton mBtKeyboard;
	private EmotionView mEvEmotion;
	private InputMethodManager imm;
	
	/**
	 * Replaced on every show() call; when it is null, done keeps the dialog open.
	 */
	private OnEditDoneListener mOnEditDoneListener;
	private Context mContext;
	private boolean mOnlyRead = true;
	/**
	 * Passed back unchanged to the listener, so one callback can tell which field was edited.
	 */
	private int mEditType;
	/**昵称编辑字数范围*/
	public static final int NICK_MIN_NUM = 2;
	/**
	 * Installed in show() as the length filter for TYPE_NICKNAME.
	 */
	public static final int NICK_MAX_NUM = 15;
	
	/**个性签名限制字数*/
	public static final int SIGN_MAX_NUM = 140;
	
	/**昵称*/
	public static final int TYPE_NICKNAME = 1;
	
	/**姓名*/
	public static final int TYPE_ADDRESS_NAME = 9;
	
	/**电话*/
	public static final int TYPE_ADDRESS_PHONE = 10;
	
	/**详细地址*/
	public static final int TYPE_ADDRESS_CONTENT = 11;
	
	/**邮政编码*/
	public static final int TYPE_ADDRESS_CODE = 12;
	
	/**地址名称*/
	public static final int ADDRESS_NAME_MAX = 20;
	
	/**电话号码长度*/
	public static final int ADDRESS_PHONE_MAX = 11;
	
	/**邮政编码最大长度*/
	public static final int ADDRESS_POSTAL_MAX = 6;
	
	/**详细地址*/
	public static final int ADDRESS_CONTENT_MAX = 50;
	/**
	 * initView reads mContext for the input method service, so the field is assigned before that
	 * call.
	 */
	public EditInfoDialog(Context context) {
		super(context, R.style.dialog_no_title);
		mContext = context;
		initView();
	}
	
	public EditInfoDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initView();
	}
	
	
	/**
	 * The layout must be set before findViewById; the window attributes then stretch the dialog to
	 * fill the screen.
	 */
	private void initView() {
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.edit_userinfo_view);
		WindowManager.LayoutParams lpSign = getWindow().getAttributes();
		lpSign.gravity = Gravity.CENTER;
		lpSign.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpSign.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lpSign);
		setCanceledOnTouchOutside(true);
		initToolbar();
		mTvEditPrompt = (TextView) findViewById(R.id.tv_edit_prompt);
		mLayoutContent = (RelativeLayout) findViewById(R.id.layout_content);
		mEtContent = (EditText) findViewById(R.id.et_content);
		mImgContentCancel = (ImageView) findViewById(R.id.img_content_cancel);
		mInputView = (LinearLayout) findViewById(R.id.input_view);
		mBtKeyboard = (ImageButton) findViewById(R.id.bt_face_keyboard);
		mEvEmotion = (EmotionView) findViewById(R.id.emotion);
		mBtKeyboard.setOnClickListener(this);
	}

	/**
	 * The navigation click goes to onClick, where a view with View.NO_ID is treated as back and
	 * closes the dialog; the done item is handled in onMenuItemClick.
	 */
	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
		if (mToolbar != null) {
			mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			mToolbar.setNavigationOnClickListener(this);
			mToolbar.inflateMenu(R.menu.action_done);
			mToolbar.setOnMenuItemClickListener(this);
		}
	}

	
	/**
	 * 显示编辑框
	 * @param type 编辑的类型,具体的值为：1 为编辑昵称 ...
	 * @param onlyRead 是否只读
	 * @param editText 显示在编辑框中被编辑的内容
	 * @param editTitle 编辑框的标题内容
	 * @param editPrompt 编辑框中的提示性描述内容
	 * @param editListener 编辑完后的回调接口
	 * */
	public void show(final int type, boolean onlyRead, CharSequence editText, String editTitle, String editPrompt, OnEditDoneListener editListener) {
		mOnEditDoneListener = editListener;
		mEditType = type;
		mOnlyRead = onlyRead;
		// Both input panels start hidden on each call, so state from an earlier showing does not
		// carry over.
		mInputView.setVisibility(View.GONE);
		mEvEmotion.setVisibility(View.GONE);
		if (!mOnlyRead) {//可编辑状态
			mEtContent.setEnabled(true);
			mImgContentCancel.setVisibility(View.VISIBLE);
			mTvEditPrompt.setVisibility(View.VISIBLE);
			mImgContentCancel.setOnClickListener(this);
			mEtContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					showInputDialog(type, view.getId());						
				}
			});
			// Returning false leaves the touch unconsumed, so normal touch handling still runs
			// after the keyboard is requested.
			mLayoutContent.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						showInputDialog(type, view.getId());
					}
					return false;
				}
			});
			mEvEmotion.setOnItemClickListener(this);
		} else {//不可编辑状态
			// Clearing the touch listener keeps an earlier editable showing from still opening the
			// keyboard.
			mLayoutContent.setOnTouchListener(null);
			mEtContent.setEnabled(false);
			mInputView.setVisibility(View.GONE);
			mImgContentCancel.setVisibility(View.GONE);
			mTvEditPrompt.setVisibility(View.GONE);
		}
		mToolbar.setTitle(editTitle);
		if (editPrompt != null) {
			mTvEditPrompt.setText(editPrompt);
		} else {
			mTvEditPrompt.setText("");
		}
		
		// Filters are cleared before setText so that a limit left by an earlier type cannot cut
		// the new text. The type's limit is installed after the text is set: 15 characters for a
		// nickname, 20 for an address name, none for other types.
		mEtContent.setFilters(new InputFilter[]{});
        mEtContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mEtContent.setMinLines(2);
        mEtContent.setMaxLines(10);
        mEtContent.setText(editText);
        // Places the cursor after the last character; editText must not be null.
        mEtContent.setSelection(editText.length());
        if(mEditType == TYPE_ADDRESS_NAME){
        	mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ADDRESS_NAME_MAX)});
        } else if(mEditType==TYPE_NICKNAME) {
			mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(NICK_MAX_NUM)});
		}
		show();
	}
	
	private void showInputDialog(int type, int id) {
		mInputView.setVisibility(View.GONE);
		if (imm != null) {
			imm.showSoftInput(mEtContent, InputMethodManager.SHOW_FORCED);
		}
	}
	
	
	/**
	 * Hides the keyboard using the field's window token first, then dismisses the dialog.
	 */
	private void dismissEditDialog() {
		if (imm != null) {
			imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
		}
		if (mInputView != null) {
			mInputView.setVisibility(View.GONE);
		}
		dismiss();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case View.NO_ID: // 返回键
				dismissEditDialog();
				break;
			case R.id.img_content_cancel:
				mEtContent.setText("");
				break;
			// Toggles between the emotion panel and the keyboard, so only one is requested at a
			// time; the button icon shows the other option.
			case R.id.bt_face_keyboard:
				if (mEvEmotion.isShown()) {
					mEvEmotion.setVisibility(View.GONE);
					mBtKeyboard.setImageResource(R.drawable.btn_insert_face);
					if (imm != null) {
						imm.showSoftInput(mEtContent, InputMethodManager.SHOW_FORCED);
					}
				} else {
					if (imm != null) {
						imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
					}
					mBtKeyboard.setImageResource(R.drawable.btn_insert_keyboard);
					mEvEmotion.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
		
	}
	
	
	@Override
	public void onItemClick(int faceId, String faceName, int rsId) {
		// Rebuilds the text with faceName inserted at the cursor and moves the cursor past it;
		// e.g. text "ab", cursor 1 and name "[x]" give "a[x]b" with the cursor at 4.
		StringBuilder builder = new StringBuilder(mEtContent.getText());
        int cursor = mEtContent.getSelectionStart();
        builder.insert(cursor, faceName);
        String str = builder.toString();
        mEtContent.getTextSize();
        mEtContent.setText(str);
        mEtContent.setSelection(cursor + faceName.length());
		
	}
	
    public void showToast(String msg) {
        ToastUtil.showToast(msg, Toast.LENGTH_LONG);
    }
    
    /**
     * Resolves the string resource through the dialog's context and shows it as a long toast.
     */
    public void showToast(int resId) {
    	showToast(mContext.getString(resId));
    }
    

    /**
     * 编辑完成后的回调接口
     * @see OnEditDoneListener
     * */
	public static interface OnEditDoneListener {
		/**
		 * Returning true closes the dialog; false keeps it open with the text still in the field.
		 */
		public boolean onEditDone(int type, String content);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean result = true;
		// The done item is always reported as handled; other item IDs return false.
		switch (item.getItemId()) {
			case R.id.action_done:
				// Empty or whitespace-only text shows the tip and keeps the dialog open; the text
				// passed on is untrimmed, so "  Bob " arrives with its spaces.
				if (mEtContent == null || TextUtils.isEmpty(mEtContent.getText()) || TextUtils.isEmpty(mEtContent.getText().toString().trim())) {
					showToast(mContext.getString(R.string.text_edit_tips));
				} else {
					if (mOnEditDoneListener != null) {
						if (mOnEditDoneListener.onEditDone(mEditType, mEtContent.getText().toString())) {// 编辑完后，取消输入框
							dismissEditDialog();
						}
					}
				}
				result = true;
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

}
