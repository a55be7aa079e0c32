/*
 * Checks MainActivity's device and platform calls under Robolectric: channel constants, messages
 * to Unity, battery level, device facts from shadowed system services, process memory, APK
 * install, restart, clipboard and the exit dialog. Values the emulated device cannot supply are
 * set through shadows before each call, so the assertions compare against known inputs. Values
 * that depend on the emulated hardware are checked only for their format.
 */
package com.cy.cssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/** The activity's device and platform calls. */
public class DeviceTest extends MainActivityHarness {

	@Test
	public void channelQueriesAnswerTheirFixedValuesAndTheOthersOnlyLog() {
		// Channel 10002 and zero app and sub ids are fixed answers; the remaining calls must send
		// nothing to Unity, which UnityPlayer.received records.
		assertEquals(10002, activity.JD_GetChannel());
		assertEquals(0, activity.JD_GetAppID());
		assertEquals(0, activity.JD_GetSubID());
		assertEquals(0, activity.JD_CallInt("any"));
		assertEquals("", activity.JD_CallString("any"));
		activity.JD_SwitchLogin();
		activity.JD_Exit();
		activity.JD_SubmitExtraData("1", "r", "Hero", "1", "0", "s1", "S1", "0", "0", "f");
		assertTrue(UnityPlayer.received.isEmpty());
	}

	@Test
	public void unityReceivesWhatIsSent() {
		// A list alternating key and value is sent as a JSON object, a string as it is; each
		// message reaches Unity as method: key|payload.
		activity.SendJsonToUnity("K1", Arrays.asList("a", "1", "b", "2"));
		activity.SendJsonToUnity("K2", "{\"x\":1}");
		activity.SendMsgToUnity("K3", "hello");
		assertEquals(Arrays.asList("Main.ReceiveSDKJson: K1|{\"a\":\"1\",\"b\":\"2\"}",
				"Main.ReceiveSDKJson: K2|{\"x\":1}", "Main.ReceiveSDKMsg: K3|hello"), UnityPlayer.received);
	}

	@Test
	public void batteryLevelIsScaledToAHundred() {
		// Level 50 on a scale of 200 is 50 * 100 / 200 = 25 percent.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 200));
		// The broadcast is handled later, so the wait ends once the level no longer reads 100.
		waitFor("battery", () -> activity.getBatteryLevel() != 100);
		assertEquals(25, activity.getBatteryLevel());
	}

	@Test
	public void deviceCallsAnswerFromTheDevice() {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceId("356938035643809");
		phone.setSubscriberId("460001234567890");
		phone.setNetworkOperatorName("Example Mobile");
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// getNetworkType returns the type name, which is set directly here so it reads WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		assertEquals("356938035643809", activity.getDeviceID());
		assertEquals("460001234567890", activity.getIMSI());
		assertEquals("Example Mobile", activity.getOperator());
		assertEquals("WIFI", activity.getNetworkType());
		// MAC, screen size and memory depend on the emulated device, so only their formats are
		// checked: six hex pairs, width*height, and available/total.
		assertTrue(activity.getMacAddress().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
		assertTrue(activity.getWeithAndHeight().matches("\\d+\\*\\d+"));
		assertTrue(activity.getMemory().contains("/"));
		assertEquals(Build.VERSION.RELEASE, activity.getOSVersion());
		assertEquals(Build.BRAND, activity.getPhoneBrand());
		assertEquals(Build.MODEL, activity.getPhoneType());
		assertEquals("Android", activity.getOSName());
	}

	/** Robolectric's ActivityManager has no process memory: this device's process uses 51200 KB. */
	@Implements(ActivityManager.class)
	public static class ProcessMemory extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			// dalvikPss is in kilobytes, so the expected text below formats 51200 * 1024 =
			// 52428800 bytes.
			info.dalvikPss = 51200;
			return new Debug.MemoryInfo[] { info };
		}
	}

	@Test
	@Config(shadows = ProcessMemory.class)
	public void apiMemoryFindsTheAppProcess() {
		// The expected text is this process's Pss from the shadow, converted to bytes and
		// formatted.
		assertEquals(Formatter.formatFileSize(activity, 51200L * 1024), activity.getApiMemory(activity));
	}

	@Test
	public void installApkOpensTheInstaller() {
		activity.installAPK("/sdcard/update.apk");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The path becomes a file URI, and the type is the package-archive MIME type.
		assertEquals(Uri.parse("file:///sdcard/update.apk"), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void restartStartsTheLauncherActivityAndFinishes() {
		activity.restartApplication();
		// The activity finishes at once, while the relaunch of MainActivity is started later,
		// hence the wait.
		assertTrue(activity.isFinishing());
		waitFor("relaunch", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clipboardGivesTheTextBack() {
		activity.copyTextToClipboard("gift-code 42");
		assertEquals("gift-code 42", activity.getTextFromClipboard());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes the dialog without finishing; the positive one below finishes
		// the activity.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work posted by the button before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
