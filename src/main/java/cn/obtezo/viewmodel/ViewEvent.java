package cn.obtezo.viewmodel;

/**
 * One event from a view: the tag is the view id (or a layout id, as the password panel uses), the
 * action 1 a click, 5 a touch down and 4 a touch up; the string carries text such as the entered
 * PIN.
 */
public class ViewEvent {
	/**
	 * The action is stored as given; nothing limits it to these three values.
	 */
	public static final int ACTION_CLICK = 1;
	public static final int ACTION_TOUCH_UP = 4;
	public static final int ACTION_TOUCH_DOWN = 5;

	private int tag;
	private int action;
	/**
	 * Null until setString is called, so events without text carry null.
	 */
	private String string = null;

	public ViewEvent(int tag, int action) {
		this.tag = tag;
		this.action = action;
	}

	public int getTag() {
		return tag;
	}

	public int getAction() {
		return action;
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}
}
