package cn.obtezo.mediaplayer.view.activity;

import cn.obtezo.viewmodule.ViewModel;

public abstract class BaseListActivity extends BaseActivity {

    /**
     * Forwards a list item click to the view model with event kind EVENT_ONITEMCLICK; the int form passes a
     * position.
     */
    public void onViewItemEvent(int tag, int value) {
        // EVENT_ONITEMCLICK: list item clicked
        mViewModel.onViewEvent(tag, ViewModel.EVENT_ONITEMCLICK, value);
    }

    public void onViewItemEvent(int tag, String value) {
        mViewModel.onViewEvent(tag, ViewModel.EVENT_ONITEMCLICK, value);
    }
}
