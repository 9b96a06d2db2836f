/*
 * Callbacks for three share requests: each has a success method carrying a ShareInfoModel and an
 * error method with no arguments, plus BaseView's error and login hooks.
 */
package com.brivodex.shipin.views;

import com.brivodex.shipin.model.ShareInfoModel;

/**
 * Receives invite, poster and video-share data.
 */
public interface ShareinfoView extends BaseView {

    void show_shareinfo(ShareInfoModel model);

    void error_shareinfo();

    void show_sharevideoinfo(ShareInfoModel model);

    void error_sharevideoinfo();

    void success_haibao(ShareInfoModel model);

    void error_haibao();
}
