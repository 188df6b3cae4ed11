/*
 * Collects values shared across the app: time spans in milliseconds, storage paths under the
 * external storage root, date patterns, string keys for Bundle arguments, in-app notification
 * names and preference entries, and one image-loader option set for avatars. The paths are
 * computed when the class is first loaded, so Environment is read only once.
 */
package bbs.actoys.android.utils;

import android.os.Environment;

import bbs.actoys.android.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

public class AppConstants {

	public static String NO_USER_ID = "-1";

	/**
	 * 3,600,000 ms. Both products are computed in int before widening to long, and both fit
	 * (ONE_DAY is 86,400,000).
	 */
	public static final long ONE_HOUR = 1000 * 60 * 60;
	public static final long ONE_DAY = 1000 * 60 * 60 * 24;

	/**
	 * Ends with a separator so names can be appended directly. IMAGE_DOWNLOAD_PATH builds on it,
	 * and AutoUpdate keeps its downloaded APK there.
	 */
	public static final String BASE_DIR_PATH = Environment
			.getExternalStorageDirectory() + File.separator + "actoys"
			+ File.separator;

	public static final String IMAGE_DOWNLOAD_PATH = BASE_DIR_PATH + "download"
			+ File.separator;

	/**
	 * Date patterns: TIME_FORMAT gives year, month, day and 24-hour time to the minute,
	 * TIME_FORMAT_SHORT gives the day only, and MESSAGE_FORMAT gives just hours and minutes.
	 */
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
	public static final String TIME_FORMAT_SHORT = "yyyy-MM-dd";
	public static final String MESSAGE_FORMAT = "HH:mm";

	/**
	 * Keys for Bundle extras and arguments. DefensiveURLSpan, for one, stores a Post under
	 * BUNDLE_POST. Several keys contain spaces, which Bundle keys allow.
	 */
	public static final String BUNDLE_MOBILE = "mobile";
	public static final String BUNDLE_TOKEN = "token";
	public static final String BUNDLE_FID = "fid";
	public static final String BUNDLE_URL = "url";
	public static final String BUNDLE_BOARD_LIST = "board list";
	public static final String BUNDLE_PAGE_NAME = "page name";
	public static final String BUNDLE_BOARD = "board";
	public static final String BUNDLE_POST = "post";
	public static final String BUNDLE_PRIVATE_MESSAGE_LIST = "private message list";
	public static final String BUNDLE_LOADING_DIALOG_MESSAGE = "loading dialog message";
	public static final String BUNDLE_LOADING_DIALOG_CANCELABLE = "loading dialog cancelable";
	public static final String BUNDLE_POST_TYPE = "post type";
	public static final String BUNDLE_POST_DATA = "post data";
	public static final String BUNDLE_USER_SIGN = "user sign";
	public static final String BUNDLE_PUSH_MESSAGE = "push message";
	public static final String BUNDLE_PUSH_NOTIFICATION_ID = "notification id";
	public static final String BUNDLE_NOTICE = "notice";
	public static final String BUNDLE_OTHER_USERINFO = "otherUserInfo";
	public static final String BUNDLE_USER_NAME = "user name";
	public static final String BUNDLE_STRING_ID = "string id";
	/**
	 * Names of in-app notifications. DefensiveURLSpan posts NOTIFICATION_ADD_FRAGMENT together
	 * with the fragment to show.
	 */
	public static final String NOTIFICATION_LOGIN = "login";
	public static final String NOTIFICATION_LOGIN_SUCCESS = "login success";
	public static final String NOTIFICATION_LOGOUT = "logout";
	public static final String NOTIFICATION_SHOW_LOADING = "show loading";
	public static final String NOTIFICATION_HIDE_LOADING = "hide loading";
	public static final String NOTIFICATION_ADD_FRAGMENT = "add fragment";
	public static final String NOTIFICATION_HIDE_FOOTER = "hide footer";
	public static final String NOTIFICATION_SHOW_FOOTER = "show footer";
	public static final String NOTIFICATION_GO_HOME = "go home";
	public static final String NOTIFICATION_GO_BACK = "go back";

	/**
	 * Names of stored preference entries.
	 */
	public static final String PREFERENCE_ACCOUNT = "account";
	public static final String PREFERENCE_PASS = "pass";
	public static final String PREFERENCE_VERSION_CODE = "version code";
	public static final String PREFERENCE_HAS_NEW_NOTIFICATION = "new notification";
	public static final String PREFERENCE_PUSH_CLIENT_ID = "push client id";
	public static final String PREFERENCE_PUSH_MESSAGE = "push message";
	public static final String PREFERENCE_PUSH_COMMIT = "push commit";
	public static final String PREFERENCE_PUSH_LIKE = "push like";
	public static final String PREFERENCE_PUSH_SYSTEM = "push system";
	public static final String PREFERENCE_BOARD_CACHE_TIME = "board cache time";
	public static final String PREFERENCE_FONT_SIZE = "font size";

	/**
	 * Shows img_avatar while loading, on failure and for an empty URI. It clears a reused view
	 * before loading, caches in memory and on disk, and applies EXIF orientation.
	 */
	public static final DisplayImageOptions AVATAR_DISPLAY_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.img_avatar)
			.showImageOnFail(R.drawable.img_avatar)
			.showImageOnLoading(R.drawable.img_avatar)
			.resetViewBeforeLoading(true).considerExifParams(true).build();

}
