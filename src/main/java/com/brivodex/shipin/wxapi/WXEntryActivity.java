/*
 * Receives the WeChat SDK's callbacks. It passes each incoming intent to the shared API object and
 * closes at once. onResp forwards a successful login's code to LoginActivity through its static
 * handler, as message 0 carrying a bundle.
 */
package com.brivodex.shipin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.activity.login.LoginActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Where the WeChat app answers: an accepted login hands its code to the login screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.api.handleIntent(getIntent(), this);
        // Finishes right after handling, since the screen shows nothing and only relays the
        // result.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        MyApplication.api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only successful login answers go on; other responses, failures and a missing handler are
        // dropped.
        if (resp instanceof SendAuth.Resp && resp.errCode == ConfigValue.WX_OK && LoginActivity.wxLoginHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("code", ((SendAuth.Resp) resp).code);
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = bundle;
            LoginActivity.wxLoginHandler.sendMessage(msg);
        }
    }
}
