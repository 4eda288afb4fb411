/*
 * Drives VideoPlayerActivity with Robolectric's fake media player. player() registers a 125 s
 * video at the URL the activity will request, builds the activity with the extras MainFragment
 * passes, and fires the surface callbacks so playback starts. Tests cover the time labels and seek
 * bar through pause and completion, likes and practice questions that need a login, the PPT
 * download, and swipes that seek, set volume or set brightness depending on where they start. idle
 * advances the main looper's clock, and that is how playback time moves.
 */
package com.bririfen.cartech;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;

import com.bririfen.cartech.activity.VideoPlayerActivity;
import com.bririfen.cartech.activity.VideoPracticeActivity;
import com.bririfen.cartech.bean.Questions;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.control.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class PlayerTest extends AppTestSupport {

	/** Registers mobile and logs in as LoginActivity does (LoginManager, saved phone). */
	static void login(String mobile) throws Exception {
		registerUser(mobile, "pw1234");
		signIn(mobile, "pw1234");
	}

	/** The player with MainFragment's extras for a seed course; its surface comes up, the video plays. */
	static VideoPlayerActivity player(String courseId, String name, String ppt) {
		// A login token is appended to the video URL when someone is logged in, so the media info
		// is registered under that same string; a fake player has no media for a URL it doesn't
		// know.
		String url = string(R.string.Url) + "/files/lesson.mp4" + (LoginManager.getLoginInfo() == null ? ""
				: "?token=" + LoginManager.getLoginInfo().getToken());
		// Duration 125000 ms, prepared with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(125000, 0));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
				.putExtra("courseId", courseId).putExtra("courseName", name).putExtra("videoPath", "/files/lesson.mp4")
				.putExtra("pptPath", ppt).putExtra("agreeTimes", 8);
		VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class, i).setup().get();
		VideoView v = a.findViewById(R.id.video);
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(v).getFakeSurfaceHolder();
		// The callbacks are copied before surfaceCreated is fired, so that any change a callback
		// makes to the list doesn't disturb the loop.
		for (SurfaceHolder.Callback c : new ArrayList<>(h.getCallbacks())) {
			c.surfaceCreated(h);
		}
		waitFor(v::isPlaying);
		return a;
	}

	static void waitToast(int id) {
		waitFor(() -> string(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	static void idle(int ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void preparedShowsDurationPlaysPausesAndResetsOnCompletion() {
		VideoPlayerActivity a = player("101", "c", "");
		VideoView v = a.findViewById(R.id.video);
		// 125000 ms formats as 02:05, and the seek bar's max is the duration in milliseconds.
		assertEquals("02:05", text(a, R.id.end_time));
		assertEquals(125000, ((SeekBar) a.findViewById(R.id.seekBar)).getMax());
		click(a, R.id.play_start);
		// The first click pauses at once, so five idle seconds leave the time at 00:00.
		assertFalse(v.isPlaying());
		idle(5000);
		assertEquals("00:00", text(a, R.id.start_time));
		click(a, R.id.play_start);
		idle(61000);
		assertEquals("01:01", text(a, R.id.start_time));
		// 61 + 70 s runs past the 125 s end, and completion resets the label, the seek bar and the
		// position to 0.
		idle(70000);
		assertFalse(v.isPlaying());
		assertEquals("00:00", text(a, R.id.start_time));
		assertEquals(0, ((SeekBar) a.findViewById(R.id.seekBar)).getProgress());
		assertEquals(0, v.getCurrentPosition());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void likeAndPracticeNeedLoginLikeCountsOnceAndPracticeGetsTheQuestions() throws Exception {
		VideoPlayerActivity guest = player("101", "c", "");
		click(guest, R.id.video_thumb_up);
		assertEquals(string(R.string.currently_not_logged_in), dialogMessage());
		login("13800830001");
		VideoPlayerActivity a = player("101", "c", "");
		click(a, R.id.video_thumb_up);
		// The agreeTimes extra of 8 becomes 9 after one like; a second like only gives the
		// already-liked toast.
		waitFor(() -> text(a, R.id.video_agree_times).equals("9"));
		click(a, R.id.video_thumb_up);
		waitToast(R.string.yet_thumb_up);
		assertEquals("9", text(a, R.id.video_agree_times));
		click(a, R.id.video_enter);
		Intent i = nextStarted(a);
		assertEquals(VideoPracticeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("101", i.getStringExtra("courseId"));
		// Course 101's two questions reach the practice screen as a serializable list under
		// "data".
		List<Questions> q = (List<Questions>) i.getSerializableExtra("data");
		assertEquals(2, q.size());
		assertEquals("1圈;2圈;4圈", q.get(0).getItems());
		VideoPlayerActivity none = player("103", "c", "");
		click(none, R.id.video_enter);
		// Course 103 has no questions, so a toast shows and no activity starts.
		waitToast(R.string.video_practice_tip);
		assertNull(shadowOf(none).peekNextStartedActivity());
	}

	@Test
	public void pptIsDownloadedFromTheServerAndOpened() throws Exception {
		VideoPlayerActivity a = player("101", "发动机构造入门", "/files/lesson.ppt");
		click(a, R.id.view_ppt);
		// Opening the PPT pauses the video first.
		assertFalse(((VideoView) a.findViewById(R.id.video)).isPlaying());
		Intent i = nextStarted(a);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.ms-powerpoint", i.getType());
		// The file is saved under external storage as zhongbang/ plus the course name plus .ppt,
		// with the same bytes as the server's file.
		File f = new File(Environment.getExternalStorageDirectory(), "zhongbang/发动机构造入门.ppt");
		assertEquals(f.getAbsolutePath(), i.getData().getPath());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/lesson.ppt")), Files.readAllBytes(f.toPath()));
	}

	static void swipe(View target, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void swipesSeekMidScreenAndSetVolumeOnTheRightAndBrightnessOnTheLeft() {
		VideoPlayerActivity a = player("101", "c", "");
		VideoView v = a.findViewById(R.id.video);
		View touch = a.findViewById(R.id.video_relative);
		click(a, R.id.play_start);
		int w = a.getWindowManager().getDefaultDisplay().getWidth();
		int h = a.getWindowManager().getDefaultDisplay().getHeight();
		int p0 = v.getCurrentPosition();
		// A mid-screen swipe of 3/10 of the width seeks forward by that share of the duration: at
		// w = 480, 144 px gives 125000 * 0.3 = 37500 ms past p0.
		swipe(touch, w / 2, 50, w / 2 + w * 3 / 10, 50);
		int pos = (int) (125000 * ((float) (w * 3 / 10) / w) + p0);
		assertEquals(pos, ((SeekBar) a.findViewById(R.id.seekBar)).getProgress());
		String tip = String.format("%02d:%02d", pos / 60000, pos / 1000 % 60);
		assertEquals(tip, text(a, R.id.video_progress_tip));
		assertEquals(tip, text(a, R.id.start_time));
		assertEquals(View.VISIBLE, a.findViewById(R.id.video_percent_state).getVisibility());
		// During the gesture only the seek bar and labels move; the player reaches the new
		// position once the tip hides a second later.
		assertEquals(p0, v.getCurrentPosition());
		idle(1000);
		assertEquals(pos, v.getCurrentPosition());
		assertEquals(View.GONE, a.findViewById(R.id.video_percent_state).getVisibility());

		AudioManager am = a.getSystemService(AudioManager.class);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// On the right side, an upward swipe of h/5 raises volume by max / 5, truncated and capped
		// at max: with max 15 that is +3.
		swipe(touch, w * 9 / 10, h / 2, w * 9 / 10, h / 2 - h / 5);
		assertEquals(Math.min(max, vol + (int) (max * ((float) (h / 5) / h))), am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, a.findViewById(R.id.video_volume_linear).getVisibility());
		idle(1000);

		swipe(touch, w / 10, h / 2, w / 10, h / 2 - h / 5);
		assertEquals(0.7f, a.getWindow().getAttributes().screenBrightness, 0.01f);
		assertEquals(View.VISIBLE, a.findViewById(R.id.video_brightness_linear).getVisibility());
		// The brightness swipe leaves the seek position where the first swipe put it.
		assertEquals(pos, ((SeekBar) a.findViewById(R.id.seekBar)).getProgress());
	}
}
