/*
 * Contract for receiving a ViewEvent. ViewModel forwards clicks to the one listener it holds.
 */
package cn.obtezo.viewmodel;

public interface IOnViewEventListener {
	void onViewEvent(ViewEvent event);
}
