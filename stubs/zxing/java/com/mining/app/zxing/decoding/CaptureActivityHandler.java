/*
 * Stand-in for the ZXing scanner's Android parts (not served by any registry), which drive a camera
 * device. Decodes the stand-in camera's frame (a picture file, see CameraManager) with ZXing on a
 * background thread and hands the result to ScanActivity on the main thread.
 */
package com.mining.app.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.bririfen.cartech.activity.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.camera.CameraManager;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

public final class CaptureActivityHandler extends Handler {

	private static final int DECODE_SUCCEEDED = 1;
	/** Pause before looking at the next frame when one held no code. */
	private static final long FRAME_DELAY = 300L;

	private final ScanActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	/** True from a decode request until a result arrives (main thread only). */
	private boolean decoding;

	private final Runnable decodeFrame = new Runnable() {
		@Override
		public void run() {
			Result result = null;
			try {
				File frame = CameraManager.get().getFrame();
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
						new BufferedImageLuminanceSource(ImageIO.read(frame))));
				result = reader.decodeWithState(bitmap);
			} catch (Exception e) {
				// no code in this frame, or no frame
			}
			if (result != null) {
				Message.obtain(CaptureActivityHandler.this, DECODE_SUCCEEDED, result).sendToTarget();
			} else {
				decodeHandler.postDelayed(this, FRAME_DELAY);
			}
		}
	};

	/** Null formats: every format ZXing reads; null charset: ZXing guesses it. */
	public CaptureActivityHandler(ScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == DECODE_SUCCEEDED && decoding) {
			decoding = false;
			activity.handleDecode((Result) message.obj, null);
		}
	}

	/** Starts decoding again after a result was handed over. */
	public void restartPreviewAndDecode() {
		if (!decoding && decodeThread.isAlive()) {
			decoding = true;
			decodeHandler.post(decodeFrame);
			activity.drawViewfinder();
		}
	}

	/** Stops decoding and waits for the decode thread to end. */
	public void quitSynchronously() {
		decoding = false;
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODE_SUCCEEDED);
	}
}
