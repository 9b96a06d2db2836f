/*
 * Tests the forgot-password screen: asking for a code, the resend countdown on the send button,
 * and resetting the password with the code StubServer recorded. sendCode always builds a fresh
 * screen into the activity field. type and submit act on that field, so sendCode must run before
 * them in each test.
 */
package com.brivodex.shipin.activity.login;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brivodex.shipin.AppTestSupport;
import com.brivodex.shipin.R;
import com.brivodex.shipin.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForgetActivityTest extends AppTestSupport {

    private ForgetActivity activity;

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void sendCode(String mobile) {
        activity = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(R.id.et_mobile, mobile);
        activity.findViewById(R.id.tv_send).performClick();
    }

    private void submit(String code, String password, String again) {
        type(R.id.et_code, code);
        type(R.id.et_password, password);
        type(R.id.et_password2, again);
        activity.findViewById(R.id.bt_ok).performClick();
    }

    @Test
    public void codeCountdownAndRightCodeResetsPassword() throws Exception {
        sendCode(MOBILE);
        TextView send = activity.findViewById(R.id.tv_send);
        // While the countdown runs, the label is digits followed by the resend suffix, and the
        // button stays unclickable.
        waitFor("countdown", () -> send.getText().toString().matches("\\d+s后重发"));
        assertFalse(send.isClickable());
        int first = Integer.parseInt(send.getText().toString().replace("s后重发", ""));
        // Ten seconds of looper time must take at least nine off the count. For example, if the
        // first reading is 60, the new reading must be 51 or lower; the one second of slack allows
        // for a tick that lands on the boundary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(Integer.parseInt(send.getText().toString().replace("s后重发", "")) <= first - 9);
        // Fifty-five more seconds, sixty-five in all, must end the countdown and restore both the
        // original label and clickability.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isClickable());

        // The reset uses the code the stub server recorded for this mobile number, the same code a
        // user would receive.
        submit(StubServer.lastCode(MOBILE), "newpass1", "newpass1");
        waitFor("screen closed", activity::isFinishing);
        assertTrue(login(MOBILE, "newpass1").isResult());
        assertEquals("https", StubServer.lastScheme("/api/apppub/sendforgetcode"));
        assertEquals("https", StubServer.lastScheme("/api/apppub/forgetpassword"));
    }

    @Test
    public void refusals() throws Exception {
        // The number is unregistered, so the server refuses it: the label must not start counting,
        // and no code is recorded.
        sendCode("13999999999");
        waitForToast("该手机号未注册");
        assertEquals("获取验证码", ((TextView) activity.findViewById(R.id.tv_send)).getText().toString());
        assertNull(StubServer.lastCode("13999999999"));

        sendCode(MOBILE);
        waitFor("code", () -> StubServer.lastCode(MOBILE) != null);
        String code = StubServer.lastCode(MOBILE);
        // Mismatched passwords are rejected on the screen itself. The toast is read without
        // waiting, and the recorded code stays in place.
        submit(code, "newpass1", "newpass2");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertNotNull(StubServer.lastCode(MOBILE));

        // This picks a six-digit code that differs from the real one, so the server must refuse
        // it. The old password still logs in afterwards.
        submit(code.equals("000000") ? "111111" : "000000", "newpass1", "newpass1");
        waitForToast("验证码错误");
        assertFalse(activity.isFinishing());
        assertTrue(login(MOBILE, PASSWORD).isResult());
    }
}
