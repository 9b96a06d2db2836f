/*
 * Screen that sends a pasted link or share code to the server through HtmlPresenter.getShipin,
 * after checking the user's membership and storage access. A click on the make button runs a fixed
 * chain of checks: membership, then storage permission, then the media folder, then non-blank
 * input. Only when every check passes is the request sent, and the presenter answers through
 * error_html or success_html. ConfigValue.userinfo is global state, read both in initData and on
 * each make click. Each time the screen resumes, the clipboard's first text item is offered in a
 * confirm dialog that either fills the input or clears the clipboard.
 */
package com.brivodex.shipin.activity.shipin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.BaseColorfulActivity;
import com.brivodex.shipin.activity.web.WebChromeNoSwipeActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.presenter.HtmlPresenter;
import com.brivodex.shipin.utils.KeyBoardUtils;
import com.brivodex.shipin.utils.TokenUtils;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.HtmlView;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements HtmlView so the presenter built in initData reports back here, and the
 * EasyPermissions callbacks so the storage request made from onClick returns through
 * onRequestPermissionsResult.
 */
public class VideoActivity extends BaseColorfulActivity implements View.OnClickListener, HtmlView,
        EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {


    /**
     * Bound to this activity as its HtmlView, so the result of getShipin comes back through
     * error_html or success_html.
     */
    private HtmlPresenter htmlPresenter;
    private EditText et_url;
    private AnimationDrawable animationDrawable;
    private ImageView iv_how;
    private TextView tv_make;
    private TextView tv_jiaocheng;

    private TextView tv_ljkt;
    /**
     * Upgrade banner. initData makes it visible only for a logged-in user whose member flag is not
     * "1"; otherwise it keeps its layout default.
     */
    private RelativeLayout rl_vip;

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

        tv_jiaocheng = findViewById(R.id.tv_jiaocheng);
        tv_jiaocheng.setOnClickListener(this);

        // The frame animation in iv_how starts as soon as the views are built, and this class
        // never stops it.
        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.image_anim);
        iv_how.setImageDrawable(animationDrawable);
        animationDrawable.start();
    }

    @Override
    protected void initData() {
        htmlPresenter = new HtmlPresenter(this);

        // A null userinfo leaves the banner untouched. Any member flag other than exactly "1",
        // including null, counts as non-member.
        if (ConfigValue.userinfo != null){
            if (!"1".equals(ConfigValue.userinfo.getSfMember())){
                rl_vip.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Used only by the tutorial branch; the other branches build their own intent.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.tv_ljkt: {
                Intent intent1 = new Intent(this, WebChromeNoSwipeActivity.class);
                // The purchase page URL carries the current token from TokenUtils as a path
                // segment.
                intent1.putExtra("url", "https://video-service.example/api/appweb/buy/token/"+TokenUtils.getToken(mcontext)+"/wx_id/101/pid/1");
                startActivity(intent1);
                break;
            }
            case R.id.tv_jiaocheng:{
                intent.setClass(mcontext, WebChromeNoSwipeActivity.class);
                intent.putExtra("url", "http://video-service.example/api/apppub/help");
                startActivity(intent);
                break;
            }
            case R.id.tv_make:{

                //判断是否会员
                if (ConfigValue.userinfo != null){
                    if (!"1".equals(ConfigValue.userinfo.getSfMember())){
                        Intent intent1 = new Intent(this, WebChromeNoSwipeActivity.class);
                        intent1.putExtra("url", "https://video-service.example/api/appweb/buy/token/"+TokenUtils.getToken(mcontext)+"/wx_id/101/pid/1");
                        startActivity(intent1);
                        return;
                    }
                }
                //判断存储权限
                if (!EasyPermissions.hasPermissions(mcontext, ConfigValue.Per_STORAGE)) {
                    // The request returns at once and onPermissionsGranted does nothing, so after
                    // granting the user must tap make again.
                    EasyPermissions.requestPermissions(this, "申请权限", ConfigValue.RC_STORAGE_PERM, ConfigValue.Per_STORAGE);
                    return;
                }
                // The folder is prepared before the availability flag is read. A false flag stops
                // here with a toast even though the permission check passed.
                MyApplication.initFolder(mcontext.getApplicationContext());
                if (!MyApplication.isMediaPathAvailable) {
                    Utils.showToast(mcontext,"很抱歉，没有存储权限");
                    return;
                }
                String url = et_url.getText().toString();
                // Whitespace-only input counts as empty, but the untrimmed text is what gets sent.
                if ("".equals(url.trim())){
                    Utils.showToast(mcontext,"请粘贴网址或者口令");
                    return;
                }
                htmlPresenter.getShipin(mcontext,url);
                break;
            }
            case R.id.fl_Left:{
                KeyBoardUtils.closeKeybord(VideoActivity.this);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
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
        // Only a permanent denial opens the app-settings dialog. After an ordinary denial nothing
        // is shown, and the next make click asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
    /**
     * Left empty, so a presenter error reported through this callback has no visible effect here.
     */
    @Override
    public void error(String where,Object object) {

    }



    @Override
    public void error_html() {
        Utils.showToast(mcontext,"访问网址失败");
    }

    /**
     * Expects a JSON body with a boolean "result", a "msg" used on failure, and a "data" object
     * that may hold a "url". On a false result the server msg is shown. On a true result the input
     * is cleared, and a non-empty url opens in the web screen and closes this one. Example:
     * {"result":true,"data":{"url":""}} shows the success toast and clears the field but stays on
     * this screen. A parse error or a missing "result" (unboxing null) lands in the catch.
     */
    @Override
    public void success_html(String result) {
        try {
            JSONObject jsonObject = JSON.parseObject(result);
            boolean success = jsonObject.getBoolean("result");
            if (!success){
                Utils.showToast(mcontext,jsonObject.getString("msg"));
                return;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            Utils.showToast(mcontext,"操作成功");
            et_url.setText("");
            if (!StringUtils.isEmpty(data.getString("url"))){
                Intent intent = new Intent(VideoActivity.this,WebChromeNoSwipeActivity.class);
                intent.putExtra("url",data.getString("url"));
                startActivity(intent);
                finish();
            }
        }catch (Exception e){
            Utils.showToast(mcontext,"视频可能不存在");
        }
    }

    /**
     * Left empty, so a login-required reply changes nothing on this screen.
     */
    @Override
    public void to_login() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the purchase or help pages, so the
        // clipboard prompt can appear again each time.
        getPasteString();

    }


    /**
     * Looks only at the first clip item, and only when it yields non-empty text; getText returns
     * null for non-text items, which are skipped. Confirm copies the text into et_url without
     * submitting it. Cancel calls clearClipboard.
     */
    private void getPasteString() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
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
