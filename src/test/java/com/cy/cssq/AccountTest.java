/*
 * Drives the login popup through MainActivity's JD_ methods and widget clicks against a test
 * account server, checking which screen shows, which toast or dialog appears and what reaches
 * Unity. Helpers from MainActivityHarness find views by resource name, type, click, wait for
 * server answers and read the last JSON sent to Unity under a key. Several tests expect the first
 * account made in a test to get uid 100001.
 */
package com.cy.cssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalmelia.sdk.DalmeliaSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The login popup's screens and the account server behind them. */
public class AccountTest extends MainActivityHarness {

	@Test
	public void loginShowsMainScreenThenRememberedAccount() throws Exception {
		activity.JD_Login();
		// With no remembered account the popup opens on the main screen; after a registration the
		// same call opens the login screen with both fields filled in.
		assertTrue(shows("game_main_btnQuick"));
		register("ann@example.com", "secret1");
		activity.JD_Login();
		assertTrue(shows("game_login_btnLogin"));
		assertEquals("ann@example.com", ((EditText) view("game_login_txtEmail")).getText().toString());
		assertEquals("secret1", ((EditText) view("game_login_txtPassword")).getText().toString());
	}

	@Test
	public void quickLoginAsksForAgreementThenGivesTheSameGuestAccount() throws Exception {
		activity.JD_Login();
		click("game_main_btnQuick");
		// The first tap without agreement shows a dialog and, as asserted next, leaves the
		// agreement box checked, so the second tap goes through.
		assertEquals("請同意用戶協議", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(((CheckBox) view("game_main_user_check")).isChecked());
		click("game_main_btnQuick");
		// The token sent to Unity must equal the one the SDK stored from the server answer.
		JSONObject auth = unity("JD_ON_AUTH_RESULT");
		assertEquals("100001", auth.getString("userID"));
		assertEquals(DalmeliaSDK.getInstance().getAccessToken(), auth.getString("token"));
		activity.JD_Login();
		click("game_main_btnQuick");
		// A second quick login on the same device reaches the bind-info screen, and Next signs
		// into the same guest uid, because the stored device id is sent again.
		assertTrue(shows("game_bindinfo_btnNext"));
		click("game_bindinfo_btnNext");
		assertEquals("100001", unity("JD_ON_AUTH_RESULT").getString("userID"));
	}

	@Test
	public void accountLoginChecksEmailAndPassword() throws Exception {
		register("ann@example.com", "secret1");
		activity.JD_Login();
		type("game_login_txtEmail", "");
		click("game_login_btnLogin");
		// Empty fields are checked with assertToast, while the server errors below use
		// waitForToast, since server answers arrive on another thread.
		assertToast("請輸入帳號");
		type("game_login_txtEmail", "ann@example.com");
		type("game_login_txtPassword", "");
		click("game_login_btnLogin");
		assertToast("請輸入密碼");
		type("game_login_txtPassword", "wrong");
		click("game_login_btnLogin");
		waitForToast("密碼錯誤");
		// A refused password leaves the signin flag false, because call clears it on any failing
		// code.
		assertFalse(DalmeliaSDK.getInstance().isSignin());
		type("game_login_txtEmail", "bob@example.com");
		click("game_login_btnLogin");
		waitForToast("帳號不存在");
		assertEquals("100001", signin("ann@example.com", "secret1"));
	}

	@Test
	public void registerChecksItsFieldsAndTakenEmail() throws Exception {
		activity.JD_Login();
		click("game_main_btnLogin");
		click("game_login_btnGoRegister");
		check("game_register_user_check");
		// Each row is email, password, repeated password and the expected toast, and each row
		// fails a different check.
		String[][] cases = { { "", "", "", "請輸入帳號" }, { "ann", "", "", "Email格式錯誤！" },
				{ "ann@example.com", "", "", "請輸入密碼" }, { "ann@example.com", "a", "b", "密碼不相符" } };
		for (String[] c : cases) {
			type("game_register_txtEmail", c[0]);
			type("game_register_txtPassword1", c[1]);
			type("game_register_txtPassword2", c[2]);
			click("game_register_btnRegister");
			assertToast(c[3]);
		}
		assertEquals("100001", register("ann@example.com", "secret1"));
		// The taken email is then tried again from a logged-out state and must be refused.
		activity.JD_Logout();
		activity.JD_Login();
		click("game_main_btnLogin");
		click("game_login_btnGoRegister");
		type("game_register_txtEmail", "ann@example.com");
		type("game_register_txtPassword1", "other");
		type("game_register_txtPassword2", "other");
		click("game_register_btnRegister");
		waitForToast("帳號已被使用");
	}

	@Test
	public void bindingGivesTheGuestAccountAnEmailAndKeepsItsUid() throws Exception {
		String guest = quickLogin();
		activity.JD_Login();
		click("game_main_btnQuick");
		click("game_bindinfo_btnGoBinding");
		type("game_binding_txtEmail", "ann@example.com");
		type("game_binding_txtPassword1", "secret1");
		type("game_binding_txtPassword2", "secret1");
		click("game_binding_btnLogin");
		// Binding keeps the guest's uid, and the bound email later signs into that same uid.
		assertEquals(guest, unity("JD_ON_AUTH_RESULT").getString("userID"));
		activity.JD_Logout();
		activity.JD_Login();
		click("game_main_btnLogin");
		assertEquals(guest, signin("ann@example.com", "secret1"));
	}

	@Test
	public void modifyPasswordReplacesTheOldOne() throws Exception {
		String uid = register("ann@example.com", "secret1");
		activity.JD_Login();
		click("game_login_btnGoModify");
		type("game_modify_txtEmail", "ann@example.com");
		type("game_modify_txtPassword1", "secret2");
		type("game_modify_txtPassword2", "secret2");
		click("game_modify_btnModify");
		// Changing the password reports the same uid to Unity, and the old password is refused
		// afterwards.
		assertEquals(uid, unity("JD_ON_AUTH_RESULT").getString("userID"));
		activity.JD_Login();
		type("game_login_txtPassword", "secret1");
		click("game_login_btnLogin");
		waitForToast("密碼錯誤");
		assertEquals(uid, signin("ann@example.com", "secret2"));
	}

	@Test
	public void forgottenPasswordMailsACodeThatSetsTheNewOne() throws Exception {
		String uid = register("ann@example.com", "secret1");
		activity.JD_Logout();
		activity.JD_Login();
		click("game_main_btnLogin");
		click("game_login_btnGoForget");
		type("game_forget_txtEmail", "ann@example.com");
		click("game_forget_btnSMS");
		// The mail goes out on another thread, so the test waits for the confirmation dialog
		// before reading the mailbox.
		waitFor("mail alert", () -> {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			return alert.isShowing() && "寄信完畢".equals(shadowOf(alert).getMessage().toString());
		});
		String mail = server.mailbox.get("ann@example.com");
		// The code is the last six characters of the mail text.
		String code = mail.substring(mail.length() - 6);
		// Picks a code that cannot match the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		type("game_forget_txtPassword1", code.equals("000000") ? "111111" : "000000");
		type("game_forget_txtPassword2", "secret3");
		click("game_forget_btnModify");
		waitForToast("驗證碼錯誤");
		type("game_forget_txtPassword1", code);
		click("game_forget_btnModify");
		assertEquals(uid, unity("JD_ON_AUTH_RESULT").getString("userID"));
		activity.JD_Login();
		assertEquals(uid, signin("ann@example.com", "secret3"));
	}

	@Test
	public void backButtonsGoWhereBackNames() throws Exception {
		activity.JD_Login();
		click("game_main_btnLogin");
		click("game_login_back");
		assertTrue(shows("game_main_btnQuick"));
		click("game_main_btnLogin");
		// Back from the register, forget and modify screens returns to the account login screen,
		// not the main screen.
		for (String screen : new String[] { "game_login_btnGoRegister", "game_login_btnGoForget", "game_login_btnGoModify" }) {
			click(screen);
			click("game_login_back");
			assertTrue(screen, shows("game_login_btnLogin"));
		}
		quickLogin();
		activity.JD_Login();
		click("game_main_btnQuick");
		click("game_bindinfo_btnGoBinding");
		// Back from the binding screen and from the bind-info screen both return to the main
		// screen.
		click("game_login_back");
		assertTrue(shows("game_main_btnQuick"));
		click("game_main_btnQuick");
		click("game_login_back");
		assertTrue(shows("game_main_btnQuick"));
	}

	@Test
	public void logoutEndsTheSessionAndLoginShowsTheMainScreen() throws Exception {
		register("ann@example.com", "secret1");
		activity.JD_Logout();
		// Logout sends Unity an empty JSON object under JD_ON_LOGOUT and clears the signin flag.
		assertEquals(0, unity("JD_ON_LOGOUT").length());
		assertFalse(DalmeliaSDK.getInstance().isSignin());
		activity.JD_Login();
		assertTrue(shows("game_main_btnQuick"));
	}
}
