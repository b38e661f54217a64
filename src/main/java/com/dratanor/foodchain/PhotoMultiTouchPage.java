/*
 * Shows one photo full screen and lets the user drag it with one finger and pinch-zoom it with
 * two. onCreate maps the fullPhotoPath extra to a cached file, decodes it downsampled, scales it
 * to fit the screen and centers it through matrix. onTouch keeps matrix, savedMatrix, start, mid,
 * oldDist and mode as shared gesture state. Each gesture starts from a snapshot in savedMatrix,
 * and every move rebuilds matrix from that snapshot before applying the new offset or scale.
 */
package com.dratanor.foodchain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class PhotoMultiTouchPage extends Activity implements View.OnTouchListener
{
	Intent					intent;

	static final int		NONE	= 0;					// 初始化
	static final int		DRAG	= 1;					// 拖拽
	static final int		ZOOM	= 2;					// 縮放
	/**
	 * Set to DRAG by the first finger and to ZOOM by a second finger spread more than 10 pixels;
	 * lifting any finger sets it back to NONE.
	 */
	int						mode;							// 當前模式
	float					oldDist;						// 兩指頭之間距離
	int						screenWidth;
	int						screenHeight;
	/**
	 * MSCALE_X of matrix after the last accepted zoom; it starts at the fit scale and gates
	 * zooming between 1 and 14.
	 */
	float					zoomingScale;

	Drawable				drawable;
	Matrix					matrix	= new Matrix();
	/**
	 * Snapshot taken when a drag or pinch begins; each move applies its change to this copy, not
	 * to the previous move's result.
	 */
	Matrix					savedMatrix	= new Matrix();
	float[]					matrixValue	= new float[9];
	PointF					start	= new PointF();
	PointF					mid		= new PointF();
	float					top, left, right, bottom;
	/**
	 * Drawable bounds; drag clamping multiplies their width and height by the current scale to get
	 * the on-screen size.
	 */
	Rect					rect;

	FileCache				fileCache;
	ImageView				photoMultiTouchImageView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mode = NONE;
		zoomingScale = 1;
		oldDist = 1f;
		photoMultiTouchImageView = null;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_photo_multi_touch_page);

		DisplayMetrics displaymetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		screenHeight = displaymetrics.heightPixels;

		screenWidth = displaymetrics.widthPixels;

		photoMultiTouchImageView = (ImageView) findViewById(R.id.imageview_photo_multi_touch);

		String fullPhotoPath = getIntent().getExtras().getString("fullPhotoPath");

		Log.i("fullPhotoPath", "fullPhotoPath = " + fullPhotoPath);
		
		fileCache = new FileCache(this);

		// Its hash code names a file in the cache directory; if that file is absent, decodeFile
		// returns null and the activity closes below.
		File f = fileCache.getFile(fullPhotoPath);

		Bitmap b = null;
		try
		{
			b = decodeFile(f);
		}
		catch (Exception e)
		{
			Log.e("BitmapFactory", e.getMessage());
			e.printStackTrace();
		}
		photoMultiTouchImageView.setImageBitmap(b);

		photoMultiTouchImageView.setScaleType(ImageView.ScaleType.MATRIX);

		photoMultiTouchImageView.setOnTouchListener(this);

		drawable = photoMultiTouchImageView.getDrawable();

		// no drawable when the image could not be decoded
		if (drawable != null)
		{
			rect = drawable.getBounds();
		}

		if (b == null)
		{
			Toast.makeText(getBaseContext(), "Load Image Fail", Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{
			// Scales around the origin, records the scale, then centers; a 1000×3000 drawable on a
			// 1080×1920 screen scales by 0.64 and shifts right by (1080 − 640) / 2 = 220.
			float scale = getInitScale(b);
			matrix.postScale(scale, scale, 0, 0);
			matrix.getValues(matrixValue);
			zoomingScale = matrixValue[Matrix.MSCALE_X];
			matrix.postTranslate((screenWidth - drawable.getIntrinsicWidth() * scale) / 2F, (screenHeight - drawable.getIntrinsicHeight() * scale) / 2F);
			photoMultiTouchImageView.setImageMatrix(matrix);
		}
	}

	/**
	 * Fits the whole image: a proportionally taller image fits the height, otherwise the width. On
	 * 1080×1920 (ratio 1.78), 1000×3000 (ratio 3) gives 1920 / 3000 = 0.64, and 2000×1000 gives
	 * 1080 / 2000 = 0.54.
	 */
	private float getInitScale(Bitmap b)
	{
		float scale = 1;
		int width = b.getWidth();
		int height = b.getHeight();
		float screenRatio = (float) screenHeight / screenWidth;
		float bitmapRatio = (float) height / width;

		if (bitmapRatio > screenRatio)
		{
			scale = (float) screenHeight / height;
		}
		else
		{
			scale = (float) screenWidth / width;
		}

		return scale;
	}

	private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth)
	{
		int width = bm.getWidth();

		int height = bm.getHeight();

		float scaleWidth = (float) newWidth / width;

		float scaleHeight = (float) newHeight / height;

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

		return resizedBitmap;
	}

	private Bitmap decodeFile(File f)
	{
		Bitmap b = null;
		try
		{
			BitmapFactory.Options o = new BitmapFactory.Options();

			// This first pass only fills outWidth and outHeight, without decoding pixels.
			o.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			final int REQUIRED_SIZE = screenWidth;

			Log.e("BitmapFactory", "REQUIRED_SIZE = " + REQUIRED_SIZE);
			
			Log.e("BitmapFactory", "o.outHeight = " + o.outHeight);
			
			Log.e("BitmapFactory", "o.outWidth = " + o.outWidth);
			
			int scale = 1;

			// Doubles the sample size until both halved dimensions fall below the screen width,
			// which also limits the height. For 4000×3000 on a 1080-wide screen: at scale 1, 2000
			// fails; at scale 2, 1000 and 750 pass, so the sample size is 2.
			while (true)
			{
				if (o.outWidth / scale / 2 < REQUIRED_SIZE && o.outHeight / scale / 2 < REQUIRED_SIZE)
				{
					break;
				}
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();

			o2.inSampleSize = scale;

			// A new stream is opened because the bounds pass consumed the first one.
			b = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		}
		catch (FileNotFoundException e)
		{

		}

		return b;
	}

	/**
	 * Uses cache_mt on external storage when that is mounted, otherwise the app's cache directory;
	 * the folder is created if missing.
	 */
	public class FileCache
	{
		private File	cacheDir;

		public FileCache(Context context)
		{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				cacheDir = new File(Environment.getExternalStorageDirectory(), "cache_mt");
			}
			else
			{
				cacheDir = context.getCacheDir();
			}

			if (!cacheDir.exists())
			{
				cacheDir.mkdirs();
			}
		}

		public File getFile(String url)
		{
			// Paths with equal hash codes map to the same file; whether it exists is not checked
			// here.
			String filename = String.valueOf(url.hashCode());

			File f = new File(cacheDir, filename);

			return f;
		}

	}

	@Override
	protected void onStop()
	{
		drawable = null;
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// ACTION_MASK strips the pointer index so second-finger events match the POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			{
				savedMatrix.set(matrix);

				start.set(event.getX(), event.getY());

				mode = DRAG;
			}
			break;

			case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture; after a pinch, the remaining finger does not
			// drag until a new ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				oldDist = spacing(event);

				// Spreads of 10 pixels or less are ignored, which keeps tiny oldDist values from
				// making the zoom ratio jump.
				if (oldDist > 10f)
				{
					savedMatrix.set(matrix);

					midPoint(mid, event);

					mode = ZOOM;
				}
			}
			break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) // 拖動行為
				{
					// Applies the total movement since ACTION_DOWN to the snapshot, so offsets do
					// not pile up across moves.
					matrix.set(savedMatrix);

					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);

					matrix.getValues(matrixValue);

					float scalex = matrixValue[Matrix.MSCALE_X];

					float scaley = matrixValue[Matrix.MSCALE_Y];

					float tranx = matrixValue[Matrix.MTRANS_X];

					float trany = matrixValue[Matrix.MTRANS_Y];

					top = trany;

					left = tranx;

					right = rect.width() * scalex + tranx;

					bottom = rect.height() * scaley + trany;

					// When the image is larger than the screen both ways, edges are pushed back so
					// no gap opens. A 1500-wide image dragged to left −600 has right 900, so it
					// shifts 180 to meet the right edge.
					if (right - left > screenWidth && bottom - top > screenHeight)
					{
						if (right < screenWidth)
						{
							matrix.postTranslate(screenWidth - right, 0);
						}
						if (left > 0)
						{
							matrix.postTranslate(0 - left, 0);
						}
						if (bottom < screenHeight)
						{
							matrix.postTranslate(0, screenHeight - bottom);
						}
						if (top > 0)
						{
							matrix.postTranslate(0, 0 - top);
						}
					}
					else if (right - left > screenWidth && bottom - top < screenHeight)
					{
						if (right < screenWidth)
						{
							matrix.postTranslate(screenWidth - right, 0);
						}
						if (left > 0)
						{
							matrix.postTranslate(0 - left, 0);
						}
						if (top < 0)
						{
							matrix.postTranslate(0, 0 - top);
						}
						if (bottom > screenHeight)
						{
							matrix.postTranslate(0, screenHeight - bottom);
						}
					}
					else if (bottom - top > screenHeight && right - left < screenWidth)
					{
						if (right > screenWidth)
						{
							matrix.postTranslate(screenWidth - right, 0);
						}
						if (left < 0)
						{
							matrix.postTranslate(0 - left, 0);
						}
						if (bottom < screenHeight)
						{
							matrix.postTranslate(0, screenHeight - bottom);
						}
						if (top > 0)
						{
							matrix.postTranslate(0, 0 - top);
						}
					}
					else
					{
						if (top < 0)
						{
							matrix.postTranslate(0, top * -1);
						}
						if (left < 0)
						{
							matrix.postTranslate(left * -1, 0);
						}
						if (right > screenWidth)
						{
							matrix.postTranslate(screenWidth - right, 0);
						}
						if (bottom > screenHeight)
						{
							matrix.postTranslate(0, screenHeight - bottom);
						}
					}

				}
				else if (mode == ZOOM)
				{
					float newDist = spacing(event);

					if (newDist > 10f)
					{
						// The ratio is relative to the spread when the pinch began and is applied
						// to the snapshot around mid, giving the total zoom of this pinch.
						float scale = newDist / oldDist;

						// Zooming in is allowed only below 14 and zooming out only above 1; with a
						// fit scale of 0.64, a ratio of 0.8 is ignored.
						if ((zoomingScale < 14 || scale < 1) && (zoomingScale > 1 || scale > 1))
						{
							matrix.set(savedMatrix);

							matrix.postScale(scale, scale, mid.x, mid.y);

							matrix.getValues(matrixValue);

							zoomingScale = matrixValue[Matrix.MSCALE_X];
						}

					}
				}
				break;
		}
		// Applied after every event; returning true keeps the view receiving the rest of the
		// gesture.
		photoMultiTouchImageView.setImageMatrix(matrix);

		return true;
	}

	/**
	 * Needs two pointers; returns the straight-line distance between pointers 0 and 1.
	 */
	private float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}
