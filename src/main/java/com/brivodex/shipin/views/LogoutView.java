package com.brivodex.shipin.views;

/**
 * Told when the logout request has ended, whatever its answer.
 */
public interface LogoutView {

    /**
     * Not a BaseView, so no error or to_login calls arrive here.
     */
    void logout_result();
}
