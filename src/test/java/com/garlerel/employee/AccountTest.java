/*
 * Drives the account screens in Robolectric against the StubServer in server, typing into fields,
 * clicking and waiting for toasts, dialogs and the next activity. The codes a screen needs are
 * read from the server's sessions by reflection. Results are checked in the server's member store,
 * the shared preferences and the cookie store. Each test walks one flow or a run of input checks,
 * and the order of steps matters, because each check only fires once the fields before it are
 * filled. start, click, tab, next, waitForNext, waitUntil, waitForToast, signIn, spf, app, dialog,
 * PHONE and PASSWORD are inherited from AppTestBase.
 */
package com.garlerel.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.garlerel.employee.activity.Act_ChangeSetpassword;
import com.garlerel.employee.activity.Act_ChangeSetphone;
import com.garlerel.employee.activity.Act_ChangeSetphone2;
import com.garlerel.employee.activity.Act_Explain;
import com.garlerel.employee.activity.Act_Home;
import com.garlerel.employee.activity.Act_Login;
import com.garlerel.employee.activity.Act_Main;
import com.garlerel.employee.activity.Act_Message;
import com.garlerel.employee.activity.Act_PersonCenter;
import com.garlerel.employee.activity.Act_RegisterConfirmcode;
import com.garlerel.employee.activity.Act_RegisterPassword;
import com.garlerel.employee.activity.Act_RegisterPhone;
import com.garlerel.employee.activity.Act_RetrievePassword;
import com.garlerel.employee.activity.Act_RetrievePassword2;
import com.garlerel.employee.activity.Act_RetrievePassword3;
import com.garlerel.employee.activity.Act_Setting;
import com.garlerel.employee.table.ProtocolTable;
import com.garlerel.employee.util.MD5Helper;
import com.garlerel.sortnetwork.android4task.SpfCookieStroe;
import com.garlerel.sortnetwork.db.BaseTable;
import com.garlerel.sortnetwork.db.SQLiteHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServer;

/** Account jobs: start and exit, register, log in, retrieve and change password, change phone, log out. */
public class AccountTest extends AppTestBase {
	/** Types into a field as a user does: the field takes the focus first. */
	private void enter(Activity a, int id, String value) {
		EditText e = a.findViewById(id);
		// Focus moves first, so a screen that reacts when another field loses focus sees the
		// change, as registerPhoneChecks needs.
		e.requestFocus();
		e.setText(value);
	}

	/** A value the stand-in server keeps in some session (the captcha answer, an SMS code). */
	@SuppressWarnings("unchecked")
	private Object session(String key) throws Exception {
		// sessions is private, so reflection reads it. Every session is searched, the first that
		// holds the key wins, and the result is null when none does.
		Field f = StubServer.class.getDeclaredField("sessions");
		f.setAccessible(true);
		for (Map<String, Object> s : ((Map<String, Map<String, Object>>) f.get(server)).values()) {
			if (s.containsKey(key)) {
				return s.get(key);
			}
		}
		return null;
	}

	/** Waits for the captcha the screen asked for and types its answer. */
	private void typeCaptcha(Activity a) throws Exception {
		// The answer is in a session only after the screen has fetched its picture, so the test
		// waits for it before typing.
		waitUntil("the captcha", () -> session("captcha") != null);
		enter(a, R.id.et_yzm, (String) session("captcha"));
	}

	private void expectToast(String text) throws Exception {
		waitForToast(text);
		// Clearing the shown toasts means the next check starts from none.
		ShadowToast.reset();
	}

	private JsonObject member(long id) {
		// changePasswordChecks edits the returned record to change the member's mobile.
		return server.store.find("members", "id", id);
	}

	/** Signs in and opens Act_Setting from the "me" tab as the user does. */
	private Act_Setting setting() throws Exception {
		// Tab tag 4 opens Act_PersonCenter.
		Act_PersonCenter center = tab(signIn(), "4", Act_PersonCenter.class);
		click(center, R.id.ll_set);
		return waitForNext(Act_Setting.class);
	}

	// Start and exit ------------------------------------------------------------------------

	@Test
	public void firstStartStoresProtocolsThenMainTabsAndBackTwiceExits() throws Exception {
		final Act_Login login = start(Act_Login.class);
		// The wait passes once the local ProtocolTable holds 4 rows, filled while the login screen
		// starts.
		waitUntil("the protocol texts", () -> BaseTable.queryLocalDataBase(app(), SQLiteHelper.getInstance(app(), "yuepin.db", 1),
				ProtocolTable.class, "select * from ProtocolTable").size() == 4);
		enter(login, R.id.tv_phoneNumber, PHONE);
		enter(login, R.id.tv_password, PASSWORD);
		click(login, R.id.btn_login);
		Act_Main main = waitForNext(Act_Main.class);
		// A login finishes the login screen and saves the member's details in the shared
		// preferences; PHONE belongs to member 1.
		assertTrue(login.isFinishing());
		assertTrue(spf().getBoolean("islogin", false));
		assertEquals(PHONE, spf().getString("phonenum", ""));
		assertEquals(1, spf().getLong("loginmemberid", 0));
		assertEquals("小明", spf().getString("nickname", ""));
		assertEquals("AG0001", spf().getString("invitationCode", ""));
		// Tab 1 is the one selected at first.
		assertEquals("1", main.getTabHost().getCurrentTabTag());
		tab(main, "1", Act_Home.class);
		tab(main, "2", Act_Message.class);
		tab(main, "4", Act_PersonCenter.class);

		// Already logged in: the login screen goes straight on to Act_Main.
		Act_Login again = start(Act_Login.class);
		assertTrue(again.isFinishing());
		waitForNext(Act_Main.class);

		// The first back press only shows a hint toast; the second finishes Act_Main.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	// Register ------------------------------------------------------------------------------

	@Test
	public void registerThenLogInAutomatically() throws Exception {
		Act_Login login = start(Act_Login.class);
		click(login, R.id.register);
		Act_RegisterPhone phone = next(Act_RegisterPhone.class);
		enter(phone, R.id.et_phone, "13900000009");
		typeCaptcha(phone);
		click(phone, R.id.next);
		Act_RegisterConfirmcode code = waitForNext(Act_RegisterConfirmcode.class);
		// The number is shown with its middle four digits masked.
		assertEquals("139****0009", text(code, R.id.tv_phone_num));
		// The screen shows the SMS code the server saved, and the test types it back.
		assertEquals(session("regCode"), text(code, R.id.tv_yzm));
		enter(code, R.id.et_confirmcode, text(code, R.id.tv_yzm));
		click(code, R.id.btn_ok);
		Act_RegisterPassword password = waitForNext(Act_RegisterPassword.class);

		// The password screen is used again after the agreement screen has opened over it.
		click(password, R.id.text_reg_agr);
		final Act_Explain explain = next(Act_Explain.class);
		assertEquals("注册协议", text(explain, R.id.explain_title));
		waitUntil("the agreement", () -> text(explain, R.id.tv_content).startsWith("注册协议："));

		// AG0001 is member 1's invitation code, checked below as inviterId.
		enter(password, R.id.text_inv_code, "AG0001");
		enter(password, R.id.text_password, "abc123");
		enter(password, R.id.text_password2, "abc123");
		click(password, R.id.btn_finish);
		waitForToast("注册成功");
		// After registering, the app logs in by itself: a new login screen opens, moves on to
		// Act_Main and finishes.
		Act_Login auto = waitForNext(Act_Login.class);
		waitForNext(Act_Main.class);
		assertTrue(auto.isFinishing());
		JsonObject m = server.store.find("members", "mobile", "13900000009");
		// The server keeps the MD5 of the password, so comparing digests checks what was sent.
		assertEquals(MD5Helper.getMd5Code("abc123"), m.get("password").getAsString());
		assertEquals(1, m.get("inviterId").getAsLong());
		assertEquals("13900000009", spf().getString("phonenum", ""));
		assertEquals(m.get("id").getAsLong(), spf().getLong("loginmemberid", 0));
	}

	@Test
	public void registerPhoneChecks() throws Exception {
		Act_RegisterPhone phone = start(Act_RegisterPhone.class);
		// Empty fields are checked in order, the phone first and then the captcha.
		click(phone, R.id.next);
		expectToast("请输入手机号码");
		enter(phone, R.id.et_phone, PHONE);
		click(phone, R.id.next);
		expectToast("请输入验证码");

		// Leaving the phone field: the server says the number is taken (31); a bad number is
		// refused on the spot.
		phone.findViewById(R.id.et_yzm).requestFocus();
		expectToast("该手机号已注册");
		enter(phone, R.id.et_phone, "12345");
		phone.findViewById(R.id.et_yzm).requestFocus();
		// The format check shows its toast at once, with no wait.
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		// the server's answer for the same number (31) toasts it again; wait for it to pass
		waitUntil("the server's answer", () -> ShadowToast.shownToastCount() == 2);

		// A wrong captcha: the server's text, the field cleared and a new picture fetched.
		enter(phone, R.id.et_phone, "13900000009");
		waitUntil("the captcha", () -> session("captcha") != null);
		enter(phone, R.id.et_yzm, "wrong");
		click(phone, R.id.next);
		expectToast("图形验证码错误");
		assertEquals("", text(phone, R.id.et_yzm));
		waitUntil("a new captcha", () -> session("captcha") != null);
		// None of these failures started a screen.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void registerCodeAndPasswordChecks() throws Exception {
		// Started directly with a phone number and code as extras, which skips the earlier steps.
		Act_RegisterConfirmcode code = start(new Intent().putExtra("phoneNum", "13900000009").putExtra("yzm", "123456"),
				Act_RegisterConfirmcode.class);
		click(code, R.id.btn_ok);
		expectToast("请输入验证码");
		enter(code, R.id.et_confirmcode, "000000");
		click(code, R.id.btn_ok);
		expectToast("短信验证码错误");

		Act_RegisterPassword password = start(new Intent().putExtra("phoneNum", "13900000009"), Act_RegisterPassword.class);
		click(password, R.id.btn_finish);
		expectToast("请输入密码");
		// The checks come in order: empty password, empty repeat, a length of 6 to 16 (abc12 has
		// 5), then a mismatch.
		enter(password, R.id.text_password, "abc12");
		click(password, R.id.btn_finish);
		expectToast("请再次输入密码");
		enter(password, R.id.text_password2, "abc12");
		click(password, R.id.btn_finish);
		expectToast("密码长度应为6到16位");
		enter(password, R.id.text_password, "abc123");
		click(password, R.id.btn_finish);
		expectToast("两次输入的密码不一致");
		// The agreement unchecked: no finishing.
		password.findViewById(R.id.checkbox).performClick();
		// The first click disables finishing, so the box starts ticked.
		assertFalse(password.findViewById(R.id.btn_finish).isEnabled());
		password.findViewById(R.id.checkbox).performClick();
		assertTrue(password.findViewById(R.id.btn_finish).isEnabled());
	}

	// Log in --------------------------------------------------------------------------------

	@Test
	public void logInChecks() throws Exception {
		Act_Login login = start(Act_Login.class);
		// The checks run: empty phone, bad format (7 digits), empty password, wrong password for
		// PHONE, then an unregistered number.
		click(login, R.id.btn_login);
		expectToast("请输入手机号码");
		enter(login, R.id.tv_phoneNumber, "1380000");
		click(login, R.id.btn_login);
		expectToast("手机号码格式不正确");
		enter(login, R.id.tv_phoneNumber, PHONE);
		click(login, R.id.btn_login);
		expectToast("请输入密码");
		enter(login, R.id.tv_password, "654321");
		click(login, R.id.btn_login);
		expectToast("密码错误，请重新输入");
		enter(login, R.id.tv_phoneNumber, "13900000009");
		click(login, R.id.btn_login);
		expectToast("该手机号尚未注册");
		// None of them logs in or leaves the screen.
		assertFalse(spf().getBoolean("islogin", false));
		assertFalse(login.isFinishing());
	}

	@Test
	public void loseReplyOpensTheReloginDialog() throws Exception {
		// Only the local flag says logged in and the server holds no login, so the change request
		// gets the lost-login reply.
		spf().edit().putBoolean("islogin", true).commit();
		Act_ChangeSetpassword change = start(Act_ChangeSetpassword.class);
		enter(change, R.id.et_old_password, PASSWORD);
		enter(change, R.id.et_new_password, "654321");
		enter(change, R.id.et_new_repassword, "654321");
		click(change, R.id.btn_ok);
		// Waits for this app's AlertDialog in particular, recognised by its sure button.
		waitUntil("the re-login dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.sure) != null);
		Dialog d = dialog();
		assertEquals("当前用户登录已失效，请重新登录！", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("重新登陆", ((TextView) d.findViewById(R.id.sure)).getText().toString());
		// Confirming clears the login flag and opens a login screen that stays.
		d.findViewById(R.id.sure).performClick();
		assertFalse(spf().getBoolean("islogin", true));
		Act_Login login = next(Act_Login.class);
		assertFalse(login.isFinishing());
	}

	// Retrieve a password -------------------------------------------------------------------

	@Test
	public void retrievePassword() throws Exception {
		Act_Login login = start(Act_Login.class);
		click(login, R.id.forget_password);
		Act_RetrievePassword step1 = next(Act_RetrievePassword.class);
		// This is member 2's number, whose stored password is checked at the end.
		enter(step1, R.id.et_phone, "13800000002");
		typeCaptcha(step1);
		click(step1, R.id.next);
		Act_RetrievePassword2 step2 = waitForNext(Act_RetrievePassword2.class);
		assertEquals("138****0002", text(step2, R.id.tv_phone_num));
		assertEquals(session("pwdCode"), text(step2, R.id.tv_yzm));
		enter(step2, R.id.et_confirmcode, text(step2, R.id.tv_yzm));
		click(step2, R.id.next);
		Act_RetrievePassword3 step3 = waitForNext(Act_RetrievePassword3.class);
		enter(step3, R.id.et_new_password, "654321");
		enter(step3, R.id.et_new_repassword, "654321");
		click(step3, R.id.btn_ok);
		waitForToast("密码重置成功");
		// The test reads the started intent and does not wait for the login screen itself.
		Intent back = shadowOf(app()).getNextStartedActivity();
		assertEquals(Act_Login.class.getName(), back.getComponent().getClassName());
		assertEquals(MD5Helper.getMd5Code("654321"), member(2).get("password").getAsString());
	}

	@Test
	public void retrievePasswordChecks() throws Exception {
		Act_RetrievePassword step1 = start(Act_RetrievePassword.class);
		click(step1, R.id.next);
		expectToast("请输入手机号码");
		// A number starting with 2 fails the format check even at 11 digits.
		enter(step1, R.id.et_phone, "23800000002");
		click(step1, R.id.next);
		expectToast("手机号码格式不正确");
		enter(step1, R.id.et_phone, "13900000009");
		click(step1, R.id.next);
		expectToast("请输入验证码");
		typeCaptcha(step1);
		click(step1, R.id.next);
		// An unregistered number is reported only once a captcha is typed, and the captcha field
		// is then emptied.
		expectToast("该手机号尚未注册");
		assertEquals("", text(step1, R.id.et_yzm));

		Act_RetrievePassword2 step2 = start(new Intent().putExtra("phoneNum", "13800000002").putExtra("yzm", "123456"),
				Act_RetrievePassword2.class);
		click(step2, R.id.next);
		expectToast("请输入验证码");

		Act_RetrievePassword3 step3 = start(Act_RetrievePassword3.class);
		click(step3, R.id.btn_ok);
		expectToast("请输入密码");
		enter(step3, R.id.et_new_password, "654321");
		click(step3, R.id.btn_ok);
		expectToast("请再次输入密码");
		enter(step3, R.id.et_new_repassword, "654322");
		click(step3, R.id.btn_ok);
		expectToast("两次输入的密码不一致");
		// A mismatch empties the repeat field.
		assertEquals("", text(step3, R.id.et_new_repassword));
		// No verified code in this session: the server refuses the reset.
		enter(step3, R.id.et_new_repassword, "654321");
		click(step3, R.id.btn_ok);
		expectToast("请先验证手机号");
		// Member 2 keeps the old password.
		assertEquals(MD5Helper.getMd5Code(PASSWORD), member(2).get("password").getAsString());
	}

	// Change the password -------------------------------------------------------------------

	@Test
	public void changePasswordThenSilentRelogin() throws Exception {
		Act_Setting setting = setting();
		click(setting, R.id.change_password);
		final Act_ChangeSetpassword change = next(Act_ChangeSetpassword.class);
		enter(change, R.id.et_old_password, PASSWORD);
		enter(change, R.id.et_new_password, "654321");
		enter(change, R.id.et_new_repassword, "654321");
		click(change, R.id.btn_ok);
		// Waiting on isFinishing covers both the change request and the login that follows it.
		waitUntil("the screen to close after the re-login", change::isFinishing);
		assertEquals(MD5Helper.getMd5Code("654321"), member(1).get("password").getAsString());
		assertTrue(spf().getBoolean("islogin", false));
		assertNull("no trip to the login screen", shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void changePasswordChecks() throws Exception {
		Act_Setting setting = setting();
		click(setting, R.id.change_password);
		Act_ChangeSetpassword change = next(Act_ChangeSetpassword.class);
		click(change, R.id.btn_ok);
		// The checks come in order: old password, new, repeat, a length of 6 to 16, same as old,
		// mismatch. A wrong old password is reported last.
		expectToast("请输入原密码");
		enter(change, R.id.et_old_password, PASSWORD);
		click(change, R.id.btn_ok);
		expectToast("请输入新密码");
		enter(change, R.id.et_new_password, "65432");
		click(change, R.id.btn_ok);
		expectToast("请再次输入密码");
		enter(change, R.id.et_new_repassword, "65432");
		click(change, R.id.btn_ok);
		expectToast("密码长度应为6到16位");
		enter(change, R.id.et_new_password, PASSWORD);
		enter(change, R.id.et_new_repassword, PASSWORD);
		click(change, R.id.btn_ok);
		expectToast("新密码不能与原密码相同");
		enter(change, R.id.et_new_password, "654321");
		enter(change, R.id.et_new_repassword, "654322");
		click(change, R.id.btn_ok);
		expectToast("两次输入的密码不一致");
		enter(change, R.id.et_old_password, "111111");
		enter(change, R.id.et_new_repassword, "654321");
		click(change, R.id.btn_ok);
		expectToast("原密码错误");
		assertEquals(MD5Helper.getMd5Code(PASSWORD), member(1).get("password").getAsString());

		// The silent re-login fails (the number was changed elsewhere): back to a login screen
		// that stays, not logged in.
		member(1).addProperty("mobile", "13900000077");
		// Only the old password is retyped; new and repeat still hold 654321, so every check
		// passes and the change is sent.
		enter(change, R.id.et_old_password, PASSWORD);
		click(change, R.id.btn_ok);
		Act_Login login = waitForNext(Act_Login.class);
		assertFalse(spf().getBoolean("islogin", true));
		assertFalse(login.isFinishing());
		// Nothing was started after that login screen.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	// Change the phone ----------------------------------------------------------------------

	@Test
	public void changePhone() throws Exception {
		Act_Setting setting = setting();
		click(setting, R.id.change_phone);
		Act_ChangeSetphone step1 = next(Act_ChangeSetphone.class);
		enter(step1, R.id.et_password, PASSWORD);
		// 13900000010 is not yet taken, so it can become member 1's number.
		enter(step1, R.id.et_new_phone, "13900000010");
		click(step1, R.id.btn_next);
		Act_ChangeSetphone2 step2 = waitForNext(Act_ChangeSetphone2.class);
		assertEquals("139****0010", text(step2, R.id.tv_phone_num));
		assertEquals(session("phoneCode"), text(step2, R.id.tv_yzm));
		enter(step2, R.id.et_confirmcode, text(step2, R.id.tv_yzm));
		click(step2, R.id.btn_ok);
		// Changing the phone logs the user out: the login screen opens with the new number filled
		// in, the flag is off and the saved cookies are gone.
		Act_Login login = waitForNext(Act_Login.class);
		assertEquals("13900000010", member(1).get("mobile").getAsString());
		assertEquals("13900000010", text(login, R.id.tv_phoneNumber));
		assertFalse(spf().getBoolean("islogin", true));
		assertTrue(new SpfCookieStroe(app()).getCookies().isEmpty());
	}

	@Test
	public void changePhoneChecks() throws Exception {
		Act_Setting setting = setting();
		click(setting, R.id.change_phone);
		Act_ChangeSetphone step1 = next(Act_ChangeSetphone.class);
		step1.findViewById(R.id.et_password).requestFocus();
		click(step1, R.id.btn_next);
		expectToast("请输入密码");
		enter(step1, R.id.et_password, "111111");
		click(step1, R.id.btn_next);
		expectToast("请输入手机号码");
		// Ten digits fail the format check.
		enter(step1, R.id.et_new_phone, "1390000001");
		click(step1, R.id.btn_next);
		expectToast("手机号码格式不正确");
		enter(step1, R.id.et_new_phone, "13900000010");
		click(step1, R.id.btn_next);
		// The wrong password is reported only once both fields pass their checks.
		expectToast("登录密码错误");
		enter(step1, R.id.et_password, PASSWORD);
		enter(step1, R.id.et_new_phone, "13800000002");
		click(step1, R.id.btn_next);
		// 13800000002 already belongs to member 2.
		expectToast("该手机号已被注册");

		Act_ChangeSetphone2 step2 = start(new Intent().putExtra("phoneNum", "13900000010").putExtra("yzm", "123456"),
				Act_ChangeSetphone2.class);
		step2.findViewById(R.id.et_confirmcode).requestFocus();
		click(step2, R.id.btn_ok);
		expectToast("请输入验证码");
		enter(step2, R.id.et_confirmcode, "000000");
		click(step2, R.id.btn_ok);
		expectToast("短信验证码错误");
		// A wrong code empties the field, and member 1 keeps PHONE.
		assertEquals("", text(step2, R.id.et_confirmcode));
		assertEquals(PHONE, member(1).get("mobile").getAsString());
	}

	// Log out -------------------------------------------------------------------------------

	@Test
	public void logOut() throws Exception {
		Act_Setting setting = setting();
		click(setting, R.id.btn_exit);
		Dialog d = dialog();
		assertEquals("确定要退出登录吗？", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		// Confirming logs out locally and on the server: the cookies go, the server session loses
		// memberId, Act_Setting finishes and a login screen stays open.
		d.findViewById(R.id.sure).performClick();
		Act_Login login = waitForNext(Act_Login.class);
		assertFalse(login.isFinishing());
		assertFalse(spf().getBoolean("islogin", true));
		assertTrue(new SpfCookieStroe(app()).getCookies().isEmpty());
		assertNull("the server forgot the member", session("memberId"));
		assertTrue(setting.isFinishing());
	}
}
