/*
 * Requests the tuwen list for SucaiView. It posts the token map plus a tuwen_id and a direction,
 * and shows no loading dialog. Parsed replies go to the view, while errors become a toast.
 */
package com.brivodex.shipin.presenter;

import android.content.Context;

import com.brivodex.shipin.exception.NoLoginException;
import com.brivodex.shipin.http.BaseDelegate;
import com.brivodex.shipin.http.ExceptionHelper;
import com.brivodex.shipin.http.OkHttpClientManager;
import com.brivodex.shipin.model.BaseInfoModel;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.SucaiView;
import com.squareup.okhttp.Request;

import java.util.Map;

public class SucaiPresenter extends BasePresenter {
    private SucaiView sucaiView;
    public SucaiPresenter(SucaiView sucaiView){
        this.sucaiView = sucaiView;
    }
    public void tuwen_list(Context context,String direction,String tuwen_id){
        Map map = null;
        try {
            // Without a login the method returns silently, with no toast and no view callback.
            map = getTokenMap(context);
        } catch (NoLoginException e) {
            e.printStackTrace();
            return;
        }
        // Both values are passed through as given, including null, which HashMap accepts.
        map.put("tuwen_id",tuwen_id);
        map.put("direction",direction);

        OkHttpClientManager.postAsyn(context, "https://api.videoapp.example/api/app/gettuwenlist", map, new BaseDelegate.ResultCallback<BaseInfoModel>() {
            @Override
            public void onError(Request request, Object object, Exception e) {
                Utils.showToast(context,ExceptionHelper.getMessage(e,context));
            }

            @Override
            public void onResponse(BaseInfoModel response, Object tag) {
               // Every parsed reply goes to the view unfiltered.
               sucaiView.show_result(response);
            }
        },true);
    }
}
