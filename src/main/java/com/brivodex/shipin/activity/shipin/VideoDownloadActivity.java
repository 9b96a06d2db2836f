/*
 * Screen that sends a pasted link or share code to the server through HtmlPresenter.getDownload,
 * downloads the returned video into the app media folder, and asks the media scanner to index it.
 * onClick checks storage permission, the media folder and non-blank input. success_html parses
 * video_url into the shipin field and posts HANDLE_VIDEO_START. ThreadHandler then shows a
 * blocking loading dialog, names the file, deletes any existing copy, builds the RxDownload in
 * download_init and starts it. The download listeners post D_VIDEO_OK or D_VIDEO_ERROR back to the
 * same handler, and shipin, videoDownload and loadingDialog are replaced on each new download.
 */
package com.brivodex.shipin.activity.shipin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.BaseColorfulActivity;
import com.brivodex.shipin.activity.web.WebChromeNoSwipeActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.model.Shipin;
import com.brivodex.shipin.presenter.HtmlPresenter;
import com.brivodex.shipin.uiutils.MD5Utils;
import com.brivodex.shipin.utils.KeyBoardUtils;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.HtmlView;
import com.brivodex.shipin.uilibrary.dialog.LoadingDialog;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.ta.utdid2.android.utils.StringUtils;

import java.io.File;
import java.util.List;

import per.goweii.rxhttp.download.DownloadInfo;
import per.goweii.rxhttp.download.RxDownload;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements HtmlView for presenter results and the EasyPermissions callbacks for the storage
 * request made in onClick.
 */
public class VideoDownloadActivity extends BaseColorfulActivity implements View.OnClickListener,HtmlView,
        EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {


    private HtmlPresenter htmlPresenter;
    private EditText et_url;
    private AnimationDrawable animationDrawable;
    private ImageView iv_how;
    private TextView tv_download;
    private TextView tv_jiaocheng;

    /**
     * Created anew for each download in the HANDLE_VIDEO_START branch. It cannot be cancelled, so
     * it stays up until the D_VIDEO_OK or D_VIDEO_ERROR branch dismisses it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set by success_html before HANDLE_VIDEO_START is posted. The handler and download_init both
     * read it, so they depend on that order.
     */
    private Shipin shipin = null;
    /**
     * Rebuilt by download_init for each download. The listeners attached there post the OK and
     * error messages.
     */
    private RxDownload videoDownload;

    @Override
    public void initView() {
        setContentView(R.layout.activity_videodownload);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        title.setText("视频去水印");
        fl_Left = findViewById(R.id.fl_Left);
        fl_Left.setOnClickListener(this);

        et_url = findViewById(R.id.et_url);


        iv_how = findViewById(R.id.iv_how);

        tv_download = findViewById(R.id.tv_download);
        tv_download.setOnClickListener(this);

        tv_jiaocheng = findViewById(R.id.tv_jiaocheng);
        tv_jiaocheng.setOnClickListener(this);

        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.image_anim);
        iv_how.setImageDrawable(animationDrawable);
        animationDrawable.start();
    }

    @Override
    protected void initData() {
        // The handler is created before the presenter because success_html posts to it as soon as
        // a reply arrives.
        mhandler=new ThreadHandler();
        htmlPresenter = new HtmlPresenter(this);
    }

    @Override
    public void onClick(View v) {
        // Used only by the tutorial branch.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.tv_jiaocheng:{
                intent.setClass(mcontext, WebChromeNoSwipeActivity.class);
                intent.putExtra("url", "http://video-service.example/api/apppub/help");
                startActivity(intent);
                break;
            }
            case R.id.tv_download:{

                //判断存储权限
                if (!EasyPermissions.hasPermissions(mcontext, ConfigValue.Per_STORAGE)) {
                    // The request returns at once and onPermissionsGranted does nothing, so the
                    // user taps download again after granting.
                    EasyPermissions.requestPermissions(this, "申请权限", ConfigValue.RC_STORAGE_PERM, ConfigValue.Per_STORAGE);
                    return;
                }
                // The folder is prepared before the availability flag is read. A false flag stops
                // here even though the permission check passed.
                MyApplication.initFolder(mcontext.getApplicationContext());
                if (!MyApplication.isMediaPathAvailable) {
                    Utils.showToast(mcontext,"很抱歉，没有存储权限");
                    return;
                }
                String url = et_url.getText().toString();
                // Whitespace-only input is rejected, while non-blank input is sent untrimmed.
                if ("".equals(url.trim())){
                    Utils.showToast(mcontext,"请粘贴网址或者口令");
                    return;
                }
                // The reply arrives through success_html or error_html.
                htmlPresenter.getDownload(mcontext,url);
                break;
            }
            case R.id.fl_Left:{
                KeyBoardUtils.closeKeybord(VideoDownloadActivity.this);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which then calls the granted or denied
        // callback below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial opens the app-settings dialog. An ordinary denial is silent.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
    @Override
    public void error(String where,Object object) {

    }




    @Override
    public void error_html() {
        Utils.showToast(mcontext,"访问网址失败");
    }

    /**
     * A parse failure, including a missing "result" (unboxing null) or a missing "data" object,
     * shows the parse-error toast. A false result shows the server msg. The later check is for
     * null only, so an empty video_url string still passes to the handler. The download itself
     * starts on the handler, not here.
     */
    @Override
    public void success_html(String result) {
        String videourl=null;
        try {
            JSONObject resultObj = JSON.parseObject(result);
            boolean success = resultObj.getBoolean("result");
            if (!success){
                Utils.showToast(mcontext,resultObj.getString("msg"));
                return;
            }
            JSONObject data = resultObj.getJSONObject("data");
            videourl = data.getString("video_url");
        }catch (Exception e){
            Utils.showToast(mcontext,"AE0002数据解析异常");
            return;
        }

        if (videourl == null){
            Utils.showToast(mcontext,"AE0001视频可能不存在");
            return;
        }
        // A fresh Shipin per reply means a second download replaces the fields the handler reads
        // for the first one.
        shipin = new Shipin();
        shipin.setVideo_url(videourl);
        mhandler.sendEmptyMessage(ConfigValue.HANDLE_VIDEO_START);

    }


    @Override
    public void to_login() {

    }


    /**
     * 初始化下载参数
     */
    private void download_init()
    {
        // Downloads shipin's video_url into appMediaPath under video_filename. The filename must
        // already be set, and the HANDLE_VIDEO_START branch sets it just before calling this. Only
        // onError, onStopped and onCompletion post to the handler; the starting, progress, speed
        // and cancel callbacks do nothing.
        videoDownload = RxDownload.create(DownloadInfo.create(shipin.getVideo_url(), MyApplication.appMediaPath, shipin.getVideo_filename()))
                .setDownloadListener(new RxDownload.DownloadListener() {
                    @Override
                    public void onStarting(DownloadInfo info) {

                    }

                    @Override
                    public void onDownloading(DownloadInfo info) {

                    }

                    @Override
                    public void onError(DownloadInfo info, Throwable e) {
                        // This toast is in addition to the one the D_VIDEO_ERROR branch shows, so
                        // a failed download gives two toasts.
                        Utils.showToast(mcontext,"视频下载失败");
                        mhandler.sendEmptyMessage(ConfigValue.D_VIDEO_ERROR);
                    }

                    @Override
                    public void onStopped(DownloadInfo info) {
                        // A stopped download goes through the same error branch as a failure.
                        mhandler.sendEmptyMessage(ConfigValue.D_VIDEO_ERROR);
                    }

                    @Override
                    public void onCompletion(DownloadInfo info) {
                        mhandler.sendEmptyMessage(ConfigValue.D_VIDEO_OK);
                    }

                    @Override
                    public void onCanceled(DownloadInfo info) {

                    }
                });
        videoDownload.setSpeedListener(new RxDownload.SpeedListener() {
            @Override
            public void onSpeedChange(float persent, String downloadSpeedString) {

            }
        });
        videoDownload.setProgressListener(new RxDownload.ProgressListener() {
            @Override
            public void onProgress(float precent, long downloadProgress, long max) {
            }
        });
    }




    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that ran
     * initData. The download listeners post messages here instead of touching the dialog
     * themselves.
     */
    public class ThreadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConfigValue.HANDLE_VIDEO_START:{
                    loadingDialog = new LoadingDialog(mcontext);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage("资源处理中");
                    loadingDialog.show();
                    // The name is the MD5 of the video URL, then "_", then the getLaiyuan value,
                    // then ".mp4", so the same URL always maps to the same name. For hash h and
                    // source value s the result is h_s.mp4; a null source is written as the text
                    // "null" by string concatenation.
                    shipin.setVideo_filename(MD5Utils.md5(shipin.getVideo_url()) + "_"+shipin.getLaiyuan()+".mp4");
                    File file = new File(MyApplication.appMediaPath
                            + File.separator + shipin.getVideo_filename());
                    // A file with the same name is deleted first, so downloading a URL again
                    // overwrites it rather than reusing it. The result of delete is not checked.
                    if (file.exists()){
                        file.delete();
                    }
                    download_init();
                    videoDownload.start();
                    break;
                }
                case ConfigValue.D_VIDEO_OK:{
                    // Rebuilds the path the download wrote to and broadcasts a media scan for it,
                    // so the video can show up in the gallery.
                    Uri uri = Uri
                            .fromFile(new File(MyApplication.appMediaPath
                                    + File.separator + shipin.getVideo_filename()));
                    mcontext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            uri));
                    // The null and isShowing checks cover a message arriving when no dialog was
                    // created or it was already closed.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Utils.showToast(mcontext,"下载成功，请到相册查看!");
                    break;
                }
                case ConfigValue.D_VIDEO_ERROR:{
                    // The same guard applies here, since the stop and error callbacks can both
                    // post this message.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Utils.showToast(mcontext,"资源下载失败");
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the clipboard prompt can appear again after returning from the
        // help page.
        getPasteString();

    }
    /**
     * Assigned in initData and used by success_html and the download listeners.
     */
    public ThreadHandler mhandler;
    /**
     * Looks only at the first clip item, and only when it yields non-empty text. Confirm copies
     * the text into et_url without starting a download; cancel calls clearClipboard.
     */
    private void getPasteString() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager cmb = (ClipboardManager) mcontext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = cmb.getPrimaryClip();
                    if (clip != null && clip.getItemCount() > 0) {
                        CharSequence pasteText = clip.getItemAt(0).getText();
                        if (pasteText == null) {
                            return;
                        }
                        final String pasteString = pasteText.toString();
                        if (StringUtils.isEmpty(pasteString)) {
                            return;
                        }
                        new MyAlertDialog(mcontext).builder()
                                .setTitle("是否使用剪贴板内容")
                                .setMsg(pasteString)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        et_url.setText(pasteString);
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clearClipboard();
                                    }
                                }).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 清空剪贴板
     * */
    public void clearClipboard() {
        // Sets the primary clip back to the current clip, then sets the text to null. Any
        // exception is swallowed without notice.
        ClipboardManager clipboard = (ClipboardManager)mcontext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            try {
                ClipData clip = clipboard.getPrimaryClip();
                clipboard.setPrimaryClip(clip);
                clipboard.setText(null);
            } catch (Exception e) {
            }
        }
    }

}
