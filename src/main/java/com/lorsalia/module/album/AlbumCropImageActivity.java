/*
 * Shows the picture at the path in the image_path_loc extra and lets the user drag, pinch-zoom and
 * twist it, then apply a filter chosen from the grid. Glide loads the file through CircleTransform
 * and then through a transformation that stores the result in mBitmap and posts to mHandler. The
 * handler hands that bitmap to GPUImage and centers it. Gestures rebuild mMatrixTemp from a
 * snapshot taken when the gesture starts, and commit it to mMatrix only when matrixCheck accepts
 * it. A grid tap rotates the image, restores the unfiltered bitmap, or builds a GPUImageFilter by
 * class name and shows its output.
 */
package com.lorsalia.module.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lorsalia.R;
import com.lorsalia.framework.BaseActivity;
import com.lorsalia.model.imagefilter.FilterEntity;
import com.lorsalia.model.imagefilter.GLES20ShaderUtil;
import com.lorsalia.model.imagefilter.GPUImage;
import com.lorsalia.model.imagefilter.GPUImageFilter;
import com.lorsalia.model.imagefilter.ImageFilterGridView;
import com.lorsalia.util.CircleTransform;
import com.lorsalia.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlbumCropImageActivity extends BaseActivity implements
		View.OnTouchListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private GPUImage mGPUImage;
	private ImageFilterGridView mImageFilterGridView;

	/**
	 * Released in onDestroy and when the original entry is chosen; null whenever nothing is held.
	 */
	private Bitmap mEffcetedBitmap;
	private String mImagePath;

	private ImageView mImageView;

	/**
	 * Touch-down position. Drag offsets are measured from here, not from the previous move event.
	 */
	private float xDown = 0;
	private float yDown = 0;
	private PointF mMidPoint = new PointF();

	/**
	 * The finger spacing and angle captured when the second finger lands. Each zoom move compares
	 * against these values.
	 */
	private float mOldDist = 1f;
	private float mOldRotation = 0;
	// 初始化不经过img变换后图片的Matirx对象
	private Matrix mMatrix = new Matrix();

	// 临时保存不经过img变换后图片的Matrix对象
	private Matrix mMatrixTemp = new Matrix();

	// 保存已经经过img变换后图片的Matrix对象
	private Matrix mMatrixSaved = new Matrix();

	// 原始的imageBitmap对象
	private Bitmap mBitmap;

	/**
	 * Gesture state. The first finger sets DRAG and a second finger sets ZOOM. Lifting any finger
	 * sets NONE, and moves are then ignored until the next touch-down.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mCurMode = NONE;

	/**
	 * The screen size in pixels, which sets the bounds that matrixCheck enforces.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	/**
	 * The Handler is created with the activity, so handleMessage runs on that thread's looper
	 * rather than on the thread where Glide called transform.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mGPUImage.setImage(mBitmap);
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);
			// 获得ImageView的宽度和高度
			int width = mImageView.getWidth();
			int height = mImageView.getHeight();
			mImageView.setImageBitmap(mBitmap);
			// 保存不经过img变换后图片的Matrix对象
			mMatrixTemp.set(mImageView.getImageMatrix());
			// 保存当前图像的高度和宽度
			int imgW = mBitmap.getWidth();
			int imgH = mBitmap.getHeight();

			// 设置初始位置居中显示
			int dx = 0, dy = 0;
			// Centers an axis only where the image is smaller than the view. For example, a
			// 1080x1500 view with an 800x600 bitmap gives dx = 280 >> 1 = 140 and dy = 900 >> 1 =
			// 450.
			if (imgW < width) {
				dx = (width - imgW) >> 1;
			}
			if (imgH < height) {
				dy = (height - imgH) >> 1;
			}
			// Only when both sides exceed the view is each axis scaled to fit it, each by its own
			// factor. In that case dx and dy stay 0.
			if (imgW > width && imgH > height) {
				mMatrixTemp
						.postScale(width * 1f / imgW, height * 1f / imgH);
			}
			mMatrixTemp.postTranslate(dx, dy);
			mImageView.setImageMatrix(mMatrixTemp);
			// This matrix becomes the committed baseline that every later gesture starts from.
			mMatrix.set(mMatrixTemp);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ablum_cropimage);

		mImagePath = getIntent().getStringExtra("image_path_loc");

		mImageView = (ImageView) findViewById(R.id.corp_imageview);
		mImageView.setOnTouchListener(this);
		// Set before any filter is created, because HalfToneFilter and LookupFilter call
		// GLES20ShaderUtil.loadBimapFromRes in their constructors.
		GLES20ShaderUtil.setContextInstance(getApplicationContext());
		mGPUImage = new GPUImage(this);
		mImageFilterGridView = (ImageFilterGridView) findViewById(R.id.horizontal_grid);
		mImageFilterGridView.setVisibility(View.VISIBLE);
		mImageFilterGridView.setOnItemClickListener(this);
		// Added first, so it sits at position 0 and carries the adapter's starting highlight.
		List<FilterEntity> extraEntitys = new ArrayList<FilterEntity>();
		extraEntitys.add(new FilterEntity(R.drawable.filter_ori, "原图", 0,
				"original"));
		mImageFilterGridView.init(extraEntitys);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		// 得到原始图片的宽，高，按照屏幕的比例计算压缩比例
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the size, without decoding pixels. For a 4000x3000 file on
		// a 1080x1920 screen, scale is min(0.27, 0.64) = 0.27, which gives 1080x810.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mImagePath, opts);
		int bitmapW = opts.outWidth;
		int bitmapH = opts.outHeight;
		float scale = 1;
		if (bitmapW > mScreenWidth) {
			scale = (float) (1.0 * mScreenWidth / bitmapW);
		}
		if (bitmapH > mScreenHeight) {
			float tempScale = (float) (1.0 * mScreenHeight / bitmapH);
			scale = Math.min(scale, tempScale);
		}
		int targetW = 0;
		int targetH = 0;
		File file = new File(mImagePath);
		targetW = (int) (bitmapW * scale);
		targetH = (int) (bitmapH * scale);
		if (file.exists()) {
			try {
				// CircleTransform runs first. The anonymous transformation then stores its output
				// in mBitmap and returns it unchanged, so gestures, filters and saving all work on
				// that circular bitmap.
				Glide.with(this).load(file)
				.placeholder(R.drawable.user_icon_default)
				.error(R.drawable.user_icon_default)
				.transform(new CircleTransform(this), new BitmapTransformation(this) {
					@Override
					public String getId() {
						// The class name serves as this transformation's cache id.
						return getClass().getName();
					}

					@Override
					protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
						mBitmap = toTransform;
						// The message's what value is not read; any message triggers the setup in
						// handleMessage.
						mHandler.sendEmptyMessage(0);
						return toTransform;
					}
				}).into(mImageView);
			} catch (Exception e) {
				// If the request throws, the default icon is shown instead, and mBitmap stays
				// null.
				Glide.with(this).load(R.drawable.user_icon_default)
				.placeholder(R.drawable.user_icon_default)
				.error(R.drawable.user_icon_default)
				.transform(new CircleTransform(this)).into(mImageView);
			}
		} else {
			ToastUtil.showToast("图片地址错误", Toast.LENGTH_LONG);
			return;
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = true;
		// Masking strips the pointer index, so a second finger matches ACTION_POINTER_DOWN
		// whichever index it has.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 设置拖动模式
			mCurMode = DRAG;
			xDown = event.getX();
			yDown = event.getY();
			// Each move rebuilds from this snapshot with the total offset, so the changes do not
			// accumulate across events.
			mMatrixSaved.set(mMatrix);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mOldDist = spacing(event);
			mOldRotation = rotation(event);
			mMatrixSaved.set(mMatrix);
			midPoint(mMidPoint, event);
			mCurMode = ZOOM;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mCurMode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, fingers that move from 200 to 300 px apart give a scale of 1.5 about
			// the midpoint. The rotation is the change in the angle between the fingers since they
			// landed.
			if (mCurMode == ZOOM) {
				mMatrixTemp.set(mMatrixSaved);
				float rotation = rotation(event) - mOldRotation;
				float newDist = spacing(event);
				float scale = newDist / mOldDist;
				mMatrixTemp.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
				mMatrixTemp.postRotate(rotation, mMidPoint.x, mMidPoint.y);

				// A rejected frame leaves mMatrix at the last accepted transform.
				if (!matrixCheck()) {
					mMatrix.set(mMatrixTemp);
				}

			} else if (mCurMode == DRAG) {
				mMatrixTemp.set(mMatrixSaved);
				mMatrixTemp.postTranslate(event.getX() - xDown, event.getY()
						- yDown);

				if (!matrixCheck()) {
					mMatrix.set(mMatrixTemp);
				}
			}
			break;
		default:
			break;
		}
		// The matrix is reapplied on every event. Returning true keeps the later events of the
		// gesture coming to this listener.
		mImageView.setImageMatrix(mMatrix);
		return ret;
	}

	/**
	 * 检查矩阵，限制图像缩放的大小
	 * 
	 */
	private boolean matrixCheck() {
		// Returning false means "accept", so gestures pass freely until a bitmap exists.
		if (mBitmap == null)
			return false;
		mMatrixTemp.getValues(mMatrixValues);

		// Corners (0,0), (w,0), (0,h) and (w,h) mapped by the matrix. mMatrixValues[0..5] are
		// scaleX, skewX, transX, skewY, scaleY, transY.
		int x1 = (int) mMatrixValues[2];
		int y1 = (int) mMatrixValues[5];
		int x2 = (int) (mMatrixValues[0] * mBitmap.getWidth() + mMatrixValues[2]);
		int y2 = (int) (mMatrixValues[3] * mBitmap.getWidth() + mMatrixValues[5]);
		int x3 = (int) (mMatrixValues[1] * mBitmap.getHeight() + mMatrixValues[2]);
		int y3 = (int) (mMatrixValues[4] * mBitmap.getHeight() + mMatrixValues[5]);
		int x4 = (int) (mMatrixValues[0] * mBitmap.getWidth() + mMatrixValues[1] * mBitmap.getHeight() + mMatrixValues[2]);
		int y4 = (int) (mMatrixValues[3] * mBitmap.getWidth() + mMatrixValues[4] * mBitmap.getHeight() + mMatrixValues[5]);

		// This is the length of the image's top edge on screen, so it reflects both scale and
		// rotation.
		double length = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));

		// True means reject. On a 1080x1920 screen it rejects a top edge shorter than 360 px or
		// longer than 4320 px, and any image whose four corners all lie left of x=360, right of
		// x=720, above y=640 or below y=1280. The thirds use integer division.
		return ((length < mScreenWidth / 3) || (length > mScreenWidth * 4)
				|| (x1 < mScreenWidth / 3 && x2 < mScreenWidth / 3
						&& x3 < mScreenWidth / 3 && x4 < mScreenWidth / 3)
				|| (x1 > mScreenWidth * 2 / 3 && x2 > mScreenWidth * 2 / 3
						&& x3 > mScreenWidth * 2 / 3 && x4 > mScreenWidth * 2 / 3)
				|| (y1 < mScreenHeight / 3 && y2 < mScreenHeight / 3
						&& y3 < mScreenHeight / 3 && y4 < mScreenHeight / 3) || (y1 > mScreenHeight * 2 / 3
				&& y2 > mScreenHeight * 2 / 3 && y3 > mScreenHeight * 2 / 3 && y4 > mScreenHeight * 2 / 3));
	}

	/**
	 * 计算两个手指之间的间距
	 * 
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it must only be called while two pointers are down, as in
		// ACTION_POINTER_DOWN and ZOOM moves.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 计算手指之间的中间点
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
	 * 计算两个手指之间的旋转角度
	 * 
	 * @param event
	 * @return
	 */
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		// atan2 gives an angle from -180 to 180 degrees. For example, fingers that turn from side
		// by side to one above the other change it by 90.
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Scratch array shared by matrixCheck and centerPoint; each call overwrites it.
	 */
	private float[] mMatrixValues = new float[9];

	// 计算图像四个顶点包围盒的中点
	private int[] centerPoint() {

		// Reads mMatrixTemp, so the caller loads the wanted matrix into it first. It also needs a
		// non-null mBitmap.
		mMatrixTemp.getValues(mMatrixValues);

		int x1 = (int) mMatrixValues[2];
		int y1 = (int) mMatrixValues[5];
		int x2 = (int) (mMatrixValues[0] * mBitmap.getWidth() + mMatrixValues[2]);
		int y2 = (int) (mMatrixValues[3] * mBitmap.getWidth() + mMatrixValues[5]);
		int x3 = (int) (mMatrixValues[1] * mBitmap.getHeight() + mMatrixValues[2]);
		int y3 = (int) (mMatrixValues[4] * mBitmap.getHeight() + mMatrixValues[5]);
		int x4 = (int) (mMatrixValues[0] * mBitmap.getWidth() + mMatrixValues[1] * mBitmap.getHeight() + mMatrixValues[2]);
		int y4 = (int) (mMatrixValues[3] * mBitmap.getWidth() + mMatrixValues[4] * mBitmap.getHeight() + mMatrixValues[5]);

		int minW_x = min(x1, x2, x3, x4);
		int maxW_x = max(x1, x2, x3, x4);

		int minH_y = min(y1, y2, y3, y4);
		int maxH_y = max(y1, y2, y3, y4);

		// This is the center of the bounding box around the corners. For example, corner x values
		// from 100 to 500 give 300.
		int[] centerPoint = { (maxW_x + minW_x) / 2, (maxH_y + minH_y) / 2 };
		return centerPoint;
	}

	private int max(int x1, int x2, int x3, int x4) {
		return Math.max(Math.max(x1, x2), Math.max(x3, x4));
	}

	private int min(int x1, int x2, int x3, int x4) {
		return Math.min(Math.min(x1, x2), Math.min(x3, x4));
	}

	private String savePicture() {
		// Overwrites icon.jpeg in the app's files dir. Returns "" when there is no filtered bitmap
		// or the file cannot be opened or written.
		String outpath = getFilesDir().getAbsolutePath() + "/icon.jpeg";
		// A new bitmap is produced with the current filter. It is recycled after writing, so the
		// caller gets only the path.
		Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();
		if (bitmap == null) {
			return "";
		}
		FileOutputStream out;
		try {
			File fs = new File(outpath);
			if (!fs.exists()) {
				fs.createNewFile();
			}
			out = new FileOutputStream(outpath);
			boolean isContinue = true;
			// On each OutOfMemoryError the quality drops by 5, which allows attempts at 80, 75,
			// down to 5. Once quality reaches 0 the loop ends with isContinue still true.
			int quality = 80;
			do {
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
							out);
					isContinue = false;
				} catch (OutOfMemoryError outOfMemoryError) {
					quality = quality - 5;
					// the retry writes the file from its start
					out.close();
					out = new FileOutputStream(outpath);
				}
			} while (isContinue && quality > 0);
			out.flush();
			out.close();
			bitmap.recycle();
			if (isContinue) {
				return "";
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

		return outpath;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This also moves the grid highlight to the tapped position.
		FilterEntity entity = mImageFilterGridView.onItemClick(position);
		String funcation = entity.mFilterClassName;
		// An entry named rotate turns the committed image 90 degrees about the center of its
		// bounding box.
		if (funcation.equals("rotate")) {
			if (mBitmap != null) {
				// from the committed matrix: the temp one may hold a move that was refused
				mMatrixTemp.set(mMatrix);
				// 得到图片在屏幕的中点坐标
				int[] centerPoint = centerPoint();
				// 以中点旋转图像
				mMatrixTemp.postRotate(90f, centerPoint[0], centerPoint[1]);
				mMatrix.set(mMatrixTemp);
				mImageView.setImageMatrix(mMatrix);
			}
		} else if (funcation.equals("original")) {
			// The unfiltered mBitmap is shown, and any filtered bitmap still held is released.
			mImageView.setImageBitmap(mBitmap);
			if (mEffcetedBitmap != null) {
				mEffcetedBitmap.recycle();
				mEffcetedBitmap = null;
			}
		} else {
			try {
				// The simple class name from the entry is resolved in this package. The class must
				// extend GPUImageFilter and have an accessible no-argument constructor. A lookup
				// or creation failure is only printed, and the view keeps its current image.
				Class<?> c = Class
						.forName("com.lorsalia.model.imagefilter."
								+ entity.mFilterClassName);
				GPUImageFilter mFilter = (GPUImageFilter) c.newInstance();
				mGPUImage.setFilter(mFilter);
				// Each tap builds a new filter and a new filtered bitmap from the image that
				// GPUImage holds.
				mImageView.setImageBitmap(mGPUImage.getBitmapWithFilterApplied());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError outOfMemoryError) {
				ToastUtil.showToast("内存不足，重启应用重试", Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
