/*
 * Bitmap helpers for themed artwork: crop a cover to a circle, turn any Drawable into a Bitmap,
 * and tint an icon over a background. Each helper draws on a fresh ARGB_8888 bitmap, except that
 * drawableToBitmap hands back a BitmapDrawable's own bitmap as it is.
 */
package cn.obtezo.mediaplayer.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ColorThemeUtils {

	/**
	 * 裁剪成圆形图片（专辑封面），直径取宽高中较小的一边，居中裁剪
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The opaque circle goes down first as a mask; SRC_IN then keeps the bitmap's pixels only
		// where the circle has alpha, so these two draws must stay in this order.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Negative offsets centre the longer side: a 200x100 bitmap gives size 100 and a left
		// offset of -50, cutting 50 pixels from each side.
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}

	/**
	 * Drawable 转 Bitmap，drawable 为空时返回 null
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as a ColorDrawable, report -1, so each side is
		// clamped to at least 1 pixel to keep createBitmap valid.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 用主题色给 src 着色，再叠在 background 之上，得到与 src 同样大小的图片
	 */
	public static Bitmap colorChange(Bitmap src, Drawable background, int color) {
		Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// The background is stretched to fill src's full size beneath the tinted icon.
		background.setBounds(0, 0, src.getWidth(), src.getHeight());
		background.draw(canvas);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// SRC_IN swaps each pixel's colour for the theme colour but keeps src's alpha, so only
		// src's shape shows.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, paint);
		return output;
	}
}
