/*
 * Lists posts, each held as a Map with "imgurls", "content", "create_time" and "comment". getView
 * fills the text fields and gives each row a grid of its images; tapping an image opens
 * ImagePagerActivity. Every row button is handled by this adapter's onClick, which first needs
 * storage permission and a usable media folder. The copy button puts the comment on the clipboard.
 * The forward button runs WxTask, which saves each image into the media folder, then on the main
 * thread copies the post text and launches another app by component name.
 */
package com.brivodex.shipin.adapter.sucai;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.image.ImagePagerActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.uilibrary.scrollview.NineGridView;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.uilibrary.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class SucaiViewAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Raw list of Map rows; null is treated as empty by getCount and getItem.
     */
    private ArrayList items;
    private LayoutInflater inflater;
    /**
     * Used only to request permissions; it stays null with the one-argument constructor.
     */
    private Activity activity;
    /**
     * Assigned inside WxTask.doInBackground, not in a constructor.
     */
    private ImageLoader imageLoader;
    /**
     * Shared by all WxTask runs: each run replaces it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private LoadingDialog dialog;
    /**
     * Leaves items null, so the adapter reports zero rows until a list is supplied.
     */
    public SucaiViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    public SucaiViewAdapter(Context context, ArrayList items, Activity activity) {
        this.items = items;
        this.context = context;
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * Returns null for a null or empty list instead of throwing.
     */
    public Object getFirstItem() {
        return items == null || items.size() <= 0 ? null : getItem(0);
    }

    public Object getLastItem() {
        return items == null || items.size() <= 0 ? null : getItem(items.size() - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Map<String, Object> map = (Map<String, Object>) items.get(position);
        final ArrayList imageslist = (ArrayList) map.get("imgurls");
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sucai, parent, false);
            holder = new ViewHolder();
            holder.tv_auth = convertView.findViewById(R.id.tv_auth);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            holder.iv_twavatar = convertView.findViewById(R.id.iv_twavatar);
            holder.tv_location = convertView.findViewById(R.id.tv_location);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_zhuanfa = convertView.findViewById(R.id.tv_zhuanfa);
            holder.more_btn = convertView.findViewById(R.id.more_btn);
            holder.gallery = convertView.findViewById(R.id.gallery);
            holder.tv_comment = convertView.findViewById(R.id.tv_comment);
            holder.tv_copycommnet = convertView.findViewById(R.id.tv_copycomment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String create_time =map.get("create_time") == null ? "" : map.get("create_time").toString();
        String content = map.get("content") == null ? "" : map.get("content").toString();
        if (map.get("comment") == null || "".equals(map.get("comment"))){
            holder.tv_comment.setVisibility(View.GONE);
            holder.tv_copycommnet.setVisibility(View.GONE);
        } else {
            holder.tv_comment.setVisibility(View.VISIBLE);
            holder.tv_copycommnet.setVisibility(View.VISIBLE);
        }
        String comment =map.get("comment") == null || "".equals(map.get("comment")) ? "暂无相关评论" : map.get("comment").toString();
        // The comment is appended to an HTML label, so any markup inside the comment is rendered
        // as well.
        Spanned obj = Html.fromHtml("<font color=\"#2f3ef5\">评论:</font>"+comment);
        holder.tv_auth.setText(R.string.app_name);
        holder.tv_content.setText(content);
        holder.tv_time.setText(create_time);
        holder.tv_comment.setText(obj);

        // 显示图片的配置
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.empty)
                .showImageForEmptyUri(R.mipmap.empty)
                .showImageOnFail(R.mipmap.empty)
                .showImageForEmptyUri(R.mipmap.empty)
                .delayBeforeLoading(50)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // A new grid adapter is made on every bind, because recycled rows show different posts.
        NetworkImageAdapter adapter = new NetworkImageAdapter(context,imageslist);
        holder.gallery.setAdapter(adapter);
        holder.gallery.setOnImageClickListener(new NineGridView.OnImageClickListener() {
            @Override
            public void onImageCilcked(int i, View view) {
                imageBrower(i, imageslist);
            }
        });

        // The row position is read back in onClick to choose which post WxTask forwards.
        holder.tv_zhuanfa.setTag(position);
        holder.tv_zhuanfa.setOnClickListener(this);

        // The copy button carries the comment text itself, not a position.
        holder.tv_copycommnet.setTag(comment);
        holder.tv_copycommnet.setOnClickListener(this);

        holder.more_btn.setTag(position);
        holder.more_btn.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Every click, including copy, needs storage permission and a media path. If either is
        // missing, the click is dropped after the request or the toast.
        if (!EasyPermissions.hasPermissions(context, ConfigValue.Per_STORAGE)) {
            EasyPermissions.requestPermissions(activity, "申请权限", ConfigValue.RC_STORAGE_PERM, ConfigValue.Per_STORAGE);

            return;
        }
        MyApplication.initFolder(context.getApplicationContext());
        if (!MyApplication.isMediaPathAvailable) {
            Utils.showToast(context, "很抱歉，没有存储权限");
            return;
        }
        int tag;
        switch (v.getId()){
            case R.id.tv_copycomment:
                String s = (String) v.getTag();
                ClipboardManager clipboardManager =  (ClipboardManager)context.getSystemService(context.CLIPBOARD_SERVICE);
                clipboardManager.setText(s);
                Toast.makeText(context, "复制成功，请粘贴使用", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_zhuanfa:
                tag = (Integer) v.getTag();
                new WxTask().execute(tag);
                break;
            case R.id.toweixin:
                tag = (Integer) v.getTag();
                new WxTask().execute(tag);
                break;
            case R.id.more_btn:
                int height = v.getHeight();
                break;
        }
    }

    protected void imageBrower(int position, ArrayList<String> urls) {
        // FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an Activity.
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Runs the forward in the background: saving the images off the main thread, then the
     * clipboard and launch on it.
     */
    private class WxTask extends AsyncTask<Integer, Integer, String> {
        private ArrayList uris = new ArrayList();
        private String strContent;
        private Map map;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new LoadingDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("正在处理请求...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Integer... integers) {

            try {
                map = (Map) items.get(integers[0]);
                uris = new ArrayList<Uri>();
            ArrayList list = (ArrayList) map.get("imgurls");
            strContent = (String) map.get("content");
            StorageUtils.getCacheDirectory(context);
            imageLoader = ImageLoader.getInstance();
            for (int i = 0; i < list.size(); i++) {
                File localFile = imageLoader.getDiskCache().get((String) list.get(i));
                if (localFile == null || !localFile.exists()) {
                    imageLoader.getDiskCache().save((String) list.get(i), imageLoader.loadImageSync((String) list.get(i)));
                    localFile = imageLoader.getDiskCache().get((String) list.get(i));
                }
                Uri u = Uri.fromFile(localFile);
                uris.add(u);
                String fileName = System.currentTimeMillis()+"_"+i+".jpg";
                String path = MyApplication.appMediaPath + File.separator + fileName;
                copyFile(localFile,new File(path));
            }
            } catch (Exception e) {
                    return "图片保存失败";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            super.onPostExecute(s);
            if(s != null){
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                return;
            }
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            clipboardManager.setText(strContent);
            Toast.makeText(context, "图片下载到相册，文字已经复制，请粘贴使用 。", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cop);
            context.startActivity(intent);
        }
    }

    /**
     * Copies source to dest in 1444-byte chunks, then sends a media-scan broadcast for dest. A
     * missing source copies nothing and throws nothing.
     */
    public void copyFile(File source, File dest) {

        try {
            if (source.exists()) {
                InputStream fosfrom = new FileInputStream(source);
                FileOutputStream fosto = new FileOutputStream(dest);
                byte[] bt = new byte[1444];
                int c;
                int size = 0;
                while ((c = fosfrom.read(bt)) != -1) {
                    size += c;
                    System.out.println(size);
                    fosto.write(bt, 0, c);
                }
                fosfrom.close();
                fosto.close();
                Uri uri = Uri.fromFile(dest);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e); // the forward reports it instead of a saved album
        }
    }

    /**
     * Caches one row's child views so that rebinding a recycled row skips the lookups.
     */
    public class ViewHolder {
        private TextView tv_auth;
        private TextView tv_content;
        private ImageView iv_twavatar;
        private TextView tv_location;
        private TextView tv_time;
        private TextView tv_zhuanfa;
        private TextView tv_copycommnet;
        private TextView tv_comment;
        private NineGridView gallery;
        private ImageView more_btn;
    }
}
