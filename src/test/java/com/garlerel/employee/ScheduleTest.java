/*
 * Drives the subscription, schedule and job-detail screens under Robolectric against the server's
 * in-memory store, and checks both what the views show and what the store holds afterwards. Each
 * test starts from a signed-in home screen. It then either clicks through to a screen or starts
 * that screen directly, and polls for conditions because the screens load their data
 * asynchronously. A fixed latitude and longitude go into system properties before each test and
 * are removed after it. The private helpers find fragments and the latest dialog, and pass a
 * picker's result back to the form, so one screen's output can feed the next.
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
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.employee.activity.Act_AddSubJob;
import com.garlerel.employee.activity.Act_AdmitedPerson;
import com.garlerel.employee.activity.Act_CompanyEstimate;
import com.garlerel.employee.activity.Act_Home;
import com.garlerel.employee.activity.Act_JobInfo;
import com.garlerel.employee.activity.Act_JobInfoDetail;
import com.garlerel.employee.activity.Act_MyPartTimeJob;
import com.garlerel.employee.activity.Act_SelcetGender;
import com.garlerel.employee.activity.Act_Select;
import com.garlerel.employee.activity.Act_SubJob;
import com.garlerel.employee.bean.JobBean;
import com.garlerel.employee.fragment.Frag_EmployedOfPartTime;
import com.garlerel.employee.fragment.Frag_EnrolledOfPartTime;
import com.google.gson.JsonObject;
import com.wt.calendarcard.CalendarCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class ScheduleTest extends AppTestBase {
	/**
	 * Runs before every test; both values are strings because system properties hold only strings.
	 */
	@Before
	public void setLocation() {
		System.setProperty("location.latitude", "29.8700");
		System.setProperty("location.longitude", "121.5500");
	}

	/**
	 * Clearing after each test keeps the coordinates from outliving this class in the same JVM.
	 */
	@After
	public void clearLocation() {
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
	}

	/**
	 * Signs in and returns the home screen once it has stored the location and the city.
	 */
	private Act_Home home() throws Exception {
		Act_Home home = tab(signIn(), "1", Act_Home.class);
		// Both keys must exist before returning, because later steps read cityId or remove
		// MyLocationX right after this call and would otherwise race the screen's own writes.
		waitUntil("the location and the city", new Callable<Boolean>() {
			public Boolean call() {
				// The preference file name and mode 0 must match what the app writes; contains
				// checks only that a key is present, not its value.
				return app().getSharedPreferences("spfconfig", 0).contains("MyLocationX")
						&& app().getSharedPreferences("spfconfig", 0).contains("cityId");
			}
		});
		return home;
	}


	/**
	 * The wait needs an exact count, not at least n, so a list that overshoots, for example with
	 * duplicated rows after load-more, never satisfies it.
	 */
	private void waitForRows(final ListView lv, final int n) throws Exception {
		waitUntil(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == n;
			}
		});
	}


	/**
	 * Always acts on the most recently shown dialog, so call it straight after the action that
	 * opens the dialog; an older dialog still open is ignored.
	 */
	private static void clickInDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
	}

	/**
	 * Reads from the latest dialog too, and throws ClassCastException if the id names a view that
	 * is not a TextView.
	 */
	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** Hands the picker's result back to the screen that asked for it. */
	private static void returnResult(Activity picker, Activity caller) {
		// The picker must already have called finish, or its result code and intent are not yet
		// final.
		assertTrue(picker.isFinishing());
		// Robolectric records results but does not pass them between activities, so the picker's
		// code and data are fed into the caller's onActivityResult, with the picker's intent
		// identifying the request.
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Returns the first attached fragment of the class, in manager order; a missing fragment fails
	 * by name instead of returning null.
	 */
	private static <T extends Fragment> T fragment(Act_MyPartTimeJob a, Class<T> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	private static ListView list(Fragment f) {
		// getView is null until the fragment has created its view, so calling this earlier throws
		// a NullPointerException.
		return (ListView) f.getView().findViewById(R.id.list);
	}

	/** Opens the form's job-type picker and waits for its three types. */
	private Act_Select jobTypes(Act_AddSubJob form) throws Exception {
		click(form, R.id.rl_type);
		Act_Select types = waitForNext(Act_Select.class);
		final GridView grid = types.findViewById(R.id.gv_select);
		// The adapter may still be null before the types arrive, hence the null check; three
		// entries is the count the assertions below rely on.
		waitUntil("the job types", new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
			}
		});
		return types;
	}

	private String status(long stationId) {
		// Reads the station straight from the store; a missing station makes get throw, so use
		// this only for stations that still exist.
		return server.store.find("stations", "id", stationId).get("status").getAsString();
	}


	@Test
	public void subscribedJobsAreListedAndOneOpens() throws Exception {
		click(home(), R.id.ll_resJob);
		Act_SubJob sub = waitForNext(Act_SubJob.class);
		ListView lv = sub.findViewById(R.id.lv_subJob);
		// member 1 subscribes 海曙区/鄞州区 and 促销/礼仪: jobs 4, 2, 1, newest first
		waitForRows(lv, 3);
		assertEquals("元旦超市理货员", ((TextView) row(lv, 0).findViewById(R.id.tv_jobTitle)).getText().toString());
		// the location goes as latitude/longitude the right way round: job 4 is near, not thousands of km off
		assertEquals("694m", ((TextView) row(lv, 0).findViewById(R.id.add_long)).getText().toString());
		// performItemClick counts header views in its position, so data row 1 is at 1 plus the
		// header count; the intent must carry job 2, the second newest.
		lv.performItemClick(row(lv, 1), 1 + lv.getHeaderViewsCount(), 1);
		Act_JobInfo info = waitForNext(Act_JobInfo.class);
		assertEquals(2, ((JobBean) info.getIntent().getSerializableExtra("jobBean")).id);
	}

	@Test
	public void subscribedJobsLoadMoreAddsTheNextPage() throws Exception {
		// Adds 22 copies of job 1 with ids 100 to 121. With the 3 seeded matching jobs that makes
		// 25: the first page shows 20 rows and load-more adds the remaining 5.
		JsonObject job = server.store.find("jobs", "id", 1);
		for (int i = 0; i < 22; i++) {
			JsonObject copy = job.deepCopy();
			copy.addProperty("id", 100 + i);
			server.store.table("jobs").add(copy);
		}
		// Called only for sign-in and the stored location; the list is then started directly.
		home();
		final Act_SubJob sub = start(Act_SubJob.class);
		ListView lv = sub.findViewById(R.id.lv_subJob);
		waitForRows(lv, 20);
		sub.onLoadMore();
		// Gives the load-more request time to go out before the row count is polled.
		idleFor(600);
		waitForRows(lv, 25);
	}

	@Test
	public void subscriptionIsSavedAndCancelled() throws Exception {
		home();
		Act_SubJob list = start(Act_SubJob.class);
		click(list, R.id.btn_right);
		final Act_AddSubJob form = waitForNext(Act_AddSubJob.class);
		waitUntil("the saved subscription", new Callable<Boolean>() {
			public Boolean call() {
				return text(form, R.id.tv_area).equals("海曙区,鄞州区");
			}
		});
		assertEquals("促销,礼仪", text(form, R.id.tv_job));
		// A saved subscription shows as a locked form; the tests click img_help before changing
		// any field.
		assertFalse(form.findViewById(R.id.rl_area).isEnabled());

		click(form, R.id.img_help);
		Act_Select types = jobTypes(form);
		GridView grid = types.findViewById(R.id.gv_select);
		((CheckBox) grid.getAdapter().getView(2, null, grid).findViewById(R.id.cb_select)).performClick();
		click(types, R.id.bt_sure);
		returnResult(types, form);
		assertEquals("周末兼职", text(form, R.id.tv_type));

		click(form, R.id.rl_gender);
		Act_SelcetGender gender = next(Act_SelcetGender.class);
		((ListView) gender.findViewById(R.id.lv_gender)).performItemClick(null, 1, 1);
		returnResult(gender, form);
		assertEquals("女", text(form, R.id.tv_gender));
		type(form, R.id.et_day, "100");
		click(form, R.id.bt_sure);
		waitForToast("订阅成功");
		// The saved record is checked field by field: the picked type, the gender, the typed day
		// wage, and the area codes kept from the locked subscription.
		JsonObject saved = server.store.find("subscriptions", "memberId", 1);
		assertEquals("3", saved.get("jobTypes").getAsString());
		assertEquals("female", saved.get("gender").getAsString());
		assertEquals("100", saved.get("daySalary").getAsString());
		assertEquals("330203,330212", saved.get("areas").getAsString());
		// The default is false, so the assertion fails if the flag was never written.
		assertTrue(app().getSharedPreferences("spfconfig", 0).getBoolean("isSubJob", false));
		// after saving, the form fetches the subscription again and locks itself
		waitUntil("the form locked again", new Callable<Boolean>() {
			public Boolean call() {
				return !form.findViewById(R.id.rl_area).isEnabled();
			}
		});
		// opened again, a change of the hour wage alone keeps the saved gender
		final Act_AddSubJob again = start(Act_AddSubJob.class);
		waitUntil("the saved subscription", new Callable<Boolean>() {
			public Boolean call() {
				return !again.findViewById(R.id.rl_area).isEnabled();
			}
		});
		// Unlocks the reopened form, then changes only the hour wage.
		click(again, R.id.img_help);
		type(again, R.id.et_hour, "20");
		click(again, R.id.bt_sure);
		waitUntil("the form locked again", new Callable<Boolean>() {
			public Boolean call() {
				return !again.findViewById(R.id.rl_area).isEnabled();
			}
		});
		// Both values are read from the record after the second save: the new hour wage and the
		// gender left from the first save.
		assertEquals("20", server.store.find("subscriptions", "memberId", 1).get("hourSalary").getAsString());
		assertEquals("female", server.store.find("subscriptions", "memberId", 1).get("gender").getAsString());

		// Cancel is clicked on the first form instance, which is still alive underneath the second
		// one.
		click(form, R.id.bt_cancle);
		assertEquals("是否取消订阅，取消将接收不到优秀岗位", dialogText(R.id.tv_content));
		clickInDialog(R.id.sure);
		waitForToast("取消订阅成功");
		assertNull(server.store.find("subscriptions", "memberId", 1));
		assertEquals("可多选", text(form, R.id.tv_area));
		// The default is true here, the opposite of the earlier check, so only an explicitly
		// written false passes.
		assertFalse(app().getSharedPreferences("spfconfig", 0).getBoolean("isSubJob", true));
	}

	@Test
	public void anUntickedTypeLeavesTheSubscription() throws Exception {
		// Seeds the saved types as 1 and 3, so the grid entry at position 2 starts ticked.
		server.store.find("subscriptions", "memberId", 1).addProperty("jobTypes", "1,3");
		home();
		final Act_AddSubJob form = start(Act_AddSubJob.class);
		waitUntil("the saved subscription", new Callable<Boolean>() {
			public Boolean call() {
				return !form.findViewById(R.id.rl_area).isEnabled();
			}
		});
		click(form, R.id.img_help);
		Act_Select types = jobTypes(form);
		GridView grid = types.findViewById(R.id.gv_select);
		// the user unticks the saved 周末兼职; drawn again, the row must not tick it back
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.cb_select).performClick();
		// Requests the same row again, which binds it once more; if binding re-ticked saved types,
		// the save would send "1,3" instead of "1".
		grid.getAdapter().getView(2, null, grid);
		click(types, R.id.bt_sure);
		returnResult(types, form);
		click(form, R.id.bt_sure);
		waitForToast("订阅成功");
		assertEquals("1", server.store.find("subscriptions", "memberId", 1).get("jobTypes").getAsString());
	}

	@Test
	public void withoutSubscriptionTheScreensAsk() throws Exception {
		// With no subscription, both the list and the form must fall back to their empty states.
		server.store.table("subscriptions").clear();
		home();
		final Act_SubJob list = start(Act_SubJob.class);
		waitUntil("the empty text", new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.layout_null).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("您还没有订阅岗位，请点击右上角的订阅按钮", text(list, R.id.tv_text));

		Act_AddSubJob form = start(Act_AddSubJob.class);
		// Gives the form's subscription request time to come back empty before saving is tried.
		idleFor(500);
		click(form, R.id.bt_sure);
		waitForToast("请选择订阅的内容");
		// An empty form must send nothing, so the table stays empty.
		assertTrue(server.store.table("subscriptions").isEmpty());

		click(form, R.id.rl_area);
		Act_Select areas = next(Act_Select.class);
		// the districts of the current city (杭州市, the first open one), from the local AreaTable
		assertEquals(330100, app().getSharedPreferences("spfconfig", 0).getLong("cityId", 0));
		assertEquals(2, ((GridView) areas.findViewById(R.id.gv_select)).getAdapter().getCount());
		click(areas, R.id.bt_sure);
		waitForToast("请选择订阅的区域");
		// Confirming with no area ticked shows the toast and keeps the picker open.
		assertFalse(areas.isFinishing());
	}

	@Test
	public void signUpsAreListedCancelledAndHiredPeopleShown() throws Exception {
		click(home(), R.id.ll_schedule);
		Act_MyPartTimeJob schedule = waitForNext(Act_MyPartTimeJob.class);
		ListView lv = list(fragment(schedule, Frag_EnrolledOfPartTime.class));
		// station 2 (job 2, for women only) and station 1 (job 4, full) wait for the employer
		waitForRows(lv, 2);
		assertEquals("车展引导员", ((TextView) row(lv, 0).findViewById(R.id.tv_jobTitle)).getText().toString());
		// The first row's startAdmited is disabled and the full job's is enabled; only the enabled
		// one is clicked.
		assertFalse(row(lv, 0).findViewById(R.id.startAdmited).isEnabled());
		View full = row(lv, 1);
		assertTrue(full.findViewById(R.id.startAdmited).isEnabled());
		full.findViewById(R.id.startAdmited).performClick();
		final Act_AdmitedPerson people = waitForNext(Act_AdmitedPerson.class);
		waitUntil("the hired people", new Callable<Boolean>() {
			public Boolean call() {
				return text(people, R.id.hasAdmit).equals("雇主已录用2人");
			}
		});

		// Cancelling the first sign-up removes station 2 from the store and its row from the list.
		row(lv, 0).findViewById(R.id.btn_finish).performClick();
		assertEquals("确认取消报名？", dialogText(R.id.tv_content));
		clickInDialog(R.id.sure);
		waitForRows(lv, 1);
		assertNull(server.store.find("stations", "id", 2));
	}

	@Test
	public void cancellingAHiredSignUpIsRefused() throws Exception {
		home();
		Act_MyPartTimeJob schedule = start(Act_MyPartTimeJob.class);
		ListView lv = list(fragment(schedule, Frag_EnrolledOfPartTime.class));
		waitForRows(lv, 2);
		// The store changes after the list has loaded, so the row still offers cancel while the
		// server now refuses; the list keeps both rows.
		server.store.find("stations", "id", 2).addProperty("status", "employ");
		row(lv, 0).findViewById(R.id.btn_finish).performClick();
		clickInDialog(R.id.sure);
		waitForToast("雇主已录用，无法取消报名");
		assertEquals(2, rows(lv));
	}

	@Test
	public void hiredWorkIsFinished() throws Exception {
		home();
		Act_MyPartTimeJob schedule = start(Act_MyPartTimeJob.class);
		// Switches to the hired tab so its fragment has a view before the list is read.
		click(schedule, R.id.tv_employed);
		ListView lv = list(fragment(schedule, Frag_EmployedOfPartTime.class));
		waitForRows(lv, 2);
		assertEquals("展会派单员", ((TextView) row(lv, 0).findViewById(R.id.tv_jobTitle)).getText().toString());
		row(lv, 0).findViewById(R.id.btn_finish).performClick();
		assertEquals("确认完成工作？", dialogText(R.id.tv_content));
		clickInDialog(R.id.sure);
		// Copied into a final local so the anonymous Callable can capture it.
		final ListView rows = lv;
		waitUntil("the finished mark", new Callable<Boolean>() {
			public Boolean call() {
				return row(rows, 0).findViewById(R.id.finished).getVisibility() == View.VISIBLE;
			}
		});
		// Station 4 holds the finished row's status, which must now be complete; the row also
		// hides its finish button.
		assertEquals("complete", status(4));
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.btn_finish).getVisibility());
	}

	@Test
	public void aJobInMyScheduleShowsItsDaysAndCalls() throws Exception {
		home();
		Act_MyPartTimeJob schedule = start(Act_MyPartTimeJob.class);
		ListView lv = list(fragment(schedule, Frag_EmployedOfPartTime.class));
		waitForRows(lv, 2);
		lv.performItemClick(row(lv, 1), 1 + lv.getHeaderViewsCount(), 1);
		Act_JobInfoDetail detail = waitForNext(Act_JobInfoDetail.class);
		assertEquals("超市圣诞促销员", text(detail, R.id.job_info_title));
		assertEquals("宁波乐购超市", text(detail, R.id.job_company));
		CalendarCard calendar = detail.findViewById(R.id.calendarCard);
		// The calendar's selected days come back as yyyy-MM-dd strings in this order.
		assertEquals(Arrays.asList("2026-12-18", "2026-12-19", "2026-12-25"), calendar.getSelectList());

		click(detail, R.id.ll_phone);
		assertEquals("0574-87654321", dialogText(R.id.tv_phone_num));
		clickInDialog(R.id.btn_call);
		// The call button must start a dial intent carrying the tel: URI of the shown number; the
		// intent is taken from the application's queue of started activities.
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0574-87654321", dial.getDataString());

		// the complaint hotline, shown from the hired tab
		click(detail, R.id.btn_right);
		// This is polled because the complaint number arrives after a request; dialogText reads
		// whichever dialog is latest.
		waitUntil("the complaint number", new Callable<Boolean>() {
			public Boolean call() {
				return dialogText(R.id.tv_phone_num).equals("0574-87000000");
			}
		});

		click(detail, R.id.pingjianum);
		waitForNext(Act_CompanyEstimate.class);
	}

	@Test
	public void aJobOpensBeforeTheLocationIsKnown() throws Exception {
		home();
		// Removes both stored coordinates after sign-in, so the detail screen opens with no
		// location.
		spf().edit().remove("MyLocationX").remove("MyLocationY").commit();
		Act_MyPartTimeJob schedule = start(Act_MyPartTimeJob.class);
		ListView lv = list(fragment(schedule, Frag_EmployedOfPartTime.class));
		waitForRows(lv, 2);
		lv.performItemClick(row(lv, 1), 1 + lv.getHeaderViewsCount(), 1);
		assertEquals("超市圣诞促销员", text(waitForNext(Act_JobInfoDetail.class), R.id.job_info_title));
	}
}
