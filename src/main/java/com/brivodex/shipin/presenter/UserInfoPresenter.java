/*
 * Fetches user data and performs logins against the server, then turns each result into a
 * UserInfoView or LoginView call. Each instance holds only the view its constructor received, and
 * the other field is left null. mobilelogin reports to loginView; load_userInfo, token_login and
 * wx_login report to userInfoView. The token calls build their parameters with getTokenMap and
 * stop early, with a toast and to_login, when it throws NoLoginException. The two login calls
 * build a fresh map from ConfigValue and the user's input, and wrap the request in the loading
 * dialog.
 */
package com.brivodex.shipin.presenter;

import android.content.Context;

import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.exception.NoLoginException;
import com.brivodex.shipin.http.BaseDelegate;
import com.brivodex.shipin.http.ExceptionHelper;
import com.brivodex.shipin.http.OkHttpClientManager;
import com.brivodex.shipin.model.UserInfoModel;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.LoginView;
import com.brivodex.shipin.views.UserInfoView;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class UserInfoPresenter extends BasePresenter {
    private UserInfoView userInfoView;
    /**
     * Set only by the LoginView constructor and read only by mobilelogin.
     */
    private LoginView loginView;

    public UserInfoPresenter(UserInfoView userInfoView) {
        this.userInfoView = userInfoView;
    }

    public UserInfoPresenter(LoginView loginView) {
        this.loginView = loginView;
    }

    /**
     * A quiet refresh: it shows no loading dialog and uses the postAsyn overload without the
     * trailing boolean.
     */
    public void load_userInfo(final Context context) {
        Map<String, String> params = null;
        try {
            params = getTokenMap(context);
        } catch (NoLoginException e) {
            Utils.showToast(context, ExceptionHelper.getMessage(e, context));
            userInfoView.to_login();
            return;
        }
        OkHttpClientManager.postAsyn(context, "https://api.videoapp.example/api/app/getUserinfo", params, new BaseDelegate.ResultCallback<UserInfoModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                // A NoLoginException delivered by the request itself, and not only one from
                // building the map, sends the user to login; any other failure goes to
                // error_userinfo without a toast.
                if (e instanceof NoLoginException) {
                    userInfoView.to_login();
                } else {
                    userInfoView.error_userinfo();
                }
            }

            @Override
            public void onResponse(UserInfoModel response, Object tag) {
                userInfoView.show_userinfo(response);
            }
        });
    }

    /**
     * Same endpoint and token parameters as load_userInfo, but it passes true as the last postAsyn
     * argument, and every request error, NoLoginException included, is reported as error_userinfo.
     */
    public void token_login(final Context context) {
        Map<String, String> params = null;
        try {
            params = getTokenMap(context);
        } catch (NoLoginException e) {
            Utils.showToast(context, ExceptionHelper.getMessage(e, context));
            userInfoView.to_login();
            return;
        }
        OkHttpClientManager.postAsyn(context, "https://api.videoapp.example/api/app/getUserinfo", params, new BaseDelegate.ResultCallback<UserInfoModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                userInfoView.error_userinfo();
            }

            @Override
            public void onResponse(UserInfoModel response, Object tag) {
                userInfoView.show_userinfo(response);
            }
        }, true);
    }

    /**
     * Sends the given code with ConfigValue.sys and wx_id; a successful login is shown through
     * userInfoView.show_userinfo.
     */
    public void wx_login(final Context context, String code) {
        initLoadDialog(context);
        mLoadingDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("code", code);
            params.put("sys", ConfigValue.sys);
            params.put("wx_id", ConfigValue.wx_id);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        OkHttpClientManager.postAsyn(context, "https://api.videoapp.example/api/apppub/login", params, new BaseDelegate.ResultCallback<UserInfoModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                // On failure only a toast appears and the dialog is closed; the view is not told.
                Utils.showToast(context, ExceptionHelper.getMessage(e, context));
                dismiss();
            }

            @Override
            public void onResponse(UserInfoModel response, Object tag) {
                dismiss();
                userInfoView.show_userinfo(response);
            }
        }, true);
    }

    /**
     * Logs in with mobile and password and reports both outcomes to loginView, so the presenter
     * must be built with the LoginView constructor.
     */
    public void mobilelogin(final Context context, String mobile, String password) {
        initLoadDialog(context);
        mLoadingDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("sys", ConfigValue.sys);
            params.put("wx_id", ConfigValue.wx_id);
            params.put("mobile", mobile);
            params.put("password", password);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        OkHttpClientManager.postAsyn(context, "https://api.videoapp.example/api/apppub/mobilelogin", params, new BaseDelegate.ResultCallback<UserInfoModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                // The dialog closes first, then the view hears of the failure, then
                // ExceptionHelper's message is shown.
                dismiss();
                loginView.login_error();
                Utils.showToast(context, ExceptionHelper.getMessage(e, context));
            }

            @Override
            public void onResponse(UserInfoModel response, Object tag) {
                dismiss();
                loginView.login_success(response);
            }
        }, true);
    }
}
