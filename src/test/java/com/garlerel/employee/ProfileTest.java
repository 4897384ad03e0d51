/*
 * Drives the profile, account and certificate screens reached from the "me" tab and checks each
 * edit both on screen and in the member's record on the server. Most tests sign in through the
 * login screen and open Act_PersonCenter with the tab's intent, then move forward with next or
 * waitForNext. Screens that return a result are handed back by returnResult, since Robolectric
 * does not deliver it when one finishes. Server records are read through servant(), the member's
 * nested object, and some tests replace a request's handler to make it fail once. Popups, dialogs,
 * toasts, the log and shared preferences serve as the evidence of what the app did.
 */
package com.garlerel.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlerel.employee.activity.Act_AccountBalance;
import com.garlerel.employee.activity.Act_Explain;
import com.garlerel.employee.activity.Act_Login;
import com.garlerel.employee.activity.Act_Main;
import com.garlerel.employee.activity.Act_MyAccount;
import com.garlerel.employee.activity.Act_MyAccountInfo;
import com.garlerel.employee.activity.Act_MyCertificate;
import com.garlerel.employee.activity.Act_PersonCenter;
import com.garlerel.employee.activity.Act_PersonInfo;
import com.garlerel.employee.activity.Act_SchoolList;
import com.garlerel.employee.activity.Act_SetBankNum;
import com.garlerel.employee.activity.Act_SetDepositBank;
import com.garlerel.employee.activity.Act_TakeMoney;
import com.garlerel.employee.activity.Act_UpdateAccountInfo;
import com.garlerel.employee.activity.Act_UpdatePersonInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Reply;

/** Profile and money jobs against the stand-in server. */
public class ProfileTest extends AppTestBase {

	/**
	 * Signs in and opens the "me" tab's screen. Robolectric does not run the activities a
	 * TabActivity hosts, so the screen is started with the intent of Act_Main's tab.
	 */
	private Act_PersonCenter personCenter(String phone) throws Exception {
		Act_Login login = start(Act_Login.class);
		type(login, R.id.tv_phoneNumber, phone);
		type(login, R.id.tv_password, PASSWORD);
		click(login, R.id.btn_login);
		// Opens tab "4" of the main screen that follows a successful login.
		final Act_PersonCenter center = tab(waitForNext(Act_Main.class), "4", Act_PersonCenter.class);
		// A non-empty name means the profile request has come back and filled the screen.
		waitUntil("the profile", () -> text(center, R.id.name).length() > 0);
		return center;
	}

	private JsonObject servant(long memberId) {
		// Each profile field the tests check sits in the member record's nested servant object,
		// not in the top-level record.
		return server.store.find("members", "id", memberId).getAsJsonObject("servant");
	}





	private static void clickRow(ListView list, int index) {
		// Header rows shift positions as in a ListView, so index 0 with one header is position 1;
		// the position is also passed as the item id.
		int p = list.getHeaderViewsCount() + index;
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
	}

	/** Hands the result a screen set back to the screen that started it. */
	private void returnResult(Activity from, Activity to) {
		ShadowActivity s = shadowOf(from);
		// The screen must have called finish(); otherwise it has set no final result yet.
		assertTrue(from.isFinishing());
		// Takes the intent that to used to start from for a result, so the result is matched to
		// that request code.
		Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
		// Delivers the finished screen's result code and data to onActivityResult, as the
		// framework does when a started screen finishes.
		shadowOf(to).receiveResult(started, s.getResultCode(), s.getResultIntent());
	}


	private PopupWindow popup() {
		// Only the most recent popup is returned, so a call made before the screen opens one fails
		// the assertion.
		PopupWindow p = shadowOf(app()).getLatestPopupWindow();
		assertNotNull("a popup shows", p);
		return p;
	}

	// Personal center -----------------------------------------------------------------------

	@Test
	public void personCenterShowsMyProfile() throws Exception {
		Act_PersonCenter center = personCenter(PHONE);
		assertEquals("小明", text(center, R.id.name));
		// The phone number is masked to its first three and last four digits.
		assertEquals("138****0001", text(center, R.id.tv_phone));
		assertEquals("AG0001", text(center, R.id.tv_invitation_core));
		assertEquals(View.VISIBLE, center.findViewById(R.id.btn_share).getVisibility());
	}

	// Invite friends ------------------------------------------------------------------------

	@Test
	public void invitationIsSharedWithMyCode() throws Exception {
		Act_PersonCenter center = personCenter(PHONE);
		// Cleared so that entry 0 under the share tag is this share and nothing earlier.
		ShadowLog.clear();
		click(center, R.id.btn_share);
		Dialog share = dialog();
		assertEquals("走，组队兼职去，我的邀请码是 AG0001", ((TextView) share.findViewById(R.id.tv_text)).getText().toString());
		share.findViewById(R.id.img_Wechat).performClick();
		// Choosing a platform closes the share dialog.
		assertFalse(share.isShowing());
		String shared = ShadowLog.getLogsForTag("OnekeyShare").get(0).msg;
		// The shared text carries the invitation code both in the message and as a parameter of
		// the invitation link.
		assertTrue(shared, shared.contains("我的邀请码是 AG0001") && shared.contains("invitation.jhtml?invitation=AG0001"));
	}

	// Profile -------------------------------------------------------------------------------

	@Test
	public void profileFieldsAreSavedOneByOne() throws Exception {
		Act_PersonCenter center = personCenter(PHONE);
		click(center, R.id.img_photo);
		final Act_PersonInfo info = next(Act_PersonInfo.class);
		assertEquals("175cm", text(info, R.id.tv_height));
		assertEquals("宁波大学", text(info, R.id.tv_school));

		// nickname: the edit screen, 11 nickname, back with the new text
		click(info, R.id.ll_nick_name);
		Act_UpdatePersonInfo edit = next(Act_UpdatePersonInfo.class);
		type(edit, R.id.ed_text, "阿明");
		click(edit, R.id.btn_finish);
		waitForToast("提交成功");
		// The edit screen saves to the server before it finishes, so the server already has the
		// new nickname when the result comes back.
		assertEquals("阿明", servant(1).get("nickname").getAsString());
		returnResult(edit, info);
		// The profile screen takes the new text from the returned result, not from a second
		// profile request.
		assertEquals("阿明", text(info, R.id.tv_nick_name));

		// height wheel: 1 8 0 → 11 height
		click(info, R.id.ll_height);
		PopupWindow height = popup();
		((com.garlerel.employee.view.WheelViewSmall) height.getContentView().findViewById(R.id.wheel_view2)).setSeletion(8);
		height.getContentView().findViewById(R.id.btn_sure).performClick();
		waitUntil("the height", () -> "180cm".equals(text(info, R.id.tv_height)));
		assertEquals("180", servant(1).get("height").getAsString());

		// school: the city's schools (101), filtered, picked → 11 universityId
		app().getSharedPreferences("spfconfig", 0).edit().putLong("cityId", 330200L).commit();
		click(info, R.id.ll_school);
		final Act_SchoolList schools = next(Act_SchoolList.class);
		final ListView list = schools.findViewById(R.id.lv_school);
		waitUntil("the schools", () -> list.getAdapter() != null && rows(list) == 3);
		type(schools, R.id.etSearch2, "万里");
		// Typing filters the loaded list at once, with no request, leaving one school.
		assertEquals(1, rows(list));
		clickRow(list, 0);
		// Picking a school saves it on the server and then finishes the screen.
		waitUntil("the school saved", schools::isFinishing);
		assertEquals("浙江万里学院", servant(1).getAsJsonObject("university").get("name").getAsString());
		returnResult(schools, info);
		assertEquals("浙江万里学院", text(info, R.id.tv_school));
	}

	@Test
	public void identityNumberIsCheckedAndSchoolsNeedACity() throws Exception {
		// Member 2's profile is still incomplete: no id number and no city.
		Act_PersonCenter center = personCenter("13800000002");
		click(center, R.id.img_photo);
		final Act_PersonInfo info = next(Act_PersonInfo.class);
		click(info, R.id.ll_id_info);
		final Act_UpdatePersonInfo edit = waitForNext(Act_UpdatePersonInfo.class);
		// The instructions above the box are loaded from the server, so the test waits until they
		// have arrived.
		waitUntil("the instructions (5004)", () -> text(edit, R.id.message).contains("身份证号码"));
		// Submitting with an empty box only asks for input.
		click(edit, R.id.btn_finish);
		waitForToast("请输入" + app().getString(R.string.id_num));
		type(edit, R.id.ed_text, "33020320");
		click(edit, R.id.btn_finish);
		// Eight characters fail the length check.
		waitForToast("身份证号必须大于或等于10位");
		type(edit, R.id.ed_text, "3302032000010112");
		click(edit, R.id.btn_finish);
		// Sixteen characters pass the length check but fail the format check.
		waitForToast(app().getString(R.string.idcard_error));
		// Neither refusal sends anything, so the record still has no idcard field.
		assertFalse(servant(2).has("idcard"));
		type(edit, R.id.ed_text, "33020320000202123X");
		click(edit, R.id.btn_finish);
		// Eighteen characters, the last one X, are accepted and saved.
		waitForToast("提交成功");
		assertEquals("33020320000202123X", servant(2).get("idcard").getAsString());
		// back on the profile, 104 again: the completeness flags the sign-up reads
		returnResult(edit, info);
		final android.content.SharedPreferences spf = app().getSharedPreferences("spfconfig", 0);
		// The profile stores each field's completeness as a boolean in preferences; the idcard key
		// must exist and be false, while height is true.
		waitUntil("the flags", () -> spf.contains("idcard") && !spf.getBoolean("idcard", true));
		assertTrue(spf.getBoolean("height", false));

		// no city chosen yet: no schools
		click(info, R.id.ll_school);
		final Act_SchoolList schools = waitForNext(Act_SchoolList.class);
		// Without a city the list screen shows its empty note instead of rows.
		waitUntil("the empty list", () -> schools.findViewById(R.id.layout_null).getVisibility() == View.VISIBLE);
		assertEquals("暂无学校信息", text(schools, R.id.tv_text));
	}

	// Avatar --------------------------------------------------------------------------------

	@Test
	public void avatarFromTheGalleryOrTheCameraIsCroppedUploadedAndSaved() throws Exception {
		Act_PersonCenter center = personCenter(PHONE);
		click(center, R.id.img_photo);
		Act_PersonInfo info = next(Act_PersonInfo.class);
		click(info, R.id.ll_set_photo);
		// Picking from the gallery starts ACTION_PICK for a result.
		popup().getContentView().findViewById(R.id.btn_select_photo).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked image's URI is passed on to a crop request as its data.
		Intent galleryCrop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(picked, galleryCrop.getData());
		// a crop app that writes to a file answers without the picture: nothing is uploaded
		shadowOf(info).receiveResult(galleryCrop, Activity.RESULT_OK, new Intent().putExtras(galleryCrop));

		// The second attempt goes through the camera.
		click(info, R.id.ll_set_photo);
		popup().getContentView().findViewById(R.id.btn_make_photo).performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A camera result with no data is still handled: the crop that follows works on the file
		// the camera was told to write.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop for a camera photo works on a file: URI.
		assertEquals("file", crop.getData().getScheme());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// A crop result carrying a bitmap in the data extra is what starts the upload.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitUntil("the new photo saved", () -> servant(1).get("headPhoto").getAsString().startsWith("upload/"));
		String url = servant(1).get("headPhoto").getAsString();
		// The saved photo path is the key of an image the server stored.
		assertTrue(server.store.images.containsKey(url));
		// Exactly one image was stored, so the gallery crop that came back without a picture
		// uploaded nothing.
		assertEquals(1, server.store.images.size());
		// After saving, the new photo path is also kept in preferences.
		waitUntil("the photo cached", () -> url.equals(app().getSharedPreferences("spfconfig", 0).getString("headPhoto", "")));
	}

	// My account ----------------------------------------------------------------------------

	@Test
	public void myAccountShowsIncomeAndBalanceAndSharesIt() throws Exception {
		Act_PersonCenter center = personCenter(PHONE);
		click(center, R.id.ll_zh4mine);
		final Act_MyAccount account = next(Act_MyAccount.class);
		// Waiting on the balance means the account request has filled the screen.
		waitUntil("the account", () -> "￥320.00".equals(text(account, R.id.myBalance)));
		assertEquals("￥820.00", text(account, R.id.moneyTotal));
		assertEquals("王小明", text(account, R.id.name));
		click(account, R.id.img_right);
		// The share text quotes the total income, not the balance.
		assertEquals("就是有钱，就是任性，瞧瞧我的阿甘小金库已经有￥820.00元哦，哈哈！",
				((TextView) dialog().findViewById(R.id.tv_text)).getText().toString());
	}

	// Balance history -----------------------------------------------------------------------

	@Test
	public void balanceHistoryListsTheLedgerNewestFirst() throws Exception {
		Act_PersonCenter center = personCenter(PHONE);
		click(center, R.id.ll_zh4mine);
		Act_MyAccount account = next(Act_MyAccount.class);
		click(account, R.id.my_balance);
		Act_AccountBalance balance = next(Act_AccountBalance.class);
		final ListView list = balance.findViewById(R.id.ll_account);
		// Six ledger rows; the newest is at index 0.
		waitUntil("the ledger", () -> rows(list) == 6);
		View newest = row(list, 0);
		assertEquals("兼职工资", text(newest, R.id.title));
		assertEquals("+", text(newest, R.id.get));
		assertEquals("120.00", text(newest, R.id.money));
		View withdrawal = row(list, 2);
		assertEquals("提现", text(withdrawal, R.id.title));
		// Debits show a minus sign and credits a plus, with the amount itself unsigned.
		assertEquals("－", text(withdrawal, R.id.get));
		assertEquals("300.00", text(withdrawal, R.id.money));
	}

	@Test
	public void balanceHistoryPullsAgainAfterAFailedPull() throws Exception {
		// Signing in is enough here; the balance screen is started directly rather than opened
		// through the account screen.
		signIn();
		Act_AccountBalance balance = start(Act_AccountBalance.class);
		ListView list = balance.findViewById(R.id.ll_account);
		waitUntil("the ledger", () -> rows(list) == 6);
		AtomicInteger requests = new AtomicInteger();
		// The first request after this gets an error and later ones an empty deposit list.
		server.on(105, r -> requests.incrementAndGet() == 1 ? Reply.error("服务器繁忙，请稍后再试")
				: Reply.ok(JsonParser.parseString("{\"deposits\": null}")));
		// A 400-unit pull followed by 600 ms of idling lets the list's refresh fire and the
		// request go out.
		pull(list, 400);
		idleFor(600);
		waitUntil("the failed pull", () -> requests.get() == 1);
		// the next pull asks again, and a reply without deposits empties the list
		pull(list, 400);
		idleFor(600);
		waitUntil("the second pull", () -> requests.get() == 2);
		// A reply without deposits empties the list, and the empty note appears.
		waitUntil("the empty note", () -> balance.findViewById(R.id.layout_null).getVisibility() == View.VISIBLE);
		assertEquals("暂无余额信息", text(balance, R.id.tv_text));
	}

	// Withdraw ------------------------------------------------------------------------------

	@Test
	public void withdrawalDebitsTheBalance() throws Exception {
		Act_PersonCenter center = personCenter(PHONE);
		click(center, R.id.ll_zh4mine);
		final Act_MyAccount account = next(Act_MyAccount.class);
		waitUntil("the account", () -> "￥320.00".equals(text(account, R.id.myBalance)));
		click(account, R.id.take_money);
		final Act_TakeMoney take = next(Act_TakeMoney.class);
		// Withdrawing 120.5 from 320 should leave 199.5.
		type(take, R.id.inputMoney, "120.5");
		click(take, R.id.take_insure);
		waitForToast("提现成功！");
		// A successful withdrawal closes the screen.
		assertTrue(take.isFinishing());
		assertEquals(199.5, servant(1).get("balance").getAsDouble(), 0.001);
		java.util.List<JsonObject> ledger = server.store.where("ledger", "memberId", 1);
		// The withdrawal is appended as the newest, last ledger entry of the member.
		JsonObject row = ledger.get(ledger.size() - 1);
		assertEquals("提现", row.get("title").getAsString());
		assertEquals(120.5, row.get("debit").getAsDouble(), 0.001);
	}

	@Test
	public void withdrawalChecksTheAmountAndShowsTheRules() throws Exception {
		Act_PersonCenter center = personCenter(PHONE);
		click(center, R.id.ll_zh4mine);
		final Act_MyAccount account = next(Act_MyAccount.class);
		waitUntil("the account", () -> "￥320.00".equals(text(account, R.id.myBalance)));
		click(account, R.id.take_money);
		final Act_TakeMoney take = next(Act_TakeMoney.class);

		click(take, R.id.take_insure);
		waitForToast("请输入金额！");
		type(take, R.id.inputMoney, "1.234");
		// The box keeps at most two decimal places, so 1.234 becomes 1.23.
		assertEquals("1.23", text(take, R.id.inputMoney));
		// over the balance the screen only warns; the server refuses it
		type(take, R.id.inputMoney, "500");
		// The warning comes while typing, before anything is sent.
		assertEquals("提现金额超出余额！", ShadowToast.getTextOfLatestToast());
		// Cleared so the wait that follows sees the server's refusal and not the typing warning.
		ShadowToast.reset();
		click(take, R.id.take_insure);
		waitForToast("提现金额超出余额！");
		assertFalse(take.isFinishing());
		// The refusal leaves the balance at 320.
		assertEquals(320.0, servant(1).get("balance").getAsDouble(), 0.001);

		// the rules text
		click(take, R.id.ll_rule);
		final Act_Explain rules = next(Act_Explain.class);
		assertEquals("提现规则", text(rules, R.id.explain_title));
		// the stored text if the first-run download (133) has landed, else the text of its own 133
		waitUntil("the rules", () -> text(rules, R.id.tv_content).startsWith("提现说明"));
	}

	// Bank details --------------------------------------------------------------------------

	@Test
	public void bankDetailsAreFilledIn() throws Exception {
		Act_PersonCenter center = personCenter("13800000002");
		click(center, R.id.ll_zh4mine);
		final Act_MyAccount account = next(Act_MyAccount.class);
		// Member 2 starts with a zero balance and no bank details.
		waitUntil("the account", () -> "￥0.00".equals(text(account, R.id.myBalance)));
		click(account, R.id.rl_accountinfo);
		final Act_MyAccountInfo info = next(Act_MyAccountInfo.class);
		// The memo asks for bank details while they are incomplete.
		waitUntil("the memo", () -> text(info, R.id.perfectBand).startsWith("请完善银行卡信息"));

		// card number first: no bank yet, so it comes from the card (16, then 11 depositBank)
		click(info, R.id.ll_bank_num);
		final Act_SetBankNum num = next(Act_SetBankNum.class);
		type(num, R.id.et_bank_num, "6227001234567890");
		click(num, R.id.btn_ok);
		waitUntil("the card saved", num::isFinishing);
		assertEquals("6227001234567890", servant(2).get("cardNumber").getAsString());
		// With no bank chosen yet, the server derived the bank from the card number.
		assertEquals("建设银行", servant(2).get("depositBank").getAsString());
		returnResult(num, info);
		// The card number is shown with its first four and last four digits; 16 digits become 4 +
		// 8 stars + 4.
		assertEquals("6227********7890", text(info, R.id.tvBankNum));
		assertEquals("建设银行", text(info, R.id.tv_bank_name));

		// the bank from the list (136 → 11)
		click(info, R.id.ll_bank_name);
		final Act_SetDepositBank bank = next(Act_SetDepositBank.class);
		final ListView banks = bank.findViewById(R.id.lv_bank);
		// The bank list holds 14 entries; index 4 is picked.
		waitUntil("the banks", () -> rows(banks) == 14);
		clickRow(banks, 4);
		waitUntil("the bank saved", bank::isFinishing);
		// Picking from the list replaces the bank taken from the card.
		assertEquals("招商银行", servant(2).get("depositBank").getAsString());
		returnResult(bank, info);
		assertEquals("招商银行", text(info, R.id.tv_bank_name));

		// the branch (11 accountBranch)
		click(info, R.id.ll_bank);
		Act_UpdateAccountInfo branch = next(Act_UpdateAccountInfo.class);
		type(branch, R.id.ed_text, "招商银行宁波江北支行");
		click(branch, R.id.btn_finish);
		waitForToast("提交成功");
		assertEquals("招商银行宁波江北支行", servant(2).get("accountBranch").getAsString());
		returnResult(branch, info);
		assertEquals("招商银行宁波江北支行", text(info, R.id.bandOpen));
	}

	@Test
	public void withdrawalWaitsForBankDetailsWhichAreChecked() throws Exception {
		Act_PersonCenter center = personCenter("13800000002");
		click(center, R.id.ll_zh4mine);
		final Act_MyAccount account = next(Act_MyAccount.class);
		// The account screen shows the anonymous name for member 2, whose profile has no name set.
		waitUntil("the account", () -> "匿名".equals(text(account, R.id.name)));
		click(account, R.id.take_money);
		Act_TakeMoney take = next(Act_TakeMoney.class);
		type(take, R.id.inputMoney, "10");
		click(take, R.id.take_insure);
		// Withdrawing without bank details opens a dialog instead of sending anything.
		Dialog gate = dialog();
		assertEquals("银行卡信息尚未完善，请先完善银行卡信息！", ((TextView) gate.findViewById(R.id.tv_content)).getText().toString());
		// Confirming the dialog opens the bank details screen.
		gate.findViewById(R.id.sure).performClick();
		Act_MyAccountInfo info = next(Act_MyAccountInfo.class);

		click(info, R.id.ll_bank_num);
		final Act_SetBankNum num = next(Act_SetBankNum.class);
		type(num, R.id.et_bank_num, "622700123");
		click(num, R.id.btn_ok);
		// Nine digits fail the length check before anything is sent.
		waitForToast("银行卡号必须大于或等于10位");
		// the server refuses a card number that isn't digits; a reply about the bank clears the box
		type(num, R.id.et_bank_num, "6227-0012-3456");
		click(num, R.id.btn_ok);
		waitForToast("银行卡号格式不正确");
		// The server's refusal clears the box and leaves the screen open, and nothing is saved.
		assertEquals("", text(num, R.id.et_bank_num));
		assertFalse(num.isFinishing());
		assertFalse(servant(2).has("cardNumber"));

		click(info, R.id.ll_bank);
		Act_UpdateAccountInfo branch = next(Act_UpdateAccountInfo.class);
		// An empty branch is refused on the screen and never saved.
		click(branch, R.id.btn_finish);
		waitForToast("请输入开户网点");
		assertFalse(servant(2).has("accountBranch"));
	}

	// Certificates --------------------------------------------------------------------------

	@Test
	public void certificatesListMyFinishedWork() throws Exception {
		Act_PersonCenter center = personCenter(PHONE);
		click(center, R.id.ll_zs4mine);
		Act_MyCertificate certificates = next(Act_MyCertificate.class);
		final ListView list = certificates.findViewById(R.id.my_certificate);
		// Four certificates: row 0 has no score yet and row 3 shows a 5.0 rating and its job type.
		waitUntil("the certificates", () -> rows(list) == 4);
		View settled = row(list, 0);
		assertEquals("超市圣诞促销员", text(settled, R.id.companyName));
		assertEquals("暂无", text(settled, R.id.score));
		View reviewed = row(list, 3);
		assertEquals("商场周末促销员", text(reviewed, R.id.companyName));
		assertEquals("促销", text(reviewed, R.id.job));
		assertEquals("5.0星", text(reviewed, R.id.score));
	}
}
