/*
 * Base for the presenters: it owns a per-request loading dialog and builds the parameter maps they
 * post. Subclasses call initLoadDialog before showing mLoadingDialog and call dismiss from their
 * network callbacks. getTokenMap and setTokenMap read the stored login token and throw
 * NoLoginException when it is empty. getMD5OfToken and getDefaultMD5Params derive an MD5 token
 * from two business values that changes with the current day.
 */
package com.brivodex.shipin.presenter;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brivodex.shipin.R;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.exception.NoLoginException;
import com.brivodex.shipin.uiutils.MD5Utils;
import com.brivodex.shipin.utils.TimeUtils;
import com.brivodex.shipin.utils.TokenUtils;
import com.brivodex.shipin.uilibrary.dialog.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public abstract class BasePresenter {

    private static final String signKey = "sscrm";
    /**
     * Replaced by each initLoadDialog call and null until the first one, which is why dismiss
     * checks it.
     */
    protected LoadingDialog mLoadingDialog;

    protected void initLoadDialog(@NonNull Context context) {
        mLoadingDialog = new LoadingDialog(context);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setMessage(context.getResources().getString(R.string.data_loding));
    }

    /**
     * 将两个参数、当前日期与密钥拼接后计算MD5值
     *
     * @return MD5值，计算失败时为null
     */
    @CheckResult
    protected String getMD5OfToken(String businessName, String businessNumber) {
        // Both values are required; an empty one throws instead of hashing a partial string.
        if (TextUtils.isEmpty(businessName) || TextUtils.isEmpty(businessNumber))
            throw new IllegalArgumentException("paramter exception");
        // Joins the two values, the current day as eight digits and the key constant, so the hash
        // changes daily; for "ab" and "12" the hashed input is "ab12", then the day digits, then
        // the key.
        StringBuffer sign = new StringBuffer().append(businessName)
                .append(businessNumber)
                .append(TimeUtils.getCurrentTimeInString(new SimpleDateFormat("yyyyMMdd")))
                .append(signKey);

        String retStr = null;
        // A failing hash is logged and yields null instead of propagating.
        try {
            retStr = MD5Utils.md5(sign.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retStr;
    }

    @CheckResult
    protected Map<String, String> getDefaultMD5Params(@NonNull String businessName, @NonNull String businessNumber) {
        Map<String, String> params = new HashMap<>();
        try {
            String md5Key = getMD5OfToken(businessName, businessNumber);
            // The IllegalArgumentException from empty inputs and a null hash both end as a null
            // map, so callers must check for null.
            if (TextUtils.isEmpty(md5Key))
                return null;
            params.put("api_token", md5Key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return params;
    }

    protected Map<String, String> getTokenMap(Context context) throws NoLoginException {
        String token = TokenUtils.getToken(context);
        Map<String, String> map = new HashMap<>();
        // An empty stored token means no login; the map gets token, sys and wx_id only after this
        // check passes.
        if (TextUtils.isEmpty(token)) {
            throw new NoLoginException("登陆失效，请重新登陆");
        }
        map.put("token", token);
        map.put("sys", ConfigValue.sys);
        map.put("wx_id", ConfigValue.wx_id);
        return map;
    }

    /**
     * Adds only the token, writing into and returning the caller's own map rather than a new one.
     */
    protected Map setTokenMap(Context context, Map map) throws NoLoginException {
        String token = TokenUtils.getToken(context);
        if (TextUtils.isEmpty(token)) {
            throw new NoLoginException("登陆失效，请重新登陆");
        }
        map.put("token", token);
        return map;
    }

    protected void dismiss() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
