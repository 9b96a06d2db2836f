package com.brivodex.shipin.views;

import com.brivodex.shipin.model.BaseInfoModel;

/**
 * Receives a page of material-circle posts.
 */
public interface SucaiView {

    /**
     * Not a BaseView, so no error or to_login calls arrive here.
     */
    void show_result(BaseInfoModel model);
}
