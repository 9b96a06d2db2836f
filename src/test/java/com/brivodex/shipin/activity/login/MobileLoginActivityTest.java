/*
 * Tests phone-and-password login. A good login opens MainActivity and keeps the token, the user
 * and the credentials. A refused login or an unticked agreement keeps the screen open. The
 * agreement, forgot-password and fl_Left controls each start or close what they should. submit
 * builds a fresh screen each time, fills both fields and taps login, leaving the agreement box as
 * the layout sets it.
 */
package com.brivodex.shipin.activity.login;

import android.content.Intent;
import android.widget.EditText;

import com.brivodex.shipin.AppTestSupport;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.MainActivity;
import com.brivodex.shipin.activity.web.WebChromeNoSwipeActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.utils.SPUtils;
import com.brivodex.shipin.utils.TokenUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MobileLoginActivityTest extends AppTestSupport {

    private static MobileLoginActivity submit(String mobile, String password) {
        MobileLoginActivity activity = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.tv_login).performClick();
        return activity;
    }

    @Test
    public void loginKeepsTokenAndCredentialsAndPrefillsNextVisit() {
        MobileLoginActivity activity = submit(MOBILE, PASSWORD);
        waitFor("main screen", activity::isFinishing);
        nextStarted(MainActivity.class);
        assertEquals(MOBILE, ConfigValue.userinfo.getMobile());
        // The stored token must be the one in the cached user, and it must not be blank.
        assertEquals(ConfigValue.userinfo.getToken(), TokenUtils.getToken(app));
        assertFalse(TokenUtils.getToken(app).isEmpty());
        // The password itself is saved in preferences, which is what lets the next visit fill in
        // both fields.
        assertEquals(PASSWORD, SPUtils.get(app, "password", ""));

        // A new screen, with nothing typed, must come up already filled from what the login saved.
        activity = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        assertEquals(MOBILE, ((EditText) activity.findViewById(R.id.et_mobile)).getText().toString());
        assertEquals(PASSWORD, ((EditText) activity.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void refusedLoginAndUncheckedAgreementStay() throws Exception {
        MobileLoginActivity activity = submit(MOBILE, "wrong");
        waitForToast("手机号或密码错误");
        assertFalse(activity.isFinishing());

        activity = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_mobile)).setText(MOBILE);
        ((EditText) activity.findViewById(R.id.et_password)).setText(PASSWORD);
        // submit logs in without touching this box, so it starts ticked, and this one click
        // unticks it.
        activity.findViewById(R.id.cb_xy).performClick();
        activity.findViewById(R.id.tv_login).performClick();
        assertEquals("请同意用户协议", ShadowToast.getTextOfLatestToast());
        // A real sleep followed by idling gives a wrongly sent login time to come back. Nothing
        // may finish the screen, start an activity or store a token.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", TokenUtils.getToken(app));
    }

    @Test
    public void linksOpenAgreementAndForgetAndBackCloses() {
        MobileLoginActivity activity = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_xieyi).performClick();
        Intent intent = nextStarted(WebChromeNoSwipeActivity.class);
        // The agreement page is passed as a url extra pointing at the server's agreement path.
        assertTrue(intent.getStringExtra("url").endsWith("/api/apppub/xieyi"));
        activity.findViewById(R.id.tv_pwd).performClick();
        nextStarted(ForgetActivity.class);
        // Tapping fl_Left must finish the screen.
        activity.findViewById(R.id.fl_Left).performClick();
        assertTrue(activity.isFinishing());
    }
}
