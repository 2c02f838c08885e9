/*
 * Keeps one property record per widget key in a concurrent map, so values set for a widget can
 * later be fetched and re-applied with restoreProperty. The 0xf00000 bits of a key pick the widget
 * category, and each setter accepts only the categories in its switch. A setter updates the record
 * already filed under the key, or creates one holding just that value and puts it into the map.
 * Keys outside a setter's categories are logged and ignored, except in setObject, which ignores
 * them silently.
 */
package cn.obtezo.mediaplayer.module.viewdata;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * key 的 0xf00000 位区分控件类型：0x100000 文本，0x200000 按钮，0x300000 图片，
 * 0x400000 进度条，0x800000 列表，0xf00000 其他
 */
public class WidgetDataProperties {

	/**
	 * Maps each key to its BaseViewData subclass; every method files a given category under the
	 * same subclass, so a key's record keeps one type once created.
	 */
	private ConcurrentHashMap<Integer, Object> mDataMap;

	public WidgetDataProperties() {
		this.mDataMap = new ConcurrentHashMap<Integer, Object>();
	}

	/**
	 * Returns null when nothing has been set for the key; otherwise the caller gets the subclass
	 * record, whose restoreProperty applies every flagged value.
	 */
	public BaseViewData getViewDataProperty(final int key) {
		return (BaseViewData) mDataMap.get(key);
	}

	/**
	 * setVisibility()函数，适用于文本、按钮、图片类 key
	 * 
	 */
	public void setVisibility(final int key, final int visibility) {
		// Masking isolates the category: key 0x1000A5 & 0xf00000 gives 0x100000 and takes the text
		// branch, while 0x4000A5 gives 0x400000 and, having no case here, only logs.
		switch (0xf00000 & key) {
		case 0x100000:
			// instanceof is false for a missing entry, so the first setter call for a key lands in
			// the else branch and creates the record.
			if (mDataMap.get(key) instanceof TextViewData) {
				((TextViewData) mDataMap.get(key))
						.setVisibility(visibility);
			} else {
				TextViewData datatext = new TextViewData();
				datatext.setVisibility(visibility);
				// The new record carries only this value flagged; every other property keeps its
				// default with its flag false, so restore leaves it untouched on the view.
				mDataMap.put(key, datatext);
			}
			break;
		case 0x200000:
			if (mDataMap.get(key) instanceof ButtonViewData) {
				((ButtonViewData) mDataMap.get(key))
						.setVisibility(visibility);
			} else {
				ButtonViewData databutton = new ButtonViewData();
				databutton.setVisibility(visibility);
				mDataMap.put(key, databutton);
			}
			break;
		case 0x300000:
			if (mDataMap.get(key) instanceof ImageData) {
				((ImageData) mDataMap.get(key))
						.setVisibility(visibility);
			} else {
				ImageData dataimagebutton = new ImageData();
				dataimagebutton.setVisibility(visibility);
				mDataMap.put(key, dataimagebutton);
			}
			break;

		// Seek bar, list and other keys have no visibility entry here; the call is logged and
		// nothing is stored.
		default:
			Log.d("zzz", "控件无此属性值");
		}
	}

	/**
	 * setText(String text)函数，文本类 key
	 * 
	 */

	public void setText(final int key, final String s) {
		// Only text keys are accepted; a null string still creates a record when none exists, but
		// TextViewData drops the null, so its text stays empty and unflagged.
		switch (0xf00000 & key) {
		case 0x100000:
			if (mDataMap.get(key) instanceof TextViewData) {
				((TextViewData) mDataMap.get(key)).setText(s);
			} else {
				TextViewData datatext = new TextViewData();
				datatext.setText(s);
				mDataMap.put(key, datatext);
			}
			break;
		default:
			Log.d("zzz", "控件无此属性值");

		}
	}

	/**
	 * setIntText(int int_text)函数，文本类 key
	 * 
	 */

	public void setIntText(final int key, final int int_text) {
		switch (0xf00000 & key) {
		case 0x100000:
			if (mDataMap.get(key) instanceof TextViewData) {
				((TextViewData) mDataMap.get(key)).setIntText(int_text);
			} else {
				TextViewData data = new TextViewData();
				data.setIntText(int_text);
				mDataMap.put(key, data);
			}
			break;
		default:
			Log.d("zzz", "控件无此属性值");
		}
	}

	/**
	 * 取文本类 key 保存的文本
	 * 
	 */

	public String getText(final int key) {
		// Reads without creating: a text key with no record, or any other category, yields null,
		// while a record made by another setter returns its empty default text.
		switch (0xf00000 & key) {
		case 0x100000:
			if (mDataMap.get(key) instanceof TextViewData) {
				return ((TextViewData) mDataMap.get(key)).getText();
			}
			break;
		default:
			Log.d("zzz", "控件无此属性值");

		}
		return null;
	}

	/**
	 * setState(int state) 函数，按钮类 key
	 * 
	 */
	public void setIntState(final int key, final int intState) {
		// Button keys only; the value becomes the integer state that restore passes to a
		// TristateButton.
		switch (0xf00000 & key) {
		case 0x200000:
			if (mDataMap.get(key) instanceof ButtonViewData) {
				((ButtonViewData) mDataMap.get(key))
						.setIntState(intState);
			} else {
				ButtonViewData databutton = new ButtonViewData();
				databutton.setIntState(intState);
				mDataMap.put(key, databutton);
			}
			break;

		default:
			Log.d("zzz", "控件无此属性值");

		}
	}

	public void setIntString(final int key, final int string_int) {
		switch (0xf00000 & key) {
		case 0x100000:
			if (mDataMap.get(key) instanceof TextViewData) {
				((TextViewData) mDataMap.get(key))
						.setIntText(string_int);
			} else {
				TextViewData datatext = new TextViewData();
				datatext.setIntText(string_int);
				mDataMap.put(key, datatext);
			}
			break;
		default:
			Log.d("zzz", "控件无此属性值");

		}
	}

	/**
	 * setSelected(Boolean selected) 函数，按钮类 key
	 * 
	 */

	public void setSelected(final int key, final Boolean selected) {
		// Callers must pass a non-null value: it is stored and flagged, and restore unboxes it for
		// View.setSelected.
		switch (0xf00000 & key) {
		case 0x200000:
			if (mDataMap.get(key) instanceof ButtonViewData) {
				((ButtonViewData) mDataMap.get(key)).setSelected(selected);
			} else {
				ButtonViewData data = new ButtonViewData();
				data.setSelected(selected);
				mDataMap.put(key, data);
			}
			break;
		default:
			Log.d("zzz", "控件无此属性值");
		}
	}

	/**
	 * setEnabled(Boolean enabled) 函数，按钮类 key
	 * 
	 */
	public void setEnabled(final int key, final Boolean enabled) {
		switch (0xf00000 & key) {
		case 0x200000:
			if (mDataMap.get(key) instanceof ButtonViewData) {
				((ButtonViewData) mDataMap.get(key)).setEnabled(enabled);
			} else {
				ButtonViewData data = new ButtonViewData();
				data.setEnabled(enabled);
				mDataMap.put(key, data);
			}
			break;
		default:
			Log.d("zzz", "控件无此属性值");
		}
	}

	/**
	 * setClickable(Boolean clickable) 函数，按钮类与进度条类 key
	 * 
	 */
	public void setClickable(final int key, final Boolean clickable) {
		// The one setter that accepts two categories: button keys get a ButtonViewData and seek
		// bar keys a SeekBarData, both keeping clickable in the base fields.
		switch (0xf00000 & key) {
		case 0x200000:
			if (mDataMap.get(key) instanceof ButtonViewData) {
				((ButtonViewData) mDataMap.get(key))
						.setClickable(clickable);
			} else {
				ButtonViewData data = new ButtonViewData();
				data.setClickable(clickable);
				mDataMap.put(key, data);
			}
			break;

		case 0x400000:
			if (mDataMap.get(key) instanceof SeekBarData) {
				((SeekBarData) mDataMap.get(key))
						.setClickable(clickable);
			} else {
				SeekBarData seekbar_click = new SeekBarData();
				seekbar_click.setClickable(clickable);
				mDataMap.put(key, seekbar_click);
			}
			break;

		default:
			Log.d("zzz", "控件无此属性值");

		}
	}

	/**
	 * setBoolState(Boolean boolState) 函数，按钮类 key
	 * 
	 */
	public void setBoolState(final int key, final Boolean boolState) {
		// Button keys only; the value reaches the view only when it is a TristateButton, and after
		// any stored integer state.
		switch (0xf00000 & key) {
		case 0x200000:
			if (mDataMap.get(key) instanceof ButtonViewData) {
				((ButtonViewData) mDataMap.get(key))
						.setBoolState(boolState);
			} else {
				ButtonViewData data = new ButtonViewData();
				data.setBoolState(boolState);
				mDataMap.put(key, data);
			}
			break;

		default:
			Log.d("zzz", "控件无此属性值");

		}
	}

	/**
	 * setProcess(int process) 函数，进度条类 key
	 * 
	 */
	public void setSeekbarProcess(final int key, final int process) {
		// Seek bar keys only; the stored value is later passed to MySeekBar.setProgress.
		switch (0xf00000 & key) {
		case 0x400000:
			if (mDataMap.get(key) instanceof SeekBarData) {
				((SeekBarData) mDataMap.get(key))
						.setProcess(process);
			} else {
				SeekBarData seekbar_process = new SeekBarData();
				seekbar_process.setProcess(process);
				mDataMap.put(key, seekbar_process);
			}
			break;
		default:
			Log.d("zzz", "控件无此属性值");
		}
	}

	/**
	 * setMax(int max) 函数，进度条类 key
	 * 
	 */
	public void setSeekbarMax(final int key, final int max) {
		switch (0xf00000 & key) {
		case 0x400000:
			if (mDataMap.get(key) instanceof SeekBarData) {
				((SeekBarData) mDataMap.get(key)).setMax(max);
			} else {
				SeekBarData seekbar_process = new SeekBarData();
				seekbar_process.setMax(max);
				mDataMap.put(key, seekbar_process);
			}
			break;

		default:
			Log.d("zzz", "控件无此属性值");

		}
	}

	/**
	 * setArrayList(ArrayList<?> arrayList) 函数，列表类 key
	 * 
	 */
	public void setArrayList(final int key, final ArrayList<?> arrayList) {
		// List keys (0x800000) only; the list reference is kept as passed, and restore does not
		// apply it to a view.
		switch (0xf00000 & key) {
		case 0x800000:
			if (mDataMap.get(key) instanceof ListViewData) {
				((ListViewData) mDataMap.get(key))
						.setArrayList(arrayList);
			} else {
				ListViewData datalistview = new ListViewData();
				datalistview.setArrayList(arrayList);
				mDataMap.put(key, datalistview);
			}
			break;
		default:
			Log.d("zzz", "控件无此属性值");
		}
	}

	/**
	 * setBitmap(Bitmap bitmap) 函数，图片类 key
	 * 
	 */

	public void setBitmap(final int key, final Bitmap bitmap) {
		switch (0xf00000 & key) {
		case 0x300000:
			if (mDataMap.get(key) instanceof ImageData) {
				((ImageData) mDataMap.get(key)).setBitmap(bitmap);
			} else {
				ImageData imageview = new ImageData();
				imageview.setBitmap(bitmap);
				mDataMap.put(key, imageview);
			}
			break;

		default:
			Log.d("zzz", "控件无此属性值");

		}
	}

	/**
	 * setObject(Object obj) 函数，其他类 key，其余 key 忽略
	 */
	public void setObject(final int key, final Object obj) {
		// Only keys whose category bits are all set, 0xf00000, are accepted; the single-object
		// overload of OtherViewData.setObject is the one called.
		switch (0xf00000 & key) {
		case 0xf00000:
			if (mDataMap.get(key) instanceof OtherViewData) {
				((OtherViewData) mDataMap.get(key)).setObject(obj);
			} else {
				OtherViewData data = new OtherViewData();
				data.setObject(obj);
				mDataMap.put(key, data);
			}
			break;

		default:
			break;
		}
	}

}
