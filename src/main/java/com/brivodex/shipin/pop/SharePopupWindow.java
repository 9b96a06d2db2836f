/*
 * Builds a bottom popup with a grid of share targets and a cancel button, and sends the configured
 * title, description, link or image to the chosen target. Callers construct it with the share
 * content, target names and icons. showShareWindow then builds and configures the content, but it
 * does not display the popup. A tap on a grid cell passes its position to share and then dismisses
 * the popup. share checks the clickable flag and routes to the WeChat chat or timeline, copy-link
 * or the system chooser. Two static helpers read a file into bytes and load a bitmap by URL.
 */
package com.brivodex.shipin.pop;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.R;
import com.brivodex.shipin.utils.ImageUtils;
import com.brivodex.shipin.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SharePopupWindow extends PopupWindow {
	private String sharetitle = "";
	private String sharelink = "";
	private String sharedesc = "";
	/**
	 * Has no default, so it stays null unless the link constructor or setSharelogo sets it.
	 */
	private String sharelogo;
	/**
	 * A value of 1 sends a web page card built from sharelink, title, desc and sharelogo, and 2
	 * sends shareimg as an image. Any other value sends nothing to WeChat, but sharedesc is still
	 * copied to the clipboard.
	 */
	private int sharetype = 1;
	private String shareimg = "";
	private String sharemedia = "";
	/**
	 * Only the exact string "1" enables sharing. Any other value, including null, makes share show
	 * clickmsg and stop.
	 */
	private String clickable = "0";
	private String clickmsg = "";
	private ClipboardManager myClipboard;
	private ClipData myClip;

	private Context context;
	private String[] shareNames;
	private int[] shareIcons;

	/**
	 * shareNames and shareIcons stay null here, so they must be set through their setters before
	 * showShareWindow, which reads shareNames.length.
	 */
	public SharePopupWindow(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Image-share form: sharelink is not set here, so it stays empty unless the setter is used.
	 */
	public SharePopupWindow(Context context, String sharetitle,
			String sharedesc, String shareimg, int sharetype,
			String[] shareNames, int[] shareIcons, String clickable,
			String clickmsg) {
		// sharelogo is not assigned either, so the link card thumbnail source stays null in this
		// form.
		this.context = context;
		this.sharetitle = sharetitle;
		this.sharedesc = sharedesc;
		this.shareimg = shareimg;
		this.sharetype = sharetype;
		this.shareNames = shareNames;
		this.shareIcons = shareIcons;
		this.clickable = clickable;
		this.clickmsg = clickmsg;
	}

	/**
	 * Link-share form: sharelogo is the thumbnail source for type 1 messages, and shareimg keeps
	 * its empty default.
	 */
	public SharePopupWindow(Context context, String sharetitle,
			String sharedesc, String sharelink, String sharelogo, int type,
			String[] shareNames, int[] shareIcons, String clickable,
			String clickmsg) {
		this.context = context;
		this.sharetitle = sharetitle;
		this.sharedesc = sharedesc;
		this.sharelink = sharelink;
		this.sharelogo = sharelogo;
		this.sharetype = type;
		this.shareNames = shareNames;
		this.shareIcons = shareIcons;
		this.clickable = clickable;
		this.clickmsg = clickmsg;
	}


	public void showShareWindow() {
		View view = LayoutInflater.from(context).inflate(R.layout.share_layout,null);
		GridView gridView = view.findViewById(R.id.share_gridview);
		ShareAdapter shareAdapter = new ShareAdapter(context, shareNames,
				shareIcons);
		// Gives one column per name, so all targets sit in a single row; three names give one row
		// of three cells.
		gridView.setNumColumns(shareNames.length);
		gridView.setAdapter(shareAdapter);
		Button btn_cancel = view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);

		// Passes this window as the one to close, so each tap runs share and then dismisses the
		// popup.
		gridView.setOnItemClickListener(new ShareItemClickListener(this));

	}

	/**
	 * 分享
	 */
	private void share(int position) {
		// Checked before any position is looked at, so a disabled popup shares nothing; for
		// example, clickable "0" only shows clickmsg.
		if (!"1".equals(clickable)) {
			Utils.showToast(context, clickmsg);
			return;
		}

		// Positions follow the order of shareNames: 0 is chat, 1 is timeline, 2 is copy link, and
		// 3 or higher is the system chooser. The names array must be ordered to match.
		if (position == 0) {
			wx_scenesession();
		} else if (position == 1) {
			weixin_timeline();
		} else if (position == 2) {
			copy();
		} else {
			sys();
		}
	}

	/**
	 * Sends the title, two spaces and then sharelink as plain text; title A with link B gives "A
	 * B". FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an activity.
	 */
	private void sys() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");// 分享内容的类型
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, sharetitle);// 分享的主题
		sharingIntent.putExtra(Intent.EXTRA_TEXT, sharetitle + "  " + sharelink);// 分享的内容
		sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(sharingIntent, "分享到"));
	}

	/**
	 * 微信会话
	 */
	private void wx_scenesession() {
		// Runs before the type check, so the description reaches the clipboard for image and
		// unknown types too. The image messages built below carry no text of their own.
		if (sharedesc != null) {
			ClipboardManager myClipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			myClipboard.setText(sharedesc);
			Toast.makeText(context, "文字复制到粘贴板，请粘贴使用",
					Toast.LENGTH_SHORT).show();
        }
		if (sharetype == 1) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = sharelink;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = sharetitle;
			msg.description = sharedesc;
			// The thumbnail bytes come from ImageUtils.getImageByte applied to sharelogo, so a
			// null logo goes straight into that call.
			msg.thumbData = ImageUtils.getImageByte(sharelogo);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Tags the request with a type prefix plus the current time in milliseconds, so each
			// request gets its own transaction string.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// WXSceneSession targets a chat; weixin_timeline builds the same messages and differs
			// only in using WXSceneTimeline.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			MyApplication.api.sendReq(req);
		} else if (sharetype == 2) {
			// shareimg is read twice: once as the full bitmap and once for the thumbnail bytes.
			Bitmap bitmap = ImageUtils.getimage(shareimg);
			WXImageObject imageObject = new WXImageObject(bitmap);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imageObject;
			msg.thumbData = ImageUtils.getImageByte(shareimg);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			MyApplication.api.sendReq(req);

		}
	}

	/**
	 * 微信朋友圈
	 *
	 * 分享类型 1链接，2图片
	 */
	private void weixin_timeline() {
		if (sharedesc != null) {
			ClipboardManager myClipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			myClipboard.setText(sharedesc);
			Toast.makeText(context, "文字复制到粘贴板，请粘贴使用",
					Toast.LENGTH_SHORT).show();
        }

		// Has the same type 1 and type 2 branches as wx_scenesession; only the scene set on the
		// request changes.
		if (sharetype == 1) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = sharelink;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = sharetitle;
			msg.description = sharedesc;
			msg.thumbData = ImageUtils.getImageByte(sharelogo);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			MyApplication.api.sendReq(req);
		} else if (sharetype == 2) {
			Bitmap bitmap = ImageUtils.getimage(shareimg);
			WXImageObject imageObject = new WXImageObject(bitmap);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imageObject;
			msg.thumbData = ImageUtils.getImageByte(shareimg);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			MyApplication.api.sendReq(req);

		}
	}


	/**
	 * 复制链接
	 */
	private void copy() {
		// Copies sharelink, not the description. In the image-share form this is the empty default
		// unless setSharelink was called.
		myClipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		myClip = ClipData.newPlainText("text", sharelink);
		myClipboard.setPrimaryClip(myClip);
		Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the type followed by the milliseconds; "img" at time 1000 gives "img1000", and a
	 * null type gives just "1000".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}


	public String getSharetitle() {
		return sharetitle;
	}

	public void setSharetitle(String sharetitle) {
		this.sharetitle = sharetitle;
	}

	public String getSharelink() {
		return sharelink;
	}

	public void setSharelink(String sharelink) {
		this.sharelink = sharelink;
	}

	public String getSharedesc() {
		return sharedesc;
	}

	public void setSharedesc(String sharedesc) {
		this.sharedesc = sharedesc;
	}

	public String getSharelogo() {
		return sharelogo;
	}

	public void setSharelogo(String sharelogo) {
		this.sharelogo = sharelogo;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getSharetype() {
		return sharetype;
	}

	/**
	 * Changing this after construction switches the branch that the next WeChat share takes.
	 */
	public void setSharetype(int sharetype) {
		this.sharetype = sharetype;
	}

	public String getShareimg() {
		return shareimg;
	}

	public void setShareimg(String shareimg) {
		this.shareimg = shareimg;
	}

	public String getSharemedia() {
		return sharemedia;
	}

	public void setSharemedia(String sharemedia) {
		this.sharemedia = sharemedia;
	}

	public String getClickable() {
		return clickable;
	}

	public void setClickable(String clickable) {
		this.clickable = clickable;
	}

	public String[] getShareNames() {
		return shareNames;
	}

	public void setShareNames(String[] shareNames) {
		this.shareNames = shareNames;
	}

	public int[] getShareIcons() {
		return shareIcons;
	}

	public void setShareIcons(int[] shareIcons) {
		this.shareIcons = shareIcons;
	}

	public String getClickmsg() {
		return clickmsg;
	}

	public void setClickmsg(String clickmsg) {
		this.clickmsg = clickmsg;
	}

	/**
	 * Only this class creates it, always with the enclosing window, so pop and
	 * SharePopupWindow.this refer to the same popup.
	 */
	private class ShareItemClickListener implements AdapterView.OnItemClickListener {
		private PopupWindow pop;
		public ShareItemClickListener(PopupWindow pop) {
			this.pop = pop;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// share runs first, then the window closes whether or not sharing was enabled.
			SharePopupWindow.this.share(position);
			// 取消窗口
			pop.dismiss();
		}
	}

	/**
	 * Reads the whole file into memory and returns the bytes. On a missing file or a read error it
	 * prints the stack trace and returns null, and an empty file gives an empty array.
	 */
	public static byte[] File2byte(String filePath) {
		byte[] buffer = null;
		try {
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			// read returns -1 at end of file, and each write copies only the n bytes actually
			// read, so a 2500-byte file is read as 1024, 1024 and 452 bytes.
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Blocks the calling thread until Universal Image Loader returns the image, caching it in
	 * memory and on disk so later calls with the same URL can reuse it.
	 */
	public static Bitmap getBitmap(String bitmapurl) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build(); // 内存和磁盘缓存
		return ImageLoader.getInstance().loadImageSync(bitmapurl, options);
	}

}
