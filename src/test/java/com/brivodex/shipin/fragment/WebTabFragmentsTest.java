/*
 * Checks the main screen's three web tabs. For each tab the test builds the main activity, clicks
 * the tab, takes the newest fragment and inspects its WebView shadow. Each row of the tabs table
 * gives the values the assertions compare against, and link routing goes through the tab's
 * WebViewClient. Pull-to-refresh is triggered by calling the SwipeRefreshLayout's private listener
 * directly. A second test opens the tabs while logged out and only requires that a refresh on the
 * finishing main screen runs without error.
 */
package com.brivodex.shipin.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivodex.shipin.AppTestSupport;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.MainActivity;
import com.brivodex.shipin.activity.login.LoginActivity;
import com.brivodex.shipin.activity.shipin.VideoActivity;
import com.brivodex.shipin.activity.shipin.VideoDownloadActivity;
import com.brivodex.shipin.activity.web.WebChromeDownloadActivity;
import com.brivodex.shipin.activity.web.WebChromeNoSwipeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebTabFragmentsTest extends AppTestSupport {

    @Test
    public void tabsLoadTheirPagesRouteLinksAndRefresh() throws Exception {
        String token = login(MOBILE, PASSWORD).getData().getToken();
        // tab, site, main page, own page, the links the tab routes itself
        String app = "http://app.example/", tools = "http://video-app.example/";
        Object[][] tabs = {
                {R.id.tv_tab_anli, app, app + "api/appweb/index", app + "api/appweb/index", "dysp download nologin"},
                {R.id.tv_tab_tools, tools, tools + "api/tools/index", tools + "api/tools/index", "download"},
                {R.id.tv_tab_chat, app, app + "api/appweb/index", app + "api/talk/talk_list", "dysp nologin"}};
        for (Object[] tab : tabs) {
            String site = (String) tab[1], mainPage = (String) tab[2], routes = (String) tab[4];
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The looper is drained so the tab's fragment transaction has run before the fragment
            // list is read.
            main.findViewById((int) tab[0]).performClick();
            ShadowLooper.idleMainLooper();
            List<Fragment> shown = main.getFragmentManager().getFragments();
            // The tab's fragment is taken as the last one in the manager's list.
            Fragment fragment = shown.get(shown.size() - 1);
            WebView web = fragment.getView().findViewById(R.id.webView);
            ShadowWebView shadow = shadowOf(web);
            // the pages and links of the site carry the token, so they go over https
            assertEquals(secure(tab[3]) + "/token/" + token + "/wx_id/101", shadow.getLastLoadedUrl());

            WebViewClient client = shadow.getWebViewClient();
            // The client claims the main-page link, drops /token/old/ and reloads the page over
            // https with the current token.
            assertTrue(client.shouldOverrideUrlLoading(web, mainPage + "/token/old/"));
            assertEquals(secure(mainPage) + "/token/" + token, shadow.getLastLoadedUrl());

            String other = site + "api/my/page";
            // A refresh must reload the current history entry exactly as stored, here an http page
            // of the same site without a token added.
            shadow.pushEntryToHistory(other);
            pullToRefresh(fragment);
            assertEquals(other, shadow.getLastLoadedUrl());

            // Off-site links open in the download web screen, with the URL passed unchanged as the
            // url extra.
            client.shouldOverrideUrlLoading(web, "https://www.example.org/a.html");
            assertEquals("https://www.example.org/a.html", nextStarted(WebChromeDownloadActivity.class).getStringExtra("url"));
            String[][] links = {{"dysp", "api/app/dysp"}, {"download", "api/tools/download/"}, {"other", "api/my/index"},
                    {"nologin", "api/apppub/nologin"}};
            for (String[] link : links) {
                assertTrue(client.shouldOverrideUrlLoading(web, secure(site) + link[1]));
                if (!routes.contains(link[0])) {
                    Intent opened = nextStarted(WebChromeNoSwipeActivity.class);
                    assertEquals(secure(site) + link[1].replaceAll("/$", "") + "/token/" + token, opened.getStringExtra("url"));
                } else if (link[0].equals("nologin")) {
                    assertEquals("登录超时，重新登录", ShadowToast.getTextOfLatestToast());
                    nextStarted(LoginActivity.class);
                } else {
                    nextStarted(link[0].equals("dysp") ? VideoActivity.class : VideoDownloadActivity.class);
                }
            }
        }
    }

    @Test
    public void pullToRefreshWithoutLoginLeavesTheClosingScreenAlone() throws Exception {
        for (int tab : new int[]{R.id.tv_tab_anli, R.id.tv_tab_tools, R.id.tv_tab_chat}) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(tab).performClick();
            ShadowLooper.idleMainLooper();
            List<Fragment> shown = main.getFragmentManager().getFragments();
            // Without a login, the main activity is already finishing after the tab click.
            assertTrue(main.isFinishing());
            pullToRefresh(shown.get(shown.size() - 1));
        }
    }

    private static String secure(Object url) {
        // Only a leading http: is replaced, so https URLs and any later occurrence stay as they
        // are.
        return ((String) url).replaceFirst("^http:", "https:");
    }

    private static void pullToRefresh(Fragment fragment) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling it runs
        // the same callback a pull gesture would, without faking touches.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.getView().findViewById(R.id.mSwipeRefreshLayout))).onRefresh();
        // Advances the main looper by two seconds so work the refresh posts with a delay up to
        // then has run before the assertions.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }
}
