/*
 * Receives UI refresh requests as a tag with an optional String, int or Boolean value.
 */
package cn.obtezo.viewmodule;

public interface IUIfreshCallback {
	void updateUI(int tag);
	void updateUI(int tag, Boolean value);
	void updateUI(int tag, String value);
	void updateUI(int tag, int value);
}
