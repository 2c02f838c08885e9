/*
 * Animates a scanner bar moving down and back over the view while scanning is on. The constructor
 * reads the bar image, travel range and bar height, then builds an endlessly reversing animator
 * from 0 to the range. onDraw shifts the canvas by the animator's current value, draws the bar and
 * invalidates again, so frames keep coming while the animator runs. setScanning starts or ends the
 * animator.
 */
package cn.obtezo.myview;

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

/**
 自定义扫描控件
 */

@SuppressWarnings("deprecation")
public class ScanCarView extends ImageView{

	Bitmap bmScanner;
	
	float maxRange = 250;
	float scannerHeight = 50;

	Paint paint = null;
    ValueAnimator animator;
    Drawable scanner;
    Context context;
    public ScanCarView(Context context,AttributeSet attr){
        super(context, attr);
        this.context = context;
        try {
            TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.ScancarView);
            scanner = ta.getDrawable(R.styleable.ScancarView_scanner_image);
            maxRange = ta.getDimension(R.styleable.ScancarView_scan_max_range, 250);
            scannerHeight = ta.getDimension(R.styleable.ScancarView_scanner_height, 50);
            ta.recycle();
            Log.d("draw", "px");
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            {System.gc();}
        }
        // The range is fixed here: with a range of 250, the bar travels from 0 down to 250 in 1.5
        // seconds, then back up in another 1.5, repeating forever.
        animator = ValueAnimator.ofFloat(0.0f, maxRange);
        animator.setDuration(1500);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null) {
            paint = new Paint();
        }
        if (bmScanner == null && scanner != null) {
            Bitmap bg = ((BitmapDrawable) scanner).getBitmap();
            try {
                // Scaled once at the first draw to the view's width and the configured bar height;
                // the cached bitmap keeps that width.
                bmScanner = Bitmap.createScaledBitmap(bg, getWidth(), (int)scannerHeight, false);
            } catch (Exception e) {
                e.printStackTrace();
                {System.gc();}
            }
        }
        // When the animator is not running, only the base image is drawn, so the next frame after
        // stopping shows no bar.
        if (animator.isRunning()) {
            canvas.translate(0, (float)animator.getAnimatedValue());
            canvas.drawBitmap(bmScanner, 0, 0, paint);
            // Requesting another frame from inside onDraw keeps the bar moving without any
            // separate update listener on the animator.
            invalidate();
        }
    }

	
    public void setScanning(int isScanning){
    	// Only 1 starts scanning; any other value stops it.
    	if(isScanning == 1) {
            animator.start();
            invalidate();
        }
    	else{
            // end() jumps to the final value and stops the animator, so the invalidate below draws
            // a frame without the bar.
            animator.end();
            invalidate();
        }
    }
}
