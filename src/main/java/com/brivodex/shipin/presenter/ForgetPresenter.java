/*
 * Drives the forgotten-password flow in two steps: do_sendcode asks the server to send a code to a
 * phone number, and forget_pwd posts that code with the new password. Neither step needs a login
 * token. Each shows the loading dialog, posts asynchronously and dismisses the dialog in both
 * callbacks. Replies go to separate ForgetView methods.
 */
package com.brivodex.shipin.presenter;

import android.content.Context;

import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.http.BaseDelegate;
import com.brivodex.shipin.http.ExceptionHelper;
import com.brivodex.shipin.http.OkHttpClientManager;
import com.brivodex.shipin.model.BaseInfoModel;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.ForgetView;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class ForgetPresenter extends BasePresenter {
    private ForgetView forgetView;

    public ForgetPresenter(ForgetView forgetView) {
        this.forgetView = forgetView;
    }

    public void forget_pwd(final Context context, String code, String phoneNumer, String password) {
        initLoadDialog(context);
        mLoadingDialog.show();
        // Only mobile, password and code are sent; unlike do_sendcode, this map carries no sys or
        // wx_id.
        Map<String, String> data = new HashMap<>();
        data.put("mobile", phoneNumer);
        data.put("password", password);
        data.put("code", code);
        OkHttpClientManager.postAsyn(context, "https://api.videoapp.example/api/apppub/forgetpassword", data, new BaseDelegate.ResultCallback<BaseInfoModel>() {
            @Override
            public void onError(Request request, Object object, Exception e) {
                dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e, context));
            }

            @Override
            public void onResponse(BaseInfoModel response, Object tag) {
                dismiss();
                forgetView.forget_result(response);
            }
        }, true);
    }


    /**
     * 发送找回密码验证码
     *
     * @param context
     * @param phoneNum 手机号
     */
    public void do_sendcode(final Context context, String phoneNum) {
        initLoadDialog(context);
        mLoadingDialog.show();
        // Carries sys and wx_id from the config alongside the phone number, the same pair
        // getTokenMap adds but without a token.
        Map<String, String> data = new HashMap<>();
        try {
            data.put("sys", ConfigValue.sys);
            data.put("wx_id", ConfigValue.wx_id);
            data.put("mobile", phoneNum);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        OkHttpClientManager.postAsyn(context, "https://api.videoapp.example/api/apppub/sendforgetcode", data, new BaseDelegate.ResultCallback<BaseInfoModel>() {
            @Override
            public void onError(Request request, Object object, Exception e) {
                // The toast is shown before the dialog is dismissed; the success path below
                // dismisses through the field directly, which initLoadDialog has already set.
                Utils.showToast(context, ExceptionHelper.getMessage(e, context));
                dismiss();
            }

            @Override
            public void onResponse(BaseInfoModel response, Object tag) {
                mLoadingDialog.dismiss();
                forgetView.send_result(response);
            }
        }, true);
    }
}
