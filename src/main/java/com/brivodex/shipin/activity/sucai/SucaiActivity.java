/*
 * Shows a paged feed of posts in an XListView under a header with the user's name, avatar and
 * cover image. initView builds the list and header, and initData checks for a login token before
 * SucaiPresenter requests the first page. Pull-down and load-more request the items before the
 * first row or after the last, tagging each request with the shared direction and tuwen_id fields.
 * show_result turns the JSON reply into row maps and prepends or appends them according to
 * direction. That field is read again when the reply arrives, so it must still match the request
 * that produced it.
 */
package com.brivodex.shipin.activity.sucai;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.BaseColorfulActivity;
import com.brivodex.shipin.adapter.sucai.SucaiViewAdapter;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.model.BaseInfoModel;
import com.brivodex.shipin.presenter.SucaiPresenter;
import com.brivodex.shipin.uilibrary.xllistview.XListView;
import com.brivodex.shipin.utils.TokenUtils;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.SucaiView;
import com.squareup.picasso.Picasso;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 用于展示素材列表
 */

public class SucaiActivity extends BaseColorfulActivity implements SucaiView, XListView.IXListViewListener, View.OnClickListener,EasyPermissions.PermissionCallbacks,EasyPermissions.RationaleCallbacks {
    /**
     * Created only in initData once a token exists; onRefresh and onLoadMore treat null as "not
     * logged in".
     */
    private SucaiPresenter sucaiPresenter;
    private XListView mListView;
    private View headerView;
    private SucaiViewAdapter mAdapter;
    private RelativeLayout mReplaceBackground;
    private ImageView iv_sucaihead, iv_head_img;
    private TextView tv_head_name;
    private ProgressBar pb_head;
    /**
     * "1" appends older rows at the tail and "2" prepends newer rows at the head; sent with each
     * request and checked again in show_result.
     */
    private String direction = "1";//默认上拉，2表示下拉
    /**
     * Id of the edge row sent as the paging anchor; empty on the first load.
     */
    private String tuwen_id = "";//默认为空
    /**
     * Rows shown by the adapter; show_result mutates it, then calls notifyDataSetChanged.
     */
    private ArrayList tuwenlist = new ArrayList();
    /**
     * Scratch list holding one reply's rows; cleared at the start of each show_result.
     */
    private ArrayList loadlist = new ArrayList();

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        this.setContentView(R.layout.activity_sucai);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        title.setText("素材圈");

        fl_Left = findViewById(R.id.fl_Left);
        fl_Left.setOnClickListener(this);

        pb_head = findViewById(R.id.pb_head);

        mListView = findViewById(R.id.ll_main_listView);

        LayoutInflater mLayoutInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = mLayoutInflater.inflate(R.layout.head_listview, null);
        mReplaceBackground = headerView.findViewById(R.id.rl_click_replace_background);
        mReplaceBackground.setOnClickListener(this);
        iv_sucaihead = headerView.findViewById(R.id.iv_sucaihead);
        iv_head_img = headerView.findViewById(R.id.iv_head_img);
        tv_head_name = headerView.findViewById(R.id.tv_head_name);

        mListView.addHeaderView(headerView);

        //加载更多
        // 设置能够加载更多数据
        mListView.setPullLoadEnable(true);
        // 设置能够刷新数据用户模式
        mListView.setXListViewListener(this);
        // The adapter receives tuwenlist, which later replies grow.
        mAdapter = new SucaiViewAdapter(mcontext, tuwenlist, this);
        mListView.setAdapter(mAdapter);
        if (ConfigValue.userinfo != null) {
            tv_head_name.setText(ConfigValue.userinfo.getWx_nickname());
            Picasso.with(mcontext).load(ConfigValue.userinfo.getWx_headimgurl()).fit().into(iv_head_img);
        } else {
            // Placeholder name when no user info is loaded; the avatar is left unset.
            tv_head_name.setText("示例官方@总部");
        }

    }


    @Override
    protected void initData() {
        String token = TokenUtils.getToken(mcontext);
        //如果token为空，提示去登录，未登录
        if (StringUtils.isEmpty(token)) {
            Utils.showToast(mcontext, getResources().getString(R.string.tips_login));
            return;
        }
        // Clears any earlier rows so a repeated initData starts from an empty feed.
        tuwenlist.clear();
        sucaiPresenter = new SucaiPresenter(this);
        // The first request uses the initial direction "1" with an empty tuwen_id.
        sucaiPresenter.tuwen_list(mcontext, direction, tuwen_id);

        if (ConfigValue.userinfo != null) {
            // The cover image is loaded only when a non-empty URL is set.
            if (ConfigValue.userinfo.getCircleOfFriendsImg() != null && !"".equals(ConfigValue.userinfo.getCircleOfFriendsImg())) {
                Picasso.with(mcontext).load(ConfigValue.userinfo.getCircleOfFriendsImg()).into(iv_sucaihead);
            }
        }

    }


    @Override
    public void onRefresh() {
        if (sucaiPresenter == null) { // not logged in: initData made no presenter
            mListView.stopRefresh();
            return;
        }
        //下拉刷新,direction=2,执行头部添加
        direction = "2";
        // The newest row is the anchor: a first row with tuwen_id "57" sends direction "2" and
        // "57", and an empty list sends "".
        Map data = (Map) mAdapter.getFirstItem();
        tuwen_id = data == null ? "" : data.get("tuwen_id").toString();
        // Shown only for pull-down; show_result hides it.
        pb_head.setVisibility(View.VISIBLE);
        sucaiPresenter.tuwen_list(mcontext, direction, tuwen_id);

    }

    @Override
    public void onLoadMore() {
        if (sucaiPresenter == null) { // not logged in: initData made no presenter
            mListView.stopLoadMore();
            return;
        }
        //加载更多,direction=1,执行尾部添加
        Map data = (Map) mAdapter.getLastItem();
        tuwen_id = data == null ? "" : data.get("tuwen_id").toString();
        direction = "1";
        sucaiPresenter.tuwen_list(mcontext, direction, tuwen_id);
    }

    @Override
    public void show_result(BaseInfoModel model) {
        // The reply's data is a JSON array with one object per post.
        JSONArray array = JSONArray.parseArray(model.getData());

        loadlist.clear();

        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);

            Map map = new HashMap();

            map.put("content", object.getString("content"));
            map.put("category_id", object.getString("category_id"));
            map.put("create_time", object.getString("create_time"));
            // The server's "id" is stored as tuwen_id, the key onRefresh and onLoadMore read back
            // as the paging anchor.
            map.put("tuwen_id", object.getString("id"));
            map.put("comment", object.getString("comment"));

            // Absent fields become "" and whitespace is trimmed, so blank slots are skipped below.
            String file1 = Objects.toString(object.getString("file1"), "").trim();
            String file2 = Objects.toString(object.getString("file2"), "").trim();
            String file3 = Objects.toString(object.getString("file3"), "").trim();
            String file4 = Objects.toString(object.getString("file4"), "").trim();
            String file5 = Objects.toString(object.getString("file5"), "").trim();
            String file6 = Objects.toString(object.getString("file6"), "").trim();
            String file7 = Objects.toString(object.getString("file7"), "").trim();
            String file8 = Objects.toString(object.getString("file8"), "").trim();
            String file9 = Objects.toString(object.getString("file9"), "").trim();
            // Keeps the non-empty file1..file9 URLs in order, so a post with only file1 and file3
            // gives two URLs: file1 then file3.
            ArrayList imgurls = new ArrayList();
            if (!(file1 == null | "".equals(file1))) {
                imgurls.add(file1);
            }
            if (!(file2 == null | "".equals(file2))) {
                imgurls.add(file2);
            }
            if (!(file3 == null | "".equals(file3))) {
                imgurls.add(file3);
            }
            if (!(file4 == null | "".equals(file4))) {
                imgurls.add(file4);
            }
            if (!(file5 == null | "".equals(file5))) {
                imgurls.add(file5);
            }
            if (!(file6 == null | "".equals(file6))) {
                imgurls.add(file6);
            }
            if (!(file7 == null | "".equals(file7))) {
                imgurls.add(file7);
            }
            if (!(file8 == null | "".equals(file8))) {
                imgurls.add(file8);
            }
            if (!(file9 == null | "".equals(file9))) {
                imgurls.add(file9);
            }
            map.put("imgurls", imgurls);
            loadlist.add(map);
        }
        // An empty reply leaves the list unchanged; a pull-down reply is inserted at index 0 and
        // keeps its own order.
        if (direction == "1" & loadlist.size() > 0)
            tuwenlist.addAll(loadlist);//上拉时，只在尾部增加
        if (direction == "2" & loadlist.size() > 0)
            tuwenlist.addAll(0, loadlist);//下拉时只在头部增加

        mAdapter.notifyDataSetChanged();
        // Both indicators are stopped whichever gesture started the request.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        pb_head.setVisibility(View.GONE);

    }

    /**
     * The permission and rationale callbacks do nothing.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onClick(View view) {
        final int vId = view.getId();

        if (vId == R.id.fl_Left) {//返回按钮
            this.finish();
        }
    }
}
