/*
 * Resets a forgotten password from a phone number, an SMS code and a twice-typed new password. One
 * shared TextWatcher copies the trimmed text of all four fields into string fields after every
 * edit and makes the OK button clickable only when all four are filled. The send link asks
 * ForgetPresenter for a code; a successful reply starts a 60-second TimeCount that locks the link.
 * OK checks that the passwords match before calling the presenter. A successful reset result
 * closes the screen. The timer is created in initData and cancelled in onDestroy.
 */
package com.brivodex.shipin.activity.login;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.BaseColorfulActivity;
import com.brivodex.shipin.model.BaseInfoModel;
import com.brivodex.shipin.presenter.ForgetPresenter;
import com.brivodex.shipin.utils.KeyBoardUtils;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.ForgetView;

public class ForgetActivity extends BaseColorfulActivity implements View.OnClickListener, ForgetView {

	private EditText et_mobile, et_password,et_password2, et_code;
	private TextView tv_send;
	private ForgetPresenter fPresenter;
	private Button bt_ok;

	private String mobile, password,again, code;
	private TimeCount time;
	/**
	 * Every edit in any field rereads all four fields, so the cached strings always match the
	 * screen, whichever field changed.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			mobile = et_mobile.getText().toString().trim();
			password = et_password.getText().toString().trim();
			again = et_password2.getText().toString().trim();
			code = et_code.getText().toString().trim();
			if (!mobile.equals("") && !password.equals("") && !again.equals("") &&!code.equals("") ) {
				bt_ok.setClickable(true);
				// In Android, registering a click listener also marks the view clickable.
				bt_ok.setOnClickListener(ForgetActivity.this);
			} else {
				bt_ok.setClickable(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_pwd);
		title = findViewById(R.id.title);
		back = findViewById(R.id.back);
		title.setText("找回密码");
		fl_Left = findViewById(R.id.fl_Left);
		fl_Left.setOnClickListener(this);
		et_mobile = findViewById(R.id.et_mobile);
		et_password = findViewById(R.id.et_password);
		et_password2 = findViewById(R.id.et_password2);
		et_code = findViewById(R.id.et_code);
		et_mobile.addTextChangedListener(textWatcher);
		et_password.addTextChangedListener(textWatcher);
		et_password2.addTextChangedListener(textWatcher);
		et_code.addTextChangedListener(textWatcher);
		tv_send = findViewById(R.id.tv_send);
		bt_ok = findViewById(R.id.bt_ok);
		tv_send.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		fPresenter = new ForgetPresenter(this);
		// The countdown runs 60000 ms in 1000 ms ticks. Integer division in onTick turns 45300 ms
		// left into "45s".
		time = new TimeCount(60000, 1000);
	}

	private void sendCode() {
		// mobile stays null until the watcher has fired once, so it is checked for null as well as
		// for emptiness.
		if(mobile!=null && !mobile.equals("")) {
			fPresenter.do_sendcode(mcontext, mobile);
		}else{
			Utils.showToast(mcontext,"请输入手机号");
		}
	}

	private void submitData() {
		// fields are still unset until the user has typed something
		if(password == null){
			return;
		}
		// again is set by the same watcher as password, so it is non-null here. The comparison
		// uses the trimmed values.
		if(!password.equals(again)){
			Utils.showToast(mcontext,"两次输入的密码不一致");
			return;
		}
		// The presenter takes the arguments in the order code, mobile, password.
		fPresenter.forget_pwd(mcontext,code,mobile,password);
	}

	@Override
	public void forget_result(BaseInfoModel baseinfomodel) {
		Utils.showToast(mcontext,baseinfomodel.getMsg());
		if(baseinfomodel.isResult()){
			finish();
		}
	}

	@Override
	public void send_result(BaseInfoModel baseinfomodel) {
		Utils.showToast(mcontext,baseinfomodel.getMsg());
		// The countdown starts only after the server accepts the send, so a failed send leaves the
		// link usable at once.
		if(baseinfomodel.isResult()){
			time.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fl_Left:
				KeyBoardUtils.closeKeybord(this);
				break;
			case R.id.tv_send:
				sendCode();
				break;
			case R.id.bt_ok:
				submitData();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before the activity is torn down, so no later tick touches its
		// views.
		time.cancel();
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_send.setText("获取验证码");
			tv_send.setTextColor(getResources().getColor(R.color.blue));
			tv_send.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick locks the link again; only onFinish makes it clickable.
			tv_send.setClickable(false);
			tv_send.setTextColor(getResources().getColor(R.color.gary_text));
			tv_send.setText(millisUntilFinished / 1000 + "s后重发");
		}
	}
}
