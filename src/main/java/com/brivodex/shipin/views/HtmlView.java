package com.brivodex.shipin.views;

/**
 * Receives the raw answer of a page or video lookup.
 */
public interface HtmlView extends BaseView {

    /**
     * Also gets error and to_login from BaseView.
     */
    void error_html();

    void success_html(String result);
}
