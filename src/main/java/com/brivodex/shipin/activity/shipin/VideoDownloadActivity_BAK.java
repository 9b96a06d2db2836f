/*
 * An activity that turns pasted share text into downloaded media, and optionally uploads it.
 * kouling2Param matches the text against host patterns to build a Shipin with a source URL and a
 * source tag. onClick uses that tag to fetch the content either through the WebView in loadurl or
 * through HtmlPresenter, and both routes end in success_html, which pulls out the title, cover and
 * video URLs. ThreadHandler then drives RxDownload jobs and, when action is 2, OSS uploads
 * followed by a UploadPresenter call. The handler, the click handler and the callbacks all share
 * the shipin, action and isDown_/isUp_ fields.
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

public class VideoDownloadActivity_BAK extends BaseColorfulActivity implements View.OnClickListener, HtmlView, UploadView, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Holds the pasted share text or URL. It is cleared after a successful upload, or after the
     * douyin action-2 result arrives.
     */
    private EditText       et_url;
    private ImageView      iv_how;
    private TextView       tv_make;
    private TextView              tv_download;
    /**
     * Built in download_init from the current shipin and started by HANDLE_VIDEO_START; its
     * listener reports back only through mhandler messages.
     */
    private RxDownload            videoDownload;
    private          RxDownload   coverDownload;
    /**
     * Created in initData on the thread that runs it, so messages posted from download callbacks
     * and presenters are handled on that thread's looper.
     */
    public           ThreadHandler mhandler;
    /**
     * The request in progress. Every tap on tv_make or tv_download replaces it; success_html fills
     * in its media fields and the handler reads them to name files and build upload URLs.
     */
    private Shipin shipin;
    private HtmlPresenter htmlPresenter;
    private WebView mWebView;
    private LoadingDialog htmlLoadingDialog;
    /**
     * Completion flags for the two downloads. Each tap resets them to false. Video and cover must
     * both be true before the action-1 success toast appears.
     */
    private boolean isDown_cover = false;
    private boolean isDown_video = false;
    /**
     * Completion flags for the two OSS uploads. When there is no cover URL, HANDLE_VIDEO_START
     * presets the cover flags to true, so the video alone can finish the request.
     */
    private          boolean               isUp_cover     = false;
    private          boolean               isUp_video     = false;
    /**
     * Assigned on a background thread started in initData, so it stays null until initOSS returns;
     * only the action-2 branches of the handler use it.
     */
    private          OssService            mService;
    /**
     * Computed once in initData from the current time folder, so every upload made while this
     * activity lives lands under the same dated prefix.
     */
    private          String                oss_videofolder;
    private          String                oss_imgfolder;
    private          UploadPresenter       uploadPresenter;
    private          LoadingDialog         loadingDialog;
    /**
     * 1 means download to local media, 2 means upload to the server. It is set by the button
     * tapped and read later in success_html and the handler, so it must not change between a tap
     * and its callbacks.
     */
    private          int                   action         = 1;
    /**
     * The HTTP status of the last main-frame load in the WebView. onPageFinished injects the
     * HTML-dumping script only while this is still 200.
     */
    private          int                   statusCode     = 200;
    /**
     * Counts finished page loads that had status 200 since the last loadurl; showSource ignores
     * the HTML until it reaches 2.
     */
    private          int                   loadnum        = 0;
    private AnimationDrawable animationDrawable;
    private TextView tv_jiaocheng;

    @Override
    public void initView() {
        setContentView(R.layout.activity_videodownload);
        title=findViewById(R.id.title);
        back=findViewById(R.id.back);
        title.setText("视频去水印");
        fl_Left=findViewById(R.id.fl_Left);
        fl_Left.setOnClickListener(this);
        et_url = findViewById(R.id.et_url);
        iv_how = findViewById(R.id.iv_how);
        tv_make = findViewById(R.id.tv_make);
        tv_make.setOnClickListener(this);
        tv_download = findViewById(R.id.tv_download);
        tv_download.setOnClickListener(this);
        tv_jiaocheng = findViewById(R.id.tv_jiaocheng);
        tv_jiaocheng.setOnClickListener(this);
        // Plays the looping help animation from the drawable resource as soon as the view is
        // built.
        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.image_anim);
        iv_how.setImageDrawable(animationDrawable);
        animationDrawable.start();
        mWebView = findViewById(R.id.webView);
    }

    @Override
    protected void initData() {
        // Both folder paths get the same time-based suffix, so a video and its cover uploaded
        // during this activity share a date folder.
        oss_videofolder = ConfigValue.OSS_VIDEO_FOLDER + TimeUtils.getCurrentTimeFolder();
        oss_imgfolder = ConfigValue.OSS_IMG_FOLDER + TimeUtils.getCurrentTimeFolder();
        mhandler = new ThreadHandler();
        htmlPresenter = new HtmlPresenter(this);
        uploadPresenter = new UploadPresenter(this);
        // 在子线程中初始化OSSService
        new Thread() {
            @Override
            public void run() {
                // OSS client setup runs off the main thread. A tap that reaches the upload
                // branches before this assignment finishes would find mService still null.
                mService = initOSS("https://oss-cn-beijing.aliyuncs.com", "example-bucket");
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // Only the tv_jiaocheng branch uses this Intent.
        Intent intent=new Intent();
        switch (v.getId()) {
            case R.id.fl_Left:
                KeyBoardUtils.closeKeybord(VideoDownloadActivity_BAK.this);
                break;
            case R.id.tv_make:
                // action is set before the permission check. If permission is missing, the request
                // is only made, and the user has to tap again because onPermissionsGranted does
                // nothing.
                action = 2;
                if (!EasyPermissions.hasPermissions(mcontext, ConfigValue.Per_STORAGE)) {
                    // Do not have permissions, request them now
                    EasyPermissions.requestPermissions(this, "申请权限", ConfigValue.RC_STORAGE_PERM, ConfigValue.Per_STORAGE);
                } else {
                    // Prepares the media folder first and then checks isMediaPathAvailable, which
                    // the downloads later need as their target directory.
                    MyApplication.initFolder(mcontext.getApplicationContext());
                    if (!MyApplication.isMediaPathAvailable) {
                        Utils.showToast(mcontext, "很抱歉，没有存储权限");
                    } else {
                        // Clearing all four flags lets a new request start clean after a previous
                        // one that failed halfway.
                        isDown_video = false;
                        isDown_cover = false;
                        isUp_cover = false;
                        isUp_video = false;
                        String share_str = et_url.getText().toString();
                        if (!"".equals(share_str.trim()) ) {
                            // A null result means the host was not recognised. A non-null result
                            // with a null URL or tag means a host matched but its pattern did not;
                            // both cases end in the error toast below.
                            shipin = kouling2Param(share_str);
                            if (shipin!=null && shipin.getSource_url() != null && shipin.getLaiyuan() != null ) {
                                if ("xigua".equals(shipin.getLaiyuan()) || "toutiao".equals(shipin.getLaiyuan()) || "kuaishou".equals(shipin.getLaiyuan())) {
                                    // The tags in this first group are scraped through the in-app
                                    // WebView. The second group is fetched as page content by
                                    // HtmlPresenter. douyin goes to a dedicated presenter call
                                    // that gets the raw pasted text and the action, and anything
                                    // else falls through to getPcContent.
                                    loadurl(shipin.getSource_url());
                                } else if ("shuabao".equals(shipin.getLaiyuan()) || "weishi".equals(shipin.getLaiyuan()) || "xiaohuoshan".equals(shipin.getLaiyuan()) || "xiaohongshu".equals(shipin.getLaiyuan())) {
                                    htmlPresenter.getH5Content(mcontext, shipin.getSource_url());
                                } else if ("douyin".equals(shipin.getLaiyuan())) {
                                    htmlPresenter.getDouyin(mcontext, shipin.getKouling(), action);
                                } else {
                                    htmlPresenter.getPcContent(mcontext, shipin.getSource_url());
                                }
                            } else {
                                Utils.showToast(mcontext, "请粘贴正确的网址或者口令");
                            }

                        } else {
                            Utils.showToast(mcontext, "请粘贴网址或者口令");
                        }
                    }
                }
                break;
            case R.id.tv_download:
                // Same flow as the tv_make branch, but action 1 makes the handler save the files
                // locally instead of uploading them.
                action = 1;
                if (!EasyPermissions.hasPermissions(mcontext, ConfigValue.Per_STORAGE)) {
                    // Do not have permissions, request them now
                    EasyPermissions.requestPermissions(this, "申请权限", ConfigValue.RC_STORAGE_PERM, ConfigValue.Per_STORAGE);
                } else {
                    MyApplication.initFolder(mcontext.getApplicationContext());
                    if (!MyApplication.isMediaPathAvailable) {
                        Utils.showToast(mcontext, "很抱歉，没有存储权限");
                    } else {
                        isDown_video = false;
                        isDown_cover = false;
                        isUp_cover = false;
                        isUp_video = false;
                        String share_str = et_url.getText().toString();
                        if (!"".equals(share_str.trim()) ) {
                            shipin = kouling2Param(share_str);
                            if (shipin!=null && shipin.getSource_url() != null && shipin.getLaiyuan() != null) {
                                if ("xigua".equals(shipin.getLaiyuan()) || "toutiao".equals(shipin.getLaiyuan()) || "kuaishou".equals(shipin.getLaiyuan())) {
                                    loadurl(shipin.getSource_url());
                                } else if ("shuabao".equals(shipin.getLaiyuan()) || "weishi".equals(shipin.getLaiyuan()) || "xiaohuoshan".equals(shipin.getLaiyuan()) || "xiaohongshu".equals(shipin.getLaiyuan())) {
                                    htmlPresenter.getH5Content(mcontext, shipin.getSource_url());
                                } else if ("douyin".equals(shipin.getLaiyuan())) {
                                    htmlPresenter.getDouyin(mcontext, shipin.getKouling(), action);
                                } else {
                                    htmlPresenter.getPcContent(mcontext, shipin.getSource_url());
                                }
                            } else {
                                Utils.showToast(mcontext, "请粘贴正确的网址或者口令");
                            }

                        } else {
                            Utils.showToast(mcontext, "请粘贴网址或者口令");
                        }
                    }
                }
                break;
            case R.id.tv_jiaocheng:
                // Opens the help page in the no-swipe web activity; it needs no permission.
                intent.setClass(mcontext, WebChromeNoSwipeActivity.class);
                intent.putExtra("url","http://help.example/api/apppub/help");
                startActivity(intent);
                break;
        }

    }

    /**
     * 解析口令
     */
    private Shipin kouling2Param(String str) {
        // Hosts are tested with contains in a fixed order, and the first host that matches decides
        // the branch even if its regex then fails. That is why "m.toutiaoimg.cn/group" must be
        // tested before plain "m.toutiaoimg.cn".
        String new_url = null;
        String laiyuan = null;
        if (str.contains("v.douyin.com")) {
            String reg = "[hH][tT]{2}[pP][sS]*://v\\.douyin\\.com/(.*)/";
            Pattern pattern2 = Pattern.compile(reg);
            Matcher matcher2 = pattern2.matcher(str);
            if (matcher2.find()) {
                new_url = matcher2.group(0);
                laiyuan = "douyin";
            }
        } else if (str.contains("www.iesdouyin.com")) {
            String reg = "[hH][tT]{2}[pP][sS]*://www\\.iesdouyin\\.com/share/video/(\\w*)/.*";
            Pattern pattern2 = Pattern.compile(reg);
            Matcher matcher2 = pattern2.matcher(str);
            if (matcher2.find()) {
                new_url = matcher2.group(0);
                laiyuan = "douyin";
            }
        } else if (str.contains("weishi.qq.com")) {
            // 分享页地址转为接口地址
            String reg = "https?://h5\\.weishi\\.qq\\.com/weishi/feed/([^/]+)/";
            // Only the feed id is taken from the share page and placed into a JSON endpoint URL.
            // For ".../weishi/feed/XYZ/" the result is the play-page URL with feedid=XYZ, and
            // success_html parses it as JSON.
            Pattern pattern2 = Pattern.compile(reg);
            Matcher matcher2 = pattern2.matcher(str);
            if (matcher2.find()) {
                new_url = "https://h5.weishi.qq.com/webapp/json/weishi/WSH5GetPlayPage?feedid=" + matcher2.group(1) + "&recommendtype=0&format=json&inCharset=utf-8&outCharset=utf-8";
                laiyuan = "weishi";
            }
        }else if(str.contains("reflow.huoshan.com")){
            String reg = "https?://reflow\\.huoshan\\.com/hotsoon/s/(\\w*)/";
            Pattern pattern2 = Pattern.compile(reg);
            Matcher matcher2 = pattern2.matcher(str);
            if (matcher2.find()) {
                new_url = matcher2.group(0);
                laiyuan = "xiaohuoshan";
            }
        }
        else if (str.contains("www.gifshow.com")) {
            // The character class ends the match at the first character that is not alphanumeric,
            // so trailing text or query strings after the short code are dropped.
            String reg = "https?://www\\.gifshow\\.com/s/([a-zA-Z0-9]+)";
            Pattern pattern2 = Pattern.compile(reg);
            Matcher matcher2 = pattern2.matcher(str);
            if (matcher2.find()) {
                new_url = matcher2.group(0);
                laiyuan = "kuaishou";
            }
        }else if (str.contains("m.gifshow.com")) {
            String reg = "https?://m\\.gifshow\\.com/s/([a-zA-Z0-9]+)";
            Pattern pattern2 = Pattern.compile(reg);
            Matcher matcher2 = pattern2.matcher(str);
            if (matcher2.find()) {
                new_url = matcher2.group(0);
                laiyuan = "kuaishou";
            }
        }else if(str.contains("m.chenzhongtech.com")){
            // Here and in the 365yg, ixigua and toutiaoimg patterns, .* or .+ takes everything up
            // to the end of the line, including any words pasted after the URL.
            String reg = "https?://m\\.chenzhongtech\\.com/s/.*";
            Pattern pattern2 = Pattern.compile(reg);
            Matcher matcher2 = pattern2.matcher(str);
            if (matcher2.find()) {
                new_url = matcher2.group(0);
                laiyuan = "kuaishou";
            }
        }
        else if (str.contains("365yg.com")) {
            String reg = "https?://m\\.365yg\\.com/group/.+";
            Pattern pattern1 = Pattern.compile(reg);
            Matcher matcher1 = pattern1.matcher(str);
            if (matcher1.find()) {
                new_url = matcher1.group(0);
                laiyuan = "xigua";
            }
        } else if (str.contains("ixigua.com")) {
            String reg = "https?://m\\.ixigua\\.com/group/.+";
            Pattern pattern1 = Pattern.compile(reg);
            Matcher matcher1 = pattern1.matcher(str);
            if (matcher1.find()) {
                new_url = matcher1.group(0);
                laiyuan = "xigua";
            }
        } else if (str.contains("www.xiaohongshu.com")) {
            String reg = "https?://www\\.xiaohongshu\\.com/discovery/item/([a-zA-Z0-9]+).*";
            Pattern pattern2 = Pattern.compile(reg);
            Matcher matcher2 = pattern2.matcher(str);
            if (matcher2.find()) {
                new_url = matcher2.group(0);
                laiyuan = "xiaohongshu";
            }
        } else if (str.contains("m.toutiaoimg.cn/group")) {
            String reg = "https?://m\\.toutiaoimg\\.cn/group/.*";
            Pattern pattern2 = Pattern.compile(reg);
            Matcher matcher2 = pattern2.matcher(str);
            if (matcher2.find()) {
                new_url = matcher2.group(0);
                laiyuan = "toutiao";
            }
        } else if (str.contains("m.toutiaoimg.cn")) {
            String reg = "https?://m\\.toutiaoimg\\.cn/.*";
            Pattern pattern2 = Pattern.compile(reg);
            Matcher matcher2 = pattern2.matcher(str);
            if (matcher2.find()) {
                new_url = matcher2.group(0);
                laiyuan = "toutiao";
            }
        } else {
            Utils.showToast(mcontext, "请粘贴正确的网址或者口令");
            return null;
        }
        // The Shipin is built from the raw text, the extracted URL and the tag. When a host
        // matched but its regex did not, the URL and tag stay null.
        return   new Shipin(str,new_url,laiyuan);
    }

    @Override
    public void error_html() {
        // Called by HtmlPresenter when fetching the page fails; nothing else needs resetting,
        // because no dialog or download was started on that path.
        Utils.showToast(mcontext, "访问网址失败");
    }

    @Override
    public void success_html(String str) {
        // Each tag branch either fills title, cover_url and video_url or returns early with a
        // toast. Only the shared tail stores them in shipin and starts the download, and only when
        // a video URL was found.
        String title = "";
        String cover_url = null;
        String video_url = null;
        if ("douyin".equals(shipin.getLaiyuan())) {
            try {
                // A missing "result" field makes getBoolean return null, which throws when
                // unboxed. That exception, like any parse error, is caught below and shows the
                // "may not exist" toast.
                JSONObject jsonObject = JSON.parseObject(str);
                if (jsonObject.getBoolean("result")) {
                    JSONObject objData = jsonObject.getJSONObject("data");
                    // In action 1 the returned data.url is the video to download. In action 2 the
                    // server has already done the work, so the loading state ends, the input is
                    // cleared and the returned URL opens in the web activity.
                    if (action == 1) {//下载视频
                        video_url = objData.getString("url");
                    } else {//制造小抖店
                        mhandler.sendEmptyMessage(ConfigValue.HANDLE_VIDEO_END);
                        Utils.showToast(mcontext, "操作成功");
                        et_url.setText("");
                        if (!StringUtils.isEmpty(objData.getString("url"))) {
                            // 打开
                            Intent intent = new Intent(VideoDownloadActivity_BAK.this, WebChromeNoSwipeActivity.class);
                            intent.putExtra("url", objData.getString("url"));
                            VideoDownloadActivity_BAK.this.startActivity(intent);
                            VideoDownloadActivity_BAK.this.finish();
                        }
                        finish();
                        return;
                    }
                } else {
                    Utils.showToast(mcontext, jsonObject.getString("msg"));
                    return;
                }
            } catch (Exception e) {
                Utils.showToast(mcontext, "视频可能不存在");
                return;
            }
        } else if ("xiaohuoshan".equals(shipin.getLaiyuan())) {
            //title
            String reg = "<title>([^<]+)";
            // The group stops at the first '<', so the title text is taken without the closing
            // tag.
            Matcher matcher = Pattern.compile(reg).matcher(str);
            if (matcher.find()) {
                title = matcher.group(1);
            }
            //封面图和视频
            String reg1 = "<div\\s*class=\"player\".*data-src=\\s*\"([^\"]+)\".*data-poster-src=\\s*\"([^\"]+)\"[^>]*>\\s*</div>";
            // The data-src and data-poster-src attributes must appear in that order, and on the
            // same line as the player div, because '.' does not match a newline.
            Matcher matcher1 = Pattern.compile(reg1).matcher(str);
            if (matcher1.find()) {
                video_url = matcher1.group(1);
                cover_url = matcher1.group(2);
            }
            if (video_url != null) {
                // Turns the watermark query parameter from 2 to 0 in the extracted URL; URLs that
                // lack "watermark=2" pass through unchanged.
                video_url = video_url.replace("watermark=2", "watermark=0");
            }
        } else if ("kuaishou".equals(shipin.getLaiyuan())) {
            //title 封面图 视频
            try {
                // The page data is an HTML attribute holding JSON, so it goes through
                // HtmlUtils.translation before parsing. If the div is not found, all three values
                // stay null and the tail shows the not-found toast.
                String reg = "<div\\s*id=\\s*\"hide-pagedata\".*data-pagedata=\"([^\"]+)\"></div>\\.*";
                Matcher matcher = Pattern.compile(reg).matcher(str);
                if (matcher.find()) {
                    String pagedata = matcher.group(1);
                    JSONObject jsonObject = JSON.parseObject(HtmlUtils.translation(pagedata));
                    JSONObject objData = jsonObject.getJSONObject("video");
                    title = objData.getString("caption");
                    video_url = objData.getString("src");
                    cover_url = objData.getString("poster");
                }
            } catch (Exception e) {
                Utils.showToast(mcontext, "视频可能不存在");
                return;
            }
        } else if ("weishi".equals(shipin.getLaiyuan())) {
            //title 封面图 视频
            try {
                // getInteger returns null for a missing "ret", and unboxing it throws. Empty
                // "feeds" or "images" arrays also throw, and every such case ends in the catch
                // toast.
                JSONObject jsonObject = JSON.parseObject(str);
                if (jsonObject.getInteger("ret") == 0) {
                    JSONObject objData = jsonObject.getJSONObject("data");
                    JSONArray feedsArr = objData.getJSONArray("feeds");
                    // Only the first feed and its first image are used.
                    JSONObject jsonObject1 = feedsArr.getJSONObject(0);
                    JSONArray imagesArr = jsonObject1.getJSONArray("images");
                    JSONObject objImg = imagesArr.getJSONObject(0);
                    cover_url = objImg.getString("url");
                    title = jsonObject1.getString("feed_desc_withat");
                    video_url = jsonObject1.getString("video_url");
                } else {
                    Utils.showToast(mcontext, "视频可能不存在");
                    return;
                }
            } catch (Exception e) {
                Utils.showToast(mcontext, "视频可能不存在");
                return;
            }
        } else if ("xigua".equals(shipin.getLaiyuan())) {
            //西瓜视频
            //title
            String reg = "<h1 class=\"line1\">([^<]+)";
            // The xigua and toutiao branches use identical patterns.
            Matcher matcher = Pattern.compile(reg).matcher(str);
            if (matcher.find()) {
                title = matcher.group(1);
            }
            //封面图
            String reg1 = "<xg-poster.+(http[^\"|&]+)";
            Matcher matcher1 = Pattern.compile(reg1).matcher(str);
            if (matcher1.find()) {
                cover_url = matcher1.group(1);
            }
            //视频
            String reg2 = "<video.+src=\\s*\"([^\"]+)\"?";
            // Greedy .+ also makes this pick the last src= on the line after "<video". The
            // trailing optional quote does not affect the group.
            Matcher matcher2 = Pattern.compile(reg2).matcher(str);
            if (matcher2.find()) {
                video_url = matcher2.group(1);
            }
        } else if ("toutiao".equals(shipin.getLaiyuan())) {
            //头条视频
            //title
            String reg = "<h1 class=\"line1\">([^<]+)";
            Matcher matcher = Pattern.compile(reg).matcher(str);
            if (matcher.find()) {
                title = matcher.group(1);
            }
            //封面图
            String reg1 = "<xg-poster.+(http[^\"|&]+)";
            Matcher matcher1 = Pattern.compile(reg1).matcher(str);
            if (matcher1.find()) {
                cover_url = matcher1.group(1);
            }
            //视频
            String reg2 = "<video.+src=\\s*\"([^\"]+)\"?";
            Matcher matcher2 = Pattern.compile(reg2).matcher(str);
            if (matcher2.find()) {
                video_url = matcher2.group(1);
            }
        } else if ("xiaohongshu".equals(shipin.getLaiyuan())) {
            //小红书
            //title
            String reg = "\"description\":\\s*\"([^\"]+)\"";
            Matcher matcher = Pattern.compile(reg).matcher(str);
            if (matcher.find()) {
                title = matcher.group(1);
            }
            //视频
            String reg2 = "<video.*src=\\s*\"([^\"]+)\".*";
            // Replacing the HTML entity &amp; with a plain '&' is needed because the src was read
            // from raw HTML.
            Matcher matcher2 = Pattern.compile(reg2).matcher(str);
            if (matcher2.find()) {
                video_url = matcher2.group(1);
                video_url = video_url.replace("&amp;", "&");
            }
            //封面图
            String reg1 = "<video.*poster=\\s*\"([^\"]+)\".*";
            Matcher matcher1 = Pattern.compile(reg1).matcher(str);
            if (matcher1.find()) {
                cover_url = "http:" + matcher1.group(1);
            }
        } else if ("shuabao".equals(shipin.getLaiyuan())) {
            //刷宝(原味)
            //title
            String reg = "class=\"video_tit\".*>([^<]+)</";
            // The group is the text just before the last "</" on the matching line.
            Matcher matcher = Pattern.compile(reg).matcher(str);
            if (matcher.find()) {
                title = matcher.group(1);
            }
            //视频
            String reg2 = "<video.*src=\\s*\"([^\"]+)\".*";
            Matcher matcher2 = Pattern.compile(reg2).matcher(str);
            if (matcher2.find()) {
                video_url = matcher2.group(1);
            }
            //封面图
            String reg1 = "video_cover.+(http[^\"]+)\"";
            // Takes the last URL ending in a quote on the line after "video_cover".
            Matcher matcher1 = Pattern.compile(reg1).matcher(str);
            if (matcher1.find()) {
                cover_url = matcher1.group(1);
            }
        } else {
            Utils.showToast(mcontext, "网址或者口令不符合");
            return;
        }

        // The fields are stored even when video_url is null, so shipin reflects the latest parse
        // whatever the outcome.
        shipin.setTitle(title);
        shipin.setCover_url(cover_url);
        shipin.setVideo_url(video_url);
        if (video_url == null) {
            Utils.showToast(mcontext, "视频可能不存在");
            return;
        }

        // Filenames, file deletion and the downloads all happen in the handler, not here.
        mhandler.sendEmptyMessage(ConfigValue.HANDLE_VIDEO_START);
    }

    private void download_init() {
        // download_init reads the video and cover filenames from shipin, so HANDLE_VIDEO_START
        // must set them before calling it. Stop and error events both map to D_VIDEO_ERROR, and
        // completion maps to D_VIDEO_OK.
        videoDownload = RxDownload.create(DownloadInfo.create(shipin.getVideo_url(), MyApplication.appMediaPath, shipin.getVideo_filename()))
                .setDownloadListener(
                        new RxDownload.DownloadListener() {
                            @Override
                            public void onStarting(DownloadInfo downloadInfo) {
                            }

                            @Override
                            public void onDownloading(DownloadInfo downloadInfo) {
                            }

                            @Override
                            public void onStopped(DownloadInfo downloadInfo) {
                                mhandler.sendEmptyMessage(ConfigValue.D_VIDEO_ERROR);
                            }

                            @Override
                            public void onCompletion(DownloadInfo downloadInfo) {
                                mhandler.sendEmptyMessage(ConfigValue.D_VIDEO_OK);
                            }

                            @Override
                            public void onCanceled(DownloadInfo downloadInfo) {
                            }

                            @Override
                            public void onError(DownloadInfo downloadInfo, Throwable throwable) {
                                Utils.showToast(mcontext, "视频下载失败");
                                mhandler.sendEmptyMessage(ConfigValue.D_VIDEO_ERROR);
                            }
                        }
                )
                .setProgressListener(
                        new RxDownload.ProgressListener() {
                            @Override
                            public void onProgress(float progress, long downloadSize, long allSize) {
                            }
                        }
                )
                .setSpeedListener(
                        new RxDownload.SpeedListener() {
                            @Override
                            public void onSpeedChange(float speed, String speedStr) {
                            }
                        }
                );
        // For the cover, cancel also counts as failure: cancel and error both show a toast and
        // post D_COVER_ERROR.
        coverDownload = RxDownload.create(DownloadInfo.create(shipin.getCover_url(), MyApplication.appMediaPath, shipin.getCover_filename()))
                .setDownloadListener(
                        new RxDownload.DownloadListener() {
                            @Override
                            public void onStarting(DownloadInfo downloadInfo) {
                            }

                            @Override
                            public void onDownloading(DownloadInfo downloadInfo) {
                            }

                            @Override
                            public void onStopped(DownloadInfo downloadInfo) {
                                mhandler.sendEmptyMessage(ConfigValue.D_COVER_ERROR);
                            }

                            @Override
                            public void onCompletion(DownloadInfo downloadInfo) {
                                mhandler.sendEmptyMessage(ConfigValue.D_COVER_OK);
                            }

                            @Override
                            public void onCanceled(DownloadInfo downloadInfo) {
                                Utils.showToast(mcontext, "封面下载失败");
                                mhandler.sendEmptyMessage(ConfigValue.D_COVER_ERROR);
                            }

                            @Override
                            public void onError(DownloadInfo downloadInfo, Throwable throwable) {
                                Utils.showToast(mcontext, "封面下载失败");
                                mhandler.sendEmptyMessage(ConfigValue.D_COVER_ERROR);
                            }
                        }
                )
                .setProgressListener(
                        new RxDownload.ProgressListener() {
                            @Override
                            public void onProgress(float progress, long downloadSize, long allSize) {
                            }
                        }
                )
                .setSpeedListener(
                        new RxDownload.SpeedListener() {
                            @Override
                            public void onSpeedChange(float speed, String speedStr) {
                            }
                        }
                );
    }

    //上传结果回调

    @Override
    public void upload_success(UploadModel uploadModel) {
        // The dialog is closed whatever the outcome; isResult decides the toast, and the input is
        // cleared only on success.
        mhandler.sendEmptyMessage(ConfigValue.HANDLE_VIDEO_END);
        if (uploadModel.isResult()) {
            Utils.showToast(mcontext, "操作成功");
            et_url.setText("");
        } else {
            Utils.showToast(mcontext, "操作失败");
        }
    }

    @Override
    public void upload_error() {
        // Called when the final UploadPresenter request fails after both OSS uploads have
        // finished.
        mhandler.sendEmptyMessage(ConfigValue.HANDLE_VIDEO_END);
        Utils.showToast(mcontext, "操作失败");
    }

    @Override
    public void error(String s, Object o) {

    }

    @Override
    public void to_login() {

    }

    //--------------------------------------------------------h5页面加载--------------------------------------------------------
    protected void loadurl(String url) {
        // Resets both load-tracking fields so that counts from an earlier page do not release the
        // new page's HTML early.
        loadnum = 0;
        statusCode = 200;
        htmlLoadingDialog = new LoadingDialog(mcontext);
        htmlLoadingDialog.setMessage("正在加载网页");
        htmlLoadingDialog.setCanceledOnTouchOutside(false);
        htmlLoadingDialog.setCancelable(false);// 不能手动取消加载进度框
        htmlLoadingDialog.show();
        // The view is looked up again and reconfigured on every call. The bridge object is
        // re-registered under the same name "java_obj" that the injected script calls.
        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);  //设置支持JavaScript
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");  //添加获取接口，并取别名 java_obj
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.requestFocus();
        mWebView.getSettings().setUseWideViewPort(true);//调整到适合webview大小
        mWebView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        mWebView.getSettings().setSupportZoom(true);//设置是否支持缩放
        mWebView.getSettings().setBuiltInZoomControls(true);//设置是否使用内置缩放
        // Network images are blocked because only the page markup is read.
        mWebView.getSettings().setBlockNetworkImage(true);//阻止加载网络图片
        mWebView.loadUrl(url); //加载网页
        // Every callback below runs for the page just requested and for every redirect that
        // shouldOverrideUrlLoading loads into this same view.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String s, Bitmap bitmap) {//开始加载网页
                super.onPageStarted(view, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView view, String s) {//加载完成调用
                super.onPageFinished(view, s);
                // After a finished load with a good status, the script sends the whole html
                // innerHTML, wrapped in head tags, to showSource. An HTTP error on the main frame
                // stops any further injection for this loadurl.
                if (statusCode == 200) {
                    loadnum++;
                    //加载完成后注入javascript
                    view.loadUrl("javascript:window.java_obj.showSource('<head>'+" +
                            "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }

            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Errors for images, scripts and other subresources are ignored, so only a failing
                // page changes statusCode.
                if (!request.isForMainFrame()) {
                    return; // a picture or icon of the page, not the page itself
                }
                // Storing the status keeps the page from being scraped after it finishes loading.
                statusCode = errorResponse.getStatusCode();
                if (htmlLoadingDialog != null && htmlLoadingDialog.isShowing()) {
                    htmlLoadingDialog.dismiss();
                }
                Utils.showToast(mcontext, "视频可能不存在");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 重定向
                view.loadUrl(url);
                // Returning true after loading the URL here keeps every redirect hop inside this
                // WebView, and each hop ends in its own onPageFinished, which raises loadnum.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Handle the error
                if (htmlLoadingDialog != null && htmlLoadingDialog.isShowing()) {
                    // This fires for any failed resource, not only the main frame, so one broken
                    // subresource is enough to close the dialog and show the failure toast.
                    htmlLoadingDialog.dismiss();
                }
                Utils.showToast(mcontext, "访问网址失败");
            }
        });
    }

    /**
     * A message-driven state machine for the request. START begins the downloads, the D_ messages
     * record download results, the U_ messages record upload results, and END or any error closes
     * the dialog.
     */
    public class ThreadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The dialog cannot be cancelled and stays up until a success check, an error case
                // or HANDLE_VIDEO_END dismisses it.
                case ConfigValue.HANDLE_VIDEO_START://开始下载
                    loadingDialog = new LoadingDialog(mcontext);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage("资源处理中");
                    loadingDialog.show();

                    // Filenames are the MD5 of the media URL plus the source tag. A kuaishou video
                    // becomes "<md5 hex>_kuaishou.mp4", so the same URL always maps to the same
                    // file.
                    String video_filename = MD5Utils.md5(shipin.getVideo_url()) + "_" + shipin.getLaiyuan() + ".mp4";
                    shipin.setVideo_filename(video_filename);
                    String cover_filename = "";
                    if (shipin.getCover_url() != null) {
                        cover_filename = MD5Utils.md5(shipin.getCover_url()) + "_" + shipin.getLaiyuan() + ".jpg";
                    }
                    shipin.setCover_filename(cover_filename);

                    // An existing file with that name is deleted first, so the download writes a
                    // fresh copy and the scan broadcast reports the new file.
                    File video_file = new File(MyApplication.appMediaPath + File.separator + shipin.getVideo_filename());
                    if (video_file.exists()) {
                        video_file.delete();
                    }
                    // The video download starts whether or not a cover exists.
                    download_init();
                    videoDownload.start();

                    // With no cover URL, both cover flags are set to true, so the video's success
                    // case alone completes the request.
                    if (shipin.getCover_url() == null || "".equals(shipin.getCover_url())) {
                        isDown_cover = true;
                        isUp_cover = true;
                    } else {
                        File cover_file = new File(MyApplication.appMediaPath + File.separator + shipin.getCover_filename());
                        if (cover_file.exists()) {
                            cover_file.delete();
                        }
                        // After the delete, the file normally no longer exists, so this check
                        // starts the cover download for any non-empty cover URL.
                        if (!cover_file.exists()&&shipin.getCover_url()!=null) {
                            coverDownload.start();
                    }
                    }
                    break;
                // The broadcast asks the media scanner to index the new image. In action 2 the
                // file is uploaded to OSS under oss_imgfolder with the same filename.
                case ConfigValue.D_COVER_OK://封面下载成功
                    isDown_cover = true;
                    Uri uri = Uri.fromFile(new File(MyApplication.appMediaPath + File.separator + shipin.getCover_filename()));
                    mcontext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));// 通知图库更新
                    if (action == 1) {
                        if (isDown_video && isDown_cover) {
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                            Utils.showToast(mcontext, "下载成功，请到相册查看!");
                        }
                    } else {
                        // 将本地图片上传到服务器
                        mService.asyncPutImage(oss_imgfolder + File.separator + shipin.getCover_filename(), MyApplication.appMediaPath + File.separator + shipin.getCover_filename());
                    }
                    break;
                // Mirrors the cover case for the video. The local file path and the OSS key both
                // use video_filename, and the OSS key is placed under oss_videofolder.
                case ConfigValue.D_VIDEO_OK://视频下载成功
                    isDown_video = true;
                    Uri uri_video = Uri.fromFile(new File(MyApplication.appMediaPath + File.separator + shipin.getVideo_filename()));
                    mcontext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri_video));// 通知图库更新
                    if (action == 1) {
                        if (isDown_video && isDown_cover) {
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                            Utils.showToast(mcontext, "下载成功，请到相册查看!");
                        }
                    } else {
                        // 将本地视频上传到服务器
                        mService.asyncPutVideo(oss_videofolder + File.separator + shipin.getVideo_filename(), MyApplication.appMediaPath + File.separator + shipin.getVideo_filename());
                    }
                    break;
                // No flag is set on cover failure, so for action 1 the both-done success toast
                // cannot appear for this request.
                case ConfigValue.D_COVER_ERROR://封面失败
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                // Only the dialog is closed; the flags stay as they are until the next tap resets
                // them.
                case ConfigValue.D_VIDEO_ERROR://视频失败
                    Utils.showToast(mcontext, "资源下载失败");
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                case ConfigValue.HANDLE_VIDEO_END:
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                // Each upload marks its own flag, and whichever finishes second triggers the
                // server call. The URLs are rebuilt from the same folder and filename used for the
                // OSS key; with no cover, cover_filename is empty, so the cover URL ends at the
                // folder path plus a separator.
                case ConfigValue.U_VIDEO_OK://上传视频结束
                    isUp_video = true;
                    if (isUp_video && isUp_cover) {// 视频封面上传完成，开始上传到小抖店
                        uploadPresenter.upload(mcontext, shipin.getKouling(), "http://files.example/" + oss_videofolder + File.separator + shipin.getVideo_filename(),
                                "http://files.example/" + oss_imgfolder + File.separator + shipin.getCover_filename(), shipin.getTitle());
                    }
                    break;
                case ConfigValue.U_COVER_OK://上传封面结束
                    isUp_cover = true;
                    if (isUp_video && isUp_cover) {
                        uploadPresenter.upload(mcontext, shipin.getKouling(), "http://files.example/" + oss_videofolder + File.separator + shipin.getVideo_filename(),
                                "http://files.example/" + oss_imgfolder + File.separator + shipin.getCover_filename(), shipin.getTitle());
                    }
                    break;
                // Either upload failing closes the dialog, and the other upload's flag stays
                // unset, so the server call is never made.
                case ConfigValue.U_VIDEO_ERROR:
                case ConfigValue.U_COVER_ERROR:
                    Utils.showToast(mcontext, "资源上传失败");
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
            }
        }
    }

    /**
     * html相关回调
     */
    public final class InJavaScriptLocalObj {
        /**
         * WebView calls these bridge methods on its own background thread, not the UI thread.
         */
        @JavascriptInterface
        public void showSource(String html) {
            System.out.println("====>html=" + html);
            // The first finished load is ignored. Every later finished load with status 200 passes
            // this gate, so success_html can run more than once for one request.
            if (loadnum >= 2) {
                if (htmlLoadingDialog != null && htmlLoadingDialog.isShowing()) {
                    htmlLoadingDialog.dismiss();
                }
                // 这里接受到h5页面
                success_html(html);
            }

        }

        /**
         * This method only prints its argument.
         */
        @JavascriptInterface
        public void showDescription(String str) {
            System.out.println("====>html=" + str);
        }

    }
    //--------------------------------------------------------h5页面加载--------------------------------------------------------

    //--------------------------------------------------------权限回调--------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passing the result on to EasyPermissions lets it call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing resumes after permission is granted; the user has to tap the button again.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Denials without "never ask again" do nothing here, so the next tap simply asks again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // When a permission was permanently denied, the dialog sends the user to the app's
            // system settings.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only calls through to the superclass; this activity handles no result of its own.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //--------------------------------------------------------权限回调--------------------------------------------------------

    //-------------------------------------------------------oss---------------------------------------------------------------
    public OssService initOSS(String endpoint, String bucket) {

        // 从鉴权服务器获取STS凭证
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider("https://sts.example/sts-server/sts.php");

        // The client gets STS credentials from the provider URL above. It uses 15-second connect
        // and socket timeouts, at most 5 requests at once and up to 2 retries after a failure.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // Needs mcontext, so it must run after the base activity has set it; initData calls it on
        // a background thread.
        OSSClient oss = new OSSClient(mcontext, endpoint, credentialProvider, conf);
        OSSLog.enableLog();

        // The bucket name is fixed inside OssService here, so every asyncPutImage and
        // asyncPutVideo call only passes an object key and a local path.
        return new OssService(oss, bucket);
    }
    //-------------------------------------------------------oss---------------------------------------------------------------

}
