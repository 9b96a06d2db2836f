package com.brivodex.shipin.views;

/**
 * What every screen fed by a presenter answers: an error report, and a way to send the user to log in.
 */
public interface BaseView {

    void error(String msg, Object tag);

    /**
     * Screens extending this get both calls besides their own results.
     */
    void to_login();
}
