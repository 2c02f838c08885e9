package cn.obtezo.mediaplayer.view.activity;

public abstract class BaseListActivity extends BaseActivity {

    /**
     * Forwards a list item click to the view model with event kind 3; the int form passes a
     * position.
     */
    public void onViewItemEvent(int tag, int value) {
        // 3: list item clicked
        mViewModel.onViewEvent(tag, 3, value);
    }

    public void onViewItemEvent(int tag, String value) {
        mViewModel.onViewEvent(tag, 3, value);
    }
}
