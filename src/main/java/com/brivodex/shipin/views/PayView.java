package com.brivodex.shipin.views;

import com.brivodex.shipin.model.PayModel;

/**
 * Receives a created order to pay.
 */
public interface PayView extends BaseView {

    /**
     * Also gets error and to_login from BaseView.
     */
    void pay_result(PayModel payModel);
}
