/*
 * Only stores a LoginView; it adds no requests to those inherited from BasePresenter.
 */
package com.brivodex.shipin.presenter;

import android.content.Context;

import com.brivodex.shipin.views.LoginView;

/**
 * 登录
 */

public class LoginPresenter extends BasePresenter {

    private LoginView loginView;
    protected Context context;

    public LoginPresenter(LoginView loginView) {
        this.loginView = loginView;
    }
}
