/*
 * Logs in with a phone number and password. A TextWatcher caches both trimmed fields and makes the
 * login text clickable only when both are non-empty. initData ticks the agreement box and prefills
 * the credentials saved from the last successful login. A login click is refused unless the box is
 * ticked; otherwise the fields are reread and passed to UserInfoPresenter.mobilelogin.
 * login_success stores the user and token, saves the mobile and password for the next prefill, and
 * opens MainActivity. Other clicks open the forgot-password screen or the agreement web page, or
 * hide the keyboard.
 */
package com.brivodex.shipin.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.BaseColorfulActivity;
import com.brivodex.shipin.activity.MainActivity;
import com.brivodex.shipin.activity.web.WebChromeNoSwipeActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.config.SPConfig;
import com.brivodex.shipin.model.UserInfoModel;
import com.brivodex.shipin.presenter.UserInfoPresenter;
import com.brivodex.shipin.utils.KeyBoardUtils;
import com.brivodex.shipin.utils.SPUtils;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.LoginView;

public class MobileLoginActivity extends BaseColorfulActivity implements LoginView, View.OnClickListener {
    private EditText et_mobile, et_password;
    private TextView tv_login, tv_xieyi;
    private UserInfoPresenter presenter;
    private String mobile, password;
    private CheckBox cb_xy;

    /**
     * Each edit rereads both fields, so the cached values match the screen. Registering the
     * listener also marks tv_login clickable.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            mobile = et_mobile.getText().toString().trim();
            password = et_password.getText().toString().trim();
            if (!mobile.equals("") && !password.equals("")) {
                tv_login.setClickable(true);
                tv_login.setOnClickListener(MobileLoginActivity.this);
            } else {
                tv_login.setClickable(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * The annotation suppresses the lint ResourceAsColor check for this method.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void initView() {
        setContentView(R.layout.activity_login_mobile);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        title.setText("手机登录");
        fl_Left = findViewById(R.id.fl_Left);
        fl_Left.setOnClickListener(this);
        cb_xy = findViewById(R.id.cb_xy);
        tv_login = findViewById(R.id.tv_login);
        tv_xieyi = findViewById(R.id.tv_xieyi);
        tv_xieyi.setOnClickListener(this);
        findViewById(R.id.tv_pwd).setOnClickListener(this);
        et_password = findViewById(R.id.et_password);
        et_mobile = findViewById(R.id.et_mobile);
        cb_xy.setOnClickListener(this);
        et_mobile.addTextChangedListener(textWatcher);
        et_password.addTextChangedListener(textWatcher);
    }


    @Override
    protected void initData() {
        // The agreement box starts ticked, so the login gate passes unless the user unticks it.
        cb_xy.setChecked(true);
        presenter = new UserInfoPresenter(this);
        // Missing keys default to "". These keys are the same ones login_success writes after a
        // successful login.
        String m = SPUtils.get(mcontext, "mobile", "").toString();
        String p = SPUtils.get(mcontext, "password", "").toString();
        if (!"".equals(m)) {
            et_mobile.setText(m);
            // The password is prefilled only when a mobile was saved. Each setText fires the
            // watcher, so the cached values and the clickable state update without typing.
            if (!"".equals(p)) {
                et_password.setText(p);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In this handler, both the back view and fl_Left only hide the soft keyboard.
            case R.id.back:
                KeyBoardUtils.closeKeybord(this); //关闭输入法
                break;
            case R.id.fl_Left:
                KeyBoardUtils.closeKeybord(this); //关闭输入法
                break;
            case R.id.tv_pwd:
                startActivity(new Intent(mcontext, ForgetActivity.class));
                break;
            case R.id.tv_xieyi:
                Intent intent = new Intent(mcontext, WebChromeNoSwipeActivity.class);
                // WebChromeNoSwipeActivity receives the page to load in the "url" extra.
                intent.putExtra("url", "http://app.example/api/apppub/xieyi");
                startActivity(intent);
                break;
            case R.id.tv_login:
                // return rather than break leaves onClick before any login request is made.
                if (!cb_xy.isChecked()) {
                    Utils.showToast(mcontext, "请同意用户协议");
                    return;
                }
                // The fields are reread at click time instead of relying on the watcher's cached
                // values.
                mobile = et_mobile.getText().toString().trim();
                password = et_password.getText().toString().trim();
                presenter.mobilelogin(mcontext, mobile, password);
                break;
        }
    }


    @Override
    public void login_success(UserInfoModel user) {
        if (user.isResult()) {
            // 获取用户信息，保存入缓存
            ConfigValue.userinfo = user.getData();
            SPUtils.put(mcontext, SPConfig.TOKEN, ConfigValue.userinfo.getToken());
            // The values saved are the ones read at click time, and initData reads them back into
            // the fields on the next visit.
            SPUtils.put(mcontext, "mobile", mobile);
            SPUtils.put(mcontext, "password", password);
            Utils.startAct(this, MainActivity.class);
        } else {
            // A failed login only shows the server message and keeps the user on this screen.
            Utils.showToast(mcontext, user.getMsg());
        }
    }

    @Override
    public void login_error() {
    }
}
