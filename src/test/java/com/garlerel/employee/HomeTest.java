/*
 * Robolectric tests that drive the home tab and the screens it opens against a server whose store
 * each test edits before acting: banner adverts, the article grid, city choice, the complaint
 * hotline, first-use guides, settings, the update check, the manual and the exposure board. Each
 * test signs in or starts an activity, taps views, then polls with waitUntil until the screen or
 * the store reaches the expected state, because replies arrive asynchronously. The private helpers
 * wrap that polling: showing and waitForDialog find a shown dialog by its tv_content text,
 * waitForRows waits for an adapter count, and settle only lets time pass. The location.city
 * property that the city test sets is cleared after every test.
 */
package com.garlerel.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.employee.activity.Act_AdvDetail;
import com.garlerel.employee.activity.Act_ChangeCity;
import com.garlerel.employee.activity.Act_Detail;
import com.garlerel.employee.activity.Act_HelpNote;
import com.garlerel.employee.activity.Act_Home;
import com.garlerel.employee.activity.Act_Job;
import com.garlerel.employee.activity.Act_Main;
import com.garlerel.employee.activity.Act_MyPartTimeJob;
import com.garlerel.employee.activity.Act_PageGuide;
import com.garlerel.employee.activity.Act_PersonCenter;
import com.garlerel.employee.activity.Act_Setting;
import com.garlerel.employee.activity.Act_Show;
import com.garlerel.employee.activity.Act_WatchMsg;
import com.garlerel.employee.activity.ImagePagerActivity;
import com.garlerel.employee.update.Act_APP4Grade;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Home, city and help jobs against the stand-in server. */
public class HomeTest extends AppTestBase {
	/**
	 * Runs after each test so a city set through location.city in one test cannot carry into the
	 * next; clearing a property that was never set returns null without error.
	 */
	@After
	public void clearLocation() {
		System.clearProperty("location.city");
	}





	/** The showing dialog whose text (tv_content) is the given one, or null. */
	private Dialog showing(String content) {
		// Robolectric records every dialog ever shown, including dismissed ones, so isShowing is
		// checked too; the first match in list order is returned.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dialogs without a tv_content view give null here and are skipped instead of
			// throwing.
			TextView tv = d.findViewById(R.id.tv_content);
			if (d.isShowing() && tv != null && content.equals(tv.getText().toString())) {
				return d;
			}
		}
		// Returning null instead of throwing lets waitUntil keep polling until the dialog appears.
		return null;
	}

	/**
	 * Polls until a matching dialog shows, then looks it up again to return it; content must not
	 * be null, because showing calls content.equals on it.
	 */
	private Dialog waitForDialog(final String content) throws Exception {
		waitUntil("the dialog " + content, () -> showing(content) != null);
		return showing(content);
	}

	/** Lets the main looper run while the given real time passes (a reply that changes nothing on screen). */
	private void settle(long millis) throws Exception {
		// The deadline is fixed once, before polling, so the wait is measured from the call: for
		// settle(1500) the condition stays false until 1.5 seconds of wall-clock time have passed.
		final long end = System.currentTimeMillis() + millis;
		waitUntil("time to pass", () -> System.currentTimeMillis() > end);
	}

	/**
	 * The adapter is checked for null first because a list may get its adapter only once data
	 * arrives; the count must equal n exactly, so a list that overshoots keeps the wait going.
	 */
	private void waitForRows(final AdapterView<?> list, final int n) throws Exception {
		waitUntil(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	// Home dashboard ------------------------------------------------------------------------

	@Test
	public void homeShowsBannerArticlesAndTheUnreadDot() throws Exception {
		// The unread dot sits on the indicator of tab "2", so it is fetched before switching to
		// tab "1" and polled afterwards.
		Act_Main main = signIn();
		final View dot = spec(main, "2").getIndicatorAsView().findViewById(R.id.img_hasMsg);
		Act_Home home = tab(main, "1", Act_Home.class);
		final ViewPager banner = home.findViewById(R.id.adv_pager);
		waitUntil("the banner", () -> banner.getAdapter() != null);
		// The banner must hold exactly four pages before any taps are made.
		assertEquals(4, banner.getAdapter().getCount());
		waitUntil("the unread dot", () -> dot.getVisibility() == View.VISIBLE);

		// each advert with a url or a text opens it; the url page gets the session cookie
		int opened = 0;
		// Iterates the pager's child views, not its adapter, so only pages already created as
		// children can be tapped; three of them must carry a click listener.
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (banner.getChildAt(i).hasOnClickListeners()) {
				banner.getChildAt(i).performClick();
				opened++;
			}
		}
		assertEquals(3, opened);
		Set<String> titles = new HashSet<String>();
		// Each of the three taps started one Act_AdvDetail, taken here in turn; titles go into a
		// set so the order of the pages does not matter.
		for (int i = 0; i < 3; i++) {
			Act_AdvDetail adv = next(Act_AdvDetail.class);
			titles.add(text(adv, R.id.title_name));
			ShadowWebView web = shadowOf((WebView) adv.findViewById(R.id.webView));
			// A loaded url marks a link advert; otherwise the page must have come through
			// loadDataWithBaseURL as HTML text, recognised by a closing paragraph tag.
			if (web.getLastLoadedUrl() != null) {
				assertEquals("http://www.jobsite.example/home_advert.html", web.getLastLoadedUrl());
				// The cookie stored for that url must contain a SESSIONID entry, which shows the
				// signed-in session reached the web view.
				assertTrue(CookieManager.getInstance().getCookie(web.getLastLoadedUrl()).contains("SESSIONID="));
			} else {
				assertTrue(web.getLastLoadDataWithBaseURL().data.contains("</p>"));
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList("暑期兼职季", "新人注册送积分", "安全兼职提醒")), titles);

		final AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.bottomGridView);
		// The article grid needs three items; position 1, the second item, is tapped with id 1.
		waitForRows(grid, 3);
		grid.performItemClick(null, 1, 1);
		final Act_Detail detail = waitForNext(Act_Detail.class);
		assertEquals("如何识别虚假兼职", text(detail, R.id.tv_title));
		final WebView web = detail.findViewById(R.id.webView);
		// The article body loads after the title is set, so the web view is polled until
		// loadDataWithBaseURL has been called.
		waitUntil("the article body", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("先收费的"));
	}

	@Test
	public void homeWithoutSessionAsksToLogInAgain() throws Exception {
		// The home screen is started directly with no sign-in, so there is no session and the
		// expired-login dialog must appear.
		start(Act_Home.class);
		waitForDialog("当前用户登录已失效，请重新登录！");
	}

	// Current city --------------------------------------------------------------------------

	@Test
	public void locatedCityIsOfferedAndAClosedOneFallsBack() throws Exception {
		Act_Main main = signIn();
		// Saves 宁波市 as the chosen city and reports 杭州市 as the located one, so the home screen
		// offers a switch.
		spf().edit().putLong("cityId", 330200).putString("cityName", "宁波市").commit();
		System.setProperty("location.city", "杭州市");
		final Act_Home home = tab(main, "1", Act_Home.class);
		// The prompt shows both names without the 市 suffix; pressing sure accepts the switch.
		waitForDialog("您当前选择的城市为宁波，是否要切换至杭州？").findViewById(R.id.sure).performClick();
		waitUntil("the city", () -> "杭州".equals(text(home, R.id.tv_cityname)));
		// Accepting stores the new id locally and as member 1's areaId on the server, 330100 in
		// both places.
		assertEquals(330100, spf().getLong("cityId", 0));
		assertEquals(330100, server.store.find("members", "id", 1).get("areaId").getAsLong());

		// a city not open, with none saved: the notice, and the first open city
		spf().edit().remove("cityId").remove("cityName").commit();
		// With no saved city and a located city that is not served, the home screen shows the
		// notice and falls back to an open city.
		System.setProperty("location.city", "上海市");
		final Act_Home home2 = tab(main, "1", Act_Home.class);
		waitForDialog("您所在城市尚未开通服务！");
		// Polls the preferences because the fallback city is saved only after the notice appears.
		waitUntil("a city", () -> spf().contains("cityName"));
		// Either open city passes here; the header must then show the saved name with 市 removed.
		assertTrue(spf().getString("cityName", "").matches("宁波市|杭州市"));
		assertEquals(spf().getString("cityName", "").replace("市", ""), text(home2, R.id.tv_cityname));
	}

	@Test
	public void cityChosenFromTheOpenCities() throws Exception {
		Act_Home home = tab(signIn(), "1", Act_Home.class);
		// the server has closed 杭州: 135 takes it off the list
		server.store.find("cities", "id", 330100).addProperty("status", "0");
		// The status is changed before the list opens, so the city request sees 杭州 closed and the
		// list holds only 宁波.
		click(home, R.id.ll_location);
		Act_ChangeCity cities = waitForNext(Act_ChangeCity.class);
		final AdapterView<?> list = (AdapterView<?>) cities.findViewById(R.id.list);
		waitForRows(list, 1);
		assertEquals("宁波", text(list.getAdapter().getView(0, null, list), R.id.tv_city));
		list.performItemClick(null, 0, 0);
		// Picking a row finishes the city screen at once; its result is then handed to the home
		// screen by hand.
		assertTrue(cities.isFinishing());
		// receiveResult delivers the intent the city screen set, with RESULT_OK, to home as the
		// answer to a request for Act_ChangeCity; without it the header would never change.
		shadowOf(home).receiveResult(new Intent(home, Act_ChangeCity.class), Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		waitUntil("the city", () -> "宁波".equals(text(home, R.id.tv_cityname)));
		// The pick also reaches the server: member 1's areaId becomes 宁波's id, 330200.
		assertEquals(330200, server.store.find("members", "id", 1).get("areaId").getAsLong());
	}

	// Complaint hotline ---------------------------------------------------------------------

	@Test
	public void complaintHotlineOpensTheDialer() throws Exception {
		// no number known yet: "暂无", and the call button does nothing
		JsonObject call = server.store.find("protocols", "type", "complaintCall");
		// The complaintCall entry is removed from the protocols table but kept in call, so it can
		// be added back further down.
		server.store.table("protocols").remove(call);
		Act_Home home = tab(signIn(), "1", Act_Home.class);
		click(home, R.id.img_call);
		Dialog popup = dialog();
		final View root = popup.findViewById(android.R.id.content);
		// A reply with no number changes nothing on screen, so there is nothing to poll; the test
		// waits 1.5 seconds and then checks the placeholder.
		settle(1500);
		assertEquals("暂无", text(root, R.id.tv_phone_num));
		// With no number known, the call button starts nothing and the popup stays open.
		root.findViewById(R.id.btn_call).performClick();
		assertTrue(popup.isShowing());
		popup.dismiss();

		// Restoring the entry lets the next opening fetch and show the number.
		server.store.table("protocols").add(call);
		click(home, R.id.img_call);
		final View root2 = dialog().findViewById(android.R.id.content);
		waitUntil("the number", () -> "0574-87000000".equals(text(root2, R.id.tv_phone_num)));
		// Clears earlier started activities so the next one taken is the intent from the call
		// button.
		shadowOf(app()).clearNextStartedActivities();
		root2.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(app()).getNextStartedActivity();
		// The button must open the dialer with a tel: uri rather than placing the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0574-87000000", dial.getDataString());
	}

	// First-use guides ----------------------------------------------------------------------

	@Test
	public void guidesShowOnceAndCloseOnATap() throws Exception {
		Act_Home home = tab(signIn(), "1", Act_Home.class);
		click(home, R.id.ll_schedule);
		Act_MyPartTimeJob schedule = waitForNext(Act_MyPartTimeJob.class);
		click(schedule, R.id.img_help);
		Act_PageGuide guide = waitForNext(Act_PageGuide.class);
		// The schedule screen's guide must use drawable gy_bz2 as the background of its root view.
		assertEquals(R.drawable.gy_bz2, shadowOf(guide.findViewById(R.id.root).getBackground()).getCreatedFromResId());
		// A tap anywhere on the root closes the guide.
		click(guide, R.id.root);
		assertTrue(guide.isFinishing());
		// without an index the guide closes at once
		assertTrue(start(Act_PageGuide.class).isFinishing());

		// Act_Job's own overlay: on the first visit only
		click(home, R.id.ll_jobInfo);
		waitForNext(Act_Job.class);
		// On the first visit Act_Job shows its own overlay as a dialog, not as a separate
		// activity.
		Dialog overlay = dialog();
		assertTrue(overlay.isShowing());
		View root = overlay.findViewById(R.id.root);
		assertEquals(R.drawable.gy_bz8, shadowOf(root.getBackground()).getCreatedFromResId());
		root.performClick();
		assertFalse(overlay.isShowing());
		// Closing the overlay writes false to jobGuide; the default of true in the read makes a
		// missing key fail the assertion.
		assertFalse(spf().getBoolean("jobGuide", true));
		click(home, R.id.ll_jobInfo);
		waitForNext(Act_Job.class);
		int overlays = 0;
		// getShownDialogs keeps dismissed dialogs, so exactly one dialog with a root view means
		// the second visit added no new overlay.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			overlays += d.findViewById(R.id.root) != null ? 1 : 0;
		}
		assertEquals(1, overlays);
	}

	// Cached data and image cache -----------------------------------------------------------

	private Act_Setting setting(Act_Main main) throws Exception {
		// Settings are reached from tab "4" through its ll_set row.
		Act_PersonCenter center = tab(main, "4", Act_PersonCenter.class);
		click(center, R.id.ll_set);
		return waitForNext(Act_Setting.class);
	}

	@Test
	public void settingsRefreshMyDataAndClearTheCache() throws Exception {
		Act_Setting setting = setting(signIn());
		// The nickname is changed on the server first, so the refresh has a new value to fetch and
		// store in the preferences.
		server.store.find("members", "id", 1).getAsJsonObject("servant").addProperty("nickname", "明明");
		click(setting, R.id.refreshen);
		waitForToast("刷新数据完成");
		assertEquals("明明", spf().getString("nickname", ""));

		click(setting, R.id.clear_cache);
		Dialog confirm = dialog();
		assertEquals("确认清空缓存？", text(confirm.findViewById(android.R.id.content), R.id.tv_content));
		confirm.findViewById(R.id.sure).performClick();
		// No wait is used: the toast and the dismissal are expected synchronously on the tap of
		// sure.
		assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
		assertFalse(confirm.isShowing());
	}

	// App update ----------------------------------------------------------------------------

	@Test
	public void versionCheckFromSettingsAndAfterLogIn() throws Exception {
		// The server's version record is edited in place between checks, so each check sees the
		// latest values.
		JsonObject version = server.store.value("version").getAsJsonObject();
		Act_Setting setting = setting(signIn());
		assertEquals("AGJZ-1.0版本", text(setting, R.id.verson));
		click(setting, R.id.check_version);
		waitForToast("当前已是最新版本");

		// a newer version: the update dialog; "update" downloads it
		version.addProperty("code", "2");
		// With code 2 the server reports a newer build, so the check opens the update screen
		// instead of a toast.
		click(setting, R.id.check_version);
		Act_APP4Grade update = waitForNext(Act_APP4Grade.class);
		assertEquals("发现新版本", text(update, R.id.title));
		assertEquals(View.VISIBLE, update.findViewById(R.id.cancle).getVisibility());
		click(update, R.id.sure);
		// Pressing update stores a download id under downLoad_id; the default of -1 makes a
		// missing key fail.
		assertTrue(spf().getLong("downLoad_id", -1) >= 0);
		assertTrue(update.isFinishing());

		// forced: no cancel, Back is held; the silent check after log-in opens it
		version.addProperty("force", "1");
		// Clearing islogin lets signIn run the log-in flow again, which starts the background
		// version check.
		spf().edit().putBoolean("islogin", false).commit();
		signIn();
		Act_APP4Grade forced = waitForNext(Act_APP4Grade.class);
		assertEquals(View.GONE, forced.findViewById(R.id.cancle).getVisibility());
		// onKeyDown returning true means Back was consumed, so the forced update screen cannot be
		// left that way.
		assertTrue(forced.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		// a file that is no version file
		version.addProperty("code", "二");
		// A code that is not a number must end in the failure toast rather than an update screen.
		click(setting, R.id.check_version);
		waitForToast("版本更新检测失败");
	}

	// Operations manual ---------------------------------------------------------------------

	@Test
	public void operationsManualPagesThroughItsImages() throws Exception {
		Act_Home home = tab(signIn(), "1", Act_Home.class);
		click(home, R.id.ll_opeBook);
		Act_HelpNote help = waitForNext(Act_HelpNote.class);
		click(help, R.id.ll_help_user);
		ImagePagerActivity pager = waitForNext(ImagePagerActivity.class);
		ViewPager vp = pager.findViewById(R.id.pager);
		// Two manual images mean two pages and two dots, starting on page 0.
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(0, vp.getCurrentItem());
		assertEquals(2, ((LinearLayout) pager.findViewById(R.id.ll_dot_content)).getChildCount());
		vp.setCurrentItem(1);
		assertEquals(1, vp.getCurrentItem());

		// The help screen stays under the pager, so it can be tapped again for the home-page
		// manual.
		click(help, R.id.ll_help_home_page);
		ImagePagerActivity one = waitForNext(ImagePagerActivity.class);
		assertEquals(1, ((ViewPager) one.findViewById(R.id.pager)).getAdapter().getCount());
		// A manual with a single image hides the dot row entirely.
		assertEquals(View.GONE, one.findViewById(R.id.ll_dot_content).getVisibility());
	}

	// Exposure board ------------------------------------------------------------------------

	@Test
	public void exposureBoardListsTypesAndOpensOne() throws Exception {
		Act_Home home = tab(signIn(), "1", Act_Home.class);
		click(home, R.id.ll_show);
		Act_Show show = waitForNext(Act_Show.class);
		final AdapterView<?> grid = (AdapterView<?>) show.findViewById(R.id.gv_show);
		// The reliable types come first; the first is 靠谱雇主.
		waitForRows(grid, 2);
		assertEquals("靠谱雇主", text(grid.getAdapter().getView(0, null, grid), R.id.name));
		click(show, R.id.ll_unreliable);
		// The count alone stays at 2 after switching, so the first name is checked as well to see
		// the new types.
		waitUntil("the unreliable types", () -> grid.getAdapter().getCount() == 2
				&& "黑心雇主".equals(text(grid.getAdapter().getView(0, null, grid), R.id.name)));
		// Position 1 of the unreliable types is 虚假中介; its name travels in the title extra.
		grid.performItemClick(null, 1, 1);
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(Act_WatchMsg.class.getName(), open.getComponent().getClassName());
		assertEquals("虚假中介", open.getStringExtra("title"));
		// the type's own posts only
		ListView posts = start(open, Act_WatchMsg.class).findViewById(R.id.tweetContent);
		waitUntil("the type's posts", () -> rows(posts) == 1);
		assertEquals("某中介收了报名费后就联系不上了，大家小心。", text(row(posts, 0), R.id.content));
	}
}
