/*
 * Turns a pasted share link or share text into a video file (plus a cover image) in local media
 * storage, and in make mode uploads both to OSS and registers them with the backend. onClick
 * parses the input with kouling2Param into a Shipin holding a source tag and a source URL. It then
 * fetches the content either in the hidden WebView, whose rendered source comes back through a
 * JavaScript bridge, or through an HtmlPresenter request, and success_html pulls the title, cover
 * and video URLs from the result. ThreadHandler then runs the download and upload stages, reading
 * the shared action value and the four isDown/isUp flags to decide when a stage is complete, so
 * onClick resets those flags before every request.
 */
package com.brivodex.shipin.activity.shipin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.oss.app.service.OssService;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.BaseColorfulActivity;
import com.brivodex.shipin.activity.web.WebChromeNoSwipeActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.model.Shipin;
import com.brivodex.shipin.model.UploadModel;
import com.brivodex.shipin.presenter.HtmlPresenter;
import com.brivodex.shipin.presenter.UploadPresenter;
import com.brivodex.shipin.uiutils.MD5Utils;
import com.brivodex.shipin.utils.HtmlUtils;
import com.brivodex.shipin.utils.KeyBoardUtils;
import com.brivodex.shipin.utils.TimeUtils;
import com.brivodex.shipin.utils.TokenUtils;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.HtmlView;
import com.brivodex.shipin.views.UploadView;
import com.brivodex.shipin.uilibrary.dialog.LoadingDialog;
import com.ta.utdid2.android.utils.StringUtils;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import per.goweii.rxhttp.download.DownloadInfo;
import per.goweii.rxhttp.download.RxDownload;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Screen that drives the whole fetch, download and upload pipeline; it is its own click listener,
 * HtmlView, UploadView and EasyPermissions callback target, so presenter and permission results
 * land in the methods below.
 */
public class VideoActivity_BAK extends BaseColorfulActivity implements View.OnClickListener, HtmlView, UploadView, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * Progress dialog for the download/upload stages; created in HANDLE_VIDEO_START and dismissed
     * by the handler on completion or on any error message.
     */
    private LoadingDialog loadingDialog;
    /**
     * Separate dialog shown only while loadurl's WebView is loading; dismissed by showSource or by
     * the WebView error callbacks.
     */
    private LoadingDialog htmlLoadingDialog;
    private HtmlPresenter htmlPresenter;
    private UploadPresenter uploadPresenter;
    private Shipin shipin;
    /**
     * OSS key prefixes, computed once in initData; the same prefix is used both as the upload key
     * and inside the URL sent to uploadPresenter, so the two must stay in step.
     */
    private String oss_videofolder;
    private String oss_imgfolder;
    /**
     * Assigned on a background thread started in initData; the handler uses it only in make mode,
     * after a download finishes.
     */
    private OssService mService;
    private WebView mWebView;

    private RelativeLayout rl_vip;
    private TextView tv_ljkt;
    private ImageView iv_how;
    private TextView tv_make;
    private TextView tv_download;
    private TextView tv_jiaocheng;

    private AnimationDrawable animationDrawable;
    private EditText et_url;

    /**
     * Stage flags: isDown_* mark finished downloads and isUp_* finished uploads. The handler acts
     * only when both flags of a stage are true, and HANDLE_VIDEO_START presets the cover pair to
     * true when there is no cover URL.
     */
    private boolean isDown_cover = false;
    private boolean isDown_video = false;
    private boolean isUp_cover = false;
    private boolean isUp_video = false;

    /**
     * Built by download_init for the current Shipin; they are replaced on every
     * HANDLE_VIDEO_START.
     */
    private RxDownload videoDownload;
    private RxDownload coverDownload;

    /**
     * 1 means download only (tv_download), 2 means download and then upload (tv_make); read by
     * success_html, by the handler's download-OK cases and passed to getDouyin.
     */
    private int action = 1;

    /**
     * HTTP status of the WebView's main-frame response; reset to 200 in loadurl and overwritten by
     * onReceivedHttpError, after which onPageFinished sends no page source.
     */
    private int statusCode = 200;

    /**
     * Number of page-finished events since loadurl; showSource ignores the page source until this
     * reaches 2.
     */
    private int loadnum = 0;

    /**
     * Binds views and listeners. The back area only closes the keyboard, the animated how-to image
     * starts looping at once, and title, back and fl_Left are fields of the base class.
     */
    @Override
    public void initView() {

        setContentView(R.layout.activity_video);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        title.setText("生成视频");
        fl_Left = findViewById(R.id.fl_Left);
        fl_Left.setOnClickListener(this);

        et_url = findViewById(R.id.et_url);

        rl_vip = findViewById(R.id.rl_vip);
        tv_ljkt = findViewById(R.id.tv_ljkt);
        tv_ljkt.setOnClickListener(this);

        iv_how = findViewById(R.id.iv_how);

        tv_make = findViewById(R.id.tv_make);
        tv_make.setOnClickListener(this);

        tv_download = findViewById(R.id.tv_download);
        tv_download.setOnClickListener(this);

        tv_jiaocheng = findViewById(R.id.tv_jiaocheng);
        tv_jiaocheng.setOnClickListener(this);

        // Frame animation loaded from resources and started immediately so the guide image
        // animates while the screen is open.
        animationDrawable = (AnimationDrawable) this.getResources()
                .getDrawable(R.drawable.image_anim);
        iv_how.setImageDrawable(animationDrawable);
        animationDrawable.start();

        mWebView = findViewById(R.id.webView);
    }

    /**
     * Prepares per-screen state: the OSS folders, the handler, both presenters and the OSS client.
     * The folders are computed once here, so every upload from this screen goes into the same
     * time-based folder.
     */
    @Override
    protected void initData() {
        oss_videofolder = ConfigValue.OSS_VIDEO_FOLDER + TimeUtils.getCurrentTimeFolder();
        oss_imgfolder = ConfigValue.OSS_IMG_FOLDER + TimeUtils.getCurrentTimeFolder();

        // The handler is created here on the calling thread, which is where every stage message is
        // later processed; the download listeners and success_html must not post before this runs.
        mhandler = new ThreadHandler();
        htmlPresenter = new HtmlPresenter(this);
        uploadPresenter = new UploadPresenter(this);

        // The OSS client is built off the main thread, and mService stays null until this thread
        // assigns it.
        new Thread() {
            @Override
            public void run() {
                mService = initOSS("https://oss-cn-beijing.aliyuncs.com", ConfigValue.BUCKET_NAME);
            }
        }.start();

        // The membership banner shows only when user info is loaded and the member flag is not
        // "1"; with null user info it stays hidden.
        if (ConfigValue.userinfo != null && !"1".equals(ConfigValue.userinfo.getSfMember())) {
            rl_vip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Created up front so the help-page case can fill it with setClass; the other cases
        // replace it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.fl_Left:
                KeyBoardUtils.closeKeybord(VideoActivity_BAK.this);
                break;
            case R.id.tv_ljkt:
                intent = new Intent(VideoActivity_BAK.this, WebChromeNoSwipeActivity.class);
                // Opens the purchase page in the in-app web screen, with the user's token as a
                // path segment of the URL.
                intent.putExtra("url", "https://api.example/api/appweb/buy/token/" + TokenUtils.getToken(mcontext) + "/wx_id/101/pid/1");
                startActivity(intent);
                break;
            case R.id.tv_make:
                // Make mode is recorded before the membership check, so a non-member who is sent
                // to the purchase page still leaves action at 2.
                action = 2;
                // Non-members never reach the download path from this button; they are sent to the
                // same purchase page as tv_ljkt.
                if (ConfigValue.userinfo != null && !"1".equals(ConfigValue.userinfo.getSfMember())) {
                    intent = new Intent(VideoActivity_BAK.this, WebChromeNoSwipeActivity.class);
                    intent.putExtra("url", "https://api.example/api/appweb/buy/token/" + TokenUtils.getToken(mcontext) + "/wx_id/101/pid/1");
                    startActivity(intent);
                    return;
                }
                // When storage permission is missing it is only requested; onPermissionsGranted
                // does nothing, so the user has to tap again after granting it.
                if (!EasyPermissions.hasPermissions(mcontext, ConfigValue.Per_STORAGE)) {
                    EasyPermissions.requestPermissions(VideoActivity_BAK.this, "申请权限", ConfigValue.RC_STORAGE_PERM, ConfigValue.Per_STORAGE);
                } else {
                    // Media folder set up before the check, since isMediaPathAvailable is read
                    // right after it and appMediaPath is later the download target.
                    MyApplication.initFolder(mcontext.getApplicationContext());
                    if (!MyApplication.isMediaPathAvailable) {
                        Utils.showToast(mcontext, "很抱歉，没有存储权限");
                        return;
                    }
                    // Flags cleared so completions from an earlier run cannot satisfy the
                    // both-done checks for this one.
                    isDown_video = false;
                    isDown_cover = false;
                    isUp_cover = false;
                    isUp_video = false;
                    String kouling = et_url.getText().toString();
                    // Blank or whitespace-only input is rejected before parsing.
                    if ("".equals(kouling.trim())) {
                        Utils.showToast(mcontext, "请粘贴网址或者口令");
                        return;
                    }

                    // kouling2Param returns null for an unknown host, and a Shipin with null URL
                    // and tag when a known host's pattern did not match; both cases are rejected
                    // here.
                    shipin = kouling2Param(kouling);
                    if (shipin == null || shipin.getSource_url() == null || shipin.getLaiyuan() == null) {
                        Utils.showToast(mcontext, "请粘贴正确的网址或者口令");
                        return;
                    }

                    // Routing by tag: three tags load in the WebView, whose page source reaches
                    // success_html through showSource; four use getH5Content; one sends the whole
                    // pasted text plus action to getDouyin; anything else uses getPcContent.
                    if ("xigua".equals(shipin.getLaiyuan()) || "toutiao".equals(shipin.getLaiyuan()) || "kuaishou".equals(shipin.getLaiyuan())) {
                        loadurl(shipin.getSource_url());
                    } else if ("shuabao".equals(shipin.getLaiyuan()) || "weishi".equals(shipin.getLaiyuan()) || "xiaohuoshan".equals(shipin.getLaiyuan()) || "xiaohongshu".equals(shipin.getLaiyuan())) {
                        htmlPresenter.getH5Content(mcontext, shipin.getSource_url());
                    } else if ("douyin".equals(shipin.getLaiyuan())) {
                        htmlPresenter.getDouyin(mcontext, shipin.getKouling(), action);
                    } else {
                        htmlPresenter.getPcContent(mcontext, shipin.getSource_url());
                    }
                }
                break;
            case R.id.tv_download:
                // Same flow as tv_make with action 1 and without the membership check, so anyone
                // with storage permission can download.
                action = 1;
                if (!EasyPermissions.hasPermissions(mcontext, ConfigValue.Per_STORAGE)) {
                    EasyPermissions.requestPermissions(VideoActivity_BAK.this, "申请权限", ConfigValue.RC_STORAGE_PERM, ConfigValue.Per_STORAGE);
                } else {
                    MyApplication.initFolder(mcontext.getApplicationContext());
                    if (!MyApplication.isMediaPathAvailable) {
                        Utils.showToast(mcontext, "很抱歉，没有存储权限");
                        return;
                    }
                    isDown_video = false;
                    isDown_cover = false;
                    isUp_cover = false;
                    isUp_video = false;

                    String kouling = et_url.getText().toString();
                    if ("".equals(kouling.trim())) {
                        Utils.showToast(mcontext, "请粘贴网址或者口令");
                        return;
                    }

                    shipin = kouling2Param(kouling);
                    if (shipin == null || shipin.getSource_url() == null || shipin.getLaiyuan() == null) {
                        Utils.showToast(mcontext, "请粘贴正确的网址或者口令");
                        return;
                    }

                    if ("xigua".equals(shipin.getLaiyuan()) || "toutiao".equals(shipin.getLaiyuan()) || "kuaishou".equals(shipin.getLaiyuan())) {
                        loadurl(shipin.getSource_url());
                    } else if ("shuabao".equals(shipin.getLaiyuan()) || "weishi".equals(shipin.getLaiyuan()) || "xiaohuoshan".equals(shipin.getLaiyuan()) || "xiaohongshu".equals(shipin.getLaiyuan())) {
                        htmlPresenter.getH5Content(mcontext, shipin.getSource_url());
                    } else if ("douyin".equals(shipin.getLaiyuan())) {
                        htmlPresenter.getDouyin(mcontext, shipin.getKouling(), action);
                    } else {
                        htmlPresenter.getPcContent(mcontext, shipin.getSource_url());
                    }
                }
                break;
            case R.id.tv_jiaocheng:
                // Help page, opened in the same in-app web screen through the Intent created at
                // the top.
                intent.setClass(mcontext, WebChromeNoSwipeActivity.class);
                intent.putExtra("url", "http://api.example/api/apppub/help");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the first host substring the input contains, in the order below, and tries only that
     * branch's pattern. Returns the whole input as the share text together with the extracted URL
     * and a tag. For an unknown host it shows a toast and returns null; when a known host's
     * pattern fails, the URL and tag stay null.
     */
    private Shipin kouling2Param(String kouling) {
        String source_url = null;
        String laiyuan = null;

        if (kouling.contains("v.douyin.com")) {
            // The character classes accept http or https in any letter case (and any number of s).
            // (.*)/ is greedy, so group 0 runs to the last slash on that line of the input, not
            // the first slash after the host.
            Pattern p = Pattern.compile("[hH][tT]{2}[pP][sS]*://v\\.douyin\\.com/(.*)/");
            Matcher m = p.matcher(kouling);
            if (m.find()) {
                source_url = m.group(0);
                laiyuan = "douyin";
            }
        } else if (kouling.contains("www.iesdouyin.com")) {
            // \w* captures the video id; the trailing /.* keeps everything up to the end of the
            // line, including any text pasted after the URL.
            Pattern p = Pattern.compile("[hH][tT]{2}[pP][sS]*://www\\.iesdouyin\\.com/share/video/(\\w*)/.*");
            Matcher m = p.matcher(kouling);
            if (m.find()) {
                source_url = m.group(0);
                laiyuan = "douyin";
            }
        } else if (kouling.contains("weishi.qq.com")) {
            // The only branch that rebuilds the URL: the feed id from group 1 goes into a JSON
            // query URL, so success_html parses JSON for this tag. For a path segment abc the
            // query carries feedid=abc.
            Pattern p = Pattern.compile("https?://h5\\.weishi\\.qq\\.com/weishi/feed/([^/]+)/");
            Matcher m = p.matcher(kouling);
            if (m.find()) {
                source_url = "https://h5.weishi.qq.com/webapp/json/weishi/WSH5GetPlayPage?feedid=" + m.group(1) + "&recommendtype=0&format=json&inCharset=utf-8&outCharset=utf-8";
                laiyuan = "weishi";
            }
        } else if (kouling.contains("reflow.huoshan.com")) {
            // Group 0 stops at the slash after the \w* code, so text after the link is not
            // included.
            Pattern p = Pattern.compile("https?://reflow\\.huoshan\\.com/hotsoon/s/(\\w*)/");
            Matcher m = p.matcher(kouling);
            if (m.find()) {
                source_url = m.group(0);
                laiyuan = "xiaohuoshan";
            }
        } else if (kouling.contains("www.gifshow.com")) {
            // [a-zA-Z0-9]+ ends at the first other character, so trailing words or punctuation are
            // excluded from the URL.
            Pattern p = Pattern.compile("https?://www\\.gifshow\\.com/s/([a-zA-Z0-9]+)");
            Matcher m = p.matcher(kouling);
            if (m.find()) {
                source_url = m.group(0);
                laiyuan = "kuaishou";
            }
        } else if (kouling.contains("m.gifshow.com")) {
            Pattern p = Pattern.compile("https?://m\\.gifshow\\.com/s/([a-zA-Z0-9]+)");
            Matcher m = p.matcher(kouling);
            if (m.find()) {
                source_url = m.group(0);
                laiyuan = "kuaishou";
            }
        } else if (kouling.contains("m.chenzhongtech.com")) {
            // .* keeps the rest of the line, so any text pasted after this link becomes part of
            // the URL.
            Pattern p = Pattern.compile("https?://m\\.chenzhongtech\\.com/s/.*");
            Matcher m = p.matcher(kouling);
            if (m.find()) {
                source_url = m.group(0);
                laiyuan = "kuaishou";
            }
        } else if (kouling.contains("365yg.com")) {
            // Both this host and the next require the /group/ path on the m. subdomain; any other
            // path leaves the tag null and onClick rejects the input.
            Pattern p = Pattern.compile("https?://m\\.365yg\\.com/group/.+");
            Matcher m = p.matcher(kouling);
            if (m.find()) {
                source_url = m.group(0);
                laiyuan = "xigua";
            }
        } else if (kouling.contains("ixigua.com")) {
            Pattern p = Pattern.compile("https?://m\\.ixigua\\.com/group/.+");
            Matcher m = p.matcher(kouling);
            if (m.find()) {
                source_url = m.group(0);
                laiyuan = "xigua";
            }
        } else if (kouling.contains("www.xiaohongshu.com")) {
            Pattern p = Pattern.compile("https?://www\\.xiaohongshu\\.com/discovery/item/([a-zA-Z0-9]+).*");
            Matcher m = p.matcher(kouling);
            if (m.find()) {
                source_url = m.group(0);
                laiyuan = "xiaohongshu";
            }
        } else if (kouling.contains("m.toutiaoimg.cn/group")) {
            Pattern p = Pattern.compile("https?://m\\.toutiaoimg\\.cn/group/.*");
            Matcher m = p.matcher(kouling);
            if (m.find()) {
                source_url = m.group(0);
                laiyuan = "toutiao";
            }
        } else if (kouling.contains("m.toutiaoimg.cn")) {
            Pattern p = Pattern.compile("https?://m\\.toutiaoimg\\.cn/.*");
            Matcher m = p.matcher(kouling);
            if (m.find()) {
                source_url = m.group(0);
                laiyuan = "toutiao";
            }
        } else {
            // onClick treats this null the same as a failed pattern and shows its own toast as
            // well.
            Utils.showToast(mcontext, "请粘贴正确的网址或者口令");
            return null;
        }
        // Returned even when the branch's pattern failed; the null URL and tag are what onClick
        // checks.
        return new Shipin(kouling, source_url, laiyuan);
    }

    @Override
    public void to_login() {

    }

    /**
     * Failure callback for the HtmlPresenter requests; it only shows a toast and leaves the stage
     * flags and dialogs unchanged.
     */
    @Override
    public void error_html() {
        Utils.showToast(mcontext, "访问网址失败");
    }

    /**
     * Extracts title, cover and video URLs for the current tag. Any branch may leave video_url
     * null, and then only a toast is shown. A non-null video_url starts the download stage through
     * HANDLE_VIDEO_START. When reached from showSource this runs on the WebView's JavaScript
     * bridge thread, and the posted message moves the start onto the handler's thread.
     */
    @Override
    public void success_html(String html) {
        String cover_url = null;
        String video_url = null;
        String title = "";
        // This tag's content is JSON with a boolean result, a msg and a data object; a missing
        // result key fails on unboxing and falls into the catch below.
        if ("douyin".equals(shipin.getLaiyuan())) {
            JSONObject j = null;
            JSONObject data = null;
            try {
                j = JSON.parseObject(html);
                if (!j.getBoolean("result")) {
                    Utils.showToast(mcontext, j.getString("msg"));
                    return;
                }
                data = j.getJSONObject("data");

                // In make mode the server response already completes the job: no file is
                // downloaded, the returned page opens if one is present, and the screen closes. In
                // download mode data.url is the video to fetch and there is no cover URL.
                if (action != 1) {
                    mhandler.sendEmptyMessage(ConfigValue.HANDLE_VIDEO_END);
                    Utils.showToast(mcontext, "操作成功");
                    et_url.setText("");
                    if (!StringUtils.isEmpty(data.getString("url"))) {
                        Intent intent = new Intent(VideoActivity_BAK.this, WebChromeNoSwipeActivity.class);
                        intent.putExtra("url", data.getString("url"));
                        startActivity(intent);
                        finish();
                    }
                    finish();
                    return;
                } else {
                    video_url = data.getString("url");

                }
            } catch (Exception e) {
                Utils.showToast(mcontext, "视频可能不存在");
                return;
            }

        } else if ("xiaohuoshan".equals(shipin.getLaiyuan())) {
            // Title taken from the first <title> text; it stays "" when the tag is absent.
            Pattern pt = Pattern.compile("<title>([^<]+)");

            Matcher mt = pt.matcher(html);
            if (mt.find()) {
                title = mt.group(1);
            }

            // One pattern captures the source (group 1) and poster (group 2) of the player div, so
            // both are set or neither; without DOTALL the whole div must be on one line.
            Pattern pv = Pattern.compile("<div\\s*class=\"player\".*data-src=\\s*\"([^\"]+)\".*data-poster-src=\\s*\"([^\"]+)\"[^>]*>\\s*</div>");

            Matcher mv = pv.matcher(html);
            if (mv.find()) {
                video_url = mv.group(1);
                cover_url = mv.group(2);
            }
            if (video_url != null) {
                video_url = video_url.replace("watermark=2", "watermark=0");
            }
        } else if ("kuaishou".equals(shipin.getLaiyuan())) {
            Pattern p = null;
            JSONObject jsonobject = null;
            JSONObject json = null;
            try {
                // The page data sits in an attribute value and goes through HtmlUtils.translation
                // before JSON parsing; if the div is not found every value stays null and the
                // video-missing toast follows.
                p = Pattern.compile("<div\\s*id=\\s*\"hide-pagedata\".*data-pagedata=\"([^\"]+)\"></div>\\.*");
                Matcher m = p.matcher(html);
                if (m.find()) {
                    jsonobject = JSON.parseObject(HtmlUtils.translation(m.group(1)));
                    json = jsonobject.getJSONObject("video");
                    title = json.getString("caption");
                    video_url = json.getString("src");
                    cover_url = json.getString("poster");
                }
            } catch (Exception e) {
                Utils.showToast(mcontext, "视频可能不存在");
                return;
            }


        } else if ("weishi".equals(shipin.getLaiyuan())) {
            JSONObject json = null;
            JSONObject data = null;
            JSONArray array = null;
            JSONObject feeds = null;
            JSONArray images = null;
            JSONObject image = null;
            try {
                json = JSON.parseObject(html);
                // A nonzero ret ends here; a missing ret fails on unboxing, and empty feeds or
                // images arrays fail on index 0, both landing in the catch.
                if (json.getInteger("ret") != 0) {
                    Utils.showToast(mcontext, "视频可能不存在");
                    return;
                }
                data = json.getJSONObject("data");
                array = data.getJSONArray("feeds");
                // Only the first feed and its first image are used.
                feeds = array.getJSONObject(0);
                images = feeds.getJSONArray("images");
                image = images.getJSONObject(0);
                cover_url = image.getString("url");
                title = feeds.getString("feed_desc_withat");
                video_url = feeds.getString("video_url");
            } catch (Exception e) {
                Utils.showToast(mcontext, "视频可能不存在");
                return;
            }
        } else if ("xigua".equals(shipin.getLaiyuan())) {
            // This branch and the next one use identical patterns.
            Pattern pt = Pattern.compile("<h1 class=\"line1\">([^<]+)");
            Matcher mt = pt.matcher(html);
            if (mt.find()) {
                title = mt.group(1);
            }

            // .+ is greedy, so the cover URL is the last http run on the line after <xg-poster;
            // the class [^\"|&] stops it at a quote, pipe or ampersand.
            Pattern p = Pattern.compile("<xg-poster.+(http[^\"|&]+)");
            Matcher m = p.matcher(html);
            if (m.find()) {
                cover_url = m.group(1);
            }

            // Greedy .+ picks the last src= on the line after <video; the optional closing quote
            // does not affect the captured value.
            Pattern pv = Pattern.compile("<video.+src=\\s*\"([^\"]+)\"?");

            Matcher mv = pv.matcher(html);
            if (mv.find()) {
                video_url = mv.group(1);
            }
        } else if ("toutiao".equals(shipin.getLaiyuan())) {
            Pattern pt = Pattern.compile("<h1 class=\"line1\">([^<]+)");
            Matcher mt = pt.matcher(html);
            if (mt.find()) {
                title = mt.group(1);
            }

            Pattern p = Pattern.compile("<xg-poster.+(http[^\"|&]+)");
            Matcher m = p.matcher(html);
            if (m.find()) {
                cover_url = m.group(1);
            }

            Pattern pv = Pattern.compile("<video.+src=\\s*\"([^\"]+)\"?");

            Matcher mv = pv.matcher(html);
            if (mv.find()) {
                video_url = mv.group(1);
            }
        } else if ("xiaohongshu".equals(shipin.getLaiyuan())) {
            // Title read from a description field of JSON embedded in the page.
            Pattern pt = Pattern.compile("\"description\":\\s*\"([^\"]+)\"");
            Matcher mt = pt.matcher(html);
            if (mt.find())
                title = mt.group(1);

            Pattern pvideo = Pattern.compile("<video.*src=\\s*\"([^\"]+)\".*");
            Matcher mvideo = pvideo.matcher(html);
            if (mvideo.find())
                video_url = mvideo.group(1).replace("&amp;", "&");

            Pattern pimg = Pattern.compile("<video.*poster=\\s*\"([^\"]+)\".*");
            Matcher mimg = pimg.matcher(html);
            if (mimg.find())
                cover_url = "http:" + mimg.group(1);
        } else if ("shuabao".equals(shipin.getLaiyuan())) {
            // Title is the text before the first closing tag after an element with class video_tit
            // on the same line.
            Pattern pt = Pattern.compile("class=\"video_tit\".*>([^<]+)</");
            Matcher mt = pt.matcher(html);
            if (mt.find()) {
                title = mt.group(1);
            }
            Pattern pvideo = Pattern.compile("<video.*src=\\s*\"([^\"]+)\".*");
            Matcher mvideo = pvideo.matcher(html);
            if (mvideo.find())
                video_url = mvideo.group(1);

            Pattern pimg = Pattern.compile("video_cover.+(http[^\"]+)\"");
            Matcher mimg = pimg.matcher(html);
            if (mimg.find()) {
                cover_url = mimg.group(1);
            }
        } else {
            Utils.showToast(mcontext, "网址或者口令不符合");
            return;
        }
        // Values are stored before the null check, so a failed extraction still overwrites the
        // title and cover from the previous run.
        shipin.setTitle(title);
        shipin.setCover_url(cover_url);
        shipin.setVideo_url(video_url);
        if (video_url == null) {
            Utils.showToast(mcontext, "视频可能不存在");
            return;
        }
        // Posting instead of calling directly means the dialog and the downloads start on the
        // handler's thread, whichever thread delivered the content.
        mhandler.sendEmptyMessage(ConfigValue.HANDLE_VIDEO_START);
    }

    /**
     * Builds both download jobs from the Shipin URLs and the filenames that HANDLE_VIDEO_START has
     * just set, so it must run after those assignments. Each job reports only completion or
     * failure, as handler messages, and leaves progress and speed unused.
     */
    private void download_init() {
        videoDownload = RxDownload.create(DownloadInfo.create(shipin.getVideo_url(), MyApplication.appMediaPath, shipin.getVideo_filename()))
                .setDownloadListener(new RxDownload.DownloadListener() {

                    @Override
                    public void onStarting(DownloadInfo info) {

                    }

                    @Override
                    public void onDownloading(DownloadInfo info) {

                    }

                    @Override
                    public void onStopped(DownloadInfo info) {
                        // A stopped video download is reported as a failure, which closes the
                        // progress dialog in the handler.
                        mhandler.sendEmptyMessage(ConfigValue.D_VIDEO_ERROR);
                    }

                    @Override
                    public void onCompletion(DownloadInfo info) {
                        mhandler.sendEmptyMessage(ConfigValue.D_VIDEO_OK);
                    }

                    @Override
                    public void onError(DownloadInfo info, Throwable ex) {
                        Utils.showToast(mcontext, "视频下载失败");
                        mhandler.sendEmptyMessage(ConfigValue.D_VIDEO_ERROR);
                    }

                    @Override
                    public void onCanceled(DownloadInfo info) {

                    }
                }).setProgressListener(new RxDownload.ProgressListener() {
                    @Override
                    public void onProgress(float progress, long downloaded, long max) {

                    }
                }).setSpeedListener(new RxDownload.SpeedListener() {
                    @Override
                    public void onSpeedChange(float size, String units) {
                    }
                });

        // The cover job is built even when the cover URL is null or empty; the handler starts it
        // only for a non-empty URL.
        coverDownload = RxDownload.create(DownloadInfo.create(shipin.getCover_url(), MyApplication.appMediaPath, shipin.getCover_filename()))
                .setDownloadListener(new RxDownload.DownloadListener() {

                    @Override
                    public void onStarting(DownloadInfo info) {

                    }

                    @Override
                    public void onDownloading(DownloadInfo info) {

                    }

                    @Override
                    public void onStopped(DownloadInfo info) {
                        mhandler.sendEmptyMessage(ConfigValue.D_COVER_ERROR);
                    }

                    @Override
                    public void onCompletion(DownloadInfo info) {
                        mhandler.sendEmptyMessage(ConfigValue.D_COVER_OK);
                    }

                    @Override
                    public void onError(DownloadInfo info, Throwable ex) {
                        Utils.showToast(mcontext, "封面下载失败");
                        mhandler.sendEmptyMessage(ConfigValue.D_COVER_ERROR);
                    }

                    @Override
                    public void onCanceled(DownloadInfo info) {
                        Utils.showToast(mcontext, "封面下载失败");
                        mhandler.sendEmptyMessage(ConfigValue.D_COVER_ERROR);
                    }
                }).setProgressListener(new RxDownload.ProgressListener() {
                    @Override
                    public void onProgress(float progress, long downloaded, long max) {

                    }
                }).setSpeedListener(new RxDownload.SpeedListener() {
                    @Override
                    public void onSpeedChange(float size, String units) {
                    }
                });
    }

    /**
     * Backend registration result: the dialog always closes. On success the input is cleared, and
     * the returned page opens and the screen closes only when a URL came back; otherwise the
     * screen stays open.
     */
    @Override
    public void upload_success(UploadModel um) {
        mhandler.sendEmptyMessage(ConfigValue.HANDLE_VIDEO_END);
        if (um.isResult()) {
            Utils.showToast(mcontext, "操作成功");
            et_url.setText("");
            if (!StringUtils.isEmpty(um.getData().getUrl())) {
                Intent intent = new Intent(VideoActivity_BAK.this, WebChromeNoSwipeActivity.class);
                intent.putExtra("url", um.getData().getUrl());
                startActivity(intent);
                finish();
            }
        } else {
            Utils.showToast(mcontext, "操作失败");
        }
    }

    /**
     * Failure path for the backend call; only the dialog and a toast, and the stage flags keep
     * their values.
     */
    @Override
    public void upload_error() {
        mhandler.sendEmptyMessage(ConfigValue.HANDLE_VIDEO_END);
        Utils.showToast(mcontext, "操作失败");
    }

    /**
     * Renders the share page in the on-screen WebView so its script-built DOM can be read back.
     * loadnum and statusCode are reset for each request because the client callbacks below depend
     * on them.
     */
    protected void loadurl(String url) {
        loadnum = 0;
        statusCode = 200;
        htmlLoadingDialog = new LoadingDialog(mcontext);
        htmlLoadingDialog.setMessage("正在加载网页");
        htmlLoadingDialog.setCanceledOnTouchOutside(false);
        htmlLoadingDialog.setCancelable(false);
        htmlLoadingDialog.show();
        //设置WebView属性，能够执行Javascript脚本
        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Registers the bridge under the name java_obj, which the script injected in
        // onPageFinished calls.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDomStorageEnabled(true); //设置适应Html5

        mWebView.requestFocus();

        mWebView.getSettings().setUseWideViewPort(true); //设定支持viewport
        mWebView.getSettings().setLoadWithOverviewMode(true);   // 缩放至屏幕的大小
        mWebView.getSettings().setSupportZoom(true); //设定支持缩放
        mWebView.getSettings().setBuiltInZoomControls(true); //设定支持放大
        // Network images are blocked; only the markup is read back, and image URLs still appear in
        // it as text.
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.loadUrl(url);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                super.onPageStarted(view, url, icon);
            }

            @Override
            public void onPageFinished(WebView arg0, String arg1) {
                super.onPageFinished(arg0, arg1);
                // After a main-frame HTTP error no source is sent for any later finish of this
                // load.
                if (statusCode != 200) {
                    return;
                }
                // Counted only for non-error finishes; showSource needs at least two.
                loadnum++;
                // 把页面源码回传给 java_obj.showSource
                arg0.loadUrl("javascript:window.java_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (!request.isForMainFrame()) {
                    return; // a picture or icon of the page, not the page itself
                }
                // Recorded so onPageFinished stops forwarding source for this request.
                statusCode = errorResponse.getStatusCode();

                if (htmlLoadingDialog != null && htmlLoadingDialog.isShowing()) {
                    htmlLoadingDialog.dismiss();
                }
                Utils.showToast(mcontext, "视频可能不存在");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Closes the loading dialog and shows a toast; statusCode is left unchanged, so
                // later page finishes can still send source.
                super.onReceivedError(view, request, error);
                if (htmlLoadingDialog != null && htmlLoadingDialog.isShowing()) {
                    htmlLoadingDialog.dismiss();
                }
                Utils.showToast(mcontext, "访问网址失败");
            }
        });
    }

    /**
     * Bridge object the page script calls; these methods run on the WebView's JavaScript thread,
     * not the main thread.
     */
    public final class InJavaScriptLocalObj {

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void showSource(String html) {
            System.out.println("====>html=" + html);
            // The first finished load is ignored. For example, the first finish makes loadnum 1
            // and is dropped, the second makes it 2 and is processed, and any further finishes are
            // processed again.
            if (loadnum < 2) {
                return;
            }

            if (htmlLoadingDialog != null && htmlLoadingDialog.isShowing()) {
                htmlLoadingDialog.dismiss();
            }

            // Passes the page source on to the same parser used for presenter results.
            success_html(html);
        }

        @JavascriptInterface
        public void showDescription(String str) {
            System.out.println("====>html=" + str);
        }

    }

    /**
     * EasyPermissions needs the raw result to call onPermissionsGranted or onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Only a permanent denial leads to the settings dialog; an ordinary denial does nothing, and
     * the next tap asks again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent results) {
        super.onActivityResult(requestCode, resultCode, results);

    }

    /**
     * Builds the OSS client used for uploads: credentials come from the STS provider for the given
     * server URL, with 15-second connect and socket timeouts, at most 5 concurrent requests and 2
     * retries after a failure. Runs on the background thread from initData.
     */
    public OssService initOSS(String endpoint, String bucket) {
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider("https://sts.example/sts-server/sts.php");

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次
        OSSClient oss = new OSSClient(mcontext, endpoint, credentialProvider, conf);

        // Turns on OSS SDK logging.
        OSSLog.enableLog();
        return new OssService(oss, bucket);
    }

    @Override
    public void error(String a, Object b) {

    }


    /********************** Handler使用 *******************/
    public ThreadHandler mhandler;

    /**
     * Stage machine for one request. Download listeners (and, for U_* messages, the upload side)
     * post messages here, and each case sets a flag and moves on only when both halves of a stage
     * are done. Because the handler is created in initData, every case runs on that thread.
     */
    public class ThreadHandler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Whichever upload-OK message arrives second sends the backend call. The URLs use
                // the same folder and filename passed to asyncPut, so each one is the configured
                // host, then oss_videofolder or oss_imgfolder, a separator and the filename.
                case ConfigValue.U_VIDEO_OK:
                    isUp_video = true;
                    if (isUp_video && isUp_cover) {
                        uploadPresenter.upload(mcontext, shipin.getKouling(), "http://files.example/" + oss_videofolder + File.separator + shipin.getVideo_filename(), "http://files.example/" + oss_imgfolder + File.separator + shipin.getCover_filename(), shipin.getTitle());
                    }
                    break;
                case ConfigValue.U_VIDEO_ERROR:
                // An upload error only closes the dialog; the other upload may still finish and
                // set its flag.
                case ConfigValue.U_COVER_ERROR:
                    Utils.showToast(mcontext, "资源上传失败");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case ConfigValue.U_COVER_OK:
                    isUp_cover = true;
                    if (isUp_video && isUp_cover) {
                        uploadPresenter.upload(mcontext, shipin.getKouling(), "http://files.example/" + oss_videofolder + File.separator + shipin.getVideo_filename(), "http://files.example/" + oss_imgfolder + File.separator + shipin.getCover_filename(), shipin.getTitle());
                    }
                    break;
                // A media-scan broadcast makes the saved file visible to other apps. In download
                // mode the job is done once both files are in; in make mode the cover is uploaded
                // immediately, without waiting for the video.
                case ConfigValue.D_COVER_OK://img
                    isDown_cover = true;
                    Uri uri1 = Uri.fromFile(new File(MyApplication.appMediaPath + File.separator + shipin.getCover_filename()));
                    mcontext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri1));
                    if (action == 1) {
                        if (isDown_video && isDown_cover) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Utils.showToast(mcontext, "操作成功");
                        }
                    } else {
                        mService.asyncPutImage(oss_imgfolder + File.separator + shipin.getCover_filename(), MyApplication.appMediaPath + File.separator + shipin.getCover_filename());
                    }
                    break;
                // No toast here, since the cover listener already shows one for errors and
                // cancels.
                case ConfigValue.D_COVER_ERROR://img
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case ConfigValue.D_VIDEO_ERROR:
                    Utils.showToast(mcontext, "资源下载失败");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                // uri1 is the variable declared in the cover case; switch cases share one scope.
                case ConfigValue.D_VIDEO_OK: //video

                    isDown_video = true;
                    uri1 = Uri.fromFile(new File(MyApplication.appMediaPath + File.separator + shipin.getVideo_filename()));
                    mcontext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri1));
                    if (action == 1) {
                        if (isDown_video && isDown_cover) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Utils.showToast(mcontext, "操作成功");
                        }
                    } else {
                        mService.asyncPutVideo(oss_videofolder + File.separator + shipin.getVideo_filename(), MyApplication.appMediaPath + File.separator + shipin.getVideo_filename());
                    }
                    break;
                // Filenames are the MD5 of the source URL plus the tag, so the same URL always
                // maps to the same file. For example, a video URL whose hash is h with a given tag
                // becomes h_tag.mp4, and its cover becomes hashOfCover_tag.jpg.
                case ConfigValue.HANDLE_VIDEO_START:

                    loadingDialog = new LoadingDialog(mcontext);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage("资源处理中");
                    loadingDialog.show();
                    shipin.setVideo_filename(MD5Utils.md5(shipin.getVideo_url()) + "_" + shipin.getLaiyuan() + ".mp4");

                    String cover_filename = "";
                    // Without a cover URL the cover filename is "", so the cover path and the
                    // registered cover URL end with the folder and a separator.
                    if (shipin.getCover_url() != null) {
                        cover_filename = MD5Utils.md5(shipin.getCover_url()) + "_" + shipin.getLaiyuan() + ".jpg";
                    }
                    shipin.setCover_filename(cover_filename);

                    // Any earlier file with that name is deleted so the new download starts from
                    // scratch.
                    File video = new File(MyApplication.appMediaPath + File.separator + shipin.getVideo_filename());
                    if (video.exists()) {
                        video.delete();
                    }
                    // Must follow the filename assignments above, since the download jobs read
                    // them when built.
                    download_init();
                    videoDownload.start();

                    // With no cover, both cover flags are preset to true, so the video alone
                    // completes each stage.
                    if (shipin.getCover_url() == null || "".equals(shipin.getCover_url())) {
                        isDown_cover = true;
                        isUp_cover = true;
                    } else {
                        File img = new File(MyApplication.appMediaPath + File.separator + shipin.getCover_filename());
                        if (img.exists()) {
                            img.delete();
                        }
                        // After the delete above this is true unless deleting failed; the URL
                        // check repeats the branch condition.
                        if (!img.exists() && shipin.getCover_url() != null) {

                            coverDownload.start();
                        }
                    }

                    break;
                // Closes the progress dialog; sent by success_html in make mode and by both upload
                // callbacks.
                case ConfigValue.HANDLE_VIDEO_END:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
