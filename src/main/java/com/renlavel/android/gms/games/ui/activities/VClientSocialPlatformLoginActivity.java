/*
 * Hosts a login web page in a WebView and hands the login outcome back to the activity that
 * started it. onCreate reads the page address from the "clickurl" extra, configures and loads the
 * WebView, then reads the bundled certificates into the list that the SSL-error handler compares
 * against. Page JavaScript reports the login through LoginCallback, exposed as "Android".
 * LoginCallback saves valid JSON player data, sets result code 2000 with a "status" extra and
 * closes the activity. Cookies are cleared before the page loads, so each login starts without an
 * earlier web session.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class VClientSocialPlatformLoginActivity extends VClientBaseActvity {

    /**
     * Raw resources holding the certificates accepted by onReceivedSslError. Each one is parsed as
     * X.509 when the activity is created.
     */
    private static final int[] CERTIFICATES = {
            R.raw.auth_renlavel_com,
            R.raw.all_renlavel_com,
    };

    WebView mWebview = null;
    /**
     * Stays an empty string when the intent has no extras or no "clickurl" key.
     */
    String loadurl = "";
    LinearLayout progressLayout = null;
    /**
     * Filled by loadSSLCertificates and read by onReceivedSslError. While it is empty, no
     * certificate can match, so every SSL error is cancelled.
     */
    private ArrayList<SslCertificate> certificates = new ArrayList<SslCertificate>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renlavel.android.gms.games.R.layout.n_layout_webview);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("clickurl")) {
                loadurl = bundle.getString("clickurl");
            }
        }
        initActionbar("Login", this);
        mWebview = (WebView) findViewById(R.id.webview);
        progressLayout = (LinearLayout) findViewById(com.renlavel.android.gms.games.R.id.progressbar_layout);
        // The WebView is configured and starts loading before loadSSLCertificates fills the
        // certificate list.
        loadWebview(loadurl);
        loadSSLCertificates();
    }

    /**
     * Parses every resource in CERTIFICATES with one X.509 factory and wraps each result as an
     * SslCertificate. A resource that fails to parse, or parses to a non-X.509 certificate, is
     * logged and skipped, and the rest are still read. If the factory itself cannot be created, no
     * certificate is added.
     */
    private void loadSSLCertificates() {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (int certId : CERTIFICATES) {
                InputStream in = getResources().openRawResource(certId);
                InputStream caInput = new BufferedInputStream(in);
                try {
                    Certificate cert = cf.generateCertificate(caInput);
                    if (cert instanceof X509Certificate) {
                        SslCertificate sslCert = new SslCertificate((X509Certificate) cert);
                        certificates.add(sslCert);
                    } else {
                        System.out.println("Wrong Certificate format: " + certId);
                    }
                } catch (CertificateException e) {
                    System.out.println("Cannot read certificate: " + certId);
                } finally {
                    // Runs for every resource, whether parsing succeeded or failed, so no stream
                    // is left open between iterations.
                    try {
                        caInput.close();
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every cookie. API 22 and later use removeAllCookies and flush, and older releases
     * use the CookieSyncManager sequence. The method is static, so it only needs a Context, not
     * this activity.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            // On older releases the sync manager must exist before cookie changes are made, and
            // sync() writes the removal out.
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Configures the WebView, installs the page client and the Chrome client, clears cookies and
     * then loads the address. An exception at any step skips the remaining steps and is only
     * printed, so the page may never load.
     */
    private void loadWebview(final String url) {
        try {
            mWebview.getSettings().setJavaScriptEnabled(true);
            mWebview.getSettings().setDomStorageEnabled(true);
            // Page scripts reach WebAppInterface through the global name "Android", which is how
            // the login page calls LoginCallback.
            mWebview.addJavascriptInterface(new WebAppInterface(this), "Android");
            mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
            mWebview.getSettings().setAllowFileAccess(true);
            // 8 * 1024 sets an app cache limit of 8192 bytes.
            mWebview.getSettings().setAppCacheMaxSize(8 * 1024);
            mWebview.getSettings().setAppCacheEnabled(true);
            mWebview.getSettings().setUseWideViewPort(false);

            // This plain client is replaced by the customised WebChromeClient set further down;
            // the later call is the one that stays in effect.
            mWebview.setWebChromeClient(new WebChromeClient());
            mWebview.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The progress layout is shown when a page starts and hidden in
                    // onPageFinished. The null checks cover a layout that lacks the progress bar.
                    if (null != progressLayout) {
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (null != progressLayout) {
                        progressLayout.setVisibility(View.GONE);
                    }
                    super.onPageFinished(view, url);
                }

                // Proceeds only if the failing certificate matches one of the bundled certificates.
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    try {
                        SslCertificate errorCertificate = error.getCertificate();
                        // saveState turns the certificate into a Bundle of its fields, so it can
                        // be compared field by field with each bundled certificate.
                        Bundle errorBundle = SslCertificate.saveState(errorCertificate);
                        boolean isTrusted = false;
                        for (SslCertificate sslCert : certificates) {
                            // Matching toString output only selects a candidate. The loop below
                            // must then find every key of the bundled certificate with an equal
                            // value. Byte-array values use Arrays.equals, because equals on an
                            // array compares identity, not contents.
                            if (TextUtils.equals(errorCertificate.toString(), sslCert.toString())) {
                                Bundle knownBundle = SslCertificate.saveState(sslCert);
                                isTrusted = true;
                                for (String bundleKey : knownBundle.keySet()) {
                                    Object object1 = errorBundle.get(bundleKey);
                                    Object object2 = knownBundle.get(bundleKey);
                                    if (object1 instanceof byte[] && object2 instanceof byte[]) {
                                        if (!Arrays.equals((byte[]) object1, (byte[]) object2)) {
                                            isTrusted = false;
                                            break;
                                        }
                                    } else if (object1 != null && !object1.equals(object2)) {
                                        isTrusted = false;
                                        break;
                                    }
                                }
                                // Stops at the first candidate whose fields all match. A candidate
                                // that failed resets isTrusted, and the search moves on to the
                                // next certificate.
                                if (isTrusted) {
                                    break;
                                }
                            }
                        }
                        if (isTrusted) {
                            handler.proceed();
                        } else {
                            // Cancelling stops the load of the page that raised the error.
                            handler.cancel();
                            String message = "SSL Error " + error;
                            System.out.println("webview ssl error : " + message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            try {
                mWebview.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                    }

                    @Override
                    public boolean onConsoleMessage(ConsoleMessage cmsg) {
                        // Returning true marks console messages as handled, so the default console
                        // logging is skipped.
                        return true;
                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        // The alert text is shown in a native dialog and the alert is confirmed
                        // immediately, so the page script continues without waiting for the user
                        // to dismiss it.
                        new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(true).show();
                        result.confirm();
                        return true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // 130 is the value of View.FOCUS_DOWN.
            mWebview.requestFocus(130);
            // Cookies are removed just before loadUrl, so the login page opens without cookies
            // from an earlier session.
            clearCookies(getApplicationContext());
            mWebview.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes without setting a result of its own, so unless LoginCallback already set one, the
        // caller receives the default cancelled result.
        finish();
        super.onBackPressed();
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void LoginCallback(String playerinfo) {
            Intent intent = new Intent();
            try {
                if (playerinfo != null && !playerinfo.equalsIgnoreCase("")) {
                    try {
                        // Throws if the payload is not valid JSON.
                        new JSONObject(playerinfo);
                        VPraserUtils.savePlayerSocialInfos(playerinfo, true);
                        intent.putExtra("status", "success");
                        intent.putExtra("data", playerinfo);
                        setResult(2000, intent);
                        finish();
                    } catch (Exception e) {
                        intent.putExtra("status", "error");
                        setResult(2000, intent);
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    intent.putExtra("status", "error");
                    setResult(2000, intent);
                    finish();
                }
            } catch (Exception e) {
                intent.putExtra("status", "error");
                setResult(2000, intent);
                finish();
                e.printStackTrace();
            }
        }
    }
}
