package com.brivodex.shipin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.model.UserInfoModel;
import com.brivodex.shipin.stub.StubServer;
import com.brivodex.shipin.utils.SPUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server, started in this JVM and reset to
 * its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static final String MOBILE = "13800000001";
    protected static final String PASSWORD = "123456";

    protected Application app;

    @Before
    public void startServer() {
        // Start, then reset: every test sees the seed data, whatever earlier tests changed.
        StubServer.start();
        StubServer.reset();
        // Static state outlives a test, so a user left by the last one is cleared.
        ConfigValue.userinfo = null;
        app = RuntimeEnvironment.getApplication();
        // External storage reads as mounted from here on, including in initFolder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyApplication.initFolder(app);
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the condition holds;
     * answers from the server arrive there.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // 15 s of real time before the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Moves the looper's clock 20 ms and runs what is due, so posted delays elapse.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here.
                fail("timed out waiting for " + what);
            }
            try {
                // Real time for the server and background threads to answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in on the server as the app does and keeps the token and the user as the app keeps them. */
    protected UserInfoModel login(String mobile, String password) throws Exception {
        Request request = new Request.Builder().url(ConfigValue.api_mobilelogin)
                .post(new FormEncodingBuilder().add("mobile", mobile).add("password", password).build()).build();
        // A blocking call from the test thread, parsed with the app's own model class.
        UserInfoModel user = JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string(), UserInfoModel.class);
        ConfigValue.userinfo = user.getData();
        // Written through SPUtils, into the same preferences file the app reads.
        SPUtils.put(app, "token", user.getData().getToken());
        return user;
    }

    /** The next activity the app started, or a failure when none. */
    protected Intent nextStarted(Class<? extends Activity> expected) {
        // Takes the intent off the queue, so the next call sees the following start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    /** The texts of the shown TextViews under view, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Buttons and edit fields are TextViews too, so their texts count; empty ones are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth first, children in index order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
