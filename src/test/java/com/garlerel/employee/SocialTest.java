/*
 * Exercises the 产品建议 and 吐槽 boards, post detail with likes, replies and photos, and the 达人
 * leaderboards, driving real activities under Robolectric and checking the server's store records.
 * Lists are waited on until they hold the expected data rows and are then measured and laid out at
 * 1080 by 4000, because a ListView has child rows only after layout; shownRow maps a data index to
 * a laid-out child. Screens started for a result are built by hand from the recorded intent, and
 * their results go back through receiveResult, so the post and detail screens feed new posts and
 * counts back to the board. Leaderboard pages are found by class among the activity's fragments or
 * one level of their child fragments.
 */
package com.garlerel.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.employee.activity.Act_Daren;
import com.garlerel.employee.activity.Act_DeranDetail;
import com.garlerel.employee.activity.Act_Home;
import com.garlerel.employee.activity.Act_PostTweet;
import com.garlerel.employee.activity.Act_Tweet;
import com.garlerel.employee.activity.Act_TweetDetail;
import com.garlerel.employee.activity.Act_WatchMsg;
import com.garlerel.employee.activity.ImagePagerActivity;
import com.garlerel.employee.bean.LeaderboardBean;
import com.garlerel.employee.fragment.Frag_DarenKubi;
import com.garlerel.employee.fragment.Frag_DarenKubiMonth;
import com.garlerel.employee.fragment.Frag_DarenKubiWeek;
import com.garlerel.employee.fragment.Frag_DarenKubiYear;
import com.garlerel.employee.fragment.Frag_DarenRich;
import com.garlerel.employee.fragment.Frag_DarenRichMonth;
import com.garlerel.employee.fragment.Frag_DarenRichWeek;
import com.garlerel.employee.fragment.Frag_DarenRichYear;
import com.garlerel.employee.fragment.Frag_DarenShare;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import stubserver.Reply;

/** Community and leaderboard jobs. */
public class SocialTest extends AppTestBase {
	/**
	 * Signs in and brings up the home tab's screen from the tab's own intent (Robolectric's
	 * TabHost shadow keeps the tab specs but starts no tab activity).
	 */
	private Act_Home home() throws Exception {
		return tab(signIn(), "1", Act_Home.class);
	}

	/** Waits until the list holds n rows (its header and footer left out) and lays them out. */
	private ListView rows(View root, int listId, final int n) throws Exception {
		final ListView list = root.findViewById(listId);
		waitUntil(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// Only data rows count: header and footer views are subtracted from getCount.
				return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
			}
		});
		// A fixed measure and layout gives getChildAt real row views; the 4000 px height leaves
		// room for the few rows these tests read.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		return list;
	}

	/** The laid-out view of data row i (the list's header row comes first). */
	private View shownRow(ListView list, int i) {
		// The child index is relative to the first visible position. With one header, i = 1 and
		// first visible 0, the child index is 2; a row outside the laid-out area gives null.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	private View decor(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** The "产品建议" board, opened from the home screen, with its two seeded posts. */
	private Act_WatchMsg adviceBoard() throws Exception {
		click(home(), R.id.ll_advice);
		Act_WatchMsg advice = waitForNext(Act_WatchMsg.class);
		// Waits for the two seeded posts, so callers can click rows straight away.
		rows(decor(advice), R.id.tweetContent, 2);
		return advice;
	}

	/** The screen a board started for its result, checked for the request code, brought up. */
	private <T extends Activity> T startedForResult(Activity from, int requestCode, Class<T> cls) {
		// Takes the next recorded startActivityForResult call and removes it from the queue; the
		// class name and request code must match what the board asked for.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		// Robolectric records the start but never launches the screen, so it is built and set up
		// from the recorded intent.
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private void returnResult(Activity from, Activity finished) {
		// Feeds the finished screen's result code and data into the starter's onActivityResult,
		// matched through the finished screen's intent.
		shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The 达人 screen, opened from the home screen. */
	private Act_Daren daren() throws Exception {
		click(home(), R.id.tv_daren);
		return waitForNext(Act_Daren.class);
	}

	/** The leaderboard page of the given class, once the tab hosting it is shown. */
	private <T extends Fragment> T fragment(final Act_Daren daren, final Class<T> cls) throws Exception {
		// A one-element array lets the anonymous Callable pass back the fragment it found.
		final Fragment[] found = new Fragment[1];
		waitUntil(cls.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment tab : daren.getSupportFragmentManager().getFragments()) {
					if (cls.isInstance(tab)) {
						found[0] = tab;
					} else if (tab != null && tab.getChildFragmentManager().getFragments() != null) {
						for (Fragment f : tab.getChildFragmentManager().getFragments()) {
							if (cls.isInstance(f)) {
								found[0] = f;
							}
						}
					}
				}
				// Counts as found only once the fragment's view exists, since callers read views
				// from it at once; when several fragments match, the last one seen wins.
				return found[0] != null && found[0].getView() != null;
			}
		});
		return cls.cast(found[0]);
	}

	/** The view of the leaderboard page of the given class, once the tab hosting it is shown. */
	private View page(Act_Daren daren, Class<? extends Fragment> cls) throws Exception {
		return fragment(daren, cls).getView();
	}



	@Test
	public void boardsListPostsAndALikeAddsOne() throws Exception {
		Act_Home home = home();
		click(home, R.id.ll_advice);
		Act_WatchMsg advice = waitForNext(Act_WatchMsg.class);
		assertEquals("产品建议", text(decor(advice), R.id.title_name));
		ListView list = rows(decor(advice), R.id.tweetContent, 2);
		final View first = shownRow(list, 0);
		assertEquals("希望职位列表能按离我的距离排序，找附近的兼职更方便。", text(first, R.id.content));
		assertEquals("3", text(first, R.id.applyNum));
		// The like must raise the row's count from 3 to 4, and the stored hit field must match.
		first.findViewById(R.id.ll_hit).performClick();
		waitUntil("the like", new Callable<Boolean>() {
			public Boolean call() {
				return "4".equals(text(first, R.id.approveNum));
			}
		});
		assertEquals(4, record("feedbacks", 1).get("hit").getAsInt());

		// the 吐槽 board, joined from the home screen, lists the 吐槽 posts only
		click(home, R.id.tv_tweet);
		Act_Tweet tweet = waitForNext(Act_Tweet.class);
		// The 吐槽 board's first row must be a 吐槽 post, which shows the two boards filter by type.
		assertEquals("周末发了两天传单，晒黑了一圈，好在工资准时到账。", text(shownRow(rows(decor(tweet), R.id.tweetContent, 2), 0), R.id.content));
	}

	/** Adds a photo through the popup's button (album or camera, which answers picked), cropped, then uploaded (1000). */
	private void addPhoto(final Act_PostTweet post, int button, Intent picked) throws Exception {
		click(post, R.id.add_pic1);
		// The popup's button starts the album or camera for a result; that result and then a crop
		// result are delivered by hand, the crop carrying a 200 by 200 bitmap under "data".
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		IntentForResult picker = shadowOf(post).getNextStartedActivityForResult();
		shadowOf(post).receiveResult(picker.intent, Activity.RESULT_OK, picked);
		IntentForResult crop = shadowOf(post).getNextStartedActivityForResult();
		shadowOf(post).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		waitUntil("the upload", new Callable<Boolean>() {
			public Boolean call() {
				// del_pic1 becoming visible is the sign that the upload finished.
				return post.findViewById(R.id.del_pic1).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Posts the text and waits for the post screen to close. */
	private void release(final Act_PostTweet post, String content) throws Exception {
		type(post, R.id.edt_tweet_content, content);
		click(post, R.id.release);
		// The screen closes itself once the post is accepted, so isFinishing marks success.
		waitUntil("the post", new Callable<Boolean>() {
			public Boolean call() {
				return post.isFinishing();
			}
		});
	}

	@Test
	public void aPostWithAPhotoGoesOnItsBoard() throws Exception {
		Act_WatchMsg advice = adviceBoard();
		click(advice, R.id.postTweet);
		Act_PostTweet post = startedForResult(advice, Act_WatchMsg.POST_REQUEST_CODE, Act_PostTweet.class);
		// Album picks answer with a content URI in the intent's data.
		addPhoto(post, R.id.btn_select_photo, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		release(post, "希望能加上夜班职位的筛选。");
		// The new post is stored with id 7 and type 1, the type of the 产品建议 board.
		JsonObject saved = record("feedbacks", 7);
		assertEquals(1, saved.get("feedbackTypeId").getAsLong());
		assertEquals(1, saved.getAsJsonArray("photographs").size());
		// The photo's source path must be a key in the store's images, showing that the file
		// reached the server.
		assertTrue(server.store.images.containsKey(saved.getAsJsonArray("photographs").get(0).getAsJsonObject().get("source").getAsString()));

		returnResult(advice, post);
		// Gives the board time to reload before its rows are counted.
		idleFor(600);
		ListView list = rows(decor(advice), R.id.tweetContent, 3);
		assertEquals("希望能加上夜班职位的筛选。", text(shownRow(list, 0), R.id.content));

		// on the 吐槽 board, with a photo from the camera: a 吐槽
		ActivityController<Act_Tweet> board = Robolectric.buildActivity(Act_Tweet.class).setup();
		Act_Tweet tweet = board.get();
		rows(decor(tweet), R.id.tweetContent, 2);
		click(tweet, R.id.postTweet);
		board.pause();
		post = startedForResult(tweet, Act_Tweet.POST_REQUEST_CODE, Act_PostTweet.class);
		// The camera answers with no intent, so the crop step must work without picked data.
		addPhoto(post, R.id.btn_make_photo, null);
		release(post, "夜班结束太晚，回学校没有公交。");
		// The camera post is stored with id 8 and type 2, the 吐槽 board's type.
		assertEquals(2, record("feedbacks", 8).get("feedbackTypeId").getAsLong());
		returnResult(tweet, post);
		board.resume();
		idleFor(600);
		ListView tweets = rows(decor(tweet), R.id.tweetContent, 3);
		assertEquals("夜班结束太晚，回学校没有公交。", text(shownRow(tweets, 0), R.id.content));
		// back on the board, each post shows once
		final long end = System.currentTimeMillis() + 500;
		// Lets half a second of wall time pass, so a second reload triggered by the result or by
		// onResume would have landed before the count is checked.
		waitUntil("time to pass", () -> System.currentTimeMillis() > end);
		assertEquals(3, rows(tweets));
	}

	@Test
	public void aPostTakesALikeAndAnAnswerAndShowsItsPhotos() throws Exception {
		// a photo whose file the server does not have
		record("feedbacks", 1).getAsJsonArray("photographs").get(1).getAsJsonObject().addProperty("source", "tweet/1-9.png");
		Act_WatchMsg advice = adviceBoard();
		ListView board = advice.findViewById(R.id.tweetContent);
		// The position includes header views, so data row 0 is at the header count.
		board.performItemClick(shownRow(board, 0), board.getHeaderViewsCount(), 0);
		final Act_TweetDetail detail = startedForResult(advice, Act_WatchMsg.TWEET_REQUEST_CODE, Act_TweetDetail.class);
		// the replies newest first, each with the answers under it
		final ListView replies = rows(decor(detail), R.id.tweet_detail_replyContent, 2);
		assertEquals("路人甲：", text(shownRow(replies, 0), R.id.name));
		// Answers sit inside the reply row's replyContent group; child 0 is the first answer under
		// the second reply.
		assertEquals("小明 回复  小红 :谢谢支持！", ((TextView) ((android.view.ViewGroup) shownRow(replies, 1).findViewById(R.id.replyContent)).getChildAt(0).findViewById(R.id.content)).getText().toString());

		click(detail, R.id.ll_hit);
		waitUntil("the like", new Callable<Boolean>() {
			public Boolean call() {
				return "4".equals(text(decor(detail), R.id.tweet_detail_approveNum));
			}
		});
		// answer 小红's reply
		shownRow(replies, 1).findViewById(R.id.content).performClick();
		assertEquals("对 小红 回复", ((EditText) detail.findViewById(R.id.et_comment)).getHint().toString());
		type(detail, R.id.et_comment, "客服说下个版本就有。");
		click(detail, R.id.btn_submit);
		waitUntil("the answer", new Callable<Boolean>() {
			public Boolean call() {
				return "4".equals(text(decor(detail), R.id.tweet_detail_applyNum))
						&& ((android.view.ViewGroup) replies.getAdapter().getView(replies.getHeaderViewsCount() + 1, null, replies).findViewById(R.id.replyContent)).getChildCount() == 2;
			}
		});
		// The answer is stored with id 5, linked to reply 1 and addressed to the reply's author;
		// the post's reply count rises to 4.
		JsonObject answer = record("feedbackReplys", 5);
		assertEquals(1, answer.get("replyId").getAsLong());
		assertEquals("小红", answer.get("replyToAuthor").getAsString());
		assertEquals(4, record("feedbacks", 1).get("reply").getAsInt());

		click(detail, R.id.tweet_detial_pic2);
		ImagePagerActivity pager = waitForNext(ImagePagerActivity.class);
		assertEquals(2, pager.getIntent().getStringArrayListExtra("image_urls").size());
		assertEquals(1, pager.getIntent().getIntExtra("image_index", -1));
		// The missing photo file makes the pager show a load failure toast.
		waitForToast("图片加载失败");

		// back on the board, the row shows the new counts
		detail.onBackPressed();
		returnResult(advice, detail);
		View first = shownRow(board, 0);
		assertEquals("4", text(first, R.id.approveNum));
		assertEquals("4", text(first, R.id.applyNum));
		assertEquals(2, ((android.view.ViewGroup) first.findViewById(R.id.replyContent)).getChildCount());
	}

	@Test
	public void leaderboardsShowTheirPeriodsAndMyRankToShare() throws Exception {
		Act_Daren daren = daren();
		View week = page(daren, Frag_DarenRichWeek.class);
		ListView list = rows(week, R.id.list, 4);
		assertEquals("小刚", text(shownRow(list, 0), R.id.tv_name));
		assertEquals("￥860.00", text(shownRow(list, 0), R.id.tv_num));
		assertEquals("2", text(week, R.id.tv_rank));
		assertEquals("50%", text(week, R.id.tv_per));

		// Cleared first so that only log lines from this share are searched.
		ShadowLog.clear();
		week.findViewById(R.id.btn_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.img_Wechat).performClick();
		boolean shared = false;
		// The share text is checked in log lines under the OnekeyShare tag, looking for the rank
		// sentence.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnekeyShare")) {
			shared |= item.msg.contains("text=这周经过我努力打拼，终夺财富榜第2名。");
		}
		assertTrue("shared my rank", shared);

		View rich = page(daren, Frag_DarenRich.class);
		rich.findViewById(R.id.tv_month).performClick();
		Frag_DarenRichMonth monthPage = fragment(daren, Frag_DarenRichMonth.class);
		View month = monthPage.getView();
		ListView monthList = rows(month, R.id.list, 3);
		assertEquals("1", text(month, R.id.tv_rank));
		// pulled down, the month list loads again in place of its rows
		record("leaderboards", 7).addProperty("billValue", "990.00");
		monthPage.onRefresh();
		idleFor(500);
		waitUntil("the reload", () -> "￥990.00".equals(text(row(monthList, rows(monthList) - 1), R.id.tv_num)));
		// Still three rows: the refresh replaces the list's rows instead of appending to them.
		assertEquals(3, rows(monthList));
		rich.findViewById(R.id.tv_year).performClick();
		View year = page(daren, Frag_DarenRichYear.class);
		assertEquals("￥9200.00", text(shownRow(rows(year, R.id.list, 3), 0), R.id.tv_num));
		assertEquals("2", text(year, R.id.tv_rank));

		daren.findViewById(R.id.kubi_daren).performClick();
		View kubi = page(daren, Frag_DarenKubiWeek.class);
		assertEquals("36h", text(shownRow(rows(kubi, R.id.list, 3), 0), R.id.tv_num));
		// The kubi board's month and year tabs sit on its parent fragment, so that fragment's view
		// is fetched to click them.
		View kubiTabs = page(daren, Frag_DarenKubi.class);
		kubiTabs.findViewById(R.id.tv_month).performClick();
		View kubiMonth = page(daren, Frag_DarenKubiMonth.class);
		assertEquals("96h", text(shownRow(rows(kubiMonth, R.id.list, 2), 0), R.id.tv_num));
		assertEquals("1", text(kubiMonth, R.id.tv_rank));
		kubiTabs.findViewById(R.id.tv_year).performClick();
		View kubiYear = page(daren, Frag_DarenKubiYear.class);
		assertEquals("420h", text(shownRow(rows(kubiYear, R.id.list, 3), 0), R.id.tv_num));
		assertEquals("2", text(kubiYear, R.id.tv_rank));

		daren.findViewById(R.id.share_daren).performClick();
		View shares = page(daren, Frag_DarenShare.class);
		rows(shares, R.id.list, 3);
		assertEquals("1", text(shares, R.id.tv_rank));
	}

	@Test
	public void anEntryTakesALikeAndAComment() throws Exception {
		Act_Daren daren = daren();
		final ListView list = rows(page(daren, Frag_DarenRichWeek.class), R.id.list, 4);
		// Row 1 is the signed-in member's entry; its like must raise the count to 5 on screen and
		// in record 2.
		final View mine = shownRow(list, 1);
		mine.findViewById(R.id.ll_nice).performClick();
		waitUntil("the like", new Callable<Boolean>() {
			public Boolean call() {
				return "5".equals(text(mine, R.id.tv_nice));
			}
		});
		assertEquals(5, record("leaderboards", 2).get("hit").getAsInt());

		// Row 0 opens the detail screen for record 1, whose name, school and amount must match the
		// list row.
		list.performItemClick(shownRow(list, 0), list.getHeaderViewsCount(), 0);
		final Act_DeranDetail detail = waitForNext(Act_DeranDetail.class);
		assertEquals("小刚", text(decor(detail), R.id.tv_name));
		assertEquals("宁波诺丁汉大学", text(decor(detail), R.id.tv_school));
		assertEquals("￥860.00", text(decor(detail), R.id.tv_num));
		rows(decor(detail), R.id.lv_comment, 2);
		assertEquals("12", text(decor(detail), R.id.tv_nice_num));

		click(detail, R.id.ll_show_pl);
		type(detail, R.id.et_comment_1, "恭喜！");
		click(detail, R.id.btn_submit);
		ListView comments = rows(decor(detail), R.id.lv_comment, 3);
		assertEquals("恭喜！", text(shownRow(comments, 0), R.id.tv_comment));
		assertEquals("3", text(decor(detail), R.id.tv_comment_num));
		// The posted comment shows first, the count reaches 3, and record 1's reply field matches.
		assertEquals(3, record("leaderboards", 1).get("reply").getAsInt());
		// a refused comment says why and keeps its text
		server.on(23, r -> Reply.error("服务器繁忙，请稍后再试"));
		click(detail, R.id.ll_show_pl);
		type(detail, R.id.et_comment_1, "再恭喜一次");
		click(detail, R.id.btn_submit);
		waitForToast("服务器繁忙，请稍后再试");
		assertEquals("再恭喜一次", text(detail, R.id.et_comment_1));

		// an entry's 评论 button opens it in its own board's unit
		daren.findViewById(R.id.kubi_daren).performClick();
		// An entry opened from the kubi board must show its value in hours, the unit of its own
		// board.
		shownRow(rows(page(daren, Frag_DarenKubiWeek.class), R.id.list, 3), 0).findViewById(R.id.ll_comment).performClick();
		assertEquals("36h", text(decor(waitForNext(Act_DeranDetail.class)), R.id.tv_num));
	}

	@Test
	public void emptyTextsAreRefusedAndALikeCountsOnce() throws Exception {
		Act_WatchMsg advice = adviceBoard();
		click(advice, R.id.postTweet);
		Act_PostTweet post = startedForResult(advice, Act_WatchMsg.POST_REQUEST_CODE, Act_PostTweet.class);
		type(post, R.id.edt_tweet_content, "  ");
		click(post, R.id.release);
		waitForToast("请输入发布内容");

		ListView board = advice.findViewById(R.id.tweetContent);
		board.performItemClick(shownRow(board, 1), board.getHeaderViewsCount() + 1, 1);
		Act_TweetDetail detail = startedForResult(advice, Act_WatchMsg.TWEET_REQUEST_CODE, Act_TweetDetail.class);
		click(detail, R.id.btn_submit);
		waitForToast("请输入评论");
		click(detail, R.id.ll_hit);
		waitUntil("the like", () -> "2".equals(text(decor(detail), R.id.tweet_detail_approveNum)));
		click(detail, R.id.ll_hit);
		waitForToast("您已经点过赞了");
		assertEquals("2", text(decor(detail), R.id.tweet_detail_approveNum));
		assertEquals(2, record("feedbacks", 2).get("hit").getAsInt());
		// The next ids of both tables are still 7 and 5, so the refused post and comment, and the
		// second like, created no records.
		assertEquals("nothing posted or answered", 7 + 5, server.store.nextId("feedbacks") + server.store.nextId("feedbackReplys"));

		// The entry is built with only an id and opened with the RICH_WEEK type, so the
		// empty-comment refusal is checked on a screen not opened from a list.
		LeaderboardBean item = new LeaderboardBean();
		item.id = 1;
		Act_DeranDetail entry = Robolectric.buildActivity(Act_DeranDetail.class, new Intent(app(), Act_DeranDetail.class)
				.putExtra("type", Act_DeranDetail.RICH_WEEK).putExtra("item", item)).setup().get();
		click(entry, R.id.ll_show_pl);
		click(entry, R.id.btn_submit);
		waitForToast("请输入评论");
	}
}
