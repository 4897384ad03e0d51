/*
 * Exercises the app's evaluation screens under Robolectric on top of AppTestBase: each test signs
 * in against the in-process server, opens screens by intent or by tapping, polls the main looper
 * until the server's data shows, then checks both the rendered rows and the server's stored
 * records. The private helpers at the end read what the screens show: page finds a pager page by
 * the tag FragmentPagerAdapter gives it, fragment searches the activity's fragments by class, and
 * rows and rowView build each data row through the list's own adapter, skipping headers. Expected
 * counts and texts come from the server's seed data.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garlerel.employee.activity.Act_CompanyEstimate;
import com.garlerel.employee.activity.Act_EvaluateEdit;
import com.garlerel.employee.activity.Act_EvaluationOfMy;
import com.garlerel.employee.activity.Act_JobInfo;
import com.garlerel.employee.activity.Act_Login;
import com.garlerel.employee.activity.Act_Main;
import com.garlerel.employee.activity.Act_MyPartTimeJob;
import com.garlerel.employee.activity.Act_PersonCenter;
import com.garlerel.employee.activity.Act_Setting;
import com.garlerel.employee.bean.JobBean;
import com.garlerel.employee.fragment.Frag_EvaluateMe;
import com.garlerel.employee.fragment.Frag_EvaluateOfPartTime;
import com.garlerel.employee.fragment.Frag_EvaluationOfMy;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The evaluation jobs: a company's evaluations, evaluate after work, my evaluations, evaluations of me. */
public class EvaluationTest extends AppTestBase {

	/**
	 * Opens job 1, follows its evaluation count to the company's evaluations, checks the per-grade
	 * counts and the good and bad pages, then recreates the screen to check that a restored page
	 * loads its own grade again.
	 */
	@Test
	public void companyEvaluationsShowByGrade() throws Exception {
		signIn();
		JobBean job = new JobBean();
		job.id = 1;
		// Only the bean's id is set, so every other detail shown on the screen comes from the
		// server; the wait below polls until the count label has arrived.
		final Act_JobInfo info = start(new Intent().putExtra("jobBean", job), Act_JobInfo.class);
		waitUntil("the job's tenant", () -> text(info.findViewById(R.id.pingjianum)).equals("3人评价过>"));
		click(info, R.id.pingjianum);
		// The tap starts the activity directly, so next() can take it without polling.
		Act_CompanyEstimate estimate = next(Act_CompanyEstimate.class);

		assertEquals("2", text(estimate.findViewById(R.id.tv_hao_num)));
		assertEquals("1", text(estimate.findViewById(R.id.tv_zhong_num)));
		assertEquals("0", text(estimate.findViewById(R.id.tv_cha_num)));
		// Positions 0 and 2 are read as the good and bad pages: page 0's two rows match the good
		// count of 2, and page 2 is empty while the bad count is 0.
		final Fragment good = page(estimate, 0), bad = page(estimate, 2);
		waitUntil("the good reviews", () -> rows(good, R.id.lv_pingjia, R.id.tv_content).size() == 2);
		assertEquals("[店长很照顾学生，推荐, 工作环境好，工资当天就结清了]", rows(good, R.id.lv_pingjia, R.id.tv_content).toString());
		assertEquals("[匿名, 王小明]", rows(good, R.id.lv_pingjia, R.id.tv_name).toString());
		// An empty page shows its layout_null placeholder and message rather than just an empty
		// list.
		waitUntil("the empty bad page", () -> bad.getView().findViewById(R.id.layout_null).getVisibility() == View.VISIBLE);
		assertEquals("暂无评价信息", text(bad.getView().findViewById(R.id.tv_text)));

		// after a rotation the system brings the pages back, each with its own grade
		Act_CompanyEstimate rotated = Robolectric.buildActivity(Act_CompanyEstimate.class, estimate.getIntent()).setup().recreate().get();
		// The page is looked up again on the recreated activity, because the earlier reference
		// belongs to the destroyed one.
		final Fragment restored = page(rotated, 0);
		waitUntil("the restored good reviews", () -> rows(restored, R.id.lv_pingjia, R.id.tv_content).size() == 2);
	}

	@Test
	public void evaluateACompanyAfterWork() throws Exception {
		signIn();
		// Clears tenant 1's logo in the server's record so that, per the check further down, the
		// row its job comes to fill shows the default ic_qy image.
		record("tenants", 1).addProperty("logo", "");
		// The controller is kept so the schedule screen can be paused and resumed around the edit
		// screen, as the system does.
		ActivityController<Act_MyPartTimeJob> controller = Robolectric.buildActivity(Act_MyPartTimeJob.class,
				new Intent(app(), Act_MyPartTimeJob.class)).setup();
		Act_MyPartTimeJob schedule = controller.get();
		click(schedule, R.id.tv_evaluate);
		final Frag_EvaluateOfPartTime pending = fragment(schedule, Frag_EvaluateOfPartTime.class);
		waitUntil("the pending list", () -> rows(pending, R.id.list, R.id.tv_jobTitle).size() == 2);
		// The pending count is also kept in the app's settings under waitReviewNum, and the dot
		// shows while it is 2 here.
		assertEquals(2, app().getSharedPreferences("spfconfig", 0).getInt("waitReviewNum", 0));
		assertEquals(View.VISIBLE, schedule.findViewById(R.id.img_dot).getVisibility());

		// The row is found by its title, so the test does not depend on the order the server lists
		// the jobs in.
		int row = rows(pending, R.id.list, R.id.tv_jobTitle).indexOf("展会派单员");
		rowView(pending, R.id.list, row).findViewById(R.id.ll_pingjia).performClick();
		// The request is peeked, not taken, so next() can still take it; the intent is kept to
		// route the result back later.
		Intent request = shadowOf(schedule).peekNextStartedActivityForResult().intent;
		controller.pause();
		Act_EvaluateEdit edit = next(Act_EvaluateEdit.class);
		assertEquals("派单", text(edit.findViewById(R.id.title_name)));
		((RatingBar) edit.findViewById(R.id.pingfenbar)).setRating(4);
		type(edit, R.id.et_evaluation, "派单点人流很大");
		// Submitting with no text but 4 stars would also pass; here text is given and must reach
		// the server.
		submit(edit);
		waitForToast("评价成功");
		assertTrue(edit.isFinishing());
		// Hands the edit screen's result to the schedule screen by hand, matched to the original
		// request, as the system would on finish.
		shadowOf(schedule).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		controller.resume();
		// After resume only the other pending job remains, so the list was refreshed by the
		// result.
		assertEquals("[超市圣诞促销员]", rows(pending, R.id.list, R.id.tv_jobTitle).toString());
		// its company has no logo, so the row it now fills drops the logo that row showed
		ImageView logo = rowView(pending, R.id.list, 0).findViewById(R.id.img_logo);
		assertNotNull("ic_qy in place of the other logo", logo.getDrawable());
		assertEquals(R.drawable.ic_qy, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// The stored pending count follows the list, from 2 down to 1.
		assertEquals(1, app().getSharedPreferences("spfconfig", 0).getInt("waitReviewNum", 0));

		// The review is stored against station 101 with the given text and score, and tenant 2's
		// counters are updated to match.
		JsonObject review = server.store.find("tenantReviews", "stationId", 101);
		assertEquals("派单点人流很大", review.get("content").getAsString());
		assertEquals(4, review.get("score").getAsInt());
		JsonObject tenant = server.store.find("tenants", "id", 2);
		assertEquals(3, tenant.get("evaluations").getAsInt());
		assertEquals(2, tenant.get("positive").getAsInt());
	}

	/**
	 * Checks the submit rules: no stars is refused, 3 stars without text is refused, 4 stars with
	 * no text is accepted, and a second review of the same work is refused by the server.
	 */
	@Test
	public void evaluationNeedsStarsAndTextForLowScores() throws Exception {
		signIn();
		// 101L puts the id in as a long extra.
		Act_EvaluateEdit edit = start(new Intent().putExtra("title", "派单").putExtra("waitReviewBeanId", 101L), Act_EvaluateEdit.class);
		RatingBar stars = edit.findViewById(R.id.pingfenbar);
		submit(edit);
		waitForToast("请对该企业星评");
		stars.setRating(3);
		submit(edit);
		waitForToast("请您输入评价内容");
		// Both refusals happened in the app, since no review for station 101 reached the server.
		assertEquals(0, server.store.where("tenantReviews", "stationId", 101).size());

		// 4 stars need no text; the same work cannot be reviewed twice (the server's text is shown).
		stars.setRating(4);
		submit(edit);
		waitForToast("评价成功");
		// An accepted review with no text is stored with empty content.
		assertEquals("", server.store.find("tenantReviews", "stationId", 101).get("content").getAsString());
		Act_EvaluateEdit again = start(new Intent().putExtra("title", "派单").putExtra("waitReviewBeanId", 101L), Act_EvaluateEdit.class);
		((RatingBar) again.findViewById(R.id.pingfenbar)).setRating(5);
		submit(again);
		waitForToast("该工作已评价或不存在");
		// On the server's refusal the screen stays open so the member sees the message.
		assertFalse(again.isFinishing());
	}

	@Test
	public void myEvaluationsListAndDelete() throws Exception {
		// Tab "4" holds the person center; tab() builds it from the tab's own intent.
		Act_PersonCenter center = tab(signIn(), "4", Act_PersonCenter.class);
		click(center, R.id.ll_pj4mine);
		Act_EvaluationOfMy mine = next(Act_EvaluationOfMy.class);
		final Frag_EvaluationOfMy list = fragment(mine, Frag_EvaluationOfMy.class);
		waitUntil("my reviews", () -> rows(list, R.id.lv_evaluation, R.id.tv_com_name).size() == 2);
		assertEquals("[甬城会展服务公司, 宁波乐购超市]", rows(list, R.id.lv_evaluation, R.id.tv_com_name).toString());
		assertEquals("[现场安排比较混乱，等了很久, 工作环境好，工资当天就结清了]", rows(list, R.id.lv_evaluation, R.id.tvPingjia).toString());

		// Checking this box puts the list in delete mode, which shows a delete button on each row.
		CheckBox deleteMode = mine.findViewById(R.id.delete_evaluation);
		deleteMode.setChecked(true);
		assertEquals(View.VISIBLE, rowView(list, R.id.lv_evaluation, 0).findViewById(R.id.btn_delete).getVisibility());
		rowView(list, R.id.lv_evaluation, 0).findViewById(R.id.btn_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认删除？", text(confirm.findViewById(R.id.tv_content)));
		// Cancelling the confirmation leaves both rows in place.
		confirm.findViewById(R.id.cancle).performClick();
		assertEquals(2, rows(list, R.id.lv_evaluation, R.id.tv_com_name).size());
		rowView(list, R.id.lv_evaluation, 0).findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		// The row leaves the list at once, while the server's delete is awaited separately below.
		assertEquals("[宁波乐购超市]", rows(list, R.id.lv_evaluation, R.id.tv_com_name).toString());
		waitUntil("the server's delete", () -> server.store.find("tenantReviews", "id", 4) == null);
		// Deleting review 4 also lowers tenant 2's counters, down to one evaluation and no
		// negative ones.
		JsonObject tenant = server.store.find("tenants", "id", 2);
		assertEquals(1, tenant.get("evaluations").getAsInt());
		assertEquals(0, tenant.get("negative").getAsInt());

		// the last one gone: delete mode ends
		rowView(list, R.id.lv_evaluation, 0).findViewById(R.id.btn_delete).performClick();
		// Deleting the last review unchecks the delete toggle and leaves the list empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		assertFalse(deleteMode.isChecked());
		assertEquals(0, rows(list, R.id.lv_evaluation, R.id.tv_com_name).size());
	}

	@Test
	public void myEvaluationsAfterAnotherMemberOnTheDevice() throws Exception {
		// another member signs in on this device and opens 我的评价 first
		Act_Login login = start(Act_Login.class);
		type(login, R.id.tv_phoneNumber, "13800000002");
		type(login, R.id.tv_password, PASSWORD);
		click(login, R.id.btn_login);
		waitForNext(Act_Main.class);
		// The screen is opened directly rather than through the person center tab.
		final Frag_EvaluationOfMy theirs = fragment(start(Act_EvaluationOfMy.class), Frag_EvaluationOfMy.class);
		waitUntil("their reviews", () -> rows(theirs, R.id.lv_evaluation, R.id.tv_com_name).size() == 3);

		// they log out; this member signs in and their own reviews show
		click(start(Act_Setting.class), R.id.btn_exit);
		// Logging out asks for confirmation first.
		dialog().findViewById(R.id.sure).performClick();
		waitForNext(Act_Login.class);
		signIn();
		final Frag_EvaluationOfMy mine = fragment(start(Act_EvaluationOfMy.class), Frag_EvaluationOfMy.class);
		// Two reviews, not the previous member's three, so the list is loaded for whoever is
		// signed in now.
		waitUntil("my reviews", () -> rows(mine, R.id.lv_evaluation, R.id.tv_com_name).size() == 2);
		assertEquals("[现场安排比较混乱，等了很久, 工作环境好，工资当天就结清了]", rows(mine, R.id.lv_evaluation, R.id.tvPingjia).toString());
	}

	@Test
	public void employersEvaluationsOfMe() throws Exception {
		signIn();
		Act_EvaluationOfMy mine = start(Act_EvaluationOfMy.class);
		click(mine, R.id.radio_btn_evaluate_me);
		// Runs pending main-looper work so the fragment switch from the radio button is done
		// before the lookups below.
		idleFor(0);
		assertEquals(View.GONE, mine.findViewById(R.id.delete_evaluation).getVisibility());
		Frag_EvaluateMe me = fragment(mine, Frag_EvaluateMe.class);
		View header = me.getView();
		// The average score is compared within 0.01.
		assertEquals(4.5f, ((RatingBar) header.findViewById(R.id.bar_score)).getRating(), 0.01);
		assertEquals("3", text(header.findViewById(R.id.tv_hao_num)));
		assertEquals("1", text(header.findViewById(R.id.tv_zhong_num)));
		assertEquals("1", text(header.findViewById(R.id.tv_cha_num)));

		// The pager sits inside Frag_EvaluateMe, so its pages live in that fragment's child
		// fragment manager.
		final List<Fragment> pages = new ArrayList<Fragment>();
		for (int i = 0; i < 3; i++) {
			pages.add(me.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i));
		}
		// All three pages are waited on together, since each loads its own grade separately.
		waitUntil("reviews of me", () -> rows(pages.get(0), R.id.lv_evaluation, R.id.company_name).size() == 3
				&& rows(pages.get(1), R.id.lv_evaluation, R.id.company_name).size() == 1
				&& rows(pages.get(2), R.id.lv_evaluation, R.id.company_name).size() == 1);
		// The first page lists reviews newest first.
		assertEquals("[2026-12-02, 2026-11-28, 2026-11-21]", rows(pages.get(0), R.id.lv_evaluation, R.id.date).toString());
		assertEquals("[甬城会展服务公司]", rows(pages.get(1), R.id.lv_evaluation, R.id.company_name).toString());
		assertEquals("[宁波乐购超市]", rows(pages.get(2), R.id.lv_evaluation, R.id.company_name).toString());
	}

	/** Taps the submit button (android:onClick="checkContent"). */
	private static void submit(Activity a) {
		ArrayList<View> found = new ArrayList<View>();
		// The button is found by its text; found.get(0) throws if no view carries it.
		a.getWindow().getDecorView().findViewsWithText(found, "提交评价", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static String text(View v) {
		// A missing view fails here with an assertion rather than a null dereference.
		assertNotNull(v);
		return ((TextView) v).getText().toString();
	}

	/** The page of a FragmentPagerAdapter on the activity's R.id.viewpager. */
	private static Fragment page(FragmentActivity a, int position) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; null comes
		// back for a page not yet created.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
	}

	/**
	 * Returns the first fragment of the class; a screen without one fails the test.
	 */
	private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** The row at a data position (after the list's headers), as the list's adapter makes it. */
	private static View rowView(Fragment f, int listId, int row) {
		ListView lv = f.getView().findViewById(listId);
		// The row index is shifted past the header rows, and a null convertView makes the adapter
		// build a fresh row each call.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv);
	}

	/** The text of one view in every data row of a fragment's list. */
	private static List<String> rows(Fragment f, int listId, int textId) {
		List<String> out = new ArrayList<String>();
		// An unset fragment or view gives an empty list, so a waitUntil that counts rows keeps
		// polling instead of failing.
		if (f == null || f.getView() == null) {
			return out;
		}
		ListView lv = f.getView().findViewById(listId);
		// Header and footer rows are left out of the count, so the output has one entry per data
		// row.
		int n = lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
		for (int i = 0; i < n; i++) {
			out.add(text(rowView(f, listId, i).findViewById(textId)));
		}
		return out;
	}
}
