/*
 * Shows the course library as a web page in a WebView and turns the page's course taps into native
 * playback. Pages call goCourseDtail through a JavaScript bridge. It checks login and VIP state,
 * then getCoursesInfos fetches the course details in the background and starts VideoPlayerActivity
 * with them. A custom WebViewClient keeps links on the library's host inside the view and hands
 * all other links to the system. It also shows or hides the error layout as loads fail or finish.
 * The url field holds the library address and is used by both refresh and the same-host test.
 */
package com.bririfen.cartech.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bririfen.cartech.R;
import com.bririfen.cartech.activity.MainActivity;
import com.bririfen.cartech.activity.RegisterActivity;
import com.bririfen.cartech.activity.VideoPlayerActivity;
import com.bririfen.cartech.app.CartechApplication;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.common.SafeAsyncTask;
import com.bririfen.cartech.exception.AppWebException;
import com.bririfen.cartech.initialize.AppConst;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.utils.HTTPUtil;
import com.bririfen.cartech.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

public class TinyClassFragment extends Fragment {
    private MainActivity mActivity;
    // 浏览器。
    private WebView mWebView;
    /**
     * Library address, set once in onCreateView; the refresh button and isSameHost both use it,
     * not the page currently shown.
     */
    private String url;
    // 网络异常提示。
    private LinearLayout errorLayout;
    // 刷新界面。
    private Button refreshPage;

    private ProgressDialog dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cast to MainActivity, because the async task queue and the alert helpers used below are
        // called on it.
        mActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tiny_calss, container, false);
        mWebView = (WebView) view.findViewById(R.id.fragment_webview);
        errorLayout = (LinearLayout) view.findViewById(R.id.errorInfo);
        refreshPage = (Button) view.findViewById(R.id.refreshPage);
        // JavaScript must be on for the ClientInterfaces bridge and for the javascript: call made
        // in onPageFinished.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 供网页调用的本地接口。
        mWebView.addJavascriptInterface(new ClientInterfaces(), "ClientInterfaces");
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // 禁止水平滚动条。
        mWebView.setHorizontalScrollBarEnabled(false);
        // 禁止垂直滚动条。
        mWebView.setVerticalScrollBarEnabled(false);
        // 使用WebView内置的缩放组件。
        mWebView.getSettings().setBuiltInZoomControls(true);
        // 设置支持缩放。
        mWebView.getSettings().setSupportZoom(true);
        // 隐藏原生的缩放控件
        mWebView.getSettings().setDisplayZoomControls(false);

        // 请求获得焦点。
        mWebView.requestFocus();
        // Set before the first load, so link handling and error display apply from the first page.
        mWebView.setWebViewClient(new MyWebViewClient());
        refreshPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the library address, not the page currently shown.
                loadUrls(url);
            }
        });
        url = AppInitialize.getWebUrlProvider().getClassLibraryUrl();
        loadUrls(url);
        return view;
    }

    /**
     * Compares hosts ignoring letter case, so a link whose host differs only in capitals counts as
     * the same site. A link with no host, such as a tel: link, gives null and is treated as
     * foreign.
     */
    private boolean isSameHost(String link) {
        String host = Uri.parse(link).getHost();
        String baseHost = url == null ? null : Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(baseHost);
    }

    /**
     * The parameter shadows the url field. When offline, nothing is loaded and the error layout
     * plus a toast are shown. That layout is hidden again only in onPageFinished.
     */
    private void loadUrls(String url) {
        if (CartechApplication.getInstance().getNetState()) {
            mWebView.loadUrl(url);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            Toast.makeText(mActivity, "网络异常，加载数据失败", Toast.LENGTH_SHORT).show();
        }
    }


    private void getCoursesInfos(final String courseId) {
        // Blocks the page with a progress dialog that each task callback dismisses. The token is
        // added only when logged in; courseId is always sent.
        dialog = ProgressDialog.show(mActivity, null, "正在获取数据，请稍后...");

        mActivity.addAsyncTask(new SafeAsyncTask<Void, Void, Map<String, Object>>() {
            @Override
            protected Map<String, Object> doInBackground(Void... aVoid) throws Exception {
                String responseString;
                Map<String, Object> param = new HashMap<String, Object>();

                if (LoginManager.getLoginInfo() != null) {
                    param.put("token", LoginManager.getLoginInfo().getToken());
                }

                param.put("courseId", courseId);
                responseString = HTTPUtil.postJSON(AppInitialize.getWebUrlProvider().getCourseInfoUrl(), param);
                return JSONUtil.json2Obj(responseString, Map.class);
            }

            @Override
            protected void onSuccess(Map<String, Object> result) throws Exception {
                super.onSuccess(result);
                dialog.dismiss();
                if (result.get("resultCode").equals(AppConst.WEB_RTNCODE_SUCCESS)) {
                    Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("courseName", (String) result.get("courseName"));
                    bundle.putString("partType", (String) result.get("partType"));
                    bundle.putString("partModel", (String) result.get("partModel"));
                    bundle.putString("catalogId", (String) result.get("catalogId"));
                    bundle.putString("videoPath", (String) result.get("videoPath"));
                    // A missing playTimes or agreeTimes becomes 0; a present value is parsed from
                    // its string, for example "37" becomes 37.
                    bundle.putInt("playTimes", result.get("playTimes") == null ? 0 : Integer.parseInt((String) result.get("playTimes")));
                    bundle.putInt("agreeTimes", result.get("agreeTimes") == null ? 0 : Integer.parseInt((String) result.get("agreeTimes")));
                    bundle.putString("courseDesc", (String) result.get("courseDesc"));
                    bundle.putString("courseId", courseId);
                    bundle.putString("pptPath", (String) result.get("pptPath"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    int failMsg;

                    // Two known failure codes get their own message; any other code falls back to
                    // the network-error message.
                    if (result.get("resultCode").equals(AppConst.WEB_RTNCODE_RIGHT_VIEW_VIDEO)) {
                        failMsg = R.string.no_right_to_view_the;
                    } else if (result.get("resultCode").equals(AppConst.WEB_RTNCODE_NO_DATA)) {
                        failMsg = R.string.to_query_the_resource_does_not_exist;
                    } else {
                        failMsg = R.string.abnormal_network_connection;
                    }

                    mActivity.showAlertDialog(failMsg);
                }
            }

            @Override
            protected void onException(Exception e) {
                dialog.dismiss();
                // A network-type error shows a toast and returns early; every other exception
                // shows the same message as an alert dialog.
                if (e instanceof AppWebException) {
                    if (AppWebException.Error.NETWORK_ERROR.equals(((AppWebException) e).getErrorType())) {
                        Toast.makeText(mActivity, R.string.abnormal_network_connection, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                mActivity.showAlertDialog(R.string.abnormal_network_connection);
            }
        });
    }

    private class ClientInterfaces {

        @JavascriptInterface
        public void goCourseDtail(String courseId, String isProtected) {
            if (LoginManager.getLoginInfo() != null) {
                // 课程要求为会员可以观看。
                if (isProtected.equals("1") && LoginManager.getLoginInfo().getIsVip().equals("0")) {
                    mActivity.showAlertDialog(R.string.no_right_to_view_the);
                } else {
                    getCoursesInfos(courseId);
                }
            } else {
                // Logged-out users get a prompt whose register button closes it and opens
                // RegisterActivity.
                mActivity.showAlertDialog(R.string.no_register_tip, R.string.register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mActivity.openActivity(RegisterActivity.class);
                    }
                });
            }
        }

    }


    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 页面加载完成后执行一段JS代码，这段代码的作用是获取当前网页的标题。
            String js = "javascript:getCurPageTitle()";
            loadUrls(js);
            // A finished load while online is the only place the error layout is hidden again.
            if (CartechApplication.getInstance().getNetState()) {
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on any certificate error, so such a page is never shown.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Shown on a load error; the next page that finishes while online hides it again.
            errorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 同一站点的网页在webview中加载，其他链接交给系统打开。
            if (!isSameHost(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            if (CartechApplication.getInstance().getNetState()) {
                view.loadUrl(url);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
            }
            return true;
        }
    }

}
