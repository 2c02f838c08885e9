/*
 * Adds a bitmap to the base record; on restore it is set only on an ImageView and only after
 * setBitmap was called, even when the stored bitmap is null.
 */
package cn.obtezo.mediaplayer.module.viewdata;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class ImageData extends BaseViewData {
	private static final String TAG = ImageData.class.getSimpleName();

	private Bitmap bitmap;
	private Boolean FLAG_BITMAP;

	public ImageData() {
		FLAG_BITMAP = false;
	}

	public void setBitmap(Bitmap bitmap) {
		FLAG_BITMAP = true;
		this.bitmap = bitmap;
	}

	@Override
	public void restoreProperty(View v) {
		super.restoreProperty(v);
		if (v instanceof ImageView) {
			if (FLAG_BITMAP)
				((ImageView) v).setImageBitmap(bitmap);
		}
	}
}
