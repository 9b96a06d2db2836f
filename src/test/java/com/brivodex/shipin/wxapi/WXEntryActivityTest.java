package com.brivodex.shipin.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivodex.shipin.AppTestSupport;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.MainActivity;
import com.brivodex.shipin.activity.login.LoginActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.utils.SPUtils;
import com.brivodex.shipin.utils.TokenUtils;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class WXEntryActivityTest extends AppTestSupport {

    @Test
    public void withoutWeChatAppAsksToInstallIt() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = activity.findViewById(R.id.tv_wxlogin);
        waitFor("login buttons", button::isShown);
        button.performClick();
        waitForToast("请先安装微信");
    }

    @Test
    public void weChatCodeLogsInAndSameCodeGivesSameUser() {
        String first = wxLogin("wx-code-1");
        assertEquals(first, wxLogin("wx-code-1"));
        assertNotEquals(first, wxLogin("wx-code-2"));
    }

    private String wxLogin(String code) {
        SPUtils.put(app, "token", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("login buttons", login.findViewById(R.id.lin_login)::isShown);
        Robolectric.buildActivity(WXEntryActivity.class, answer(code)).setup();
        waitFor("main screen", login::isFinishing);
        nextStarted(MainActivity.class);
        assertEquals(ConfigValue.userinfo.getToken(), TokenUtils.getToken(app));
        assertTrue(!TokenUtils.getToken(app).isEmpty());
        return ConfigValue.userinfo.getId();
    }

    /** The intent the WeChat app starts with its SendAuth answer, as the SDK's handleIntent checks it. */
    private Intent answer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = "app_wx_login";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + ConfigValue.APPID;
        String pkg = app.getPackageName();
        return new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity").putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", a.a(content, Build.SDK_INT, "com.tencent.mm"));
    }
}
