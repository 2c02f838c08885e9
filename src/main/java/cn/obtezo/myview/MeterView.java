/*
 * Draws a gauge: a background bitmap stretched to the view size and a needle bitmap rotated about
 * a pivot. Sizes, pivot and offsets are read once from XML attributes. Both bitmaps are scaled on
 * the first successful draw and cached, so later size changes keep the first scaled background.
 * setPointerDegree stores the angle and requests a redraw. onDraw then moves the canvas origin to
 * the pivot, rotates it and draws the needle at its offset.
 */
package cn.obtezo.myview;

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

public class MeterView extends ImageView{
	/**
	 * Needle angle for value 0: setPointerDegree(30) gives 0 degrees, and setPointerDegree(120)
	 * gives 90 degrees clockwise, since positive canvas rotation turns clockwise.
	 */
	final static int INIT_ANGLE = -30; 
	
	
	Drawable background = null;
	Drawable pointer = null;
	Bitmap scaledBg = null;
	Bitmap scalePointer = null;
	
	int pointerWidth = 0;
	int pointerHeight = 0;
	float rotateOffsetX = 0;
	float rotateOffsetY = 0;
    float pointerOffsetX = 0;
    float pointerOffsetY = 0;
	
	int angle = INIT_ANGLE; 
	
	Paint paint = null;
	@SuppressWarnings("deprecation")
	public MeterView(Context context,AttributeSet attr){
		super(context,attr);
		try {
		TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.MeterView);
        // Indexes follow the attribute order of R.styleable.MeterView: background, pointer,
        // pointer size, pivot, pointer offset.
        background = ta.getDrawable(R.styleable.MeterView_meter_background);
        pointer = ta.getDrawable(R.styleable.MeterView_pointer);
        pointerOffsetX = ta.getDimension(R.styleable.MeterView_pointer_offset_x, 0);
        pointerOffsetY = ta.getDimension(R.styleable.MeterView_pointer_offset_y, 0);
        pointerWidth = (int) ta.getDimension(R.styleable.MeterView_pointer_width, 0);
        pointerHeight = (int) ta.getDimension(R.styleable.MeterView_pointer_height, 0);
        rotateOffsetX = ta.getDimension(R.styleable.MeterView_rotate_offset_x, 0);
        rotateOffsetY = ta.getDimension(R.styleable.MeterView_rotate_offset_y, 0);
        ta.recycle();
        Log.d("draw", "px");
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			{System.gc();}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d("draw","meterview on draw");
		if(paint == null){
			paint = new Paint();
			paint.setAntiAlias(true);
		}
		// Nothing beyond the base ImageView content is drawn until both drawables exist, and the
		// casts below require both to be BitmapDrawable.
		if(background == null || pointer == null) {
            Log.d("draw", "img == null,return");
            return;
        }

        if(scaledBg == null) {
            Bitmap bg = ((BitmapDrawable) background).getBitmap();
            try {
                // Scaling uses the current view size; before layout, the width and height are 0,
                // so the call throws. The exception is caught and the draw is skipped, and the
                // next draw tries again.
                scaledBg = Bitmap.createScaledBitmap(bg, getWidth(), getHeight(), false);
            } catch (Exception e) {
                e.printStackTrace();
                {System.gc();}
            }
        }

        if(scaledBg == null){
            return;
        }
        if(scalePointer == null){
            Bitmap pt = ((BitmapDrawable)pointer).getBitmap();

            try {
                // pointer_width and pointer_height must both be nonzero, or this scaling fails on
                // every draw and the needle never appears.
                scalePointer = Bitmap.createScaledBitmap(pt, pointerWidth, pointerHeight, false);
            } catch (Exception e) {
                e.printStackTrace();
                {System.gc();}
            }
        }
        if(scalePointer == null){
            return;
        }
        canvas.drawBitmap(scaledBg, 0, 0, paint);
        // Translating to the pivot before rotating makes the needle turn about (rotateOffsetX,
        // rotateOffsetY), and pointerOffsetX/Y then place the needle bitmap relative to that pivot
        // in the rotated frame.
        canvas.translate(rotateOffsetX, rotateOffsetY);
		canvas.rotate(angle);
        canvas.drawBitmap(scalePointer, pointerOffsetX, pointerOffsetY, paint);
        canvas.translate(-rotateOffsetX, -rotateOffsetY);
	}

	public void setPointerDegree(int value){
       angle = value+INIT_ANGLE;
       invalidate();
	}
}
