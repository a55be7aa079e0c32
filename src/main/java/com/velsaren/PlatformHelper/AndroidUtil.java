/*
 * Static helpers that read device, network, memory and display facts and reach the clipboard and
 * the package installer. Each call fetches its system service from the given context, and nothing
 * is kept between calls. Values that need a permission degrade instead of throwing: the device id
 * falls back to ANDROID_ID and the IMSI to null.
 */
package com.velsaren.PlatformHelper;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 设备信息与系统功能的工具方法
 */
public class AndroidUtil {

	/**
	 * 获取设备ID: 电话模块的设备号, 没有权限或没有时用 ANDROID_ID
	 */
	public static String getDeviceID(Context context) {
		String id = null;
		try {
			// Without phone permission getDeviceId throws SecurityException; it is swallowed so id
			// stays null and the fallback below runs.
			id = telephony(context).getDeviceId();
		} catch (SecurityException e) {
			// 新系统只给系统应用设备号
		}
		// Also covers devices that report no device id at all.
		if (id == null)
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id;
	}

	/**
	 * 获取IMSI
	 */
	public static String getIMSI(Context context) {
		try {
			// Gives null instead of throwing when the permission is missing.
			return telephony(context).getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * 获取运营商名字
	 */
	public static String getOperator(Context context) {
		return telephony(context).getNetworkOperatorName();
	}

	/**
	 * 获取所连接的网络类型: WIFI, MOBILE 等, 未连接时返回"none"
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no default network.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return "none";
		return info.getTypeName();
	}

	/**
	 * 获取MAC地址
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	/**
	 * 获取屏幕宽跟高, 如 "1080*1920"
	 */
	public static String getWeithAndHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * 获取内存信息: 可用内存/总内存
	 */
	public static String getMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// formatFileSize turns byte counts into readable units, e.g. "1.50 GB/3.80 GB".
		return Formatter.formatFileSize(context, mi.availMem) + "/" + Formatter.formatFileSize(context, mi.totalMem);
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneBrand() {
		return Build.BRAND;
	}

	public static String getPhoneType() {
		return Build.MODEL;
	}

	public static String getOSName() {
		return "Android";
	}

	/**
	 * 打开安装程序安装APK文件
	 */
	public static void installAPK(Context context, String file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(file)), "application/vnd.android.package-archive");
		// NEW_TASK lets this start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void copyTextToClipboard(Context context, String str) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", str));
	}

	/**
	 * 获取剪切板内容, 没有文字时返回空字符串
	 */
	public static String getTextFromClipboard(Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm.getPrimaryClip();
		// An empty clipboard, a clip with no items, or a first item without text all give "".
		if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null)
			return "";
		return clip.getItemAt(0).getText().toString();
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
