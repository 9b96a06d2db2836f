package com.brivodex.shipin.views;

import com.brivodex.shipin.model.VersionModel;

/**
 * Receives the answer of the version check.
 */
public interface UpdateView extends BaseView {

    /**
     * Also gets error and to_login from BaseView.
     */
    void show_version(VersionModel version);

    void error_version();
}
