package com.brivodex.shipin.views;

import com.brivodex.shipin.model.UploadModel;

/**
 * Receives the outcome of a video upload.
 */
public interface UploadView extends BaseView {

    /**
     * Also gets error and to_login from BaseView.
     */
    void upload_success(UploadModel model);

    void upload_error();
}
