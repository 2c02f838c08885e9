package cn.obtezo.view.widget;

/**
 * 标记接口：实现它的类使用控件 tag 体系。tag 的 0xff000000 位为方法（见 TAG_Method），
 * 0xff0000 位为控件类型（0x10 MyTextView，0x11 StateTextView，0x12 TimeTextView，
 * 0x20 MyButton，0x21 TristateButton，0x30 MyImageButton，0x31 RepeatingButton，
 * 0x40 MySeekBar，0x80 列表，0xf0 其他），低 16 位为控件编号。
 */
public interface ViewTag {
}
