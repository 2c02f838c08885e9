/*
 * Draws a text view with its left drawable and text placed together in the horizontal centre, by
 * translating the canvas before the standard drawing. Without a left drawable it draws as a plain
 * text view.
 */
package cn.obtezo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {
	public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	 
	public DrawableCenterTextView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	 
	public DrawableCenterTextView(Context context) {
	    super(context);
	}
	 
	@Override
	protected void onDraw(Canvas canvas) {
	    Drawable[] drawables = getCompoundDrawables();
	    if (drawables != null) {
	        Drawable drawableLeft = drawables[0];
	        if (drawableLeft != null) {
	            // The text is measured as one run with the view's own paint, and the drawable's
	            // intrinsic width is added.
	            float textWidth = getPaint().measureText(getText().toString());
	            int drawablePadding = getCompoundDrawablePadding();
	            int drawableWidth = drawableLeft.getIntrinsicWidth();
	            float bodyWidth = textWidth + drawableWidth + drawablePadding;
	            // Shifts by half the spare width: a 400-pixel view with 180 of text, 40 of
	            // drawable and 20 of padding has a body of 240, so everything moves right by 80.
	            canvas.translate((getWidth() - bodyWidth) / 2, 0);
	        }
	    }
	    super.onDraw(canvas);
	}
}
