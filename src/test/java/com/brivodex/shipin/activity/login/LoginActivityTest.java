package com.brivodex.shipin.activity.login;

import android.view.View;

import com.brivodex.shipin.AppTestSupport;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.MainActivity;
import com.brivodex.shipin.config.ConfigValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTestSupport {

    @Test
    public void withoutTokenTheLoginButtonsShow() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        View buttons = controller.get().findViewById(R.id.lin_login);
        waitFor("login buttons", () -> buttons.getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(buttons).contains("手机号登录"));
    }

    @Test
    public void storedTokenOfSeededUserOpensMain() throws Exception {
        login(MOBILE, PASSWORD);
        ConfigValue.userinfo = null;
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("main screen", activity::isFinishing);
        nextStarted(MainActivity.class);
        assertEquals(MOBILE, ConfigValue.userinfo.getMobile());
    }
}
