/*
 * Static helpers with no state of their own: toasts, key-value session storage in the default
 * SharedPreferences, a network check with a settings dialog, HTML rendering with smileys and link
 * spans, keyboard control, number shortening, input format checks, asset reading and the cache
 * path. Everything they touch comes from the Context or the arguments passed in.
 */
package bbs.actoys.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import bbs.actoys.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AppUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static void toastShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Session values live in the default SharedPreferences; a String, Boolean, Integer or Long is
	 * kept as its own type, so getUserSession returns it as stored.
	 */
	public static void storeUserSession(Context context, String key, Object value) {
		// value must be a Boolean, Integer, Long, String or null; anything else reaches the String
		// cast and throws ClassCastException. A null value goes to putString, which removes the
		// key.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, (String) value);
		}
		// commit writes synchronously on the calling thread, so the value is on disk before the
		// method returns.
		editor.commit();
	}

	public static Object getUserSession(Context context, String key, Object defValue) {
		// getAll returns stored values with their stored types, so a Long comes back as a Long.
		// defValue is returned only when the key is absent, and it is never converted.
		Object value = PreferenceManager.getDefaultSharedPreferences(context).getAll().get(key);
		return value == null ? defValue : value;
	}

	public static void clearUserSession(Context context, String key) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
	}

	public static boolean isNetworkEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Returns true when there is no network; the user is then offered the network settings.
	 */
	public static boolean showNetWorkDialog(final Context context) {
		if (isNetworkEnable(context)) {
			return false;
		}
		// The dialog is shown and true is returned at once, so the caller does not wait for the
		// user's choice; Cancel only closes the dialog.
		new AlertDialog.Builder(context).setTitle(R.string.no_network_title)
				.setMessage(R.string.no_network_message)
				.setPositiveButton(R.string.open_network, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton(R.string.base_cancel, null).show();
		return true;
	}

	/**
	 * Renders HTML; withEE also turns smiley codes into images and makes links clickable through
	 * DefensiveURLSpan. Null shows as empty, as for a notice opened from a push (only its mid known).
	 */
	public static void setHtmlTextView(TextView tv, String html, boolean withEE) {
		Spannable text = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(html == null ? "" : html));
		if (withEE) {
			SmileUtils.addSmiles(tv.getContext(), text);
			// getSpans returns an array up front, so removing and re-adding spans inside the loop
			// does not disturb the iteration. Each link keeps its start, end and flags, and only
			// its span class changes.
			for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
				int start = text.getSpanStart(span);
				int end = text.getSpanEnd(span);
				int flags = text.getSpanFlags(span);
				text.removeSpan(span);
				text.setSpan(new DefensiveURLSpan(span.getURL()), start, end, flags);
			}
			// Without LinkMovementMethod the TextView would not pass taps to the spans, and the
			// links would not respond.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
		tv.setText(text);
	}

	public static void setHtmlTextViewWithEE(TextView tv, String html) {
		setHtmlTextView(tv, html, true);
	}

	public static void hideSoftKb(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftKb(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Counts from 10000 up are shown in thousands, e.g. "12345" as "12.3k"; text that is not a
	 * number is returned as is.
	 */
	public static String getNumberShort(String number) {
		try {
			long n = Long.parseLong(number);
			// A count below 10000 keeps its own text. From 10000 on, n / 1000f is formatted to one
			// decimal, so "9999" stays "9999" and "10000" becomes "10.0k". String.format uses the
			// default locale, which can change the decimal separator.
			return n < 10000 ? number : String.format("%.1fk", n / 1000f);
		} catch (NumberFormatException e) {
			return number;
		}
	}

	public static boolean isMobilePhone(String mobile) {
		// matches must cover the whole string, so this means exactly eleven digits with a leading
		// 1. A null argument throws NullPointerException, here and in each check below.
		return mobile.matches("1\\d{10}");
	}

	public static boolean isEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * Format only: a six-digit code.
	 */
	public static boolean isDynamic(String dynamic) {
		return dynamic.matches("\\d{6}");
	}

	/**
	 * 6 to 16 characters without spaces.
	 */
	public static boolean isPass(String pass) {
		return pass.matches("\\S{6,16}");
	}

	public static boolean isName(String name) {
		// Accepts one or more characters in the CJK range U+4E00 to U+9FA5; letters, digits and
		// spaces fail.
		return name.matches("[\\u4e00-\\u9fa5]+");
	}

	public static boolean isID(String id) {
		// Either 15 digits, or 18 characters whose last may be a digit or an X in either case.
		return id.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	public static String getTextFromAssets(Context context, String fileName) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = context.getAssets().open(fileName);
			byte[] buffer = new byte[8192];
			int n;
			// The file is copied in 8 KB chunks until read returns -1. On an IOException the bytes
			// read so far, possibly none, are decoded, so the caller gets a partial or empty
			// string rather than an exception.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static DisplayMetrics getScreenSize(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * Ends with a separator, so callers append file names directly.
	 */
	public static String getCacheDir() {
		return AppConstants.BASE_DIR_PATH + "cache" + File.separator;
	}
}
