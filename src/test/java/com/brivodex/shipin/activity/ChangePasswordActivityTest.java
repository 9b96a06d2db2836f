/*
 * Drives the change-password screen through its UI against StubServer. Each test fills the three
 * password fields and presses OK. It then checks the toast, whether the screen finishes, and which
 * password a fresh login accepts afterwards. The three-argument submit reaches the screen the way
 * a user does, through MainActivity's change-password link. The four-argument overload fills a
 * screen that is already built, so a test can open it without that route.
 */
package com.brivodex.shipin.activity;

import android.content.Intent;
import android.widget.EditText;

import com.brivodex.shipin.AppTestSupport;
import com.brivodex.shipin.R;
import com.brivodex.shipin.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChangePasswordActivityTest extends AppTestSupport {

    private ChangePasswordActivity submit(String old, String password, String again) {
        // MainActivity is built first so the test also covers the link click. nextStarted hands
        // back the intent that click started, and the screen is built from that intent rather than
        // a bare one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_change_password).performClick();
        Intent intent = nextStarted(ChangePasswordActivity.class);
        return submit(Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get(), old, password, again);
    }

    private static ChangePasswordActivity submit(ChangePasswordActivity activity, String old, String password, String again) {
        ((EditText) activity.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) activity.findViewById(R.id.et_new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_new_password2)).setText(again);
        activity.findViewById(R.id.bt_ok).performClick();
        return activity;
    }

    @Test
    public void rightOldPasswordChangesIt() throws Exception {
        login(MOBILE, PASSWORD);
        ChangePasswordActivity activity = submit(PASSWORD, "changed1", "changed1");
        // Finishing signals that the change was accepted. The second login with the new password
        // proves the stored password really changed. The change goes to the same forgetpassword
        // endpoint that the reset screen uses, over https.
        waitFor("screen closed", activity::isFinishing);
        assertTrue(login(MOBILE, "changed1").isResult());
        assertEquals("https", StubServer.lastScheme("/api/apppub/forgetpassword"));
    }

    @Test
    public void withoutTokenTheLoadingGoesAndLoginExpiredShows() {
        // No login runs first, so the screen opens without a token. The toast must come at once,
        // and the loading dialog must already be dismissed rather than left showing.
        submit(Robolectric.buildActivity(ChangePasswordActivity.class).setup().get(), PASSWORD, "changed1", "changed1");
        assertEquals("登陆失效，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongOldPasswordShowsServerMessage() throws Exception {
        login(MOBILE, PASSWORD);
        ChangePasswordActivity activity = submit("nope", "changed1", "changed1");
        waitForToast("旧密码错误");
        // The refusal must keep the screen open, and the old password must still log in, so
        // nothing was changed.
        assertFalse(activity.isFinishing());
        assertTrue(login(MOBILE, PASSWORD).isResult());
    }
}
