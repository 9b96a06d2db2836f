/*
 * Acts as the entry login screen, gated by a version check that runs on every onResume.
 * show_version shows one of two dialogs. A forced update has a single button that opens the
 * download URL and exits the app. An optional update lets Cancel continue to do_login. A failed or
 * negative check also goes to do_login. After 100 ms, do_login tries a token login if a token is
 * stored, or else reveals the login panel. WeChat login sends a SendAuth request, and the
 * resulting code comes back through the static wxLoginHandler to UserInfoPresenter.wx_login. Both
 * token and WeChat logins report to show_userinfo, which saves the user and opens MainActivity.
 */
package com.brivodex.shipin.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.BaseWhiteActivity;
import com.brivodex.shipin.activity.MainActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.config.SPConfig;
import com.brivodex.shipin.model.UserInfoModel;
import com.brivodex.shipin.model.Version;
import com.brivodex.shipin.model.VersionModel;
import com.brivodex.shipin.presenter.Update2Presenter;
import com.brivodex.shipin.presenter.UserInfoPresenter;
import com.brivodex.shipin.utils.AppManager;
import com.brivodex.shipin.utils.SPUtils;
import com.brivodex.shipin.utils.TokenUtils;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.UpdateView;
import com.brivodex.shipin.views.UserInfoView;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class LoginActivity extends BaseWhiteActivity implements View.OnClickListener, UserInfoView, UpdateView {

	private TextView tv_wxlogin, tv_login_mobile;
	private LinearLayout lin_login;
	private UserInfoPresenter userInfoPresenter;
	private Update2Presenter updatePresenter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void initData() {
		// The handler is kept in a static field so code outside this activity can post the WeChat
		// auth code. It exists only after initData has run, and it handles messages on the thread
		// that created it.
		wxLoginHandler = new WxLoginHandler();
		lin_login = findViewById(R.id.lin_login);
		tv_wxlogin = findViewById(R.id.tv_wxlogin);
		tv_wxlogin.setOnClickListener(this);
		tv_login_mobile = findViewById(R.id.tv_login_mobile);
		tv_login_mobile.setOnClickListener(this);
		userInfoPresenter = new UserInfoPresenter(this);
		updatePresenter = new Update2Presenter(this);
	}

	@Override
	public void show_userinfo(UserInfoModel user) {
		if (user.isResult()) {
			// The user is cached globally and the token is persisted under SPConfig.TOKEN, where
			// TokenUtils later reads it for do_login.
			ConfigValue.userinfo = user.getData();
			SPUtils.put(mcontext, SPConfig.TOKEN, ConfigValue.userinfo.getToken());
			Utils.startAct(this, MainActivity.class);
		} else {
			Utils.showToast(mcontext, user.getMsg());
			// A rejected login shows the server message and falls back to the manual login
			// options.
			to_login();
		}
	}

	@Override
	public void error_userinfo() {
		to_login();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_login_mobile:
				startActivity(new Intent(mcontext, MobileLoginActivity.class));
				break;
			case R.id.tv_wxlogin:
				// Without the WeChat app installed, no auth request is sent.
				if (!MyApplication.api.isWXAppInstalled()) {
					Utils.showToast(mcontext, "请先安装微信");
				} else {
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = ConfigValue.App_SCOPE;
					req.state = ConfigValue.APP_STATE;
					MyApplication.api.sendReq(req);
				}
				break;
		}
	}

	@Override
	public void to_login() {
		lin_login.setVisibility(View.VISIBLE);
	}

	public static WxLoginHandler wxLoginHandler;

	public class WxLoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 is handled. msg.obj must then be a Bundle holding the auth code under
			// "code"; any other what is ignored.
			if (msg.what == 0) {
				Bundle bundle = (Bundle) msg.obj;
				String code = bundle.getString("code");
				userInfoPresenter.wx_login(mcontext, code);
			}
			return;
		}
	}


	@Override
	public void show_version(VersionModel version) {
		if(version.isResult()){
			Version data = version.getData();
			final String updateurl = data.getUpdateUrl();
			String remark = data.getRemark();
			int force = data.getForce();
			final NormalDialog updateVersiondialog = new NormalDialog(mcontext);
			// Only force == 1 builds the forced dialog. Every other value gives the optional
			// dialog, which can be cancelled.
			if(force==1){
				updateVersiondialog.setCanceledOnTouchOutside(false);
				updateVersiondialog.setCancelable(false);
				updateVersiondialog.content(remark)
						.style(NormalDialog.STYLE_TWO)
						.title("发现新版本")
						.btnNum(1)
						.btnText("立即升级").show();
				updateVersiondialog.setOnBtnClickL(
						new OnBtnClickL() {
							@Override
							public void onBtnClick() {
								Uri uri = Uri.parse(updateurl);
								Intent intent = new Intent(Intent.ACTION_VIEW,uri);
								mcontext.startActivity(intent);
								Toast.makeText(mcontext, "正在下载...", Toast.LENGTH_SHORT).show();
								updateVersiondialog.dismiss();
								// Once the URL is handed to a viewer, AppManager closes the whole
								// app, so the forced path never reaches do_login.
								AppManager.getAppManager().appExit(mcontext);
							}
						}
				);
			}else{
				updateVersiondialog.setCanceledOnTouchOutside(false);
				updateVersiondialog.setCancelable(true);
				updateVersiondialog.content(remark)
						.style(NormalDialog.STYLE_TWO)
						.title("发现新版本")
						.btnNum(2)
						.btnText("取消","立即升级").show();
				updateVersiondialog.setOnBtnClickL(
						new OnBtnClickL() {
							@Override
							public void onBtnClick() {
								updateVersiondialog.dismiss();
								do_login();
							}
						},
						new OnBtnClickL() {
							@Override
							public void onBtnClick() {
								Uri uri = Uri.parse(updateurl);
								Intent intent = new Intent(Intent.ACTION_VIEW,uri);
								mcontext.startActivity(intent);
								Toast.makeText(mcontext, "正在下载...", Toast.LENGTH_SHORT).show();
								updateVersiondialog.dismiss();
								AppManager.getAppManager().appExit(mcontext);
							}
						}
				);
			}
		}else{
			// A negative version result means no dialog, and login proceeds directly.
			do_login();
		}
	}

	@Override
	public void error_version() {
		do_login();
	}

	@Override
	public void error(String msg, Object result) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check runs on every resume, so returning to this screen repeats the version check
		// and, through it, the token login.
		updatePresenter.update_version(this);
	}

	public void do_login(){
		// The no-argument Handler posts to the current thread's looper, so the check runs on the
		// UI thread 100 ms later and may touch lin_login.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 判断用户登录
				String token = TokenUtils.getToken(mcontext);
				// A missing or empty token skips the server call and just shows the login panel.
				if (token != null && !"".equals(token)) {
					userInfoPresenter.token_login(mcontext);
				} else {
					lin_login.setVisibility(View.VISIBLE);
				}
			}
		}, 100);
	}
}
