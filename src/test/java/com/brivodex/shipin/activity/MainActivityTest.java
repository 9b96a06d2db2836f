/*
 * Checks MainActivity's tab bar and logout against StubServer. TABS and FRAGMENTS are parallel
 * arrays, so index i pairs a tab view id with the fragment class that tab must show, and both tab
 * tests index them that way. The logout test goes past local state and asks the server directly
 * whether the old token still works.
 */
package com.brivodex.shipin.activity;

import android.app.Fragment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.brivodex.shipin.AppTestSupport;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.login.LoginActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.fragment.AnliFragment;
import com.brivodex.shipin.fragment.ChatFragment;
import com.brivodex.shipin.fragment.ToolsFragment;
import com.brivodex.shipin.fragment.VideoFragment;
import com.brivodex.shipin.model.BaseModel;
import com.brivodex.shipin.stub.StubServer;
import com.brivodex.shipin.utils.SPUtils;
import com.brivodex.shipin.utils.TokenUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestSupport {

    /**
     * The order matters: TABS[i] must line up with FRAGMENTS[i].
     */
    private static final int[] TABS = {R.id.tv_tab_anli, R.id.tv_tab_video, R.id.tv_tab_tools, R.id.tv_tab_chat};
    private static final Class<?>[] FRAGMENTS = {AnliFragment.class, VideoFragment.class, ToolsFragment.class, ChatFragment.class};

    @Test
    public void eachTabShowsItsFragment() throws Exception {
        login(MOBILE, PASSWORD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 0 is visited last, so it is checked after being left and returned to, not only in
        // the state the screen starts in.
        for (int i : new int[]{1, 2, 3, 0}) {
            activity.findViewById(TABS[i]).performClick();
            // Fragment transactions are posted to the main looper, so it is idled before
            // visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                // Only the fragment of the chosen tab may be visible; every other added fragment
                // must be hidden.
                assertEquals(fragment + " on tab " + i, FRAGMENTS[i].isInstance(fragment), fragment.isVisible());
            }
            assertTrue(activity.findViewById(TABS[i]).isSelected());
        }
        // Four fragments after four clicks means each tab's fragment was added once and then
        // reused, not added again on every visit.
        assertEquals(4, activity.getFragmentManager().getFragments().size());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutTokenEachFragmentSendsToLogin() throws Exception {
        // With no login at all, the screen gives up during setup and sends the user to login.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        nextStarted(LoginActivity.class);
        // Tabs 1 to 3 are each checked on a fresh screen. Each round logs in so the screen opens
        // normally, then blanks the stored token, so only the fragment of the clicked tab can
        // notice the token is gone.
        for (int i = 1; i < TABS.length; i++) {
            login(MOBILE, PASSWORD);
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            SPUtils.put(app, "token", "");
            activity.findViewById(TABS[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("tab " + i, activity.isFinishing());
            nextStarted(LoginActivity.class);
        }
    }

    @Test
    public void logoutForgetsTheToken() throws Exception {
        String token = login(MOBILE, PASSWORD).getData().getToken();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tv_logout).performClick();
        waitFor("login screen", activity::isFinishing);
        nextStarted(LoginActivity.class);
        // Logout must clear both the stored token and the cached user in ConfigValue.
        assertEquals("", TokenUtils.getToken(app));
        assertNull(ConfigValue.userinfo);
        assertEquals("https", StubServer.lastScheme("/api/app/logout/"));
        // The server is asked directly with the old token, bypassing the app. This proves the
        // token stopped working on the server and was not only forgotten locally.
        Request request = new Request.Builder().url(ConfigValue.api_userinfo)
                .post(new FormEncodingBuilder().add("token", token).build()).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        assertTrue(body, JSON.parseObject(body, BaseModel.class).isNoLogin());
    }
}
