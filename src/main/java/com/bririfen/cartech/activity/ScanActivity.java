/*
 * Shows a camera preview that decodes codes through CaptureActivityHandler, then turns a decoded
 * JSON payload into a course lookup and opens VideoPlayerActivity. doOnResume opens the camera at
 * once if the preview surface already exists; otherwise it waits for surfaceChanged. The handler
 * then reports each result to handleDecode, which beeps and vibrates, checks the payload and
 * passes its courseId to getVideoInfo. getVideoInfo posts it to the server in a background task.
 * The handler field is built only after the camera opens and is dropped on pause. The progress
 * dialog field is shared between handleDecode and the task callbacks. Error paths resume decoding
 * through the handler.
 */
package com.bririfen.cartech.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;
import com.bririfen.cartech.R;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.common.SafeAsyncTask;
import com.bririfen.cartech.exception.AppWebException;
import com.bririfen.cartech.initialize.AppConst;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.initialize.AppInitializeDB;
import com.bririfen.cartech.utils.HTTPUtil;
import com.bririfen.cartech.utils.JSONUtil;
import com.bririfen.cartech.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ScanActivity extends BaseActivity implements View.OnClickListener,
	SurfaceHolder.Callback {
    private ImageView back;// 返回键
    /**
     * Created in initCamera only after the camera driver opens, and set to null in doOnPause;
     * every restart path checks it for null for that reason.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True from the first surfaceChanged until surfaceDestroyed; doOnResume uses it to choose
     * between opening the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Reset to null on every resume before a new handler is built from it; the same holds for
     * characterSet.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed on each resume: false whenever the ringer is silent or on vibrate, which also
     * stops initBeepSound from creating the player.
     */
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Applied to both left and right channels, so the beep plays at a tenth of the music stream's
     * volume.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Milliseconds passed to Vibrator.vibrate, so each decode gives a 0.2 s buzz.
     */
    private static final long VIBRATE_DURATION = 200L;
    private SurfaceView surfaceView;
    private ActionBar actionBar;
    /**
     * Set in handleDecode and dismissed by the task callbacks, so a callback must not run before
     * handleDecode has shown it.
     */
    private ProgressDialog dialog;

    @Override
    protected int getContentViewId() {
	return R.layout.activity_scan;
    }

    protected void doOnCreate(Bundle savedInstanceState) {
	super.doOnCreate(savedInstanceState);
	getSupportActionBar().hide();

	// 实例化相机
	CameraManager.init(getApplication());
	viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
	hasSurface = false;
	inactivityTimer = new InactivityTimer(this);

	surfaceView = (SurfaceView) findViewById(R.id.preview_view);
	back = (ImageView) findViewById(R.id.scan_register_back);
	back.setOnClickListener(this);
    }

    /***
     * 加载surfaceview
     */
    protected void doOnResume() {
	SurfaceHolder surfaceHolder = surfaceView.getHolder();
	// A surface that outlived the pause gets no new surfaceChanged, so the camera must be opened
	// here.
	if (hasSurface) {
	    initCamera(surfaceHolder);
	} else {
	    // No surface yet: registering the callback defers camera opening to surfaceChanged.
	    surfaceHolder.addCallback(this);
	    // Older Android releases need the push-buffer type for a camera preview surface; newer
	    // releases set it themselves.
	    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	decodeFormats = null;
	characterSet = null;

	playBeep = true;
	AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
	if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
	    playBeep = false;
	}
	// Runs after playBeep is decided, so a silent ringer on the first resume skips creating the
	// player; a later resume with a normal ringer creates it then.
	initBeepSound();
	vibrate = true;

    }
    protected void doOnPause() {
	if (handler != null) {
	    // Decoding is stopped before the camera driver closes below, and the null lets the next
	    // initCamera build a fresh handler.
	    handler.quitSynchronously();
	    handler = null;
	}
	// 关闭相机
	CameraManager.get().closeDriver();
    }
    protected void doOnDestroy() {
	super.doOnDestroy();
	if (mediaPlayer != null) {
	    mediaPlayer.release();
	}
    }

    private void initBeepSound() {
	// The player is built at most once per activity and kept across resumes.
	if (playBeep && mediaPlayer == null) {
	    // Play on the music stream.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    mediaPlayer = new MediaPlayer();
	    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    mediaPlayer.setOnCompletionListener(beepListener);

	    AssetFileDescriptor file = getResources().openRawResourceFd(
		    R.raw.beep);
	    try {
		mediaPlayer.setDataSource(file.getFileDescriptor(),
			file.getStartOffset(), file.getLength());
		// The descriptor is closed right after setDataSource, once the player no longer needs it.
		file.close();
		mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
		mediaPlayer.prepare();
	    } catch (IOException e) {
		// With the player left null, playBeepSoundAndVibrate skips the sound, so a bad beep
		// resource only silences decoding.
		mediaPlayer = null;
	    }
	}
    }
    private void initCamera(SurfaceHolder surfaceHolder) {
	try {
	    // If opening fails, the method returns with no handler, so nothing is decoded until the
	    // next resume tries again.
	    CameraManager.get().openDriver(surfaceHolder);
	} catch (IOException ioe) {
	    return;
	} catch (RuntimeException e) {
	    return;
	}
	if (handler == null) {
	    handler = new CaptureActivityHandler(this, decodeFormats,
		    characterSet);
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.scan_register_back:
	    ScanActivity.this.finish();
	    break;
	default:
	    break;
	}

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
	    int height) {
	// surfaceChanged can fire more than once, for example on a size change; the flag makes only
	// the first call open the camera.
	if (!hasSurface) {
	    hasSurface = true;
	    initCamera(holder);
	}

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
	// Clearing the flag makes the next doOnResume wait for a new surface rather than open the
	// camera on a dead one.
	hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
	return viewfinderView;
    }

    public Handler getHandler() {
	// Returns null while paused or when the camera could not be opened.
	return handler;
    }

    public void drawViewfinder() {
	viewfinderView.drawViewfinder();
    }
    /**
     * Plays beep sound and vibrates on decode.
     */
    private void playBeepSoundAndVibrate() {
	if (playBeep && mediaPlayer != null) {
	    // start plays from the current position; beepListener rewinds to 0 after each play, so
	    // every decode hears the whole beep.
	    mediaPlayer.start();
	}
	if (vibrate) {
	    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	    vibrator.vibrate(VIBRATE_DURATION);
	}
    }
    /**
     * 处理扫码结果
     *
     * @param rawResult
     */
    public void handleDecode(com.google.zxing.Result rawResult, Bitmap barcode) {
	inactivityTimer.onActivity();
	playBeepSoundAndVibrate();
	String qrCode = rawResult.getText();
	if (StringUtils.isEmpty(qrCode)) {
	    Toast.makeText(this, "扫码失败!", Toast.LENGTH_SHORT).show();
	} else {
	    // Kept in the field so the background task's callbacks can dismiss it.
	    dialog = ProgressDialog.show(this, null, "正在扫描中......");
	    @SuppressWarnings("rawtypes")
	    Map map = JSONUtil.json2Obj(qrCode, Map.class);
	    // A null result means the text was not JSON; that and any type but "1" tell the user the
	    // code is wrong, and decoding restarts when the alert closes.
	    if (map == null || !"1".equals(map.get("type"))) {
		dialog.dismiss();
		// 提示二维码不正确
		Dialog error = new AlertDialog.Builder(this)
			.setMessage(R.string.error_qrcode)
			.setPositiveButton(R.string.btn_txt_ok, null).show();
		// The listener fires however the alert closes, with the OK button or otherwise, and
		// resumes decoding only then.
		error.setOnDismissListener(new DialogInterface.OnDismissListener() {

		    @Override
		    public void onDismiss(DialogInterface dialog) {
			if (handler != null) {
			    handler.restartPreviewAndDecode();
			}
		    }
		});
	    } else {
		// 调用服务器，获取课程数据
		String url = AppInitialize.getWebUrlProvider()
			.getCourseInfoUrl();

		// The value is cast to String, so the payload must carry courseId as a JSON string. For
		// example {"type":"1","courseId":"42"} passes the type check above, which compares with
		// the String "1" by equals, and calls getVideoInfo(url, "42").
		getVideoInfo(url, (String) map.get("courseId"));
	    }
	}
    }
    /**
     * 将课程信息保存到本地
     *
     * @param url
     * @param courseId
     */
    private void saveCoursesInfos(final String url, final String courseId) {
	addAsyncTask(new SafeAsyncTask<Void, Void, Map<String, Object>>() {

	    @Override
	    protected Map<String, Object> doInBackground(Void... params)
		    throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		if (LoginManager.getLoginInfo() != null) {
		    map.put("token", LoginManager.getLoginInfo()
			    .getToken());
		}
		map.put("courseId", courseId);
		String responseString = HTTPUtil.postJSON(url, map);
		return JSONUtil.json2Obj(responseString, Map.class);
	    }

	    @Override
	    protected void onSuccess(Map<String, Object> t) throws Exception {
		super.onSuccess(t);
		dialog.dismiss();
		if (t.get("resultCode").equals(AppConst.WEB_RTNCODE_SUCCESS)) { // 表示调用正常
		    List<Map<String, Object>> listMap = (List<Map<String, Object>>) t
			    .get("courseInfo");
		    for (Map<String, Object> map : listMap) {
			String picPath = (String) map.get("picPath");
			if (picPath != null) { // 有图片路径
			    Map<String, Object> tempMap = new HashMap<String, Object>();
			    File toFile = new File(getFilesDir() + "/"
				    + map.get("courseId") + ".jpg");
			    HTTPUtil.downloadFile(AppInitialize
				    .getWebUrlProvider().getBaseUrl()
				    + picPath, toFile);
			    tempMap.put("picLocalPath", toFile.getAbsolutePath());// 将路径保存到数据库。
			    tempMap.putAll(map);// 提取map中的其他值
			    AppInitializeDB.getInstance().saveCoursesMap(tempMap,
				    courseId);
			} else { // 无图片路径
			    AppInitializeDB.getInstance().saveCoursesMap(map,
				    courseId);
			}
		    }
		    Bundle bundle = new Bundle();
		    bundle.putString("type", "showCourseInfos");
		    AppInitialize.setCatalogId(courseId);
		    openActivity(MainActivity.class, bundle, false);
		} else {
		    String failMsg;
		    Object resultCode = t.get("resultCode");
		    if (resultCode.equals(AppConst.WEB_RTNCODE_RIGHT_VIEW_VIDEO)) {
			failMsg = "您无权查看此课程";
		    } else if (resultCode.equals(AppConst.WEB_RTNCODE_NO_DATA)) {
			failMsg = "要查询的资源不存在";
		    } else {
			failMsg = "数据获取失败,检查网络是否异常";
		    }
		    // 提示错误信息
		    Dialog error = new AlertDialog.Builder(ScanActivity.this)
			    .setMessage(failMsg)
			    .setPositiveButton(R.string.btn_txt_ok, null).show();
		    error.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			    if (handler != null) {
				handler.restartPreviewAndDecode();
			    }
			}
		    });

		}
	    }

	    @Override
	    protected void onException(Exception e) {
		dialog.dismiss();
		if (handler != null) {
		    handler.restartPreviewAndDecode();
		}
		if ((e instanceof AppWebException)
			&& AppWebException.Error.NETWORK_ERROR
				.equals(((AppWebException) e).getErrorType())) {
		    Toast.makeText(ScanActivity.this, "数据获取失败,检查网络是否异常",
			    Toast.LENGTH_SHORT).show();
		}
	    }
	}, new Void[0]);
    }
    /***
     * 根据接口，查询视频课程的信息
     *
     * @param url
     * @param courseId
     */
    private void getVideoInfo(final String url, final String courseId) {
	// The background step posts courseId, plus the token when a login exists, as JSON to the
	// course URL and parses the reply into a map. onSuccess first dismisses the progress dialog,
	// then branches on resultCode.
	addAsyncTask(new SafeAsyncTask<String, Void, Map<String, Object>>() {

	    @Override
	    protected Map<String, Object> doInBackground(String... params)
		    throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		if (LoginManager.getLoginInfo() != null) {
		    map.put("token", LoginManager.getLoginInfo()
			    .getToken());
		}
		map.put("courseId", courseId);
		String response = HTTPUtil.postJSON(url, map);
		return JSONUtil.json2Obj(response, Map.class);
	    }

	    @Override
	    protected void onSuccess(Map<String, Object> t) throws Exception {
		super.onSuccess(t);
		dialog.dismiss();
		// Success reads the course fields from the top level of the reply, not from a nested
		// object.
		if (t.get("resultCode").equals(AppConst.WEB_RTNCODE_SUCCESS)) {
		    Intent intent = new Intent(ScanActivity.this,
			    VideoPlayerActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putString("courseName",
			    (String) t.get("courseName"));
		    bundle.putString("partType",
			    (String) t.get("partType"));
		    bundle.putString("partModel",
			    (String) t.get("partModel"));
		    bundle.putString("catalogId",
			    (String) t.get("catalogId"));
		    bundle.putString("videoPath",
			    (String) t.get("videoPath"));
		    // A missing playTimes gives 0; a present one must be a numeric string, e.g. "15"
		    // becomes 15, and a non-numeric string makes Integer.parseInt throw
		    // NumberFormatException. agreeTimes below follows the same rule.
		    bundle.putInt("playTimes",
			    t.get("playTimes") == null ? 0
				    : Integer.parseInt((String) t
					    .get("playTimes")));
		    bundle.putInt("agreeTimes",
			    t.get("agreeTimes") == null ? 0
				    : Integer.parseInt((String) t
					    .get("agreeTimes")));
		    bundle.putString("courseDesc",
			    (String) t.get("courseDesc"));
		    // courseId comes from the scanned code, not from the server reply.
		    bundle.putString("courseId", courseId);
		    bundle.putString("pptPath", (String)t.get("pptPath"));
		    intent.putExtras(bundle);
		    startActivity(intent);
		    // The scanner finishes so that going back from the player does not return to it.
		    ScanActivity.this.finish();
		} else if (t.get("resultCode").equals(AppConst.WEB_RTNCODE_NO_DATA)) {// 视频课程不存在
		    Toast.makeText(ScanActivity.this, "要查询的资源不存在",
			    Toast.LENGTH_SHORT).show();
		    ScanActivity.this.finish();
		} else {

		    String failMsg;
		    Object resultCode = t.get("resultCode");
		    // Only the no-permission code gets its own message; every other code falls back to the
		    // network message.
		    if (resultCode.equals(AppConst.WEB_RTNCODE_RIGHT_VIEW_VIDEO)) {
			failMsg = "您无权查看此课程";
		    } else {
			failMsg = "数据获取失败,检查网络是否异常";
		    }
		    // 提示错误信息
		    Dialog error = new AlertDialog.Builder(ScanActivity.this)
			    .setMessage(failMsg)
			    .setPositiveButton(R.string.btn_txt_ok, null).show();
		    // Decoding restarts only after the user closes the alert, so the same code is not
		    // rescanned behind it.
		    error.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			    if (handler != null) {
				handler.restartPreviewAndDecode();
			    }
			}
		    });
		}
	    }

	    @Override
	    protected void onException(Exception e) {
		// Any exception restarts decoding at once; only an AppWebException of type NETWORK_ERROR
		// also shows a toast, so other failures just resume scanning silently.
		dialog.dismiss();
		if (handler != null) {
		    handler.restartPreviewAndDecode();
		}
		if ((e instanceof AppWebException)
			&& AppWebException.Error.NETWORK_ERROR
				.equals(((AppWebException) e).getErrorType())) {
		    Toast.makeText(ScanActivity.this, "数据获取失败,检查网络是否异常",
			    Toast.LENGTH_SHORT).show();
		}
	    }
	}, new String[0]);
    }
    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
	// The field initializer runs at construction, so this listener exists before initBeepSound
	// attaches it.
	public void onCompletion(MediaPlayer mediaPlayer) {
	    mediaPlayer.seekTo(0);
	}
    };

    @Override
    public void onBackPressed() {
	super.onBackPressed();
	finish();
    }

}
