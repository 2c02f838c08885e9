package cn.obtezo.mediaplayer.module.viewdata;

/**
 * The top byte of each constant names a setter. AND with TAG_METHOD_MASK keeps that byte; AND with
 * TAG_REMOVE_METHOD_MASK keeps the low 24 bits.
 */
public interface TAG_Method {
	// 用于分类存储 View 属性的函数名标记
	public static final int TAG_METHOD_MASK = 0xff000000;// 方法所属标记掩码
	public static final int TAG_REMOVE_METHOD_MASK = 0x00ffffff;// 移除方法所属部分
	public static final int TAG_NONEMETHOD = 0x000000;// 不属于分类的函数名
	// 属于普通View属性设置的函数名
	public static final int TAG_VISIBILITY = 0x1000000;// setVisibility()函数

	/**
	 * Example: 0x4000000 & TAG_METHOD_MASK = 0x04000000, and 0x4000000 & TAG_REMOVE_METHOD_MASK =
	 * 0.
	 */
	public static final int TAG_PROCESS = 0x4000000;// setProcess(int process)
	public static final int TAG_MAX = 0x3000000;// setMax(int max)
	public static final int TAG_BITMAP = 0x40000000;// setBitmap(Bitmap bitmap)
	public static final int TAG_BOOLSTATE = 0x23000000;// setState(boolean
														// state)
	public static final int TAG_ENABLE = 0x22000000;// setEnable(boolean enable)
	public static final int TAG_CLICKABLE = 0x21000000;// setClickable(boolean
														// clickable)
	public static final int TAG_SELECT = 0x20000000;// setSelect(boolean
													// select)
	public static final int TAG_TEXT = 0x10000000;// setText(String text)
	public static final int TAG_LIST = 0x30000000;// setList(List list)
	public static final int TAG_INTSTATE = 0x02000000;// setState(int state)
	public static final int TAG_INTTIME = 0x05000000;// setTime(int time)
}
