/*
 * Takes the old password and the new one twice, trims each value and passes all three to
 * ChangePasswordPresenter, which answers through result. The screen then shows the server's
 * message and closes only when that answer reports success. onCreate runs initView before
 * initData, so the button listeners and the presenter both exist before any tap can arrive.
 */
package com.brivodex.shipin.activity;

import android.view.View;
import android.widget.EditText;

import com.brivodex.shipin.R;
import com.brivodex.shipin.model.BaseModel;
import com.brivodex.shipin.presenter.ChangePasswordPresenter;
import com.brivodex.shipin.utils.KeyBoardUtils;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.ChangeUserInfoView;

/**
 * Changes the logged-in user's password: the old one and the new one twice.
 */
public class ChangePasswordActivity extends BaseColorfulActivity implements View.OnClickListener, ChangeUserInfoView {

    private EditText et_old_password, et_new_password, et_new_password2;
    private ChangePasswordPresenter presenter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_password);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        title.setText("修改密码");
        fl_Left = findViewById(R.id.fl_Left);
        fl_Left.setOnClickListener(this);
        et_old_password = findViewById(R.id.et_old_password);
        et_new_password = findViewById(R.id.et_new_password);
        et_new_password2 = findViewById(R.id.et_new_password2);
        findViewById(R.id.bt_ok).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        presenter = new ChangePasswordPresenter(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fl_Left) {
            // The left area only closes the keyboard in this handler; nothing here calls finish.
            KeyBoardUtils.closeKeybord(this);
        } else if (v.getId() == R.id.bt_ok) {
            // Trimming means leading or trailing spaces typed in any of the three fields never
            // reach the presenter.
            presenter.submitChangeInfor(mcontext, et_old_password.getText().toString().trim(),
                    et_new_password.getText().toString().trim(), et_new_password2.getText().toString().trim());
        }
    }

    @Override
    public void result(BaseModel model) {
        // The message is shown whether or not the change worked; only a true result closes the
        // screen, so after a failure the typed fields stay for another try.
        Utils.showToast(mcontext, model.getMsg());
        if (model.isResult()) {
            finish();
        }
    }
}
