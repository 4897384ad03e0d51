/*
 * Robolectric tests for the job screens: the city's job list with its type, date, area and
 * category filters and keyword search, a job's details page, signing up through the calendar
 * dialog, and feedback for a classmate. Tests reach the list by logging in, saving 宁波市 as the city
 * and tapping the home entry; openJob then finds a row by title in Frag_JobList.dataList and taps
 * it. The jobs field keeps that list screen, so open and tapJob can return to it and open another
 * job. Sign-up days come from workDay, and a @Before step removes the sign-ups of members 1 and 2,
 * so each test starts without any.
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlerel.employee.activity.Act_CompanyEstimate;
import com.garlerel.employee.activity.Act_HelpClassmate;
import com.garlerel.employee.activity.Act_Home;
import com.garlerel.employee.activity.Act_Job;
import com.garlerel.employee.activity.Act_JobInfo;
import com.garlerel.employee.activity.Act_Login;
import com.garlerel.employee.activity.Act_Main;
import com.garlerel.employee.activity.Act_MapView;
import com.garlerel.employee.activity.Act_PersonInfo;
import com.garlerel.employee.bean.JobBean;
import com.garlerel.employee.fragment.Frag_JobList;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.google.gson.JsonObject;
import com.wt.calendarcard.CalendarCard;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Reply;

/** Jobs: browse and filter, search, job details, sign up, help a classmate. */
public class JobTest extends AppTestBase {

	// ---- browse and filter ----

	@Test
	public void browseJobsOfTheCity() throws Exception {
		// waitForTitles compares the whole ordered list, so these four titles must come in exactly
		// this order.
		Act_Job job = openJobs(PHONE);
		Frag_JobList list = jobList(job);
		waitForTitles(list, "元旦超市理货员", "展会派单员", "车展引导员", "超市圣诞促销员");

		// the company popup on a row's logo
		ListView lv = list.getView().findViewById(R.id.lv_pingjia);
		// The adapter counts header views, so the row index adds the header count; the fourth
		// job's logo opens the company popup.
		lv.getAdapter().getView(lv.getHeaderViewsCount() + 3, null, lv).findViewById(R.id.com_logo).performClick();
		// The popup is not kept by the list, so Robolectric's record of the latest popup window is
		// used to reach it.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertEquals("宁波乐购超市", ((TextView) popup.getContentView().findViewById(R.id.company_name)).getText().toString());
		assertTrue(((TextView) popup.getContentView().findViewById(R.id.description)).getText().toString().contains("超市"));
		popup.getContentView().findViewById(R.id.close_dialog).performClick();
		assertFalse(popup.isShowing());

		// more than a page: pull to refresh, then load more
		for (int i = 0; i < 20; i++) {
			// Twenty copies of job 3 with ids 100 to 119 and a new createDate bring the table to
			// 24 jobs, more than one page of 20.
			JsonObject copy = server.store.find("jobs", "id", 3).deepCopy();
			copy.addProperty("id", 100 + i);
			copy.addProperty("createDate", "2026-11-01 10:00:00");
			server.store.table("jobs").add(copy);
		}
		// Pulls the list down by 400 to refresh it; idleFor then lets the refresh animation and
		// request run.
		pull(lv, 400);
		idleFor(600);
		// The first page holds 20 jobs, and the footer shows because more remain.
		waitUntil("a full page", () -> list.dataList.size() == 20);
		View more = lv.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		idleFor(600);
		// Loading more adds the last 4, 24 in all; with nothing left the footer hides.
		waitUntil("the second page", () -> list.dataList.size() == 24);
		assertEquals(View.GONE, more.getVisibility());

		// a row opens the job's details
		itemClick(lv, lv.getHeaderViewsCount() + 1);
		// Header count plus 1 is the second job in the list, 展会派单员.
		Act_JobInfo info = waitForNext(Act_JobInfo.class);
		waitForText(info, R.id.job_info_title, "展会派单员");
	}

	@Test
	public void filterJobsByTypeDateAreaAndCategory() throws Exception {
		Act_Job job = openJobs(PHONE);
		Frag_JobList list = jobList(job);
		waitForTitles(list, "元旦超市理货员", "展会派单员", "车展引导员", "超市圣诞促销员");

		// type
		click(job, R.id.click_type);
		// The type popup lists four options; option 3 leaves only 展会派单员 and puts its label in
		// tv_type.
		ListView types = waitForRows(job, R.id.listview, 4);
		itemClick(types, 3);
		waitForTitles(list, "展会派单员");
		assertEquals("周末兼职", ((TextView) job.findViewById(R.id.tv_type)).getText().toString());
		click(job, R.id.click_type);
		// Option 0 brings back the full list.
		itemClick(types, 0);
		waitForTitles(list, "元旦超市理货员", "展会派单员", "车展引导员", "超市圣诞促销员");

		// date: jobs working on 2027-01-10
		click(job, R.id.click_date);
		// The calendar view is added only after the date tab is tapped, so it is polled for.
		waitUntil("the calendar", () -> job.findViewById(R.id.calendarCard) != null);
		CalendarCard calendar = job.findViewById(R.id.calendarCard);
		pickDay(calendar, "2027-01-10");
		click(job, R.id.btn_sure);
		waitForTitles(list, "展会派单员", "超市圣诞促销员");
		// dateSeleted becomes visible once a date filter is in force.
		assertEquals(View.VISIBLE, job.findViewById(R.id.dateSeleted).getVisibility());

		// area: a district and all its communities, then back to the whole city (the city from spfconfig)
		click(job, R.id.click_area);
		// Four districts; district 1, 海曙区, lists three communities, and picking community 0
		// narrows the list to one job.
		ListView districts = waitForRows(job, R.id.lv_item1, 4);
		itemClick(districts, 1);
		ListView communities = waitForRows(job, R.id.lv_item2, 3);
		itemClick(communities, 0);
		waitForTitles(list, "超市圣诞促销员");
		assertEquals("海曙区", ((TextView) job.findViewById(R.id.tv_area)).getText().toString());
		click(job, R.id.click_area);
		itemClick(districts, 0);
		// Two jobs come back, not four: the date filter set earlier still applies.
		waitForTitles(list, "展会派单员", "超市圣诞促销员");
		assertEquals("区域", ((TextView) job.findViewById(R.id.tv_area)).getText().toString());

		// category: the first tap picks
		click(job, R.id.click_sort);
		// The category list has four entries; entry 1 is 促销 and leaves one job.
		ListView sorts = waitForRows(job, R.id.lv_item3, 4);
		itemClick(sorts, 1);
		waitForTitles(list, "超市圣诞促销员");
		assertEquals("促销", ((TextView) job.findViewById(R.id.tv_sort)).getText().toString());
	}

	@Test
	public void leaveTheJobScreenBeforeTheFilterListsAnswer() throws Exception {
		signIn();
		spf().edit().putLong("cityId", 330200L).putString("cityName", "宁波市").commit();
		// Replies to 106 and 107 are set to a busy error, so the filter requests fail only after
		// the screen is gone.
		server.on(106, r -> Reply.error("服务器繁忙，请稍后再试"));
		server.on(107, r -> Reply.error("服务器繁忙，请稍后再试"));
		// The activity is built through a controller so the test can drive pause, stop and destroy
		// itself.
		ActivityController<Act_Job> screen = Robolectric.buildActivity(Act_Job.class, new Intent(app(), Act_Job.class)).setup();
		Act_Job job = screen.get();

		// a district's communities and the categories are asked for, then the user leaves: their failures show nothing
		click(job, R.id.click_area);
		itemClick(waitForRows(job, R.id.lv_item1, 4), 1);
		click(job, R.id.click_sort);
		// Runs fragment transactions queued by the taps before the screen is torn down.
		job.getSupportFragmentManager().executePendingTransactions();
		screen.pause().stop().destroy();
		// After SortNetWork.shutdown, idling the main looper runs whatever callbacks were posted;
		// the test has no assertion and passes as long as none of them throws on the destroyed
		// screen.
		SortNetWork.shutdown();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- search ----

	@Test
	public void searchJobsByKeyword() throws Exception {
		Act_Job job = openJobs(PHONE);
		Frag_JobList list = jobList(job);
		waitForTitles(list, "元旦超市理货员", "展会派单员", "车展引导员", "超市圣诞促销员");

		Dialog search = openSearch(job);
		((EditText) search.findViewById(R.id.input_search)).setText("促销");
		// btn_insure confirms the search and closes the dialog.
		search.findViewById(R.id.btn_insure).performClick();
		waitForTitles(list, "超市圣诞促销员");
		// A search swaps in searchHead, whose input_search shows the keyword.
		assertEquals(View.VISIBLE, job.findViewById(R.id.searchHead).getVisibility());
		assertEquals("促销", ((TextView) job.findViewById(R.id.input_search)).getText().toString());

		// the keyword is kept in the history; a chip puts it back in the box
		search = openSearch(job);
		EditText input = search.findViewById(R.id.input_search);
		input.setText("");
		// The history chips may sit inside nested groups, so findText searches the whole tree
		// under history.
		TextView chip = findText((ViewGroup) search.findViewById(R.id.history), "促销");
		assertNotNull(chip);
		chip.performClick();
		assertEquals("促销", input.getText().toString());
	}

	@Test
	public void searchHistorySkipsEmptyAndRepeatedKeywords() throws Exception {
		Act_Job job = openJobs(PHONE);
		Frag_JobList list = jobList(job);
		waitForTitles(list, "元旦超市理货员", "展会派单员", "车展引导员", "超市圣诞促销员");
		// Searching 派单 twice keeps one entry; 超市 then goes in front, and each entry ends with a
		// comma, giving 超市,派单,.
		search(job, "派单");
		waitForTitles(list, "展会派单员");
		search(job, "派单");
		waitForTitles(list, "展会派单员");
		search(job, "超市");
		waitForTitles(list, "元旦超市理货员", "超市圣诞促销员");
		assertEquals("超市,派单,", spf().getString("history", ""));

		// an empty keyword lifts the filter and is not kept
		search(job, "  ");
		// A keyword of spaces only shows all four jobs again and leaves the history unchanged.
		waitForTitles(list, "元旦超市理货员", "展会派单员", "车展引导员", "超市圣诞促销员");
		assertEquals("超市,派单,", spf().getString("history", ""));
		// Without a keyword the header goes back to normalHead.
		assertEquals(View.VISIBLE, job.findViewById(R.id.normalHead).getVisibility());

		// the header's clear button also lifts it
		search(job, "车展");
		waitForTitles(list, "车展引导员");
		// title_clear_input in the search header removes the keyword and the filter with it.
		click(job, R.id.title_clear_input);
		waitForTitles(list, "元旦超市理货员", "展会派单员", "车展引导员", "超市圣诞促销员");
	}

	// ---- job details ----

	@Test
	public void viewJobDetails() throws Exception {
		Act_JobInfo info = openJob("超市圣诞促销员");
		// These fields fill from the first reply, so they are checked without waiting.
		assertEquals("宁波乐购超市", text(info, R.id.job_company));
		assertEquals("3人评价过>", text(info, R.id.pingjianum));
		assertEquals("促销", text(info, R.id.zhiwei));
		assertEquals("2026-12-18", text(info, R.id.jobdatefrom));
		assertEquals("120/天", text(info, R.id.jobpaycount));
		assertEquals("请务必主动联系企业", text(info, R.id.contactway));
		assertEquals("推荐人：李老师", text(info, R.id.tvRecommendName));
		assertEquals("保障额度为10.0万", text(info, R.id.InsType));
		// The reply count arrives in a later reply, so it is polled; once it reads 2, row 1
		// exists.
		waitForText(info, R.id.tv_replyCount, "2");
		ListView replies = info.findViewById(R.id.lv_reply);
		// A reply's date is shown without its time part.
		assertEquals("2026-12-10", text(row(replies, 1), R.id.tv_createDate));

		// flowers to the recommender
		findText((ViewGroup) info.findViewById(R.id.tjLayout), "送花").performClick();
		// Sending flowers raises the recommender's count by one, to 6 on the screen and in the
		// server's job record.
		waitForToast("送花成功");
		assertEquals("6", text(info, R.id.tvFlower));
		assertEquals(6, server.store.find("jobs", "id", 1).getAsJsonObject("recommendMemberInfo").get("flowerNum").getAsInt());

		// share
		click(info, R.id.img_right);
		// The share dialog is the one that holds img_close.
		Dialog share = dialogWith(R.id.img_close);
		assertTrue(share.isShowing());
		share.findViewById(R.id.img_Wechat).performClick();
		// Picking a share target closes the sheet.
		assertFalse(share.isShowing());

		// the company's evaluations
		click(info, R.id.pingjianum);
		// Only the intent is checked; the evaluations screen is not run.
		Intent estimate = shadowOf(app()).getNextStartedActivity();
		assertEquals(Act_CompanyEstimate.class.getName(), estimate.getComponent().getClassName());

		// the place on the map screen
		click(info, R.id.requestLocation);
		Act_MapView map = next(Act_MapView.class);
		// The map screen's text gives the job's longitude and latitude.
		assertTrue(text(map, R.id.id_bmapView).contains("工作地点：经度 121.5446，纬度 29.8736"));
	}

	// ---- sign up ----

	@Test
	public void signUpForWorkDays() throws Exception {
		Act_JobInfo info = openJob("超市圣诞促销员");
		click(info, R.id.btn_apply);
		Dialog calendar = dialogWith(R.id.calendarCard);
		// Two consecutive work days, both picked in the same calendar before confirming.
		String day1 = workDay(0), day2 = workDay(1);
		pickDay((CalendarCard) calendar.findViewById(R.id.calendarCard), day1);
		pickDay((CalendarCard) calendar.findViewById(R.id.calendarCard), day2);
		calendar.findViewById(R.id.btn_sure).performClick();

		waitForText(info, R.id.btn_text, "已报名");
		// The sign-up is stored as one station for member 1 with status apply and one
		// fixStationDays entry per picked day, each date at midnight.
		JsonObject station = server.store.where("stations", "memberId", 1).get(0);
		assertEquals(1, station.get("jobId").getAsInt());
		assertEquals("apply", station.get("status").getAsString());
		assertEquals(day1 + " 00:00:00", station.getAsJsonArray("fixStationDays").get(0).getAsJsonObject().get("employDate").getAsString());
		assertEquals(2, station.getAsJsonArray("fixStationDays").size());
		// Job 1's insufficiency reads 7 once the sign-up is saved.
		assertEquals(7, server.store.find("jobs", "id", 1).get("insufficiency").getAsInt());
		// A share sheet follows the sign-up; its tv_warn stays hidden because no day was refused.
		Dialog sheet = dialogWith(R.id.tv_warn);
		assertEquals(View.GONE, sheet.findViewById(R.id.tv_warn).getVisibility());
		sheet.findViewById(R.id.img_Wechat).performClick();
		// btn_help becomes enabled only after a sign-up.
		assertTrue(info.findViewById(R.id.btn_help).isEnabled());

		// call the company
		assertEquals("0574-87654321", text(info, R.id.comphone));
		// The company phone is already shown; ll_phone opens a popup with the same number.
		click(info, R.id.ll_phone);
		Dialog call = dialogWith(R.id.tv_phone_num);
		assertEquals("0574-87654321", ((TextView) call.findViewById(R.id.tv_phone_num)).getText().toString());
		call.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0574-87654321", dial.getDataString());
	}

	@Test
	public void signUpNeedsACompleteProfile() throws Exception {
		// Member 13800000002 has an incomplete profile, so the apply button stops at an alert.
		Act_JobInfo info = openJob("13800000002", "展会派单员");
		click(info, R.id.btn_apply);
		Dialog alert = dialogWith(R.id.tv_content);
		assertEquals("个人信息尚未完善，请先完善个人信息！", ((TextView) alert.findViewById(R.id.tv_content)).getText().toString());
		alert.findViewById(R.id.sure).performClick();
		// Pressing sure opens the profile screen, and no station is stored for member 2.
		next(Act_PersonInfo.class);
		assertTrue(server.store.where("stations", "memberId", 2).isEmpty());
	}

	@Test
	public void signUpChecksDaysFullJobsAndRepeats() throws Exception {
		Act_JobInfo full = openJob("元旦超市理货员");
		click(full, R.id.btn_apply);
		// A full job answers with a toast and changes the button text to 已报满.
		waitForToast("该兼职已报满");
		assertEquals("已报满", text(full, R.id.btn_text));

		// no day picked
		Act_JobInfo info = open(full, "超市圣诞促销员");
		// open finished the full job's page and tapped the next row on the list kept in jobs.
		click(info, R.id.btn_apply);
		Dialog calendar = dialogWith(R.id.calendarCard);
		// Confirming with no day picked gives a toast and leaves the calendar open, so days can
		// still be picked in it.
		calendar.findViewById(R.id.btn_sure).performClick();
		waitForToast("请选择能兼职的时间");
		String day1 = workDay(0), day2 = workDay(1);
		pickDay((CalendarCard) calendar.findViewById(R.id.calendarCard), day1);
		calendar.findViewById(R.id.btn_sure).performClick();
		waitForText(info, R.id.btn_text, "已报名");

		// signed up already
		click(info, R.id.btn_apply);
		// A second apply on the same job is refused with a toast.
		waitForToast("已报名，无需重复报名");

		// a day already taken by another sign-up: a warn, still signed up, with the phone
		Act_JobInfo other = open(info, "展会派单员");
		// 展会派单员, job 3, is offered day1, which the previous sign-up already holds.
		click(other, R.id.btn_apply);
		calendar = dialogWith(R.id.calendarCard);
		pickDay((CalendarCard) calendar.findViewById(R.id.calendarCard), day1);
		pickDay((CalendarCard) calendar.findViewById(R.id.calendarCard), day2);
		calendar.findViewById(R.id.btn_sure).performClick();
		// The refused day is named in both the toast and the sheet; only day2 is stored for job 3.
		waitForToast("报名成功，但以下日期不可报名：" + day1);
		Dialog sheet = dialogWith(R.id.tv_warn);
		assertEquals("报名成功，但以下日期不可报名：" + day1, ((TextView) sheet.findViewById(R.id.tv_warn)).getText().toString());
		// After a sign-up the company phone and its row become visible.
		assertEquals("0574-88886666", text(other, R.id.comphone));
		assertEquals(View.VISIBLE, other.findViewById(R.id.ll_phone).getVisibility());
		JsonObject station = server.store.where("stations", "jobId", 3).get(0);
		assertEquals(1, station.getAsJsonArray("fixStationDays").size());
	}

	// ---- help a classmate ----

	@Test
	public void helpAClassmate() throws Exception {
		Act_JobInfo info = openJob("超市圣诞促销员");
		signUp(info);
		click(info, R.id.btn_help);
		Act_HelpClassmate help = next(Act_HelpClassmate.class);
		// The rules arrive in a reply, so their text is polled until it starts with the first
		// rule.
		waitUntil("the rules", () -> text(help, R.id.tv_rule).startsWith("1.仅限已报名的同学反馈"));
		// cb_salary ticks a preset whose text, tv_salary, becomes the feedback content.
		click(help, R.id.cb_salary);
		click(help, R.id.bt_sure);
		waitForToast("操作成功");
		assertTrue(help.isFinishing());
		List<JsonObject> rows = server.store.where("helpReplys", "jobId", 1);
		// The newest reply for job 1 carries the preset text as content and 小明 in replyToJob.
		assertEquals(text(help, R.id.tv_salary), rows.get(rows.size() - 1).get("content").getAsString());
		assertEquals("小明", rows.get(rows.size() - 1).get("replyToJob").getAsString());
	}

	@Test
	public void helpAClassmateNeedsAContentWithinTheLimit() throws Exception {
		Act_JobInfo info = openJob("超市圣诞促销员");
		signUp(info);
		click(info, R.id.btn_help);
		Act_HelpClassmate help = next(Act_HelpClassmate.class);
		waitUntil("the rules", () -> text(help, R.id.tv_rule).length() > 0);
		// The count before any attempt, to prove that failed submissions store nothing.
		int before = server.store.table("helpReplys").size();

		// Submitting with nothing chosen keeps the screen open and shows a toast.
		click(help, R.id.bt_sure);
		waitForToast("请选择或填写反馈内容");
		assertFalse(help.isFinishing());

		// a preset box ticked then unticked leaves nothing chosen
		click(help, R.id.cb_salary);
		click(help, R.id.cb_salary);
		// Resets the toasts so the next wait needs a new one, not the toast from the first
		// attempt.
		ShadowToast.reset();
		click(help, R.id.bt_sure);
		waitForToast("请选择或填写反馈内容");
		assertEquals(before, server.store.table("helpReplys").size());

		// the free text is capped at the server's count (50)
		click(help, R.id.cb_other);
		// cb_other reveals the free-text field.
		assertEquals(View.VISIBLE, help.findViewById(R.id.et_other).getVisibility());
		// Eighty characters are typed but the field keeps 50; the capped text is then accepted and
		// adds one reply.
		char[] longText = new char[80];
		Arrays.fill(longText, '好');
		type(help, R.id.et_other, new String(longText));
		assertEquals(50, text(help, R.id.et_other).length());
		click(help, R.id.bt_sure);
		waitForToast("操作成功");
		assertEquals(before + 1, server.store.table("helpReplys").size());
	}

	// ---- helpers ----

	/** The seeds of other areas sign members 1 and 2 up for these jobs: here they start with no sign-ups. */
	@Before
	public void noSignUps() {
		// Before each test, every station whose memberId is 1 or 2 is removed; other members'
		// stations stay.
		server.store.table("stations").removeIf(o -> o.get("memberId").getAsLong() <= 2);
	}

	/** The latest dialog showing that holds the view. */
	private static Dialog dialogWith(int id) {
		// Walks from the newest shown dialog back and skips dismissed ones, so when several
		// qualify the most recent wins.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		// The failure names the view's resource entry, so a missing dialog is easy to trace.
		throw new AssertionError("no dialog with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
	}

	/** Signs in as the given member, the city chosen on the home screen (宁波市), then the home screen's 职位 entry. */
	private Act_Job openJobs(String phone) throws Exception {
		// Logs in through the login screen with the given phone and the shared password.
		Act_Login login = start(Act_Login.class);
		type(login, R.id.tv_phoneNumber, phone);
		type(login, R.id.tv_password, PASSWORD);
		click(login, R.id.btn_login);
		Act_Main main = waitForNext(Act_Main.class);
		// what Act_Home.setCity stores once the located city is accepted
		spf().edit().putLong("cityId", 330200L).putString("cityName", "宁波市").commit();
		// The home tab "1" holds the ll_jobInfo entry that opens the job list.
		Act_Home home = tab(main, "1", Act_Home.class);
		click(home, R.id.ll_jobInfo);
		return waitForNext(Act_Job.class);
	}

	/** The list screen the job details were opened from. */
	private Act_Job jobs;

	private Act_JobInfo openJob(String title) throws Exception {
		return openJob(PHONE, title);
	}

	private Act_JobInfo openJob(String phone, String title) throws Exception {
		// Keeps the list screen in jobs for later calls to tapJob and open.
		jobs = openJobs(phone);
		Frag_JobList list = jobList(jobs);
		// Waits until all four jobs are loaded, so tapJob can find any title.
		waitUntil("the job list", () -> list.dataList.size() == 4);
		return tapJob(title);
	}

	/** Back from a job's details to the list screen, which stays open under it, and another row. */
	private Act_JobInfo open(Activity current, String title) throws Exception {
		// Finishing only the details page leaves the list screen under it ready for the next tap.
		current.finish();
		return tapJob(title);
	}

	private Act_JobInfo tapJob(String title) throws Exception {
		Frag_JobList list = jobList(jobs);
		ListView lv = list.getView().findViewById(R.id.lv_pingjia);
		// Every row whose title matches is tapped; with no match nothing is tapped.
		for (int i = 0; i < list.dataList.size(); i++) {
			if (title.equals(list.dataList.get(i).title)) {
				itemClick(lv, lv.getHeaderViewsCount() + i);
			}
		}
		Act_JobInfo info = waitForNext(Act_JobInfo.class);
		// Confirms the details page shows the tapped job and not an older screen.
		waitForText(info, R.id.job_info_title, title);
		return info;
	}

	/** Signs up for the first free work day through the calendar dialog. */
	private void signUp(Act_JobInfo info) throws Exception {
		click(info, R.id.btn_apply);
		Dialog calendar = dialogWith(R.id.calendarCard);
		// The first day from workDay is enough for a sign-up.
		pickDay((CalendarCard) calendar.findViewById(R.id.calendarCard), workDay(0));
		calendar.findViewById(R.id.btn_sure).performClick();
		// btn_help enabled is the sign that the sign-up finished.
		waitUntil("the help button", () -> info.findViewById(R.id.btn_help).isEnabled());
	}

	/** A day both jobs 1 and 3 offer, from 2026-12-18 or later than today. */
	private static String workDay(int plus) {
		// Takes the later of the fixed first day and two days after today, then adds plus: while
		// today plus two is not after the first day, workDay(1) is the day after the first day;
		// otherwise it is three days after today.
		LocalDate first = LocalDate.of(2026, 12, 18);
		LocalDate soon = LocalDate.now().plusDays(2);
		return (soon.isAfter(first) ? soon : first).plusDays(plus).toString();
	}

	private Frag_JobList jobList(Act_Job job) {
		// The fragment is looked up by a tag equal to its class's simple name; under any other tag
		// this returns null.
		return (Frag_JobList) job.getSupportFragmentManager().findFragmentByTag(Frag_JobList.class.getSimpleName());
	}

	private void waitForTitles(final Frag_JobList list, String... titles) throws Exception {
		final List<String> want = Arrays.asList(titles);
		// Rebuilds the title list on every poll and needs an exact ordered match, so extra,
		// missing or reordered jobs keep the wait going.
		waitUntil("jobs " + want, () -> {
			List<String> got = new ArrayList<String>();
			for (JobBean b : list.dataList) {
				got.add(b.title);
			}
			return got.equals(want);
		});
	}

	private ListView waitForRows(final Activity a, int id, final int rows) throws Exception {
		waitUntil("rows of " + a.getResources().getResourceEntryName(id),
				() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter().getCount() == rows);
		return (ListView) a.findViewById(id);
	}

	private void waitForText(final Activity a, final int id, final String text) throws Exception {
		waitUntil(text, () -> text.equals(text(a, id)));
	}


	/** Taps a list row as the user would (the row's view, position and id). */
	private static void itemClick(ListView lv, int position) {
		// Builds a row view so performItemClick gets a real view and the adapter's own id, as a
		// listener that reads either would expect.
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
	}

	/** Taps the day cell of the date ("yyyy-MM-dd"), turning the calendar's months forward as needed. */
	private static void pickDay(CalendarCard calendar, String date) {
		// Checks at most four months, the current one and up to three turns forward, before
		// failing.
		for (int i = 0; i < 4; i++) {
			View cell = findByDescription(calendar, date);
			if (cell != null) {
				// A disabled cell fails the test at once instead of a tap on a day that cannot be
				// picked.
				assertTrue(date + " can be picked", cell.isEnabled());
				cell.performClick();
				return;
			}
			// the header row: "<", the title, ">"
			((ViewGroup) calendar.getChildAt(0)).getChildAt(2).performClick();
		}
		throw new AssertionError("no day " + date);
	}

	private static View findByDescription(View v, String description) {
		// A null description is replaced before comparing, so contentEquals is never given null.
		if (description.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription())) {
			return v;
		}
		// Depth-first search: the first matching descendant in child order is returned.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findByDescription(((ViewGroup) v).getChildAt(i), description);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static TextView findText(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			// Any TextView subclass matches on its exact text; groups are searched depth-first
			// after the check.
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return (TextView) v;
			}
			if (v instanceof ViewGroup) {
				TextView found = findText((ViewGroup) v, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private Dialog openSearch(Act_Job job) {
		click(job, R.id.btn_search);
		// The search dialog is the one holding btn_insure.
		return dialogWith(R.id.btn_insure);
	}

	private void search(Act_Job job, String keyword) {
		// Confirms the keyword without waiting; callers wait on the list themselves.
		Dialog d = openSearch(job);
		((EditText) d.findViewById(R.id.input_search)).setText(keyword);
		d.findViewById(R.id.btn_insure).performClick();
	}

}
