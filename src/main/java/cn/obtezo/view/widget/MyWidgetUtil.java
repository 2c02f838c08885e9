/*
 * Turns a view's layout tag into a numeric id by combining its own hex number with a type mask,
 * rewrites the view's tag to that id in hex, and keeps the optional linked view's number. ViewData
 * later uses the combined id to fetch the view's saved data from ViewModel.
 */
package cn.obtezo.view.widget;

import android.view.View;

import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.viewmodule.ViewModel;

/**
 * 控件 tag 的解析。布局中的 tag 写作 "自身编号[,关联控件tag]"，均为十六进制，
 * 例如 "0108" 或 "0108,100120"。自身编号加上控件类型后写回 view 的 tag，
 * 供 findViewWithTag 查找。
 */
public class MyWidgetUtil {

	/**
	 * tag[0] 为自身 tag，tag[1] 为关联控件的 tag，未设置或解析失败为 -1
	 */
	public static void initDoubleTag(View v, int[] tag, String[] tagString, int typeMask) {
		// The tag array must hold at least two elements, and tagString is filled only when one is
		// given with room for it.
		Tag t = new Tag();
		t.initTag(v, typeMask);
		tag[0] = t.tag;
		tag[1] = t.tagControlled;
		if (tagString != null && tagString.length > 0) {
			tagString[0] = t.tagString;
		}
	}

	public static class Tag {
		public int tag = -1;
		public String tagString;
		/** 关联控件的 tag，例如由本控件设置文字的 MyTextView（0x10xxxx） */
		public int tagControlled = -1;

		public void initTag(View v, int typeMask) {
			// A view without a tag leaves both numbers at -1.
			tagString = v.getTag() == null ? null : v.getTag().toString();
			if (tagString == null) {
				return;
			}
			String[] parts = tagString.split(",");
			try {
				// Example: mask 0x110000 and tag "0108,100120" give tag 0x110108, view tag
				// "110108" and tagControlled 0x100120. The view's tag is rewritten before the
				// second number is parsed, so a bad second number resets both fields but keeps the
				// new view tag.
				tag = typeMask | Integer.parseInt(parts[0].trim(), 16);
				v.setTag(Integer.toHexString(tag));
				if (parts.length > 1) {
					tagControlled = Integer.parseInt(parts[1].trim(), 16);
				}
			} catch (NumberFormatException e) {
				tag = -1;
				tagControlled = -1;
			}
		}
	}

	/**
	 * 控件数据：第一次恢复时才从 ViewModel 取数据，ViewModel 中还没有时下次再取
	 */
	public static class ViewData {
		private View mView;
		private Tag mTag;
		private BaseViewData mData = null;

		public ViewData(View v, Tag t) {
			mView = v;
			mTag = t;
		}

		public void restoreProperty() {
			if (mData == null) {
				mData = ViewModel.getInstance().getViewDataProperty(mTag.tag);
			}
			if (mData != null) {
				// The cached data is applied again on every call.
				mData.restoreProperty(mView);
			}
		}
	}
}
