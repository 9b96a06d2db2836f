package com.brivodex.shipin.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivodex.shipin.R;
import com.brivodex.shipin.utils.AppManager;

/**
 * Screen with a coloured status bar over its own title bar; subclasses set their views in
 * initView and their data in initData, called in that order when the screen is created.
 */
public abstract class BaseColorfulActivity extends Activity {

    protected Context mcontext;
    protected TextView title;
    protected ImageView back;
    protected FrameLayout fl_Left;
    protected TextView tv_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before initView and initData, so subclasses can already use it there.
        mcontext = this;
        AppManager.getAppManager().addActivity(this);
        setStatusBar();
        // initView must run before initData: MainActivity's initData selects a tab through the
        // views found in initView.
        initView();
        initData();
    }

    /**
     * Runs before initView, so an override may touch only the window and not the content views.
     */
    protected void setStatusBar() {
        getWindow().setStatusBarColor(getResources().getColor(R.color.blue));
    }

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
