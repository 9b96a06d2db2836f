/*
 * Creates a payment order by posting the token map to a caller-supplied URL. The order reaches
 * PayView only when the reply reports success.
 */
package com.brivodex.shipin.presenter;

import android.content.Context;

import com.brivodex.shipin.exception.NoLoginException;
import com.brivodex.shipin.http.BaseDelegate;
import com.brivodex.shipin.http.ExceptionHelper;
import com.brivodex.shipin.http.OkHttpClientManager;
import com.brivodex.shipin.model.PayModel;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.PayView;
import com.squareup.okhttp.Request;

import java.util.Map;

 public class PayPresenter extends BasePresenter {

     private PayView payView;
     public PayPresenter(PayView payView){this.payView = payView;}

     /*
     创建支付订单，成功时交给payView，失败时使用toast提醒用户
     @params context; url 下单接口地址
     */
     public void create_pay(final Context context, String url){
         initLoadDialog(context);
         mLoadingDialog.show();
         Map data = null;
         try {
             // Only token, sys and wx_id are sent; no order details are added here, so the URL
             // alone selects what is ordered.
             data = getTokenMap(context);
         } catch (NoLoginException e) {
             dismiss();
             Utils.showToast(context, ExceptionHelper.getMessage(e, context));
             return;
         }
         // Uses the postAsyn overload without the trailing boolean that the other presenters pass.
         OkHttpClientManager.postAsyn(context, url, data, new BaseDelegate.ResultCallback<PayModel>() {
             @Override
             public void onError(Request request, Object object, Exception e) {
                dismiss();
                 Utils.showToast(context,ExceptionHelper.getMessage(e,context));
             }

             @Override
             public void onResponse(PayModel response, Object tag) {
                dismiss();
                // When the result flag is false, the server message is shown in a toast and the
                // view is not called.
                if (response.isResult()){
                    payView.pay_result(response);
                } else {
                    Utils.showToast(context,response.getMsg());
                }
             }
         });
     }
 }
