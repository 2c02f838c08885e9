/*
 * Draws a gauge: a background bitmap stretched to the view's size, then a pointer bitmap rotated
 * about a pivot given in XML attributes. The constructor reads the drawables and dimensions,
 * onDraw scales both bitmaps once and caches them, and setPointerDegree changes the angle and asks
 * for a redraw. Drawing stops early while a drawable or a scaled bitmap is missing.
 */
package cn.obtezo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import cn.obtezo.changanhud.R;

/**
 * 其实就是某个bitmap 配上指针旋转
 * 
 */
public class MeterView extends ImageView {
	/**
	 * Starting angle, the same angle that setPointerDegree(0) produces.
	 */
	static final int INIT_ANGLE = -30;
	Drawable background = null;
	Drawable pointer = null;
	Bitmap scaledBg = null;
	Bitmap scalePointer = null;
	int pointerWidth = 0;
	int pointerHeight = 0;

	float rotateOffsetX = 0f;
	float rotateOffsetY = 0f;
	float pointerOffsetX = 0f;
	float pointerOffsetY = 0f;

	int angle = INIT_ANGLE;
	Paint paint = null;

	public MeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.MeterView);
			// Attributes are read by numeric index, which must match the order of
			// R.styleable.MeterView.
			background = ta.getDrawable(0);
			pointer = ta.getDrawable(1);
			pointerOffsetX = ta.getDimension(3, 0);
			pointerOffsetY = ta.getDimension(4, 0);
			pointerWidth = (int) ta.getDimension(5, 0);
			pointerHeight = (int) ta.getDimension(2, 0);
			rotateOffsetX = ta.getDimension(6, 0);
			rotateOffsetY = ta.getDimension(7, 0);

			Log.d("draw", "px");
			ta.recycle();

		} catch (OutOfMemoryError oe) {
			oe.printStackTrace();
			System.gc();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d("draw", "meterview on draw");

		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
		}

		if (background == null || pointer == null) {
			Log.d("draw", "img == null,return");
			return;
		}
		
		//preload the scaled resource pic
		if (scaledBg == null) {
			// Scaling runs once, at the size the view has on its first draw; a later size change
			// keeps the cached bitmap. The cast requires a BitmapDrawable.
			Bitmap tempBg = ((BitmapDrawable)background).getBitmap();
			try {
				scaledBg = Bitmap.createScaledBitmap(tempBg, getWidth(),
						getHeight(), false);

			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
				
			}
		}
		
		if(scaledBg == null)
			return;
		
		if (scalePointer == null) {
			Bitmap tempPointer = ((BitmapDrawable) pointer).getBitmap();
			try {
				scalePointer = Bitmap.createScaledBitmap(tempPointer,
						pointerWidth, pointerHeight, false);
				
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
			}
			
			
		}
		
		if(scalePointer == null)
			return;
		
		canvas.drawBitmap(scaledBg, 0, 0, paint);
		// Moving the origin to the pivot makes rotate turn the pointer about it, and the pointer
		// offsets then place the bitmap relative to that pivot.
		canvas.translate(rotateOffsetX, rotateOffsetY);
		canvas.rotate(angle);
		canvas.drawBitmap(scalePointer, pointerOffsetX, pointerOffsetY, paint);
		canvas.translate(-rotateOffsetX, -rotateOffsetY);
	}

	public void setPointerDegree(int val)
	{
		// Example: val 0 gives -30 degrees and val 120 gives 90; positive angles turn clockwise on
		// screen.
		angle = val - 30;
		this.invalidate();
	}

}
