/*
 * Base screen that registers each instance with MediaApplication through addActivity when created
 * and removes it through deleteActivity when destroyed; it also supplies one fixed color theme.
 */
package cn.obtezo.mediaplayer.view.activity;

import android.os.Bundle;
import android.view.View;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.view.widget.MyBaseActivity;

public abstract class BaseActivity extends MyBaseActivity {
    private static final int DEFAULT_COLOR_THEME = 0xffff0000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and removed after super.onDestroy, so the instance stays
        // listed for its whole created lifetime.
        MediaApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Always returns the constant; nothing here switches themes.
     */
    public static int getCurColorTheme() {
        return DEFAULT_COLOR_THEME;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaApplication.getInstance().deleteActivity(this);
    }
}
