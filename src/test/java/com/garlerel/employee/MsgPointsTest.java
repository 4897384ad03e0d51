/*
 * Drives the message, points and prize screens from a signed-in main screen and checks both what
 * they show and what the server's store and the phone's database record afterwards. The helpers
 * pick a tab of Act_Main, wait for a list to reach an exact row count, click list items while
 * skipping header rows, read a message's read flag from the local SQLite file, and sum a member's
 * point ledger. Where the app reacts to leaving and returning to a screen, the tests pause and
 * resume it through the instrumentation instead of navigating. The counts asserted, such as three
 * messages, four prizes and 105 points, depend on the store's starting contents.
 */
package com.garlerel.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.employee.activity.Act_Detail;
import com.garlerel.employee.activity.Act_GetScore;
import com.garlerel.employee.activity.Act_GiveSomeOne;
import com.garlerel.employee.activity.Act_Home;
import com.garlerel.employee.activity.Act_LuckyPrize;
import com.garlerel.employee.activity.Act_Main;
import com.garlerel.employee.activity.Act_Message;
import com.garlerel.employee.activity.Act_MessageDetail;
import com.garlerel.employee.activity.Act_MyPrize;
import com.garlerel.employee.activity.Act_PlatformMsgDetail;
import com.garlerel.employee.activity.Act_PlatformMsgList;
import com.garlerel.employee.activity.Act_PrizeDetail;
import com.garlerel.employee.activity.Act_ScoreDetail;
import com.garlerel.employee.app.BaseConfig;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.Reply;

/** Messages, and points and prizes. */
public class MsgPointsTest extends AppTestBase {

	// --- helpers ---

	private Act_Home home(Act_Main main) {
		return tab(main, "1", Act_Home.class);
	}

	/** Opens the messages tab and waits for its list. */
	private Act_Message messagesTab(Act_Main main, int rows) throws Exception {
		Act_Message msg = tab(main, "2", Act_Message.class);
		waitForRows(msg, R.id.lv_message, rows);
		return msg;
	}

	/** The unread dot on the messages tab. */
	private View dot(Act_Main main) throws Exception {
		View v = main.findViewById(R.id.img_hasMsg);
		// When the dot is not found under that id in the activity's content, the private field
		// imgHasMsg is read by reflection instead; renaming that field makes this throw
		// NoSuchFieldException.
		if (v == null) {
			Field f = Act_Main.class.getDeclaredField("imgHasMsg");
			f.setAccessible(true);
			v = (View) f.get(main);
		}
		return v;
	}


	private void waitForRows(final Activity a, final int listId, final int n) throws Exception {
		// The count must match exactly, so a list that overshoots, say to 4 rows when 3 are
		// expected, never satisfies the wait.
		waitUntil(n + " rows", () -> rows((ListView) a.findViewById(listId)) == n);
	}


	private void clickRow(Activity a, int listId, int i) {
		ListView lv = a.findViewById(listId);
		// ListView positions include header rows, so data row i sits at getHeaderViewsCount() + i;
		// with one header, row 0 is clicked as position 1. The row view comes straight from the
		// adapter, so the click works even for a row that is not laid out on screen.
		int p = lv.getHeaderViewsCount() + i;
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getAdapter().getItemId(p));
	}



	/** To pause and resume a screen as leaving it and coming back does. */
	private Instrumentation instrumentation() {
		// Calling the lifecycle through the instrumentation runs onPause and onResume on an
		// activity that stays on screen, so a test can trigger the screen's reload-on-return code
		// without opening another screen.
		return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	private boolean readOnPhone(long msgId) {
		// Read-only, so checking the flag does not change the app's database under it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("yuepin.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select receiverRead from MessageTable where msgId = ?", new String[] {String.valueOf(msgId)});
		// Counts as read only when a row exists and its receiverRead is 1; a msgId with no row
		// gives false rather than an error.
		boolean read = c.moveToFirst() && c.getInt(0) == 1;
		c.close();
		db.close();
		return read;
	}


	private int points(long memberId) {
		int sum = 0;
		// The balance is taken as the sum of every ledger entry of the member, so with an empty
		// ledger it is 0, and a debit entry lowers it.
		for (JsonObject o : server.store.where("pointLedger", "memberId", memberId)) {
			sum += o.get("point").getAsInt();
		}
		return sum;
	}

	private Act_MyPrize myPrizes() throws Exception {
		Act_Main main = signIn();
		click(home(main), R.id.ll_betLuck);
		Act_LuckyPrize lucky = waitForNext(Act_LuckyPrize.class);
		// Calls the page's JavaScript bridge directly, as the lottery page would, because the
		// WebView runs no page script in the test.
		lucky.luckyInterface.myPrize();
		Act_MyPrize prizes = waitForNext(Act_MyPrize.class);
		// Every test built on this helper expects four prize rows, so it relies on the member
		// starting with four prize records.
		waitForRows(prizes, R.id.lv_score, 4);
		return prizes;
	}

	// --- messages ---

	@Test
	public void readMessagesAndAnnouncements() throws Exception {
		Act_Main main = signIn();
		final View dot = dot(main);
		home(main);
		// The dot appears only after the home tab has loaded, so the wait comes before the
		// messages tab is opened.
		waitUntil("the unread dot", () -> dot.getVisibility() == View.VISIBLE);

		Act_Message msg = messagesTab(main, 3);
		// Opening the messages tab clears the dot at once; the check runs right after the list
		// wait, with no further idling.
		assertEquals(View.GONE, dot.getVisibility());
		ListView lv = msg.findViewById(R.id.lv_message);
		assertEquals("报名成功", text(row(lv, 0), R.id.tv_msg_title));
		// Row 1 still carries the new mark and row 2 does not, so the list shows each message's
		// read state per row.
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.img_new).getVisibility());
		assertEquals(View.INVISIBLE, row(lv, 2).findViewById(R.id.img_new).getVisibility());
		assertEquals("2026-11-01", text(msg.findViewById(R.id.platform_msg), R.id.tv_date));

		clickRow(msg, R.id.lv_message, 0);
		Act_MessageDetail detail = waitForNext(Act_MessageDetail.class);
		assertEquals("报名成功", text(detail, R.id.tv_title));
		// The first message has nothing before it, so the back arrow is disabled.
		assertFalse(detail.findViewById(R.id.img_turn_left).isEnabled());
		// the reply marks the stored copy; only then may the next message's read go out
		waitUntil("message 1 read", () -> record("messages", 1).get("receiverRead").getAsInt() == 1 && readOnPhone(1));
		// The right arrow switches the same detail screen to the next message instead of starting
		// a new activity.
		click(detail, R.id.img_turn_right);
		assertEquals("工资已到账", text(detail, R.id.tv_title));
		waitUntil("message 2 read", () -> record("messages", 2).get("receiverRead").getAsInt() == 1);

		// The announcements entry at the top of the messages tab opens their own list.
		click(msg, R.id.platform_msg);
		Act_PlatformMsgList list = waitForNext(Act_PlatformMsgList.class);
		waitForRows(list, R.id.lv_message, 2);
		clickRow(list, R.id.lv_message, 1);
		Act_PlatformMsgDetail ann = waitForNext(Act_PlatformMsgDetail.class);
		assertEquals("系统维护", text(ann, R.id.tv_title));
		// The second announcement has one before it, so here the back arrow is enabled.
		assertTrue(ann.findViewById(R.id.img_turn_left).isEnabled());
		// marked read locally: back in the list it sorts last and shows no "new" mark
		instrumentation().callActivityOnResume(list);
		assertEquals("平台公告", text(row((ListView) list.findViewById(R.id.lv_message), 0), R.id.tv_msg_title));
		assertEquals(View.INVISIBLE, row((ListView) list.findViewById(R.id.lv_message), 1).findViewById(R.id.img_new).getVisibility());
	}

	@Test
	public void deleteMessages() throws Exception {
		Act_Message msg = messagesTab(signIn(), 3);
		ListView lv = msg.findViewById(R.id.lv_message);
		((CheckBox) msg.findViewById(R.id.cb_remove)).setChecked(true);
		View first = row(lv, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_delete).getVisibility());

		first.findViewById(R.id.img_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认删除？", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
		// Cancelling the confirm dialog removes nothing, so all three rows are still there.
		confirm.findViewById(R.id.cancle).performClick();
		assertEquals(3, rows(lv));

		// Each pass deletes whatever is now the first row and confirms, so the count goes 2, 1, 0;
		// the list shrinks at once, before the server answers.
		for (int left = 2; left >= 0; left--) {
			row(lv, 0).findViewById(R.id.img_delete).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
			assertEquals(left, rows(lv));
		}
		waitUntil("deleted on the server", () -> server.store.where("messages", "memberId", 1).isEmpty());
		// Removing the last row also unchecks the delete-mode box.
		assertFalse("delete mode ends with the list", ((CheckBox) msg.findViewById(R.id.cb_remove)).isChecked());
		// Record 4 survives although no message of member 1 is left, so it belongs to another
		// member: deleting touches only the signed-in member's messages.
		assertNotNull(record("messages", 4));
	}

	@Test
	public void failedRefreshStillShowsStoredMessages() throws Exception {
		Act_Main main = signIn();
		Act_Message msg = messagesTab(main, 3);
		// From here on the server answers this request with an error, while the earlier successful
		// load is still what the screen holds.
		server.on(102, r -> Reply.error("服务器繁忙，请稍后再试"));
		// Pause and resume make the screen reload its messages, which now fails.
		instrumentation().callActivityOnPause(msg);
		instrumentation().callActivityOnResume(msg);
		waitForToast("服务器繁忙，请稍后再试");
		// After the failure the three stored messages and the announcements entry stay on screen
		// rather than being cleared.
		assertEquals(3, rows((ListView) msg.findViewById(R.id.lv_message)));
		assertEquals(View.VISIBLE, msg.findViewById(R.id.platform_msg).getVisibility());
	}

	// --- points ---

	@Test
	public void pointsAndTheirHistory() throws Exception {
		click(home(signIn()), R.id.ll_getScore);
		Act_GetScore score = waitForNext(Act_GetScore.class);
		waitForRows(score, R.id.lv_share, 3);
		// The balance shown, 105, is the starting sum of member 1's ledger.
		assertEquals("105", text(score, R.id.tv_score));
		assertTrue(text(score, R.id.tv_score_rule).contains("+5 积分"));
		assertEquals("2026-10.08", text(row((ListView) score.findViewById(R.id.lv_share), 0), R.id.tv_createTime));

		click(score, R.id.ll_score);
		Act_ScoreDetail detail = waitForNext(Act_ScoreDetail.class);
		waitForRows(detail, R.id.lv_score, 4);
		View first = row((ListView) detail.findViewById(R.id.lv_score), 0);
		assertEquals("完成兼职", text(first, R.id.title));
		assertEquals("+50", text(first, R.id.point));
	}

	@Test
	public void readAndShareAnArticleForPoints() throws Exception {
		click(home(signIn()), R.id.ll_getScore);
		Act_GetScore score = waitForNext(Act_GetScore.class);
		waitForRows(score, R.id.lv_share, 3);

		// Opening the second article shows its body, handed to the WebView as data rather than
		// loaded from a URL.
		clickRow(score, R.id.lv_share, 1);
		Act_Detail article = waitForNext(Act_Detail.class);
		final WebView web = article.findViewById(R.id.webView);
		waitUntil("the article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("如何识别虚假兼职"));

		// Sharing starts from the share button on the list row and goes through the share dialog's
		// WeChat choice.
		row((ListView) score.findViewById(R.id.lv_share), 0).findViewById(R.id.btn_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.img_Wechat).performClick();
		waitForToast("分享成功");
		// The share adds 5 points to the ledger: 105 becomes 110.
		assertEquals(110, points(1));
		// The screen fetches the balance again on resume, so only after this does it show the new
		// 110.
		instrumentation().callActivityOnPause(score);
		instrumentation().callActivityOnResume(score);
		waitUntil("the new balance", () -> "110".equals(text(score, R.id.tv_score)));
	}

	// --- prizes ---

	@Test
	public void eggLotteryWinsIntoMyPrizes() throws Exception {
		click(home(signIn()), R.id.ll_betLuck);
		Act_LuckyPrize lucky = waitForNext(Act_LuckyPrize.class);
		// The lottery is a web page loaded from the configured base URL, and its draws go through
		// luckyInterface.
		assertEquals(BaseConfig.BaseUrl + "/lucky.html", shadowOf((WebView) lucky.findViewById(R.id.wv_lucky)).getLastLoadedUrl());

		lucky.luckyInterface.draw();
		waitForToast("恭喜您获得：电影票两张");
		List<JsonObject> mine = server.store.where("prizeExpends", "memberId", 1);
		// A winning draw adds one prize record: member 1 goes from four to five.
		assertEquals(5, mine.size());
		lucky.luckyInterface.draw();
		waitForToast("很遗憾，金蛋是空的，再接再厉！");
		// Two draws at 10 points each bring the ledger from 105 to 85, whether or not a prize is
		// won.
		assertEquals(85, points(1));

		lucky.luckyInterface.myPrize();
		Act_MyPrize prizes = waitForNext(Act_MyPrize.class);
		waitForRows(prizes, R.id.lv_score, 5);
		assertEquals("电影票两张", text(row((ListView) prizes.findViewById(R.id.lv_score), 0), R.id.tv_prizename));
	}

	@Test
	public void lotteryWithoutEnoughPointsShowsTheServerText() throws Exception {
		Act_Main main = signIn();
		// Emptying member 1's ledger makes the sum 0, below what a draw costs.
		server.store.table("pointLedger").removeIf(o -> o.get("memberId").getAsLong() == 1);
		click(home(main), R.id.ll_betLuck);
		Act_LuckyPrize lucky = waitForNext(Act_LuckyPrize.class);
		lucky.luckyInterface.draw();
		waitForToast("积分不足，砸一次金蛋需要10积分");
		// A refused draw adds no prize record, so the count stays at the starting four.
		assertEquals(4, server.store.where("prizeExpends", "memberId", 1).size());
	}

	@Test
	public void myPrizesClaimAndDetail() throws Exception {
		Act_MyPrize prizes = myPrizes();
		ListView lv = prizes.findViewById(R.id.lv_score);
		// newest first: received from someone (claim only), given away, claimed, mine to use
		View received = row(lv, 0);
		assertTrue(received.findViewById(R.id.bt_get).isEnabled());
		assertFalse(received.findViewById(R.id.bt_give).isEnabled());
		assertEquals("已转", text(row(lv, 1), R.id.bt_give));
		assertEquals("已领", text(row(lv, 2), R.id.bt_get));
		View own = row(lv, 3);
		assertTrue(own.findViewById(R.id.bt_give).isEnabled());

		// Claiming the member's own prize asks the server to mark it for delivery.
		own.findViewById(R.id.bt_get).performClick();
		waitForToast("申请成功，客服人员会在24小时内联系您！");
		assertEquals("applyReceive", record("prizeExpends", 1).get("status").getAsString());
		// The list reloads with the same four rows, and the claimed row now shows as claimed.
		waitUntil("the claimed row", () -> rows(lv) == 4 && "已领".equals(text(row(lv, 3), R.id.bt_get)));

		clickRow(prizes, R.id.lv_score, 3);
		Act_PrizeDetail detail = waitForNext(Act_PrizeDetail.class);
		// The detail screen is given the prize id as a string extra, not an int.
		assertEquals("1", detail.getIntent().getStringExtra("prizeId"));
		assertEquals("电影票两张", text(detail, R.id.tv_title));
		final WebView web = detail.findViewById(R.id.webView);
		waitUntil("the prize", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The detail page embeds the prize's image through the server's image URL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("image_show?url=prize/1.png"));
	}

	@Test
	public void giveAPrize() throws Exception {
		Act_MyPrize prizes = myPrizes();
		// Row 3 is the member's own unclaimed prize, the only row whose give button is enabled.
		row((ListView) prizes.findViewById(R.id.lv_score), 3).findViewById(R.id.bt_give).performClick();
		Act_GiveSomeOne give = waitForNext(Act_GiveSomeOne.class);
		// The give screen gets the prize record's id as an int extra; -1 would mean it was
		// missing.
		assertEquals(1, give.getIntent().getIntExtra("prizeExpendId", -1));

		type(give, R.id.et_search, "13800000002");
		click(give, R.id.iv_search);
		waitForRows(give, R.id.lv_person, 1);
		assertEquals("13800000002", text(row((ListView) give.findViewById(R.id.lv_person), 0), R.id.tv_phoneNum));
		// A search result that has not been tapped is not picked, so confirming only warns.
		click(give, R.id.bt_sure);
		assertEquals("未选择人员", ShadowToast.getTextOfLatestToast());

		// tapping the picked row again undoes the pick: confirming then chooses nobody
		ListView people = give.findViewById(R.id.lv_person);
		// The first tap picks the person and the second tap unpicks them.
		people.performItemClick(people.getChildAt(0), 0, 0);
		people.performItemClick(people.getChildAt(0), 0, 0);
		// Cleared so the next check reads the toast of this confirm and not the one left from the
		// first.
		ShadowToast.reset();
		click(give, R.id.bt_sure);
		assertEquals("未选择人员", ShadowToast.getTextOfLatestToast());

		// Picking once and confirming hands the prize over, and the screen finishes on success.
		clickRow(give, R.id.lv_person, 0);
		click(give, R.id.bt_sure);
		waitForToast("操作成功");
		assertTrue(give.isFinishing());
		// The giver's record keeps its row with giving set to 2, and a new record with giving 3 is
		// added for member 2, last in that member's list.
		assertEquals(2, record("prizeExpends", 1).get("giving").getAsInt());
		List<JsonObject> theirs = server.store.where("prizeExpends", "memberId", 2);
		assertEquals(2, theirs.size());
		assertEquals(3, theirs.get(1).get("giving").getAsInt());
	}
}
