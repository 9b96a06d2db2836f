package com.brivodex.shipin.activity;

import android.graphics.Color;
import android.view.View;

/**
 * Screen with a white status bar and dark status icons.
 */
public abstract class BaseWhiteActivity extends BaseColorfulActivity {

    @Override
    protected void setStatusBar() {
        getWindow().setStatusBarColor(Color.WHITE);
        // Dark icons stay readable on white. This call also replaces every other system UI flag.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
