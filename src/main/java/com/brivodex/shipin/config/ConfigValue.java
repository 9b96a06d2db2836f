/*
 * Holds the app's shared constants: server endpoints, storage folder and host settings, integer
 * result and message codes, permission groups, and one mutable field, userinfo. Every endpoint
 * string is built by joining APP_IP with a path when the class loads, so changing APP_IP moves all
 * of them together. The fragments test loaded and clicked links against these strings by prefix
 * and by substring, so editing a path can change which branch a link takes there.
 */
package com.brivodex.shipin.config;

import android.Manifest;

import com.brivodex.shipin.model.UserInfo;

import java.io.File;

public class ConfigValue {

	public static final String APPID = "YOUR_WX_APP_ID";
	/**
	 * Plain-http form of the host; the fragments turn links with this prefix into APP_IP links
	 * with their own regex rather than by reading this field.
	 */
	public static final String APP_IP2 = "http://app.example/";

	/**
	 * Ends with a slash, and every path below starts without one, so joining them yields exactly
	 * one separator.
	 */
	public static final String APP_IP = "https://app.example/";

	//auth
	public static final int REQUESTCODE_AUTH = 10111;
	/**
	 * The two REQUESTCODE values differ, so a result can be matched to the request that started
	 * it.
	 */
	public static final int REQUESTCODE_LOCALPHOTOS = 10112;

	//退出登录
	public static final String api_logout = APP_IP + "api/app/logout/";
	public static final String api_getimg = APP_IP + "api/app/getimg/";//获取验证码
	public static final String api_mobilelogin = APP_IP + "api/apppub/mobilelogin";//手机号登录


	/**
	 * Some paths end with a slash and some do not; code that appends to one of these must allow
	 * for the form it has.
	 */
	public static final String api_huoqu = APP_IP + "api/app/huoqu/";
	public static final String api_huoqudouyin = APP_IP + "api/app/huoqudouyin/";
	public static final String api_invite = APP_IP + "api/app/invite/";

	public static final String api_sharevideo = APP_IP + "api/app/share/";

	public static final String api_upload = APP_IP + "api/app/dysp/";

	public static final String api_version = APP_IP + "api/apppub/isUpdate/";
	/**
	 * api_repass and api_forgetpassword hold the same string, so both reach the same endpoint.
	 */
	public static final String api_repass = APP_IP + "api/apppub/forgetpassword";
	public static final String api_forgetpassword = APP_IP + "api/apppub/forgetpassword";
	public static final String api_tuwenlist = APP_IP + "api/app/gettuwenlist";
	public static final String api_sendforgetcode = APP_IP + "api/apppub/sendforgetcode";

	//微信登陆
	public static final String api_wxlogin = APP_IP + "api/apppub/login";
	public static final String api_userinfo = APP_IP + "api/app/getUserinfo";

	//提交订单
	public static final String url_create_order = APP_IP + "api/app/create_order";



	/**
	 * url_share and api_invite differ only by api_invite's trailing slash, so a contains test for
	 * url_share also matches api_invite.
	 */
	public static final String url_download = APP_IP + "api/tools/download/";
	public static final String url_main = APP_IP + "api/appweb/index";
	public static final String url_nologin = APP_IP + "api/apppub/nologin";
	public static final String url_my = APP_IP + "api/my/index";
	public static final String url_share = APP_IP + "api/app/invite";
	public static final String url_tools = APP_IP + "api/tools/index";
	/**
	 * url_dysp is a prefix of api_upload, so a contains test for url_dysp matches an api_upload
	 * link too.
	 */
	public static final String url_dysp = APP_IP + "api/app/dysp";
	public static final String url_help = APP_IP + "api/apppub/help";
	public static final String url_about = APP_IP + "api/apppub/aboutus";
	public static final String url_xieyi = APP_IP + "api/apppub/xieyi";
	public static final String url_buy = APP_IP + "api/appweb/buy";
	public static final String url_bfsp = APP_IP + "api/appweb/bfsp";
	public static final String url_zhizuo = APP_IP + "api/appweb/create";

	//聊天室
	public static final String url_chat = APP_IP + "api/talk/talk_list";
	public static final String url_custom = APP_IP + "api/my/custom";


	public static final String OSS_ACCESS_KEY_ID = "*************";
	public static final String OSS_ACCESS_KEY_SECRET = "*************";
	public static final String BUCKET_NAME = "shenshuo";

	public static final String OSS_ENDPOINT = "http://oss-cn-beijing.aliyuncs.com";
	public static final String OSS_HEADER = "http://oss.media.example/";
	/**
	 * File.separator is "/" on Android, giving "dysp/" here and "dysp/img/" below, so the image
	 * folder sits inside the video folder.
	 */
	public static final String OSS_VIDEO_FOLDER = "dysp" + File.separator;
	public static final String OSS_IMG_FOLDER = "dysp" + File.separator+"img"+File.separator;
	public static final String OSS_CALLBACK_URL = "http://oss-demo.aliyuncs.com:23450";
	public static final String STS_SERVER_URL = "http://sts.media.example/sts-server/sts.php";
	/* 下载完成 */
	public static final int DOWNLOAD_SUC = 1;
	/* 下载失败 */
	public static final int DOWNLOAD_Fail = 2;
	/* 上传成功 */
	public static final int UPLOAD_SUC = 3;

	/* 上传失败 */
	public static final int UPLOAD_Fail = 4;
	/* 上传进度 */
	public static final int UPLOAD_PROGRESS = 5;
	//渠道号
	public static final String sys = "101";
	public static final String App_SCOPE = "snsapi_userinfo";
	public static final String APP_STATE = "app_wx_login";
	/**
	 * Sent as a "/wx_id/" path segment on the first page each fragment loads; it holds the same
	 * text as sys.
	 */
	public static final String wx_id = "101";

	/**
	 * The codes are strings, so compare them with equals, not ==.
	 */
	public static final String Error_Code = "0";
	public static final String Success_Code = "1";
	/**
	 * The only non-final field: null until something assigns it, and one instance shared by
	 * everything that reads ConfigValue.
	 */
	public static UserInfo userinfo;
	public static final int LIST_SUC = 6;
	public static final int HEAD_SUC = 7;
	/* 分片上传返回成功 */
	public static final int RESUMABLE_SUC = 8;
	/* 成功返回sign */
	public static final int SIGN_SUC = 9;
	/* STS 模式回调 */
	public static final int BUCKET_SUC = 10;
	/* 获取STS Token回调 */
	public static final int GET_STS_SUC = 11;
	/* 分片上传成功回调 */
	public static final int MULTIPART_SUC = 12;
	/* 获取STS临时凭证 */
	public static final int STS_TOKEN_SUC = 13;
	/* 获取失败 */
	public static final int FAIL = 9999;
	/**
	 * In each pair the error code is the success code plus 2: 1001 and 1003 for covers, 1002 and
	 * 1004 for videos; the upload pairs list video first (2001 and 2003), then cover (2002 and
	 * 2004).
	 */
	public static final int D_COVER_OK = 1001;
	public static final int D_VIDEO_OK = 1002;

	public static final int D_COVER_ERROR = 1003;

	public static final int D_VIDEO_ERROR = 1004;

	public static final int U_COVER_OK = 2002;
	public static final int U_VIDEO_OK = 2001;

	public static final int U_COVER_ERROR = 2004;

	public static final int U_VIDEO_ERROR = 2003;

	public static final int WX_OK = 0;
	/* 微信登录 */
	public static final int req_login_Code = 1001;

	/* 处理视频开始 */
	public static final int HANDLE_VIDEO_START = 1000;
	/* 处理视频结束 */
	public static final int HANDLE_VIDEO_END = 999;

	/**
	 * RC_PHONE_PERM and RC_STORAGE_PERM equal UPLOAD_SUC and UPLOAD_Fail (3 and 4), and
	 * req_login_Code equals D_COVER_OK (1001), so a code is unique only within the channel it
	 * arrives on.
	 */
	public static final int RC_PHONE_PERM = 3;

	public static final int RC_STORAGE_PERM = 4;

	/**
	 * final fixes the array reference, not its elements, so any code holding the array can still
	 * overwrite entries.
	 */
	public static final String[] Per_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	public static final String[] Per_PHONE = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.PROCESS_OUTGOING_CALLS};

	/**
	 * A one-element group, kept as an array so it can be passed wherever a permission list is
	 * expected.
	 */
	public static final String[] FILESYSTEMS = {
			Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};

}
