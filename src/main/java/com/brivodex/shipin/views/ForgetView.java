package com.brivodex.shipin.views;

import com.brivodex.shipin.model.BaseInfoModel;

/**
 * Receives the answers to sending a reset code and to resetting the password.
 */
public interface ForgetView {

    /**
     * Separate calls tell the reset answer from the send answer; no BaseView.
     */
    void forget_result(BaseInfoModel model);

    void send_result(BaseInfoModel model);
}
