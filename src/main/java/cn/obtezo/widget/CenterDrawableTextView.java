/*
 * Draws a text view whose left compound drawable and text are centred together horizontally, by
 * shifting the canvas before the normal text view drawing runs.
 */
package cn.obtezo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class CenterDrawableTextView extends TextView {
	
	public CenterDrawableTextView(Context context) {
		super(context);
	}

	public CenterDrawableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {   
	  // Compound drawables come back in left, top, right, bottom order, so index 0 is the left
	  // one; without it the canvas is not shifted.
	  Drawable[] drawables = getCompoundDrawables();   
	  if (drawables != null) {     
	  Drawable drawableLeft = drawables[0];     
		  if (drawableLeft != null) {       
			  // On every draw the left drawable is placed in a fixed 35 by 35 box at the origin.
			  drawableLeft.setBounds(0, 0, 35, 35);
			  float textWidth = getPaint().measureText(getText().toString());
			  int drawablePadding = getCompoundDrawablePadding();      
			  int drawableWidth = drawableLeft.getIntrinsicWidth();      
			  float bodyWidth = textWidth + drawableWidth + drawablePadding;       
			  // Shifting by half the spare width centres the block: a 300-pixel view with a
			  // 200-pixel body starts drawing at 50.
			  canvas.translate((getWidth() - bodyWidth) / 2, 0);      
	         }  
	}
	super.onDraw(canvas); }

}
