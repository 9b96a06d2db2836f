/*
 * Lets a logged-in user paste a video link or share text, submit it to the server, and then open
 * any page URL the reply carries. The "make" button runs a chain of checks (membership, storage
 * permission, media folder, non-empty input) before HtmlPresenter.getShipin sends the text. The
 * reply comes back through the HtmlView callbacks: success_html parses the JSON and error_html
 * shows a failure toast. Non-members see the VIP banner and are sent to the purchase page instead.
 * On every resume, the clipboard's text is offered in a dialog that can fill the input field.
 */
package com.brivodex.shipin.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.MainActivity;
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

public class VideoFragment extends BaseFragment implements View.OnClickListener, HtmlView, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * initView takes this from mActivity, and initData calls to_login() on it, so initView has to
     * run before initData.
     */
    private MainActivity mainActivity;
    private EditText et_url;
    private TextView tv_ljkt, tv_make, tv_jiaocheng;
    private View rootView;
    /**
     * The layout sets this banner's starting visibility; initData makes it visible only for known
     * non-members.
     */
    private RelativeLayout rl_vip;
    private HtmlPresenter htmlPresenter;
    private ImageView iv_how;
    private AnimationDrawable animationDrawable;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_video, container, false);
        }
        return rootView;
    }

    @Override
    protected void initData() {
        // This method uses rl_vip and mainActivity, both set in initView. Without a token it
        // returns before the presenter is created.
        String token = TokenUtils.getToken(mcontext);
        if (token == null || "".equals(token)) {
            Utils.showToast(mcontext, getResources().getString(R.string.tips_login));
            mainActivity.to_login();
            return;
        }
        // The presenter gets this fragment as its HtmlView, which is how success_html and
        // error_html receive results.
        htmlPresenter = new HtmlPresenter(this);
        if (ConfigValue.userinfo != null) {
            // The banner is shown when sfMember is anything but "1", null included. When no
            // userinfo is loaded, it stays as the layout left it.
            if (!"1".equals(ConfigValue.userinfo.getSfMember())) {
                rl_vip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initView() {
        mainActivity = (MainActivity) mActivity;
        et_url = rootView.findViewById(R.id.et_url);

        rl_vip = rootView.findViewById(R.id.rl_vip);
        tv_ljkt = rootView.findViewById(R.id.tv_ljkt);
        tv_ljkt.setOnClickListener(this);

        iv_how = rootView.findViewById(R.id.iv_how);
        tv_make = rootView.findViewById(R.id.tv_make);
        tv_make.setOnClickListener(this);

        tv_jiaocheng = rootView.findViewById(R.id.tv_jiaocheng);
        tv_jiaocheng.setOnClickListener(this);

        // Starts the frame animation defined by image_anim inside the hint image.
        animationDrawable = (AnimationDrawable) this.getResources().getDrawable(R.drawable.image_anim);
        iv_how.setImageDrawable(animationDrawable);
        animationDrawable.start();
    }

    @Override
    public void onClick(View v) {
        // Only the help case uses this intent; the other cases build their own.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.fl_Left:
                KeyBoardUtils.closeKeybord(mActivity);
                break;
            case R.id.tv_jiaocheng:
                intent.setClass(mcontext, WebChromeNoSwipeActivity.class);
                intent.putExtra("url", "http://video-app.example/api/apppub/help");
                startActivity(intent);
                break;
            case R.id.tv_ljkt:
                Intent intent_upgrade = new Intent(mcontext, WebChromeNoSwipeActivity.class);
                // The purchase URL carries the token plus fixed wx_id 101 and pid 1 segments.
                intent_upgrade.putExtra("url", "http://video-app.example/api/appweb/buy/token/" + TokenUtils.getToken(mcontext) + "/wx_id/101/pid/1");
                startActivity(intent_upgrade);
                break;
            case R.id.tv_make:
                // When userinfo is known and sfMember is not "1", the tap opens the same purchase
                // page as tv_ljkt and nothing is submitted. With no userinfo, the membership check
                // is skipped.
                if (ConfigValue.userinfo != null) {
                    if (!"1".equals(ConfigValue.userinfo.getSfMember())) {
                        Intent intent1 = new Intent(mcontext, WebChromeNoSwipeActivity.class);
                        intent1.putExtra("url", "http://video-app.example/api/appweb/buy/token/" + TokenUtils.getToken(mcontext) + "/wx_id/101/pid/1");
                        startActivity(intent1);
                        return;
                    }
                }
                // Without storage permission, the request is made and the tap ends.
                // onPermissionsGranted does nothing, so the user has to tap again after granting.
                if (!EasyPermissions.hasPermissions(mcontext, ConfigValue.Per_STORAGE)) {
                    EasyPermissions.requestPermissions(mActivity, "申请权限", ConfigValue.RC_STORAGE_PERM, ConfigValue.Per_STORAGE);
                    return;
                }
                // The media folder is set up on each tap, and isMediaPathAvailable then reports
                // whether it can be used.
                MyApplication.initFolder(mcontext.getApplicationContext());
                if (!MyApplication.isMediaPathAvailable) {
                    Utils.showToast(mcontext, "很抱歉，没有存储权限");
                    return;
                }
                String url = et_url.getText().toString();
                // Whitespace-only input is rejected, but the text is sent untrimmed.
                if ("".equals(url.trim())) {
                    Utils.showToast(mcontext, "请粘贴网址或者口令");
                    return;
                }
                htmlPresenter.getShipin(mcontext, url);
                break;
            default:
                break;
        }
    }

    @Override
    public void error_html() {
        Utils.showToast(mcontext, "访问网址失败");
    }

    @Override
    public void error(String url, Object err) {

    }

    @Override
    public void success_html(String result) {
        try {
            // Expects a reply shaped like {"result": bool, "msg": ..., "data": {"url": ...}}. A
            // missing "result" makes getBoolean return null and the unboxing throw. Like an
            // unparseable reply or a missing data object, that ends in the AE0001 toast.
            JSONObject jsonObject = JSON.parseObject(result);
            boolean success = jsonObject.getBoolean("result");
            if (!success) {
                Utils.showToast(mcontext, jsonObject.getString("msg"));
                return;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            Utils.showToast(mcontext, "操作成功");
            // The input is cleared only after a successful result.
            et_url.setText("");
            // When url is blank or absent, the user stays on this screen after the success toast.
            if (!StringUtils.isEmpty(data.getString("url"))) {
                Intent intent2 = new Intent(mcontext, WebChromeNoSwipeActivity.class);
                intent2.putExtra("url", data.getString("url"));
                startActivity(intent2);
            }
        } catch (Exception e) {
            Utils.showToast(mcontext, "视频可能不存在AE0001");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only when the user has chosen not to be asked again does it offer the app settings
        // screen, where the permission can still be granted.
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
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The clipboard is checked on every resume. Returning with the same text still copied
        // prompts again unless it was cleared.
        getPasteString();
    }

    @Override
    public void to_login() {

    }

    private void getPasteString() {
        try {
            // The dialog is built inside runOnUiThread, so it is created on the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager cmb = (ClipboardManager) mcontext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = cmb.getPrimaryClip();
                    // Nothing happens for an empty clipboard or for a first item with no text,
                    // such as a URI-only clip.
                    if (clipData == null || clipData.getItemCount() <= 0)
                        return;
                    CharSequence str = clipData.getItemAt(0).getText();
                    if (str == null) return;
                    final String pasteString = str.toString();
                    if (!StringUtils.isEmpty(pasteString)) {
                        // Confirm copies the text into et_url and leaves the clipboard intact, so
                        // the next resume asks again. Cancel clears the clipboard.
                        new MyAlertDialog(mcontext).builder().setTitle("是否使用剪贴板内容").setMsg(pasteString).
                                setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        et_url.setText(pasteString);
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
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

    //清空剪切板内容
    public void clearClipboard() {
        // Any exception from clipboard access is swallowed, and the user is shown nothing.
        ClipboardManager myClipboard = (ClipboardManager) mcontext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (myClipboard != null) {
            try {
                ClipData clip = myClipboard.getPrimaryClip();
                myClipboard.setPrimaryClip(clip);
                myClipboard.setText(null);
            } catch (Exception e) {
            }
        }
    }

}
