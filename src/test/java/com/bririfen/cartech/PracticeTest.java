/*
 * Drives a logged-in user through a course's practice screen and checks grading, the results
 * screen and the review of missed questions. practice opens the screen from the player, page finds
 * the ViewPager page on screen and checks its title, and pick taps an option on that page with
 * touch events sent through the activity. The last test also checks that wrong questions are kept
 * per logged-in user.
 */
package com.bririfen.cartech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bririfen.cartech.activity.MainActivity;
import com.bririfen.cartech.activity.VideoPlayerActivity;
import com.bririfen.cartech.activity.VideoPracticeActivity;
import com.bririfen.cartech.activity.VideoPracticeResultsActivity;
import com.bririfen.cartech.initialize.AppInitializeDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PracticeTest extends AppTestSupport {

	/** The practice screen as the player's practice entry opens it. */
	static VideoPracticeActivity practice(String courseId) {
		VideoPlayerActivity p = PlayerTest.player(courseId, "c", "");
		click(p, R.id.video_enter);
		return follow(p, VideoPracticeActivity.class);
	}

	/** The page on screen, checked by its title. */
	static View page(VideoPracticeActivity a, String title) {
		ViewPager vp = a.findViewById(R.id.video_viewpager);
		PlayerTest.idle(100);
		for (int i = 0; i < vp.getChildCount(); i++) {
			View page = vp.getChildAt(i);
			// A ViewPager lays its pages side by side and scrolls to the current one, so the page
			// on screen is the child whose left edge equals the pager's scrollX: with pages 480
			// wide, the second one sits at left 480 when scrollX is 480.
			if (page.getLeft() == vp.getScrollX()) {
				assertEquals(title, ((TextView) page.findViewById(R.id.practice_title)).getText().toString());
				return page;
			}
		}
		throw new AssertionError("no page shown");
	}

	/** Taps option n of the shown question with a finger, through the window. */
	static void pick(VideoPracticeActivity a, String title, int n) {
		ListView l = page(a, title).findViewById(R.id.practice_listView);
		int[] xy = new int[2];
		l.getChildAt(n).getLocationInWindow(xy);
		// The touch lands 10 pixels in from the row's left edge at half its height, so a row at
		// window (0, 300) that is 80 high is touched at (10, 340).
		float x = xy[0] + 10, y = xy[1] + l.getChildAt(n).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at one point 50 ms apart make a tap, which the list turns into a click
		// on row n.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		PlayerTest.idle(300);
		assertTrue(((RadioButton) l.getChildAt(n).findViewById(R.id.item_result_radio)).isChecked());
	}

	@Test
	public void answersAreGradedScoredAndTheWrongOnesReviewed() throws Exception {
		PlayerTest.login("13800830011");
		VideoPracticeActivity a = practice("101");
		assertTrue(a.findViewById(R.id.video_viewpager).getHeight() > 0);
		click(a, R.id.practice_next_question);
		assertEquals("请选择一项！", ShadowToast.getTextOfLatestToast());
		pick(a, "1.四冲程发动机一个工作循环曲轴转几圈？", 1);
		assertEquals("选择正确", text(a, R.id.practice_answer));
		click(a, R.id.practice_next_question);
		// On the last of two questions the button shows the end label.
		assertEquals("结束", text(a, R.id.practice_next_question));
		pick(a, "2.压缩冲程时进排气门的状态是？", 0);
		assertEquals("错误\n正确答案：都关闭", text(a, R.id.practice_answer));
		click(a, R.id.practice_next_question);
		VideoPracticeResultsActivity r = follow(a, VideoPracticeResultsActivity.class);
		// One right out of two gives 50%; the results button then opens practice on the missed
		// second question, already graded.
		assertEquals("共2道题，做对1道题\n正确率50%", text(r, R.id.practice_results_content));
		click(r, R.id.practice_results_btn);
		VideoPracticeActivity w = follow(r, VideoPracticeActivity.class);
		page(w, "2.压缩冲程时进排气门的状态是？");
		assertEquals("错误\n正确答案：都关闭", text(w, R.id.practice_answer));
		assertEquals("结束", text(w, R.id.practice_next_question));
	}

	@Test
	public void allRightLeavesNothingToReview() throws Exception {
		PlayerTest.login("13800830012");
		VideoPracticeActivity a = practice("201");
		pick(a, "1.保险丝在电路中的作用是？", 1);
		click(a, R.id.practice_next_question);
		VideoPracticeResultsActivity r = follow(a, VideoPracticeResultsActivity.class);
		assertEquals("共1道题，做对1道题\n正确率100%", text(r, R.id.practice_results_content));
		click(r, R.id.practice_results_btn);
		assertEquals("无错题", ShadowToast.getTextOfLatestToast());
		// With nothing missed, the results button only toasts and starts no screen.
		assertNull(shadowOf(r).peekNextStartedActivity());
	}

	@Test
	public void wrongQuestionsAreKeptPerUserAndOpenedFromTheProfile() throws Exception {
		PlayerTest.login("13800830013");
		pick(practice("301"), "1.制动液一般多久更换一次？", 0);
		assertEquals(1, AppInitializeDB.getInstance().getAllWrongQuestion().size());
		MainActivity m = MemberTest.profile();
		click(m, R.id.fragment_wrong_question_layout);
		Intent i = nextStarted(m);
		// The profile entry asks for the wrong-question list with type 2; Robolectric only records
		// started intents, so the screen is built from this one.
		assertEquals(2, i.getIntExtra("type", -1));
		VideoPracticeActivity w = Robolectric.buildActivity(VideoPracticeActivity.class, i).setup().get();
		page(w, "1.制动液一般多久更换一次？");
		assertEquals("错误\n正确答案：两年", text(w, R.id.practice_answer));
		PlayerTest.login("13800830014");
		// Another user sees none of the first user's wrong questions, and the profile entry then
		// only toasts.
		assertEquals(0, AppInitializeDB.getInstance().getAllWrongQuestion().size());
		click(m, R.id.fragment_wrong_question_layout);
		assertEquals("无错题", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).peekNextStartedActivity());
		// the course's review holds none of the other user's questions, and its button closes it
		Intent review = new Intent(m, VideoPracticeActivity.class).putExtra("type", 1).putExtra("courseId", "301");
		VideoPracticeActivity e = Robolectric.buildActivity(VideoPracticeActivity.class, review).setup().get();
		assertEquals("结束", text(e, R.id.practice_next_question));
		click(e, R.id.practice_next_question);
		assertTrue(e.isFinishing());
	}
}
