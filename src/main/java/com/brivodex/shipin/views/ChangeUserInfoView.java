package com.brivodex.shipin.views;

import com.brivodex.shipin.model.BaseModel;

/**
 * Receives the server's answer to a change of password.
 */
public interface ChangeUserInfoView {

    /**
     * Not a BaseView, so no error or to_login calls arrive here.
     */
    void result(BaseModel model);
}
