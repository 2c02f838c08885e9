/*
 * Draws a scanner bar bitmap that sweeps down and back over the view while scanning is on. The
 * constructor reads the bar drawable, the sweep distance and the bar height, then sets up an
 * endlessly reversing animator from 0 to maxRange. setScanning starts or ends it, and onDraw
 * offsets the bar by the animated value.
 */
package cn.obtezo.widget;

import android.animation.ValueAnimator;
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

public class ScanCarView extends ImageView {
	Drawable scanner = null;
	Bitmap bmScanner = null;
	float maxRange = 250;
	float scannerHeight = 50;
	Paint paint = null;
	ValueAnimator animator;
	Context context = null;

	public ScanCarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		try {
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.ScancarView);
			scanner = ta.getDrawable(2);
			maxRange = ta.getDimension(0, 250);

			scannerHeight = ta.getDimension(1, 50);

			Log.d("draw", "px");
			ta.recycle();

		} catch (OutOfMemoryError oe) {
			oe.printStackTrace();
			System.gc();
		}

		// The animator is built after the attributes are read, so the sweep uses the distance from
		// XML; 250 applies when the attribute is unset or reading fails.
		animator = ValueAnimator.ofFloat(0, maxRange);
		animator.setDuration(1500);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.setRepeatCount(-1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (paint == null) {
			paint = new Paint();
		}
		if (bmScanner == null && scanner != null) {
			Bitmap tempScanner = ((BitmapDrawable) scanner).getBitmap();
			try {
				bmScanner = Bitmap.createScaledBitmap(tempScanner, getWidth(),
						(int) scannerHeight, false);
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
			}
		}

		// While the animator runs, onDraw calls invalidate again, so frames come from repeated
		// redraws rather than an update listener; once it ends, only the base image is drawn.
		if (animator.isRunning()) {
			canvas.translate(0, (Float) animator.getAnimatedValue());
			if (bmScanner != null)
				canvas.drawBitmap(bmScanner, 0, 0, paint);
			this.invalidate();
		}
	}

	public void setScanning(int state) {
		if (state == 1) {
			
			animator.start();
			this.invalidate();
		} else {
			animator.end();
			this.invalidate();
		}
	}
}
