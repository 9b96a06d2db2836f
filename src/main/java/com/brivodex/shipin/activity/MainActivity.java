/*
 * Keeps four tab fragments in one container, creating each one the first time its tab is chosen
 * and afterwards only hiding and showing it, so a tab keeps its state while another is on screen.
 * The other buttons open the material circle or change-password screens, or ask LogoutPresenter to
 * log out. Its logout_result callback clears the stored token and cached user before moving to the
 * login screen. Permission answers are passed on to every fragment created so far.
 */
package com.brivodex.shipin.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.login.LoginActivity;
import com.brivodex.shipin.activity.sucai.SucaiActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.config.SPConfig;
import com.brivodex.shipin.fragment.AnliFragment;
import com.brivodex.shipin.fragment.ChatFragment;
import com.brivodex.shipin.fragment.ToolsFragment;
import com.brivodex.shipin.fragment.VideoFragment;
import com.brivodex.shipin.presenter.LogoutPresenter;
import com.brivodex.shipin.utils.SPUtils;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.LogoutView;

/**
 * Main screen: the home, make, tools and chat tabs, and the material circle, change password and
 * logout entries.
 */
public class MainActivity extends BaseColorfulActivity implements View.OnClickListener, LogoutView {

    /**
     * Slots follow the tab order used by onClick: 0 anli, 1 video, 2 tools, 3 chat. A null slot
     * means that tab has never been shown.
     */
    private final Fragment[] fragments = new Fragment[4];
    private TextView[] tabs;
    private LogoutPresenter logoutPresenter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        // This order must match the fragments array, since showTab uses one index for both arrays.
        tabs = new TextView[]{findViewById(R.id.tv_tab_anli), findViewById(R.id.tv_tab_video),
                findViewById(R.id.tv_tab_tools), findViewById(R.id.tv_tab_chat)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.tv_sucai).setOnClickListener(this);
        findViewById(R.id.tv_change_password).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        logoutPresenter = new LogoutPresenter(this);
        // Tab 0 is opened at start, so its fragment is the only one created at launch.
        showTab(0);
    }

    /**
     * Does everything in one transaction. For example, going from 0 to 2 for the first time marks
     * tab 2 selected, hides fragment 0 and adds a new ToolsFragment. Going back to 0 then hides
     * fragment 2 and shows the existing fragment 0 without recreating it. The index must be 0 to
     * 3.
     */
    private void showTab(int index) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            tabs[i].setSelected(i == index);
            // Slots that were never created are skipped, since there is nothing to hide.
            if (i != index && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        if (fragments[index] == null) {
            // The nested choice maps 0, 1 and 2 to their classes; any other index gets
            // ChatFragment, and only 3 fits the array.
            fragments[index] = index == 0 ? new AnliFragment() : index == 1 ? new VideoFragment()
                    : index == 2 ? new ToolsFragment() : new ChatFragment();
            transaction.add(R.id.fl_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_anli:
                showTab(0);
                break;
            case R.id.tv_tab_video:
                showTab(1);
                break;
            case R.id.tv_tab_tools:
                showTab(2);
                break;
            case R.id.tv_tab_chat:
                showTab(3);
                break;
            case R.id.tv_sucai:
                startActivity(new Intent(mcontext, SucaiActivity.class));
                break;
            case R.id.tv_change_password:
                startActivity(new Intent(mcontext, ChangePasswordActivity.class));
                break;
            case R.id.tv_logout:
                // Nothing is cleared here; clearing waits for the presenter to call logout_result.
                logoutPresenter.logout(mcontext);
                break;
        }
    }

    /** Storage is asked for through this activity by the make tab: its answer goes on to the tabs. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each created fragment gets the same arguments, so a fragment also sees answers to
        // requests it did not make.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Leaves for the login screen.
     */
    public void to_login() {
        // Skipped while the activity is finishing, so a late callback does not open the login
        // screen on top of one that is closing.
        if (!isFinishing()) {
            Utils.startAct(this, LoginActivity.class);
        }
    }

    @Override
    public void logout_result() {
        // The token is overwritten with an empty string, and the cached user info is cleared
        // before leaving.
        SPUtils.put(mcontext, SPConfig.TOKEN, "");
        ConfigValue.userinfo = null;
        to_login();
    }
}
