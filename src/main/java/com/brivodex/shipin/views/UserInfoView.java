package com.brivodex.shipin.views;

import com.brivodex.shipin.model.UserInfoModel;

/**
 * Receives the logged-in user, or an error.
 */
public interface UserInfoView extends BaseView {

    /**
     * Also gets error and to_login from BaseView.
     */
    void show_userinfo(UserInfoModel user);

    void error_userinfo();
}
