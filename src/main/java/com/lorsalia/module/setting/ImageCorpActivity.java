/*
 * Lets the user place a local image under a fixed crop frame by dragging, pinch-zooming and
 * rotating it, optionally apply a GPU filter, then save the framed result as a JPEG and either
 * upload it or hand back its path. onCreate reads the intent extras and measures the screen, then
 * Glide loads the file. A custom transform stores the decoded bitmap in mBitmap and posts to
 * mHandler, which builds the crop rectangle and the starting matrix. Touch events rebuild
 * mMatrixTemp from a snapshot and copy it into mMatrix only when matrixCheck accepts it. onUpload
 * calls savePicture, then either uploadImage, whose callback returns the new avatar URL, or a
 * result carrying the local path.
 */
package com.lorsalia.module.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lorsalia.R;
import com.lorsalia.common.BaseMessage;
import com.lorsalia.common.IMarkedListener;
import com.lorsalia.common.IMessageObserver;
import com.lorsalia.common.MarkedMultiPartRequest;
import com.lorsalia.connect.VolleyUtil;
import com.lorsalia.framework.BaseActivity;
import com.lorsalia.model.imagefilter.FilterEntity;
import com.lorsalia.model.imagefilter.GLES20ShaderUtil;
import com.lorsalia.model.imagefilter.GPUImage;
import com.lorsalia.model.imagefilter.GPUImageFilter;
import com.lorsalia.model.imagefilter.ImageFilterGridView;
import com.lorsalia.module.login.LoginManager;
import com.lorsalia.util.ToastUtil;
import com.lorsalia.view.CorpImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 图片裁剪Activity
 * 1、图片滑动、缩放、旋转
 * 2、图片滤镜
 *
 */
public class ImageCorpActivity extends BaseActivity implements View.OnTouchListener,
		AdapterView.OnItemClickListener, IMessageObserver, IMarkedListener<JSONObject>, Response.ErrorListener
	{

	/**
	 * 上传图片
	 */
	public static final int REQUEST_UPLOAD = 0;
	
	private String mImagePath;
	private CorpImageView mImageView;
	private View mButtonView;
	private Rect mCorpRect;
	private int mRectType;//0-名片背景大小，其他-用户登录图标大小
	/**
	 * The unfiltered image as decoded by Glide; it stays null until the transform runs, so the
	 * handler, filters and rotate all depend on it.
	 */
	private Bitmap mBitmap;
	/**
	 * The filtered result shown in the view; it is recycled when "original" is chosen and in
	 * onDestroy.
	 */
	private Bitmap mEffcetedBitmap;
	//图片滤镜
	private ImageFilterGridView mImageFilterGridView;
	private GPUImage mGPUImage;
	private Button mCompareButton;
    
    /**
     * 动作标志：无
     */
    private static final int NONE = 0;
    /**
     * 动作标志：拖动
     */
    private static final int DRAG = 1;
    /**
     * 动作标志：缩放
     */
    private static final int ZOOM = 2;
    /**
     * Screen size in pixels, used to shrink the image in onCreate and as the bounds in
     * matrixCheck.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private float xDown = 0;
    private float yDown = 0;
    /**
     * Pinch anchor, starting finger distance and starting angle, all captured on
     * ACTION_POINTER_DOWN.
     */
    private PointF mMidPoint = new PointF();
    private float mOldDist = 1f;
    private float mOldRotation = 0;
    /**
     * mMatrix is the accepted matrix shown in the view, mMatrixTemp is a scratch candidate and
     * mMatrixSaved is the snapshot taken at gesture start; each move rebuilds from the snapshot,
     * so deltas are not applied twice.
     */
    private Matrix mMatrix = new Matrix();
    private Matrix mMatrixTemp = new Matrix();
    private Matrix mMatrixSaved = new Matrix();
    private int mCurMode = NONE;
    private boolean mNeedUpload = true;
    
    /**
     * A Handler created with the activity runs this on that thread, so the work posted from
     * Glide's transform can touch views and the GPUImage.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mGPUImage.setImage(mBitmap);
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);
			int width = mImageView.getWidth();
			int height = mImageView.getHeight();
			int screenCenterY = height >> 1;
			if(mRectType == 0) {
				// Type 0 gives a frame inset 10px at each side, with a height of 5/8 of the view
				// width, centred vertically; in a 1080x1600 view, 1080*5/16 is 337, so the frame
				// is (10, 463, 1070, 1137).
				mCorpRect = new Rect(10, screenCenterY - mImageView.getWidth() * 5/16, mImageView.getWidth() - 10, mImageView.getWidth() * 5/16 + screenCenterY);
			} else {
				// Any other type gives a centred 200x200 square; in a 1080x1600 view this is (440,
				// 700, 640, 900).
				mCorpRect = new Rect((width - 200)/2, (height - 200)/2, (width + 200)/2, (height + 200)/2);
			}
			mImageView.setRect(mCorpRect);
			mMatrixTemp.set(mImageView.getImageMatrix());
			int imageWidth = mBitmap.getWidth();
			int imageHeight = mBitmap.getHeight();
			int x;
			int y;
			// An image larger than the view in both sizes is scaled on each axis separately to the
			// view's size. Otherwise it is shifted by a quarter of the gap, rounded toward zero; a
			// 400px-wide image in a 1080px view gets x = (1080-400)/-4 = -170.
			if(imageWidth > width && imageHeight > height) {
				x = (width - mScreenWidth/2)/-2;
				y = (height - mScreenHeight/2)/-2;
				mMatrixTemp.postScale(width * 1.0f/imageWidth, height * 1.0f/imageHeight);
			} else {
				x = (width - imageWidth)/-4;
				y = (height - imageHeight)/-4;
			}
			mMatrixTemp.postTranslate(x, y);
			mImageView.setImageMatrix(mMatrixTemp);
			// The starting matrix becomes the accepted baseline for later touches.
			mMatrix.set(mMatrixTemp);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		// Defaults when extras are missing: crop type 0 and upload enabled.
		mImagePath = getIntent().getStringExtra("image_path_loc");
		mRectType = getIntent().getIntExtra("corp_type", 0);
		mNeedUpload = getIntent().getBooleanExtra("need_upload", true);
		setContentView(R.layout.activity_imagecorp);
		mImageView = (CorpImageView) findViewById(R.id.corp_imageview);
		mImageView.setOnTouchListener(this);
		mButtonView = findViewById(R.id.button_layout);
		if(!mNeedUpload) {
			((TextView) findViewById(R.id.confirm_tv)).setText("确定");
		}
		GLES20ShaderUtil.setContextInstance(getApplicationContext());
		mGPUImage = new GPUImage(this);
		mImageFilterGridView = (ImageFilterGridView) findViewById(R.id.horizontal_grid);
		mImageFilterGridView.setOnItemClickListener(this);
		// Adds an extra grid entry with class name "rotate", which onItemClick handles as a
		// 90-degree turn instead of loading a filter class.
		List<FilterEntity> extra = new ArrayList<FilterEntity>();
		extra.add(new FilterEntity(R.drawable.imagefilter_rotate, "旋转", 50, "rotate"));
		mImageFilterGridView.init(extra);
		mCompareButton = (Button)findViewById(R.id.imagefilter_compare_button);
		// While the compare button is pressed the original is shown, and on release the filtered
		// bitmap returns; returning false leaves the button's normal touch handling in place.
		mCompareButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					mImageView.setImageBitmap(mBitmap);
				} 
				if(event.getAction() == MotionEvent.ACTION_UP) {
					mImageView.setImageBitmap(mEffcetedBitmap);
				}
				
				return false;
			}
			
		});
		// Only the presence of this extra is tested; its value is ignored.
		if(getIntent().hasExtra("corp_type_nofilter")) {
			mImageFilterGridView.setVisibility(View.VISIBLE);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		
		// A bounds-only decode reads the size without loading pixels. The scale is the smaller of
		// the two fit ratios and never exceeds 1; 3000x4000 on a 1080x1920 screen gives min(0.36,
		// 0.48) = 0.36.
		BitmapFactory.Options opts = new BitmapFactory.Options();  
        opts.inJustDecodeBounds = true;  
        BitmapFactory.decodeFile(mImagePath, opts);  
        int beWidth = opts.outWidth;  
        int beHeight = opts.outHeight;
        float scale = 1;
        if (beWidth > mScreenWidth) {  
            scale = (float) (1.0*mScreenWidth / beWidth);
        }  
        if (beHeight > mScreenHeight) {  
            float tempScale = (float) (1.0 * mScreenHeight / beHeight);
            scale = Math.min(scale, tempScale);
        }  
		File file = new File(mImagePath);
		int width = (int) (beWidth * scale);
		int height = (int) (beHeight * scale);
		// When the file is missing, only a toast is shown; mBitmap stays null and the handler
		// never runs.
		if(file.exists()) {
			// Memory and disk caching are both off, so each open decodes the file again.
			Glide.with(this).load(file).placeholder(R.drawable.user_icon_default)
			.error(R.drawable.user_icon_default).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
			.transform(new BitmapTransformation(this) {
				
				@Override
				public String getId() {
					return getClass().getName();
				}
				
				@Override
				protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
					// Records the decoded bitmap and posts message 0 so the layout work runs on
					// the handler's thread; the bitmap is returned unchanged.
					mBitmap = toTransform;
					mHandler.sendEmptyMessage(0);
					return toTransform;
				}
			})
			.into(mImageView);
		} else {
			ToastUtil.showToast("图片地址错误", Toast.LENGTH_LONG);
		}
	}
	
	@Override
    protected void onDestroy() {
        if (mEffcetedBitmap != null) {
            mEffcetedBitmap.recycle();
            mEffcetedBitmap = null;
        }
        super.onDestroy();
    }
	
	/**
	 * 点击确认按钮
	 * @param v
	 */
	public void onUpload(View v) {
		mButtonView.setVisibility(View.GONE);
		// An empty path means saving failed.
		String path = savePicture();
		if(TextUtils.isEmpty(path)) {
			ToastUtil.showToast("裁剪图片失败", Toast.LENGTH_LONG);
		} else {
			// Without upload, the saved path is returned under the same key the intent used for
			// the input path.
			if(mNeedUpload) {
				File file = new File(path);
				uploadImage(file);
			} else {
				Intent data = new Intent();
				data.putExtra("image_path_loc", path);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
	
	/**
	 * 点击取消按钮
	 * @param v
	 */
	public void onCancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 通过与运算保留最后八位 MotionEvent.ACTION_MASK = 255
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 手指压下屏幕
		case MotionEvent.ACTION_DOWN:
			// One finger starts a drag; the matrix is snapshotted so each move is measured from
			// the touch-down point.
			mCurMode = DRAG;
			xDown = event.getX();
			yDown = event.getY();
			mMatrixSaved.set(mMatrix);
			break;
		// 手指在屏幕上移动，改事件会被不断触发
		case MotionEvent.ACTION_MOVE:
			// Rebuilt from the snapshot: scaled by current distance over starting distance
			// (fingers 200px apart that move to 300px give 1.5) and turned by the change in angle,
			// both about the midpoint fixed at ACTION_POINTER_DOWN.
			if (mCurMode == ZOOM) {
				mMatrixTemp.set(mMatrixSaved);
				float rotation = rotation(event) - mOldRotation;// 算角度差
				float newDist = spacing(event);
				float scale = newDist / mOldDist;// 算缩放比
				mMatrixTemp.postScale(scale, scale, mMidPoint.x, mMidPoint.y);//围绕两点连线中点进行缩放
				mMatrixTemp.postRotate(rotation, mMidPoint.x, mMidPoint.y);// 以两点连线中点进行旋转
				// matrixCheck returns true for a refused transform; the view then keeps the last
				// accepted matrix.
				if(!matrixCheck()) {
					mMatrix.set(mMatrixTemp);
				}
			} else if (mCurMode == DRAG) {
				mMatrixTemp.set(mMatrixSaved);
				mMatrixTemp.postTranslate(event.getX() - xDown, event.getY() - yDown);// 平移
				if(!matrixCheck()) {
					mMatrix.set(mMatrixTemp);
				}
			}
			break;
		// 当有非主要的手指按下时所触发的事件
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger switches to zoom and snapshots distance, angle, matrix and midpoint.
			mCurMode = ZOOM;
			mOldDist = spacing(event);
			mOldRotation = rotation(event);
			mMatrixSaved.set(mMatrix);
			midPoint(mMidPoint, event);
			break;
		// 非最后一个放开
		case MotionEvent.ACTION_POINTER_UP:
			// 最后一个放开
		case MotionEvent.ACTION_UP:
			// Any finger lifting ends the gesture; a finger still down does not resume dragging
			// until a new ACTION_DOWN.
			mCurMode = NONE;
			break;
		}
		// Returning true consumes the event, so the view keeps receiving the rest of the gesture.
		mImageView.setImageMatrix(mMatrix);
		return true;
	}
	
	private float[] mMatrixValues = new float[9];
	/**
	 * 检查变换后的图片是否超出允许范围
	 * @return 超出范围返回true
	 */
	private boolean matrixCheck(){
		// With no bitmap, every transform is accepted.
		if(mBitmap == null) {
			return false;
		}
		 //当前图片四个顶点的X,Y坐标
		mMatrixTemp.getValues(mMatrixValues);
		//左上角
		int x1 = (int) mMatrixValues[2];
		int y1 = (int) mMatrixValues[5];
		//右上角
		int x2 = (int) (mMatrixValues[0] * mBitmap.getWidth() + mMatrixValues[2]);
		int y2 = (int) (mMatrixValues[3] * mBitmap.getWidth() + mMatrixValues[5]);
		//左下角
		int x3 = (int) (mMatrixValues[1] * mBitmap.getHeight() + mMatrixValues[2]);
		int y3 = (int) (mMatrixValues[4] * mBitmap.getHeight() + mMatrixValues[5]);
		//右下角
		int x4 = (int) (mMatrixValues[0] * mBitmap.getWidth() + mMatrixValues[1]* mBitmap.getHeight() + mMatrixValues[2]);
		int y4 = (int) (mMatrixValues[3] * mBitmap.getWidth() + mMatrixValues[4]* mBitmap.getHeight() + mMatrixValues[5]);
		//缩放后判断缩放区域大小
		double length = Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));
		if(length < mScreenWidth/3 || length > mScreenWidth * 4){
			return true;
		}
		//缩放移动时图片四顶点有一顶点进入可视区域，视为可修改
		if(x1 < mScreenWidth/3 && x2 < mScreenWidth/3 && x3 < mScreenWidth/3 && x4 < mScreenWidth/3 ) {
			return true;
		}
		if(x1 > mScreenWidth*2/3 && x2 > mScreenWidth*2/3 && x3 > mScreenWidth*2/3 && x4 > mScreenWidth*2/3 ) {
			return true;
		}
		if(y1 < mScreenHeight/3 && y2 < mScreenHeight/3 && y3 < mScreenHeight/3 && y4 < mScreenHeight/3 ) {
			return true;
		}
		if(y1 > mScreenHeight*2/3 && y2 > mScreenHeight*2/3 && y3 > mScreenHeight*2/3 && y4 > mScreenHeight*2/3 ) {
			return true;
		}
		return false;
	}
	/** 
	 * 计算两点之间的距离
	 *  
	 * @param event 
	 * @return 
	 */  
	private float spacing(MotionEvent event) {
		// Uses pointers 0 and 1, so it is called only while two fingers are down (ZOOM mode or
		// ACTION_POINTER_DOWN); spacing, midPoint and rotation share this precondition.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** 
	 * 计算两点连线中点坐标 
	 *  
	 * @param point 
	 * @param event 
	 */  
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/** 
	 * 计算两点连线角度 
	 *  
	 * @param event 
	 * @return 
	 */  
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		// atan2 gives the angle of the line between the fingers, from -180 to 180 degrees.
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}
	
	/**
	 * 获取当前图片中心点坐标
	 * @return
	 */
	private int[] centerPoint(){
		//当前图片四个顶点的X,Y坐标
		int[] cornerX = new int[4];
        int[] cornerY = new int[4];
        // Reads mMatrixTemp, so the caller loads it first. The result is the centre of the
        // corners' bounding box; corner x values 0, 400, 0, 400 give 200.
        mMatrixTemp.getValues(mMatrixValues);
        //左上角
        cornerX[0] = (int) mMatrixValues[2];
        cornerY[0] = (int) mMatrixValues[5];
        //右上角
        cornerX[1] = (int) (mMatrixValues[0] * mBitmap.getWidth() + mMatrixValues[2]);
        cornerY[1] = (int) (mMatrixValues[3] * mBitmap.getWidth() + mMatrixValues[5]);
        //左下角
        cornerX[2] = (int) (mMatrixValues[1] * mBitmap.getHeight() + mMatrixValues[2]);
        cornerY[2] = (int) (mMatrixValues[4] * mBitmap.getHeight() + mMatrixValues[5]);
        //右下角
        cornerX[3] = (int) (mMatrixValues[0] * mBitmap.getWidth() + mMatrixValues[1]* mBitmap.getHeight() + mMatrixValues[2]);
        cornerY[3] = (int) (mMatrixValues[3] * mBitmap.getWidth() + mMatrixValues[4]* mBitmap.getHeight() + mMatrixValues[5]);
        int[] centerPoint = {(max(cornerX[0], cornerX[1], cornerX[2], cornerX[3]) + min(cornerX[0], cornerX[1], cornerX[2], cornerX[3])) / 2, 
        		(max(cornerY[0], cornerY[1], cornerY[2], cornerY[3]) + min(cornerY[0], cornerY[1], cornerY[2], cornerY[3])) / 2};
        return centerPoint;
	}
	/**
	 * 四个顶点最小值
	 */
	private int min(int a, int b, int c, int d){
        return Math.min(Math.min(a, b), Math.min(c, d));
    }
	/**
	 * 四个顶点最大值
	 */
	private int max(int a, int b, int c, int d){
		return Math.max(Math.max(a, b), Math.max(c, d));
	}
	/**
	 * 保存画布上的图形为图片
	 */
	private String savePicture(){
		String filePath;
		// Each crop type writes a fixed file in the app's files directory, overwritten each time.
		if(mRectType == 0) {
			filePath = getFilesDir().getAbsolutePath() + "/icon_bg.jpeg";
		} else {
			filePath = getFilesDir().getAbsolutePath() + "/icon.jpeg";
		}
		Bitmap bitmap = mImageView.getBitmap();
		if(bitmap == null) {
			return "";
		}
		try {
			File myCaptureFile = new File(filePath);
			if (!myCaptureFile.exists()) {
				myCaptureFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(filePath);
			// On OutOfMemoryError the quality drops by 5 and the stream is reopened; attempts run
			// at 80, 75, …, 5, which is 16 in all, and the loop stops when quality reaches 0.
			int quality = 80;
			boolean happend = false;
			do {
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
					happend = false;
				} catch (OutOfMemoryError e) {
					happend = true;
					quality -= 5;
					// the retry writes the file from its start
					fos.close();
					fos = new FileOutputStream(filePath);
				}
			} while (happend && quality > 0);
			fos.flush();
			fos.close();
			bitmap.recycle();
			// Still failing after the last attempt counts as a failed save, and the caller reads
			// "" as failure.
			if (happend) {
				return "";
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		catch (IOException e) {
			e.printStackTrace();
			return "";
		}

		return filePath;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid returns the entity at the clicked position; its class name picks the action.
		FilterEntity entity = mImageFilterGridView.onItemClick(position);
		String funcation = entity.mFilterClassName;
		if(funcation.equals("rotate")) {
			if(mBitmap != null) {
				// from the committed matrix: the temp one may hold a move that was refused
				mMatrixTemp.set(mMatrix);
				int[] center = centerPoint();
				// A positive angle turns the image 90 degrees clockwise on screen about its
				// bounding-box centre; the result is committed without matrixCheck.
				mMatrixTemp.postRotate(90f, center[0], center[1]);
				mMatrix.set(mMatrixTemp);
				mImageView.setImageMatrix(mMatrix);
			}
		} else if(funcation.equals("original")) {
			mImageView.setImageBitmap(mBitmap);
			if (mEffcetedBitmap != null) {
				mEffcetedBitmap.recycle();
				mEffcetedBitmap = null;
			}
			mCompareButton.setVisibility(View.INVISIBLE);
		} else {
			Class<?> c;
			GPUImageFilter mFilter;
			try {
				// The filter class is loaded by name from the imagefilter package and must have an
				// accessible no-argument constructor; it renders from the image given to mGPUImage
				// in the handler.
				c = Class.forName("com.lorsalia.model.imagefilter."+entity.mFilterClassName);
				mFilter = (GPUImageFilter) c.newInstance();
				mGPUImage.setFilter(mFilter);
				// Kept for the compare button, which shows it again on release.
				mEffcetedBitmap = mGPUImage.getBitmapWithFilterApplied();
				mImageView.setImageBitmap(mEffcetedBitmap);
			} catch (ClassNotFoundException e) {
				// Reflection failures are only logged and the view keeps its current image.
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				ToastUtil.showToast("内存不足，重启应用重试", Toast.LENGTH_LONG);
			}
		}
	}


	/**
	 * 上传图片
	 */
	private void uploadImage(File file) {
		String url = "https://api.avatar-service.example/credit/user/updateUserAvatar.xhtm";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tk", LoginManager.getInstance().getTK());
		// This activity receives both the response and the error; the request type tag routes the
		// reply to the REQUEST_UPLOAD case.
		MarkedMultiPartRequest stringRequest = new MarkedMultiPartRequest(Request.Method.POST, url, this, this);
		// the token goes in the body, not in the address
		stringRequest.addStringUpload("tk", params.get("tk"));
		stringRequest.addFileUpload("file", file);
		stringRequest.setRequestType(REQUEST_UPLOAD);
		VolleyUtil.addToUploadQueue(stringRequest);
	}

	@Override
	public void onResponse(JSONObject response) {
		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Finishes without setting a result, so the caller receives the default RESULT_CANCELED.
		ToastUtil.showToast(error.getMessage());
		finish();
	}


	@Override
	public void onResponse(Object dynamicTag, Map<String, Object> response) {
		// The tag's string form must be an integer; anything else throws NumberFormatException.
		int requestType = Integer.valueOf(dynamicTag.toString());
		switch (requestType) {
			case REQUEST_UPLOAD:
				// a refused upload (an expired login) ends as an error does, not as a new avatar
				if (!"200".equals(String.valueOf(response.get("code")))) {
					ToastUtil.showToast(String.valueOf(response.get("message")));
					finish();
					break;
				}
				// The avatar URL is read from the "content" map and returned under
				// "image_path_net".
				String picUrl = String.valueOf(((Map) response.get("content")).get("avatar100"));
				Intent data = new Intent();
				data.putExtra("image_path_net", picUrl);
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void OnReceiveMessage(BaseMessage pMessage) {

		// No message type is handled yet; every message falls to the empty default.
		int msgId = pMessage.getType();
		switch (msgId) {
			default:
				break;
		}
	}
}
