/*
 * Tests SucaiActivity's feed of posts against StubServer: the first page of ten, loading older
 * posts from the footer, pulling down for newer ones, the nine-grid of pictures, the picture
 * pager, and forwarding or copying a post. open stores the screen and its XListView in fields that
 * the helpers read. posts unwraps the header-and-footer adapter to reach the post adapter, and
 * post asks that adapter for a newly bound row. A not-logged-in case checks that nothing loads,
 * and show_result is fed a hand-made answer to test a post that lacks some picture fields.
 */
package com.brivodex.shipin.activity.sucai;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivodex.shipin.AppTestSupport;
import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.MainActivity;
import com.brivodex.shipin.activity.image.ImagePagerActivity;
import com.brivodex.shipin.model.BaseInfoModel;
import com.brivodex.shipin.stub.StubServer;
import com.brivodex.shipin.uilibrary.scrollview.NineGridView;
import com.brivodex.shipin.uilibrary.xllistview.XListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SucaiActivityTest extends AppTestSupport {

    /**
     * This is the base of the stub's picture addresses, and picture cells are tagged with these
     * full URLs.
     */
    private static final String MEDIA = "http://api.videoapp.example/media/";

    private SucaiActivity activity;
    private XListView list;

    private SucaiActivity open() {
        activity = Robolectric.buildActivity(SucaiActivity.class).setup().get();
        list = activity.findViewById(R.id.ll_main_listView);
        return activity;
    }

    private ListAdapter posts() {
        // The list wraps its adapter with header and footer rows, so positions in the wrapped
        // adapter are post indexes with no header offset.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private View post(int position) {
        // Passing no view to reuse makes the adapter build and bind a new row, whatever is
        // currently on screen.
        return posts().getView(position, null, list);
    }

    private static String text(View post, int id) {
        return ((TextView) post.findViewById(id)).getText().toString();
    }

    private List<String> contents() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < posts().getCount(); i++) {
            texts.add(text(post(i), R.id.tv_content));
        }
        return texts;
    }

    private static void waitForPicture(ImageView image) {
        waitFor("picture " + image.getTag(), () -> image.getDrawable() != null);
    }

    /**
     * Fakes a pull-down gesture: the finger goes down near the top, is dragged 1490 pixels down
     * within 50 ms, then lifts. The tests rely on this being enough to start the list's refresh.
     */
    private void pullDown() {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 1500, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 1500, 0));
    }

    @Test
    public void notLoggedInShowsTipAndLoadsNothing() {
        // Touch mode is turned on before the screen is built, as in the other test that pulls down
        // and taps the footer.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        open();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, posts().getCount());
        pullDown();
        // The last row of the outer adapter is the footer. Clicking it asks for more posts, which
        // without login must also load nothing.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, posts().getCount());
    }

    @Test
    public void postWithoutSomePictureFieldsShowsThePicturesItHas() throws Exception {
        login(MOBILE, PASSWORD);
        open();
        waitFor("ten posts", () -> posts().getCount() == 10);
        BaseInfoModel answer = new BaseInfoModel();
        // In this post file1 is set, file2 is null, and any other picture fields are absent.
        answer.setData("[{\"id\":\"0\",\"content\":\"少图素材\",\"file1\":\"" + MEDIA + "p1.png\",\"file2\":null}]");
        // The answer is fed straight to show_result as if the server had sent it. It arrives after
        // the first ten posts, so it lands at index 10.
        activity.show_result(answer);
        assertEquals("少图素材", contents().get(10));
        // Only the one picture present gets a cell; the null and missing fields are skipped.
        assertEquals(1, ((NineGridView) post(10).findViewById(R.id.gallery)).getChildCount());
    }

    @Test
    public void newestPostsLoadMoreRefreshAndPicturePager() throws Exception {
        login(MOBILE, PASSWORD);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen is opened the user's way, from MainActivity's link, and built from the intent
        // that link started.
        main.findViewById(R.id.tv_sucai).performClick();
        Intent started = nextStarted(SucaiActivity.class);
        activity = Robolectric.buildActivity(SucaiActivity.class, started).setup().get();
        list = activity.findViewById(R.id.ll_main_listView);
        waitFor("ten posts", () -> posts().getCount() == 10);
        assertEquals("https", StubServer.lastScheme("/api/app/gettuwenlist"));
        // Posts come newest first.
        assertEquals(Arrays.asList("最新一条素材", "新的一周加油", "下班路上", "视频素材更新", "读书笔记",
                "早起跑步五公里", "会员专享活动开始了", "午餐吃什么", "九宫格测试", "晚霞真美"), contents());
        View newest = post(0);
        assertEquals("2024-03-14 20:30:00", text(newest, R.id.tv_time));
        NineGridView grid = newest.findViewById(R.id.gallery);
        assertEquals(3, grid.getChildCount());
        // Cell i is tagged with the post's i-th picture URL: here p2 is at index 1.
        assertEquals(MEDIA + "p2.png", grid.getChildAt(1).getTag());
        waitForPicture((ImageView) grid.getChildAt(1));
        // Post 8 has nine pictures. Post 1 has none, so its grid is hidden rather than left empty.
        assertEquals(9, ((NineGridView) post(8).findViewById(R.id.gallery)).getChildCount());
        assertEquals(View.GONE, post(1).findViewById(R.id.gallery).getVisibility());

        ListAdapter rows = list.getAdapter();
        // Tapping the footer loads the next page, appending four older posts after the ten.
        rows.getView(rows.getCount() - 1, null, list).performClick();
        waitFor("older posts", () -> posts().getCount() == 14);
        assertEquals(Arrays.asList("周末去爬山", "新品上架，欢迎咨询", "今日份咖啡", "春天来了，去公园走走"),
                contents().subList(10, 14));

        // A post added now must come first after a pull-down refresh, bringing the count to
        // fifteen.
        StubServer.addPost("刚刚发布的素材", "新评论", MEDIA + "p4.png");
        pullDown();
        waitFor("newer post", () -> posts().getCount() == 15);
        assertEquals("刚刚发布的素材", contents().get(0));

        ((NineGridView) post(1).findViewById(R.id.gallery)).getChildAt(1).performClick();
        Intent pager = nextStarted(ImagePagerActivity.class);
        // The pager receives all three URLs of the post and opens at the tapped index, 1, so the
        // indicator reads 2/3.
        assertEquals(Arrays.asList(MEDIA + "p1.png", MEDIA + "p2.png", MEDIA + "p3.png"),
                pager.getStringArrayListExtra("image_urls"));
        ImagePagerActivity images = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
        ViewPager vp = images.findViewById(R.id.vp_images);
        TextView indicator = images.findViewById(R.id.tv_indicator);
        assertEquals(1, vp.getCurrentItem());
        assertEquals("2/3", indicator.getText().toString());
        waitForPicture((ImageView) vp.findViewWithTag(MEDIA + "p2.png"));
        // Moving to index 2 must update the indicator to 3/3 and load that page's picture.
        vp.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
        waitForPicture((ImageView) vp.findViewWithTag(MEDIA + "p3.png"));
    }

    @Test
    public void forwardAndCopyComment() throws Exception {
        login(MOBILE, PASSWORD);
        open();
        waitFor("posts", () -> posts().getCount() == 10);
        // post(8) is the nine-picture post.
        View newest = post(8);
        // Without permission, the first forward only requests read and write storage.
        newest.findViewById(R.id.tv_zhuanfa).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Clears everything started so far so that the later launch intent is read on its own.
        shadowOf(app).clearNextStartedActivities();

        NineGridView grid = newest.findViewById(R.id.gallery);
        // Waits until every grid cell has its picture before forwarding.
        for (int i = 0; i < grid.getChildCount(); i++) {
            waitForPicture((ImageView) grid.getChildAt(i));
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        newest.findViewById(R.id.tv_zhuanfa).performClick();
        waitForToast("图片下载到相册，文字已经复制，请粘贴使用 。");
        File[] copies = new File(MyApplication.appMediaPath).listFiles();
        // Forwarding must save each of the nine pictures as a non-empty file in the media folder
        // and copy the post text.
        assertEquals(9, copies.length);
        for (File copy : copies) {
            assertTrue(copy.length() > 0);
        }
        assertEquals("九宫格测试", clipboard.getText().toString());
        Intent wechat = shadowOf(app).getNextStartedActivity();
        // It must then start the launcher activity named here, with the launcher category.
        assertEquals("com.tencent.mm.ui.LauncherUI", wechat.getComponent().getClassName());
        assertTrue(wechat.hasCategory(Intent.CATEGORY_LAUNCHER));

        // Copy comment puts the post's comment, not its text, on the clipboard.
        newest.findViewById(R.id.tv_copycomment).performClick();
        assertEquals("九张图", clipboard.getText().toString());
        // A post without a comment hides both the comment and its copy button.
        View noComment = post(1);
        assertEquals(View.GONE, noComment.findViewById(R.id.tv_comment).getVisibility());
        assertEquals(View.GONE, noComment.findViewById(R.id.tv_copycomment).getVisibility());
    }
}
