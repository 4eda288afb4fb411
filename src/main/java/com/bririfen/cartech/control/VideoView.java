/*
 * SurfaceView that owns one MediaPlayer and opens it only when both a path and a live surface
 * exist. setVideoPath and surfaceCreated each call openVideo, which releases any previous player
 * and prepares a new one asynchronously. mPrepared gates start, pause, seeking and position
 * queries, so before onPrepared, or after a release or an error, these do nothing or return 0. A
 * seek requested early is kept and applied on prepare. Destroying the surface releases the player,
 * and the next surfaceCreated reopens the same path.
 */
package com.bririfen.cartech.control;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/** 基于MediaPlayer的视频播放控件，路径和Surface都就绪后打开播放器 */
public class VideoView extends SurfaceView {
	/**
	 * Kept after the surface is lost, so surfaceCreated can reopen the same video.
	 */
	private String mPath;
	private SurfaceHolder mSurfaceHolder;
	private MediaPlayer mMediaPlayer;
	private boolean mPrepared;
	/**
	 * Pending seek in milliseconds, applied in onPrepared; zero means no pending seek.
	 */
	private int mSeekWhenPrepared;
	private int mVideoWidth;
	private int mVideoHeight;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MySizeChangeLinstener mMySizeChangeLinstener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(mSHCallback);
	}

	public void setVideoPath(String path) {
		// Clears any pending seek so a new video starts from the beginning. setNextVideoPath keeps
		// the pending seek, so a retry resumes at the saved position.
		mSeekWhenPrepared = 0;
		setNextVideoPath(path);
	}

	/** 重新打开视频（出错后重试），保留待跳转位置 */
	public void setNextVideoPath(String path) {
		mPath = path;
		openVideo();
	}

	private void openVideo() {
		// If either one is missing, nothing happens; whichever of setVideoPath and surfaceCreated
		// comes second does the opening.
		if (mPath == null || mSurfaceHolder == null) {
			return;
		}
		// The old player is released first, so at most one player exists.
		release();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		try {
			mMediaPlayer.setDataSource(mPath);
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			// prepareAsync returns at once; mPreparedListener fires later and sets mPrepared.
			mMediaPlayer.prepareAsync();
		} catch (IOException | IllegalArgumentException e) {
			// Setup failures go through the same error listener as playback errors, which clears
			// mPrepared and passes the error to the outside listener.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mPrepared = false;
		}
	}

	private void setVideoSize(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		// The listener is called only for real dimensions; a reported 0x0 size is stored but not
		// announced.
		if (width != 0 && height != 0 && mMySizeChangeLinstener != null) {
			mMySizeChangeLinstener.doMyThings();
		}
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mPrepared = true;
			setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
			// mPrepared is already true here, so seekTo seeks at once and clears the pending
			// value.
			if (mSeekWhenPrepared != 0) {
				seekTo(mSeekWhenPrepared);
			}
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			setVideoSize(width, height);
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// 返回false时MediaPlayer随后回调onCompletion
			mPrepared = false;
			// The outside listener's return value decides whether the error is handled; without a
			// listener the result is false.
			return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
		}
	};

	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			openVideo();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Cleared so openVideo does not bind a new player to a dead surface.
			mSurfaceHolder = null;
			release();
		}
	};

	public void start() {
		if (mPrepared) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		if (isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			// Not prepared yet: the position is stored for onPrepared, and a later call overwrites
			// an earlier one.
			mSeekWhenPrepared = msec;
		}
	}

	public int getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : 0;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	/** 设置控件尺寸 */
	public void setVideoScale(int width, int height) {
		// Needs existing layout params, that is, the view must already be in a layout.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	public void setmSeekWhenPrepared(int seekWhenPrepared) {
		mSeekWhenPrepared = seekWhenPrepared;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setMySizeChangeLinstener(MySizeChangeLinstener listener) {
		mMySizeChangeLinstener = listener;
	}

	public interface MySizeChangeLinstener {
		void doMyThings();
	}
}
