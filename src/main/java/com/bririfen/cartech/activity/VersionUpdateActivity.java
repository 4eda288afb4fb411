/*
 * Shows an update prompt built from intent extras: onCreate registers with EventBus, copies the
 * extras into versionInfo, then initView fills the text and wires the two buttons. The download
 * button passes CheckUpdate a URL made of the R.string.Url prefix plus the downLoadUrl extra, then
 * hides update_div. The cancel button closes the screen. A sticky "fromloading" String event sets
 * flag, and only when it is set does cancel post "getData" before finishing. The back key is
 * ignored, and an isForce of "1" hides the cancel button.
 */
package com.bririfen.cartech.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririfen.cartech.R;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.utils.CheckUpdate;
import com.bririfen.cartech.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VersionUpdateActivity extends Activity implements View.OnClickListener {
    private String display;
    private String fileSize;
    private TextView mCancel;
    private TextView mDownload;

    private TextView mUpdateContent;
    private DownloadManager manager;
    private LinearLayout update_div;
    private Map<String, String> versionInfo = new HashMap<String, String>();
    private boolean flag = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registration comes before the extras are read and the layout is set; EventBus hands a
        // sticky event posted earlier to getData during this call, so flag can already be true
        // before any click.
        EventBus.getDefault().register(this);
        getRequestData();
        setContentView(R.layout.activity_version_update);
        initView();
    }

    private void getRequestData() {
        Bundle bundle = getIntent().getExtras();

        // Every value is kept as a String; isForce and desc must be present because initView calls
        // methods on them.
        this.versionInfo.put("version", bundle.getString("version"));
        this.versionInfo.put("desc", bundle.getString("desc"));
        this.versionInfo.put("downLoadUrl", bundle.getString("downLoadUrl"));
        this.versionInfo.put("isForce", bundle.getString("isForce"));
        this.versionInfo.put("size", bundle.getString("size"));
    }

    private void initView() {
        this.update_div = ((LinearLayout) findViewById(R.id.update_div));
        this.mUpdateContent = ((TextView) findViewById(R.id.update_content));
        this.mCancel = ((TextView) findViewById(R.id.update_cancel));
        if (this.versionInfo.get("isForce").equals("1")) {
            // INVISIBLE rather than GONE, so the cancel view keeps its place in the layout but can
            // no longer be tapped.
            this.mCancel.setVisibility(View.INVISIBLE);

        }
        this.mDownload = ((TextView) findViewById(R.id.update_download_install));
        this.mCancel.setOnClickListener(this);
        this.mDownload.setOnClickListener(this);

        this.display = (getResources().getString(R.string.app_name) + "v" + this.versionInfo.get("version") + "新特性：");

        this.fileSize = (getResources().getString(R.string.installation_package_size) + getFileSizeShow(this.versionInfo.get("size")));


        // Each run of whitespace becomes one line break, so "a  b\tc" shows as the three lines a,
        // b and c; an empty desc adds nothing below the heading.
        String annotation = this.versionInfo.get("desc").replaceAll("\\s+", " ").replace(" ", "\n");


        if (annotation.length() > 0) {
            this.display += "\n" + annotation;
        }

        // The size text is appended right after the last description line, with no separator added
        // here.
        this.display += this.fileSize;

        this.mUpdateContent.setText(this.display);
    }

    /**
     * 计算安装文件大小
     */
    private String getFileSizeShow(String fileSize) {
        // Reads the argument as a byte count and gives megabytes rounded to two decimals, so
        // "1572864" becomes "1.5M". A value StringUtils.isEmpty accepts yields "", and non-numeric
        // text makes parseDouble throw.
        String ret = "";
        if (!StringUtils.isEmpty(fileSize)) {
            double fileSizeMB = Double.parseDouble(fileSize);
            fileSizeMB = fileSizeMB / (1024 * 1024);
            // Rounding is done on hundredths: 1234567 bytes is 1.1773 MB; times 100 that is
            // 117.73, which rounds to 118, and dividing by 100F gives 1.18.
            fileSize = Math.round(fileSizeMB * 100) / 100F + "M";
            ret = fileSize;
        }
        return ret;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_cancel:
                // flag is set only by a "fromloading" sticky event; in that case other subscribers
                // are told of the close through the String "getData".
                if (flag) {
                    EventBus.getDefault().post("getData");
                }
                this.finish();
                break;
            case R.id.update_download_install:
                intoDownloadManager();
                // The activity stays open after the download starts; only the update_div content
                // is hidden.
                update_div.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Left empty so the back key never closes this screen; the cancel button is the only path in
     * this class that calls finish.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    //调用DownloadManager服务
    private void intoDownloadManager() {
        // The same full URL and version go both to the constructor and to downloadApk.
        CheckUpdate checkUpdate = new CheckUpdate(this, false,
                AppInitialize.getAppContext().getResources().getString(R.string.Url) + versionInfo.get("downLoadUrl"),
                versionInfo.get("version"));
        checkUpdate.downloadApk(AppInitialize.getAppContext().getResources().getString(R.string.Url) + versionInfo.get("downLoadUrl"),
                versionInfo.get("version"));
    }

    /**
     * Receives every posted String, sticky ones included, on the main thread. Only "fromloading"
     * is acted on, and its sticky copy is removed so it is not delivered again to later
     * registrations.
     */
    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    public void getData(String event) {
        if (event.equals("fromloading")) {
            this.flag = true;
            EventBus.getDefault().removeStickyEvent(event);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so the finished activity stops receiving events.
        EventBus.getDefault().unregister(this);
    }
}
