package com.brivodex.shipin.views;

import com.brivodex.shipin.model.UserInfoModel;

/**
 * Receives the outcome of a mobile login.
 */
public interface LoginView {

    /**
     * Not a BaseView, so no error or to_login calls arrive here.
     */
    void login_success(UserInfoModel user);

    void login_error();
}
