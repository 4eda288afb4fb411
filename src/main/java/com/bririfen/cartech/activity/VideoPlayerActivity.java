/*
 * Plays one course video streamed from a server URL built from the launching intent's extras, with
 * touch gestures and a control bar, and also lets the user like the course, open its quiz and
 * download its slide file. doOnCreate reads the extras (saving a history entry when logged in),
 * then initView binds the views, points the VideoView at the URL and installs a Handler, a seek
 * bar listener and a gesture detector. The Handler ties playback to the UI: PROGRESS_CHANGED
 * reposts itself every 100 ms to refresh the seek bar and clock, HIDE_CONTROLER hides the
 * controls, and HIDE_LAYOUT closes gesture overlays and commits a pending slide seek. The
 * MediaPlayer callbacks start that loop on prepare and stop it on completion, and currentPosition
 * is shared by the loop, stop, restart and prepare to decide whether playback resumes. Server
 * calls run through addAsyncTask with SafeAsyncTask, while the slide file is fetched by a plain
 * AsyncTask into external storage.
 */
package com.bririfen.cartech.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bririfen.cartech.R;
import com.bririfen.cartech.bean.Courses;
import com.bririfen.cartech.bean.QuestionInfo;
import com.bririfen.cartech.bean.Questions;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.common.SafeAsyncTask;
import com.bririfen.cartech.control.VideoView;
import com.bririfen.cartech.exception.AppWebException;
import com.bririfen.cartech.initialize.AppConst;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.initialize.AppInitializeDB;
import com.bririfen.cartech.utils.DateUtil;
import com.bririfen.cartech.utils.HTTPUtil;
import com.bririfen.cartech.utils.JSONUtil;
import com.bririfen.cartech.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the click, touch and media-player callbacks itself, so this one instance is
 * registered as listener on several views and on the VideoView.
 */
public class VideoPlayerActivity extends BaseActivity implements
		View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, View.OnTouchListener {
	private LinearLayout backLayout;
	private LinearLayout linearLayout;
	private SeekBar seekBar;
	private TextView videoTime;
	private TextView startTime;
	private ImageView videoState;
	private ImageView videoZoom;
	private VideoView videoView;

	private RelativeLayout viewLayout;
	private TextView progressTip;
	private Handler myHandler;

	/**
	 * Message codes for myHandler; SCREEN_FULL and SCREEN_DEFAULT below are a separate set of
	 * flags for setVideoScale, so the shared values do not collide.
	 */
	private static final int PROGRESS_CHANGED = 0;
	private static final int HIDE_CONTROLER = 1;
	/**
	 * Static, so shared by every instance of this activity; getScreenSize rewrites them on create
	 * and on each configuration change.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static int controlHeight = 0;
	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;
	private static final int HIDE_LAYOUT = 2;

	private LinearLayout volumeLayout;
	private ImageView volumeLogo;
	private TextView volumeProgress;
	private LinearLayout percentLayout;
	private ImageView thumb;
	private ImageView stateImg;
	private LinearLayout stateLayout;
	private LinearLayout prepareLayout;

	private TextView mCourseName;
	private TextView mCourseDesc;
	private TextView mEnter;
	private TextView mPartModel;
	private TextView pptView;

	private TextView mPlayTimes;
	private TextView mAgreeTimes;
	private RelativeLayout mErrorLayout;
	private TextView mVideoRetry;

	private LinearLayout brightnessLayout;
	private ImageView brightnessLogo;
	private TextView brightnessProgress;

	// 是否从网络播放
	private boolean isOnline = true;

	/**
	 * Fed every touch on the video area by onTouch; it turns them into taps, double taps and
	 * scrolls.
	 */
	private GestureDetector mGestureDetector = null;

	private AudioManager mAudioManager = null;
	private int maxVolume = 0;
	/**
	 * Stream volume at the start of a volume gesture; endGesture sets it to -1 so the next gesture
	 * rereads the system value instead of adding to a stale one.
	 */
	private int currentVolume = 0;
	/**
	 * Window brightness at the start of a brightness gesture, with the same -1 marker reset by
	 * endGesture.
	 */
	private float mBrightness = -1f;

	// 起始点亮度
	private float mStartBrightness = 0f;
	// 是否是滑动进度
	private boolean isSliding = false;
	// 是否是全屏
	private boolean isFullScreen = false;
	/**
	 * Set only when the server answers that the course is already liked; once true, further like
	 * taps send no request.
	 */
	private boolean isUp = false;
	// 当前播放位置
	private int currentPosition = -1;

	private String courseId;
	/**
	 * Full stream URL, kept so the retry button can reload the same address.
	 */
	private String videoPath;
	private String partType;

	private String partModel;
	private String catalogId;
	private int playTimes;
	private int agreeTimes;
	private String courseDesc;
	private String pptPath;
	
	private String courseName;
	
	/**
	 * Loading dialog for getQuestionInfo; both outcome callbacks of that task dismiss it.
	 */
	private ProgressDialog dialog;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		getSupportActionBar().hide();
		// Must run before initView, which reads courseName, courseDesc, pptPath and videoPath set
		// here.
		initTransferData();
		initView();
	}

	/**
	 * 初始化传递数据
	 */
	private void initTransferData() {
		Bundle bundle = this.getIntent().getExtras();

		courseId = bundle.getString("courseId");
		// When logged in the token is appended as a query parameter, e.g. path extra /v/a.mp4 with
		// token abc gives the Url resource followed by /v/a.mp4?token=abc.
		if (LoginManager.getLoginInfo() != null) {
			videoPath = new StringBuilder(getResources().getString(R.string.Url))
					.append(bundle.getString("videoPath"))
					.append("?token=")
					.append(LoginManager.getLoginInfo().getToken()).toString();
		} else {
			videoPath = new StringBuilder(getResources().getString(R.string.Url))
					.append(bundle.getString("videoPath"))
					.toString();
		}
		partType = bundle.getString("partType");

		courseName = bundle.getString("courseName");
		partModel = bundle.getString("partModel");
		catalogId = bundle.getString("catalogId");
		// Bundle.getInt returns 0 when the key is absent, so missing counts show as 0.
		playTimes = bundle.getInt("playTimes");
		agreeTimes = bundle.getInt("agreeTimes");
		courseDesc = bundle.getString("courseDesc");
		pptPath = bundle.getString("pptPath");

		// 已登录时保存浏览记录
		if (LoginManager.getLoginInfo() != null) {
			// The history entry stores the relative video path, not the token-bearing URL, plus
			// the current time formatted by DateUtil.
			Courses history = new Courses(courseId,
					courseName, partType, partModel, 
					catalogId, bundle.getString("videoPath"),
					playTimes, 
					agreeTimes, 
					courseDesc, 
					pptPath, 
					DateUtil.long2DateStr(DateUtil.getNow()));
			AppInitializeDB.getInstance().saveHistoryCourses(history);
		}
	}

	private void initView() {
		viewLayout = (RelativeLayout) findViewById(R.id.video_relative);
		videoView = (VideoView) findViewById(R.id.video);
		backLayout = (LinearLayout) findViewById(R.id.video_back_layout);
		videoState = (ImageView) findViewById(R.id.play_start);
		videoZoom = (ImageView) findViewById(R.id.zoom);
		videoTime = (TextView) findViewById(R.id.end_time);
		startTime = (TextView) findViewById(R.id.start_time);
		linearLayout = (LinearLayout) findViewById(R.id.video_linear);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		volumeLayout = (LinearLayout) findViewById(R.id.video_volume_linear);
		volumeLogo = (ImageView) findViewById(R.id.video_volume_logo);
		volumeProgress = (TextView) findViewById(R.id.video_volume_progress);
		stateLayout = (LinearLayout) findViewById(R.id.video_state_linear);
		prepareLayout = (LinearLayout) findViewById(R.id.video_prepare_linear);
		percentLayout = (LinearLayout) findViewById(R.id.video_percent_state);
		stateImg = (ImageView) findViewById(R.id.video_image_state);
		progressTip = (TextView) findViewById(R.id.video_progress_tip);
		thumb = (ImageView) findViewById(R.id.video_thumb_up);
		mCourseName = (TextView) findViewById(R.id.video_courseName);
		mEnter = (TextView) findViewById(R.id.video_enter);
		mPartModel = (TextView) findViewById(R.id.video_part_model);
		mCourseDesc = (TextView) findViewById(R.id.video_course_desc);
		mPlayTimes = (TextView) findViewById(R.id.video_play_times);
		mAgreeTimes = (TextView) findViewById(R.id.video_agree_times);
		mErrorLayout = (RelativeLayout) findViewById(R.id.video_error_relative);
		mVideoRetry = (TextView) findViewById(R.id.video_retry);
		brightnessLayout = (LinearLayout) findViewById(R.id.video_brightness_linear);
		brightnessLogo = (ImageView) findViewById(R.id.video_brightness_logo);
		brightnessProgress = (TextView) findViewById(R.id.video_brightness_progress);
		pptView = (TextView) findViewById(R.id.view_ppt);
		pptView.setOnClickListener(this);

		mVideoRetry.setOnClickListener(this);
		thumb.setOnClickListener(this);
		// Volume gestures work on the music stream, and maxVolume scales the gesture fraction into
		// volume steps.
		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
		mCourseName.setText(courseName);
		if (!StringUtils.isEmpty(courseDesc)) {
			mCourseDesc.setText("简介：" + courseDesc);
		}
		if(!StringUtils.isEmpty(pptPath)){
			pptView.setVisibility(View.VISIBLE);
		}
		mAgreeTimes.setText(String.valueOf(agreeTimes));
		// The count shown includes the current viewing, e.g. a playTimes extra of 41 shows 42次播放.
		mPlayTimes.setText(new StringBuilder(String.valueOf(playTimes + 1))
				.append("次播放").toString());
		mEnter.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		videoState.setOnClickListener(this);
		videoZoom.setOnClickListener(this);
		videoView.setVideoPath(videoPath);
		// Screen size must be known before any setVideoScale call, including the one triggered by
		// the size-change listener below.
		getScreenSize();
		viewLayout.setOnTouchListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		// Each time the VideoView reports a new size, the picture is refit with the
		// aspect-preserving default scale.
		videoView
				.setMySizeChangeLinstener(new VideoView.MySizeChangeLinstener() {
					@Override
					public void doMyThings() {
						setVideoScale(SCREEN_DEFAULT);
					}
				});

		// Created on the UI thread, so every message kind may touch views directly.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HIDE_CONTROLER:
					hideLayout();
					break;
				case PROGRESS_CHANGED:

					// Any progress tick means playback is under way, so the buffering overlay is
					// hidden.
					prepareLayout.setVisibility(View.GONE);
					// 获取当前播放进度
					if (videoView.getmMediaPlayer() != null) {
						// During a slide gesture the seek bar and clock show the gesture target,
						// so ticks leave them alone but still reschedule.
						if (!isSliding) {
							currentPosition = videoView.getCurrentPosition();
							seekBar.setProgress(currentPosition);
							// Milliseconds become a minutes:seconds clock, e.g. 125000 ms is 125
							// s, minute 2, second 5, shown 02:05; minutes wrap at 60, so 3725 s
							// also shows 02:05.
							int time = currentPosition / 1000;
							// 获取当前播放的分钟
							int minute = time / 60;
							// 总时间分钟数
							int hour = minute / 60;
							int second = time % 60;
							minute %= 60;
							startTime.setText(String.format("%02d:%02d", minute, second));
						}
						// Reposting here keeps a 100 ms refresh for as long as the check above
						// passes.
						sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
					}
					break;
				case HIDE_LAYOUT:
					volumeLayout.setVisibility(View.GONE);
					percentLayout.setVisibility(View.GONE);
					brightnessLayout.setVisibility(View.GONE);
					// A progress slide only moves the seek bar; the actual seek happens here, 500
					// ms after the finger lifts, and clearing isSliding lets the tick loop resume
					// updating.
					if (isSliding) {
						videoView.seekTo(seekBar.getProgress());
						isSliding = false;
					}
					break;
				}
			}
		};

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				// Only user drags seek; setProgress calls from the tick loop and the slide gesture
				// arrive with fromUser false and are ignored.
				if (fromUser) {
					if (isOnline) {
						videoView.seekTo(progress);
					} else {
						// 网络视频
						isOnline = true;
					}
				}
			}

			// Holding the seek bar cancels a pending auto-hide, and releasing it schedules a new
			// one after 6868 ms.
			public void onStartTrackingTouch(SeekBar bar) {
				myHandler.removeMessages(HIDE_CONTROLER);
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 6868);
			}
		});

		mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public void onLongPress(MotionEvent e) {

					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float vX, float vY) {
						// e1 is the press that began the scroll and e2 the current event, so each
						// call measures the whole distance from the gesture origin, not the last
						// step.
						float mOldX = e1.getX();
						float mOldY = e1.getY();
						int y = (int) e2.getRawY();
						int x = (int) e2.getRawX();
						Display disp = getWindowManager()
								.getDefaultDisplay();
						// Window size normalises the movement, e.g. moving up 480 px on a 1920 px
						// tall window gives 0.25.
						int windowWidth = disp.getWidth();
						int windowHeight = disp.getHeight();
						prepareLayout.setVisibility(View.GONE);
						// A scroll starting in the right fifth of the width adjusts volume, one in
						// the left fifth adjusts brightness, and one between them seeks. Vertical
						// deltas are a fraction of window height, with upward movement positive.
						if (mOldX > windowWidth * 4.0 / 5.0)
							// 右边滑动
							onVolumeSlide((mOldY - y) / windowHeight);
						else if (mOldX < windowWidth / 5.0)
							// 左边滑动
							onBrightnessSlide((mOldY - y) / windowHeight);
						else
							onProgressSlide((x - mOldX) / windowWidth);
						// The base listener returns false, so scrolls are not reported as consumed
						// and onTouch still reaches its ACTION_UP check.
						return super.onScroll(e1, e2, vX, vY);
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// A single tap toggles the state bar, using its current visibility as the
						// switch.
						if (stateLayout.isShown()) {
							hideLayout();
						} else {
							showLayout();
						}
						return true;
					}

					/**
					 * 双击切换播放、暂停
					 * 
					 * @param e
					 */
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Resuming also cancels the pending auto-hide and restarts the progress
						// loop, which stops when playback completes.
						if (videoView.isPlaying()) {
							videoView.pause();
							videoState
									.setBackgroundResource(R.drawable.video_start);
						} else {
							myHandler.removeMessages(HIDE_CONTROLER);
							myHandler.sendEmptyMessage(PROGRESS_CHANGED);
							videoView.start();
							videoState
									.setBackgroundResource(R.drawable.video_pause);
						}
						return true;
					}
				});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Size is reread first because rotation swaps width and height, and the picture is refit
		// before the controls change.
		getScreenSize();
		setVideoScale(SCREEN_DEFAULT);
		// Portrait shows the course info area and the controls and leaves full screen; landscape
		// hides both and goes full screen through fullScreenChange.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			linearLayout.setVisibility(View.VISIBLE);
			showLayout();

			isFullScreen = false;
		} else {
			linearLayout.setVisibility(View.GONE);
			hideLayout();
			isFullScreen = true;
		}
		fullScreenChange();
	}

	/**
	 * 显示布局
	 */
	private void showLayout() {
		backLayout.setVisibility(View.VISIBLE);
		stateLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏布局
	 */
	private void hideLayout() {
		// The back control stays visible while the error panel is shown, so the user can still
		// leave the screen.
		if (mErrorLayout.getVisibility() == View.GONE) {
			backLayout.setVisibility(View.GONE);
		}
		stateLayout.setVisibility(View.GONE);
	}

	/**
	 * 声音滑动调节音量
	 * 
	 * @param percent
	 */
	private void onVolumeSlide(float percent) {
		// A -1 value marks the first call of a gesture, so the start volume is read once and later
		// calls of the same gesture add to that start.
		if (currentVolume == -1) {
			currentVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (currentVolume <= 0) {
				currentVolume = 0;
				volumeLogo.setBackgroundResource(R.drawable.ad_sound_mute);
				volumeProgress.setText("0%");
			}
		}

		// Worked example: max 15, start 5, fraction 0.2 gives (int)3.0 + 5 = 8, shown as 8/15, or
		// 53%; results are clamped to 0 to max.
		int index = (int) (maxVolume * percent) + currentVolume;
		if (index > maxVolume) {
			index = maxVolume;
			volumeLogo.setBackgroundResource(R.drawable.ad_sound);
			volumeProgress.setText("100%");
		} else if (index < 0) {
			index = 0;
			volumeLogo.setBackgroundResource(R.drawable.ad_sound_mute);
			volumeProgress.setText("0%");
		} else {
			volumeLogo.setBackgroundResource(R.drawable.ad_sound);

			float temp = index;
			float num = (temp / maxVolume);
			int result = (int) (num * 100);
			volumeProgress.setText(new StringBuilder(String.valueOf(result)).append("%").toString());
		}
		if (volumeLayout.getVisibility() == View.GONE)
			volumeLayout.setVisibility(View.VISIBLE);
		// Flag 0 sets the stream volume without showing the system volume panel.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
	}

	/**
	 * 滑动改变播放进度
	 * 
	 * @param percent
	 */
	private void onProgressSlide(float percent) {
		// Shows the seek overlay and marks a slide in progress so the tick loop stops overwriting
		// the seek bar and clock.
		percentLayout.setVisibility(View.VISIBLE);
		stateLayout.setVisibility(View.VISIBLE);
		videoState.setBackgroundResource(R.drawable.video_pause);
		isSliding = true;
		// The offset is a share of the whole duration, e.g. duration 600000 ms, position 120000 ms
		// and fraction 0.1 give 180000 ms, shown as 03:00.
		int position = (int) (videoView.getDuration() * percent + videoView.getCurrentPosition());
		// A target equal to the current position counts as a rewind; forward targets are capped at
		// the duration and backward ones at 0.
		if (position > videoView.getCurrentPosition()) {
			if (position > videoView.getDuration()) {
				position = videoView.getDuration();
			}
			stateImg
					.setBackgroundResource(R.drawable.play_gesture_forward);
		} else {
			if (position < 0) {
				position = 0;
			}
			stateImg.setBackgroundResource(R.drawable.play_gesture_rewind);
		}
		seekBar.setProgress(position);
		int time = position / 1000;
		int minute = time / 60;
		int second = time % 60;
		minute %= 60;
		startTime.setText(String.format("%02d:%02d", minute, second));
		progressTip.setText(String.format("%02d:%02d", minute, second));
	}

	/**
	 * 滑动改变亮度
	 * 
	 * @param percent
	 */
	private void onBrightnessSlide(float percent) {
		// On the first call of a gesture the window brightness is read; zero or below, including
		// the platform's negative "use system setting" value, is treated as 0.5.
		if (mBrightness < 0) {
			mBrightness = getWindow().getAttributes().screenBrightness;
			if (mBrightness <= 0.00f) {
				mBrightness = 0.50f;
			}
			if (mBrightness < 0.01f) {
				mBrightness = 0.01f;
			}

			// mStartBrightness is set once and is not reset by endGesture, so the first gesture's
			// start level stays the floor and the zero point for the percentage.
			if (mStartBrightness == 0) {
				mStartBrightness = mBrightness;
			}
		}
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		// Worked example: start and current 0.5 with fraction 0.2 give 0.7, an up icon and (0.7 -
		// 0.5) / (1 - 0.5) * 100 = 40%.
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness >= 1.0f) {
			lpa.screenBrightness = 1.0f;
			brightnessProgress.setText("100%");
		} else if ((lpa.screenBrightness > mBrightness) && (lpa.screenBrightness < 1.0f)) {
			brightnessLogo
					.setBackgroundResource(R.drawable.control_icon_light_up);
			
			brightnessProgress.setText(new StringBuilder(String.valueOf((int) Math.abs((lpa.screenBrightness - mStartBrightness)
					/ (1.0 - mStartBrightness) * 100.0)))
					.append("%").toString());
		} else if ((lpa.screenBrightness < mBrightness)
				&& (lpa.screenBrightness > mStartBrightness)) {
			brightnessLogo
					.setBackgroundResource(R.drawable.control_icon_light_down);
			brightnessProgress.setText(new StringBuilder(String.valueOf((int) Math.abs((lpa.screenBrightness - mStartBrightness)
					/ (1.0 - mStartBrightness) * 100.0)))
					.append("%").toString());
		} else if (lpa.screenBrightness <= mStartBrightness) {
			// Anything at or below the start level is pinned to it and shown as 0%.
			lpa.screenBrightness = mStartBrightness;
			brightnessProgress.setText("0%");
		}

		if (brightnessLayout.getVisibility() == View.GONE)
			brightnessLayout.setVisibility(View.VISIBLE);
		getWindow().setAttributes(lpa);
	}

	@Override
	protected void doOnStop() {
		super.doOnStop();
		// currentPosition 0 means playback ran to completion, so nothing is paused; otherwise the
		// video pauses and, once the loop has read a real position, the VideoView is told to seek
		// there when it is prepared again.
		if (currentPosition != 0) {
			videoView.pause();
			videoState.setBackgroundResource(R.drawable.video_start);
			if (currentPosition != -1)
				videoView.setmSeekWhenPrepared(currentPosition);
		}
	}
	
	@Override
	protected void doOnRestart() {
		// After a stop with playback under way the buffering overlay is shown until onPrepared
		// hides it; after completion only the play icon is set.
		super.doOnRestart();
		showLayout();
		if (currentPosition != 0) {
			prepareLayout.setVisibility(View.VISIBLE);
		} else {
			videoState.setBackgroundResource(R.drawable.video_start);
		}
	}

	@Override
	protected void doOnDestroy() {
		super.doOnDestroy();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_video_player;
	}

	/**
	 * 按全屏或默认模式设置视频尺寸
	 * 
	 * @param flag
	 */
	@SuppressWarnings("deprecation")
	private void setVideoScale(int flag) {
		// Default mode fits the video's aspect into screen width by height minus 25, e.g. screen
		// 1080x1920 gives 1080x1895, and a 1280x720 video becomes 1080x607; an unknown video size
		// keeps the whole box.
		switch (flag) {
		case SCREEN_FULL:
			Log.d("VideoPlayer", "screenWidth: " + screenWidth + " screenHeight: " + screenHeight);
			videoView.setVideoScale(screenWidth, screenHeight);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		case SCREEN_DEFAULT:
			int videoWidth = videoView.getVideoWidth();
			int videoHeight = videoView.getVideoHeight();
			int mWidth = screenWidth;
			int mHeight = screenHeight - 25;
			if (videoWidth > 0 && videoHeight > 0) {
				// Cross-multiplying compares the video and box aspect ratios without integer
				// division; the wider side is kept and the other shrinks.
				if (videoWidth * mHeight > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;
				} else if (videoWidth * mHeight < mWidth * videoHeight) {
					mWidth = mHeight * videoWidth / videoHeight;
				}
			} 
			videoView.setVideoScale(mWidth, mHeight);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The play button behaves like a double tap: pause, or cancel auto-hide, restart the
		// progress loop and play.
		if (id == R.id.play_start) {
			if (videoView.isPlaying()) {
				videoView.pause();
				videoState.setBackgroundResource(R.drawable.video_start);
			} else {
				myHandler.removeMessages(HIDE_CONTROLER);
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				videoView.start();
				videoState.setBackgroundResource(R.drawable.video_pause);
			}

		} else if (id == R.id.zoom) {
			// Only requests the opposite orientation; onConfigurationChanged makes the layout
			// changes.
			int mCurrentOrientation = getResources().getConfiguration().orientation;
			if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		} else if (id == R.id.video_retry) {
			// Retry shows the buffering overlay, hides the error panel and loads the same URL
			// again.
			prepareLayout.setVisibility(View.VISIBLE);
			mErrorLayout.setVisibility(View.GONE);
			videoView.setNextVideoPath(videoPath);

		} else if (id == R.id.video_back_layout) {
			finish();
		} else if (id == R.id.video_thumb_up) {
			// Liking needs a login; isUp blocks the request only after the server reported an
			// earlier like.
			if (LoginManager.getLoginInfo() != null) {
				if (!isUp) {
					thumbUp();
				}
			} else {
				showAlertDialog(R.string.currently_not_logged_in);
			}
		} else if (id == R.id.view_ppt) {
			// Playback is paused before the slide viewer or the download takes over.
			videoView.pause();
			videoState.setBackgroundResource(R.drawable.video_start);
			viewPPT(view);
		} else if (id == R.id.video_enter) {
			if (LoginManager.getLoginInfo() != null) {
				getQuestionInfo();
			} else {
				showAlertDialog(R.string.currently_not_logged_in);
			}
		}
	}

	/**
	 * 赞一下事件
	 */
	private void thumbUp() {

		// courseId goes in as args[0]; a successful like does not set isUp, so a repeat tap sends
		// another request and the server's already-liked code then sets it.
		addAsyncTask(new SafeAsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... args) throws Exception {
				Map<String, Object> map = new HashMap<String, Object>(2);
				map.put("token", LoginManager.getLoginInfo().getToken());
				map.put("courseId", args[0]);
				String json = HTTPUtil.postJSON(AppInitialize
						.getWebUrlProvider().getSubAgreeUrl(), map);
				map.clear();
				// The response is parsed into a map and only its resultCode is returned to
				// onSuccess.
				Map<String, String> result = JSONUtil.json2Obj(json, Map.class);
				return result.get("resultCode");
			}

			@Override
			protected void onSuccess(String result) throws Exception {
				super.onSuccess(result);
				if (result.equals(AppConst.WEB_RTNCODE_SUCCESS)) {
					// Grows the thumb icon from nothing to full size around its centre over 500
					// ms, and the count shown is the extra plus one.
					ScaleAnimation sa = new ScaleAnimation(0f, 1.0f, 0f, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					sa.setDuration(500);
					thumb.startAnimation(sa);
					thumb.setBackgroundResource(R.drawable.already_thumb_up);
					mAgreeTimes.setText(String.valueOf(agreeTimes + 1));
				} else if (result.equals(AppConst.WEB_RTNCODE_YET_THUMB_UP)) {
					isUp = true;
					Toast.makeText(VideoPlayerActivity.this,
							getString(R.string.yet_thumb_up), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(VideoPlayerActivity.this,
							getString(R.string.thumb_up_error),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onException(Exception e) {
				// Only network errors show a toast; other failures end silently.
				if (e instanceof AppWebException) {
					AppWebException appException = (AppWebException) e;
					if (AppWebException.Error.NETWORK_ERROR == appException.getErrorType()) {
						Toast.makeText(
								VideoPlayerActivity.this,
								getResources().getString(
										R.string.network_not_available),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, courseId);
	}

	/**
	 * 获取屏幕分辨率
	 */
	private void getScreenSize() {
		// controlHeight is a quarter of the screen height, recomputed with the size.
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		controlHeight = screenHeight / 4;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		viewLayout.setLongClickable(true);
		prepareLayout.setVisibility(View.GONE);
		// currentPosition 0 means the video already completed, so a new prepare waits for the
		// user; the initial -1 or a resume position starts playback.
		if (currentPosition != 0) {
			videoView.start();
			videoState.setBackgroundResource(R.drawable.video_pause);
		}
		int duration = videoView.getDuration();
		Log.d("onCompletion", "" + duration);

		// The seek bar range is in milliseconds, the same unit as getCurrentPosition, so the tick
		// loop can set progress directly.
		seekBar.setMax(duration);

		duration /= 1000;

		int minute = duration / 60;
		int second = duration % 60;
		minute %= 60;
		videoTime
				.setText(String.format("%02d:%02d", minute, second));
		// Controls hide 5 s after prepare, and the progress loop starts here.
		myHandler.removeMessages(HIDE_CONTROLER);
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 5000);
		myHandler.sendEmptyMessage(PROGRESS_CHANGED);
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Completion stops the loop and rewinds, and setting currentPosition to 0 later suppresses
		// the pause in doOnStop and the autoplay in onPrepared.
		myHandler.removeMessages(PROGRESS_CHANGED);
		videoState.setBackgroundResource(R.drawable.video_start);
		startTime.setText("00:00");
		seekBar.setProgress(0);
		currentPosition = 0;
		videoView.seekTo(0);
	}

	private void endGesture() {
		// Resetting both markers makes the next volume or brightness gesture reread its starting
		// level.
		currentVolume = -1;
		mBrightness = -1f;

		// Removing an earlier HIDE_LAYOUT restarts the 500 ms delay, so overlays close after the
		// last finger lift.
		myHandler.removeMessages(HIDE_LAYOUT);
		myHandler.sendEmptyMessageDelayed(HIDE_LAYOUT, 500);
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		prepareLayout.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
		// Swaps the buffering overlay for the error panel, which offers retry; returning false
		// reports the error as unhandled.
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// The detector sees each event first; masking the action ignores the pointer index so any
		// final lift ends the gesture.
		if (mGestureDetector.onTouchEvent(motionEvent))
			return true;

		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			endGesture();
			break;
		}
		return false;
	}

	/**
	 * 设置全屏
	 */
	public void fullScreenChange() {
		// Full screen is toggled through the window attributes, and the layout-in-screen flag is
		// added or cleared with it.
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (isFullScreen) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		}
	}

	/**
	 * 
	 * 获取题目接口
	 */
	public void getQuestionInfo() {
		
		// Shown before the request starts and dismissed in onSuccess or onException.
		dialog = ProgressDialog.show(this, null, "正在加载中...");
		
		addAsyncTask(new SafeAsyncTask<String, Void, QuestionInfo>() {
			@Override
			protected QuestionInfo doInBackground(String... args)
					throws Exception {
				Map<String, Object> map = new HashMap<String, Object>(2);
				map.put("token", LoginManager.getLoginInfo().getToken());
				map.put("courseId", args[0]);
				String json = HTTPUtil.postJSON(AppInitialize
						.getWebUrlProvider().getQuestionInfoUrl(), map);
				return JSONUtil.json2Obj(json, QuestionInfo.class);
			}

			@Override
			protected void onSuccess(QuestionInfo result) throws Exception {
				super.onSuccess(result);
				// On success the questions are passed as a Serializable list together with
				// courseId and type 0 to VideoPracticeActivity; any other code shows a tip.
				if(result.getResultCode().equals(AppConst.WEB_RTNCODE_SUCCESS)){
					List<Questions> questions = result.getQuestions();
					Bundle dataBundle = new Bundle();
					dataBundle.putInt("type", 0);
					dataBundle.putSerializable("data",
							(Serializable) questions);
					dataBundle
							.putString("courseId",
									courseId);
					openActivity(VideoPracticeActivity.class,
							dataBundle, false);
				}else{
					Toast.makeText(VideoPlayerActivity.this, getString(R.string.video_practice_tip), Toast.LENGTH_SHORT).show();
				}
				
				dialog.dismiss();
			}

			@Override
			protected void onException(Exception e) {
				dialog.dismiss();
				if (e instanceof AppWebException) {
					AppWebException appException = (AppWebException) e;
					if (AppWebException.Error.NETWORK_ERROR == appException.getErrorType()) {
						Toast.makeText(
								VideoPlayerActivity.this,
								getResources().getString(
										R.string.network_not_available),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, courseId);
	}

	/**
	 * 开始打开附件
	 */
	public void viewPPT(View v) {
		// The local name is the course name plus pptPath's extension, e.g. course Brakes with
		// /files/b1.ppt becomes Brakes.ppt in a fixed folder under external storage; an existing
		// file opens at once, otherwise it is downloaded first.
		if (!StringUtils.isEmpty(pptPath)) {
			
			String fileName = new StringBuilder(String.valueOf(courseName))
			.append(".").append(pptPath.substring(pptPath.lastIndexOf(".") + 1, pptPath.length())).toString();
			
			File f = new File(new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/zhongbang/").append(fileName).toString());
			if (f.exists()) {
				openPptWithOutApp(f.getAbsolutePath());
			} else {
				// A horizontal 0 to 100 dialog that DownloadFile shows, fills in and cancels.
				ProgressDialog mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("正在下载课程ppt文件");
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setMax(100);
		        mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				DownloadFile downloadFile = new DownloadFile(mProgressDialog);
				downloadFile.execute(pptPath);
			}
		}
	}

	/**
	 * Hands the file to any app that views PowerPoint content through a file URI, started in a new
	 * task.
	 */
	public void openPptWithOutApp(String filePath) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		File f = new File(filePath);
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.ms-powerpoint");
		startActivity(intent);
	}

	/**
	 * 
	 * 异步下载ppt文件
	 * 
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		/**
		 * Dialog supplied by viewPPT; shown before the download, updated with percentages and
		 * cancelled when done.
		 */
		ProgressDialog mProgressDialog;

		public DownloadFile(ProgressDialog mProgressDialog) {
			this.mProgressDialog = mProgressDialog;
		}
		@Override
		protected String doInBackground(String... pptPath) {
			// Returns the saved file's path, or the string fail when any step throws;
			// onPostExecute tells the two apart by that string.
			URL url;
			try {
				String allUrl = new StringBuilder(AppInitialize.getAppContext()
						.getResources().getString(R.string.Url))
						.append(pptPath[0]).toString();
				url = new URL(allUrl);

				// This connection is used only for the content length; the bytes come from a
				// second stream opened by url.openStream.
				URLConnection connection = url.openConnection();
				connection.connect();
				// 文件长度用于显示0-100%的下载进度
				int fileLength = connection.getContentLength();

				InputStream input = new BufferedInputStream(url.openStream());
				String fileName = new StringBuilder(String.valueOf(courseName)).append(".").append(pptPath[0].substring(pptPath[0].lastIndexOf(".") + 1, pptPath[0].length())).toString();
				
				// Creates the download folder one level deep when it is missing.
				File f = new File(new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/zhongbang").toString());
				if(!f.exists()){
					f.mkdir();
				}
				String outputPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/zhongbang/").append(fileName).toString();
				// Written under a temporary name, so a broken download is never taken for the file.
				OutputStream output = new FileOutputStream(outputPath + ".part");
								
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// Progress is a whole percentage of the content length, e.g. 512 of 2048 bytes
					// gives 25; the long total keeps total times 100 from overflowing on large
					// files.
					total += count;
					// publishing the progress....
					publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				// The file gets its final name only after both streams are closed.
				new File(outputPath + ".part").renameTo(new File(outputPath));
				return outputPath;
			} catch (Exception e) {
				Log.e("pptDownload", "download ppt fail path:" + pptPath[0], e);
			}
			return "fail";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the dialog is visible for the whole
			// download.
			mProgressDialog.show();
		}

	    @Override 
	    protected void onProgressUpdate(Integer... progress) { 
	        super.onProgressUpdate(progress); 
	        // Each published percentage moves the horizontal bar.
	        mProgressDialog.setProgress(progress[0]);
	    } 
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure the user is told to check the network; otherwise the downloaded file is
			// opened.
			if ("fail".equals(result)) {
				Toast.makeText(VideoPlayerActivity.this,
						"下载失败，请检查网络是否畅通", Toast.LENGTH_LONG).show();
				mProgressDialog.cancel();
			} else {
				mProgressDialog.cancel();
				openPptWithOutApp(result);
			}
		}
	}
}
