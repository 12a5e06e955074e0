/*
 * Shows a full-screen, dimmed popup of share targets and sends the current title and link to
 * whichever one is tapped. show() stores a fresh ShareInfo in mShareInfo and anchors the popup at
 * the bottom, and every share method reads that shared ShareInfo, so show() must run before any
 * button is used. WeChat friends and moments go through the WeChat SDK, and Sina Weibo goes
 * through ShareContentActivity. Email, SMS and copy use system intents or the clipboard, and the
 * popup closes after any button.
 */
package com.lorsalia.module.promotion;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.util.BitmapUtil;
import com.lorsalia.util.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 分享菜单
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
	private Context mContext;
	private View mPopView;
	private LinearLayout mLayoutPop;
	private TextView mBtWeinxin, mBtWeinxinCircle, mBtSinaWeibo, mBtEmail, mBtCopy, mBtSms;
	private Button mCancel;
	/**
	 * Set only by show() and read by every share method; null until show() has run once.
	 */
	private ShareInfo mShareInfo;

	public interface OnCloseListener {
		void onClose();
	}

	public SharePopupWindow(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		// Inflated with a null parent, so the popup's size comes from setWidth and setHeight below
		// rather than the layout root.
		mPopView = LayoutInflater.from(mContext).inflate(R.layout.pop_share, null);
		setContentView(mPopView);
		// 设置样式参数
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setAnimationStyle(android.R.style.Animation_InputMethod);
		// Because the window fills the parent, this translucent black covers everything outside
		// the button sheet.
		ColorDrawable bg = new ColorDrawable(0x66000000);
		this.setBackgroundDrawable(bg);
		setFocusable(true);

		mLayoutPop = (LinearLayout) mPopView.findViewById(R.id.layout_pop);
		mBtWeinxin = (TextView) mPopView.findViewById(R.id.bt_weixin);
		mBtWeinxinCircle = (TextView) mPopView.findViewById(R.id.bt_weixin_circle);
		mBtSinaWeibo = (TextView) mPopView.findViewById(R.id.bt_sina_weibo);
		mBtEmail = (TextView) mPopView.findViewById(R.id.bt_email);
		mBtCopy = (TextView) mPopView.findViewById(R.id.bt_copy);
		mBtSms = (TextView) mPopView.findViewById(R.id.bt_sms);
		mCancel = (Button) mPopView.findViewById(R.id.bt_share_cancel);

		mBtWeinxin.setOnClickListener(this);
		mBtWeinxinCircle.setOnClickListener(this);
		mBtSinaWeibo.setOnClickListener(this);
		mBtEmail.setOnClickListener(this);
		mBtCopy.setOnClickListener(this);
		mBtSms.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		// 点击窗口外部关闭
		mPopView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The sheet's top edge, in the root's coordinates, divides the dim area from the
				// buttons; a release above it counts as a tap outside.
				int height = mLayoutPop.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root, including those on the dim
				// area.
				return true;
			}
		});
	}

	public void show(String title, String url) {
		// A popup that is already showing is dismissed first, so a repeat call shows it again with
		// the new ShareInfo.
		dismiss();
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle(title);
		if (!TextUtils.isEmpty(url) && !url.startsWith("http:")) {
			url = "" + url;
		}
		shareInfo.setShareUrl(url);
		mShareInfo = shareInfo;
		this.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_weixin:
			shareToWeiXin(true);
			break;
		case R.id.bt_weixin_circle:
			shareToWeiXin(false);
			break;
		case R.id.bt_sina_weibo:
			startShareNews(R.string.str_share_sina_weibo);
			break;
		case R.id.bt_email:
			shareEmail();
			break;
		case R.id.bt_sms:
			sendSms();
			break;
		case R.id.bt_copy:
			copyUrl();
			break;
		case R.id.bt_share_cancel:
			dismiss();
			break;
		}
		// Runs after every case, so each action is followed by closing the popup.
		dismiss();
	}

	// 分享到微信好友（tag为true）或朋友圈（tag为false）
	private void shareToWeiXin(boolean tag) {
		// 通过AppId得到IWXAPI这个对象
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
		// 检查手机或者模拟器是否安装了微信（安卓手机的话，判断是否安装了微信客户端）
		if (api.isWXAppInstalled()) {
			// 将你的app注册到微信
			api.registerApp("YOUR_WECHAT_APP_ID");
		} else {
			// Without the WeChat client nothing is sent; the user only sees a toast.
			ToastUtil.showToast(R.string.share_no_weixin);
			return;
		}
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		// 填写网页的url
		webpage.webpageUrl = mShareInfo.getShareUrl();
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// 填写网页标题
		msg.title = mShareInfo.getTitle();
		// 填写网页介绍
		msg.description = mShareInfo.getSummary();
		// If the picture decodes, the message becomes an image share that replaces the web page
		// object; otherwise it stays a web page with the app icon as its thumbnail.
		Bitmap oriBitmap = BitmapFactory.decodeFile(mShareInfo.getPicPath());
		if (oriBitmap != null && !oriBitmap.isRecycled()) {
			if (tag) {
				// Only friend shares get a thumbnail, and it keeps the aspect ratio with an area
				// near 655360/256 = 2560 pixels. For an 800x600 image, 655360*800/600 = 873813,
				// its square root truncates to 934, and 934/16 gives a width of 58. The height is
				// then 600*58/800 = 43.
				int thumbWidth = (int) (Math.sqrt(655360 * oriBitmap.getWidth() / oriBitmap.getHeight())) / 16;
				int thumbHeight = oriBitmap.getHeight() * thumbWidth / oriBitmap.getWidth();
				// 按原图比例生成缩略图
				Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(oriBitmap, thumbWidth, thumbHeight);
				msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
			}
			WXImageObject imgObj = new WXImageObject(oriBitmap);
			msg.mediaObject = imgObj;
		} else {
			// 没有图片时使用应用图标作为缩略图
			Bitmap thumb = BitmapFactory.decodeResource(getContentView().getResources(), R.drawable.ic_launcher);
			msg.thumbData = BitmapUtil.bmpToByteArray(thumb, true);
			thumb.recycle();
		}
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// transaction字段用于唯一标识一个请求
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// True sends to a chat session; false sends to the moments timeline.
		req.scene = tag ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	private void startShareNews(int resId) {
		Intent intent = new Intent(mContext, ShareContentActivity.class);
		intent.putExtra("shareName", resId);
		// The whole ShareInfo travels as an intent extra, so it has to be Serializable or
		// Parcelable.
		intent.putExtra("shareInfo", mShareInfo);
		mContext.startActivity(intent);
	}

	// 邮件
	private void shareEmail() {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, mShareInfo.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, mShareInfo.getShareUrl());
		mContext.startActivity(intent);
	}

	// 短信
	private void sendSms() {
		// An empty smsto: uri opens the composer with no recipient; the body joins title and link
		// with no separator.
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		it.putExtra("sms_body", mShareInfo.getTitle() + mShareInfo.getShareUrl());
		mContext.startActivity(it);
	}

	private void copyUrl() {
		ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData mClipData = ClipData.newPlainText("share url", mShareInfo.getShareUrl());
		// 将ClipData内容放到系统剪贴板里。
		cm.setPrimaryClip(mClipData);
		ToastUtil.showToast(R.string.str_copy_complete);
	}
}
