/*
 * Opens the page given in the "CONTENT_URL" extra in a WebView and finishes when no URL is given.
 * loadGame configures the WebView, keeps every link inside it, shows a progress dialog while each
 * page loads and exposes JsHandler to page script under the name "Android". Page script can call
 * moveToNextScreen to return a key to the caller with RESULT_OK. loadSSLCertificates parses the
 * raw resources in CERTIFICATES into the certificates list. onReceivedSslError compares the server
 * certificate with that list, proceeding on a match and cancelling otherwise. onCreate starts the
 * page load before the certificates are read.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

public class VClientCouponRedeemWebView extends Activity {
	JsHandler jsHandler;
	String webReqURL = "";
	ProgressDialog dialog = null;
	boolean goback = false;
	WebView claimWebview=null;

	/**
	 * Filled only by loadSSLCertificates; if it stays empty, every SSL error is cancelled.
	 */
	private ArrayList<SslCertificate> certificates=new ArrayList<SslCertificate>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_layout_coupon_redeem_act);
		claimWebview=(WebView)findViewById(R.id.rewardClaim);
		dialog = new ProgressDialog(VClientCouponRedeemWebView.this);

		if (getIntent() != null && getIntent().hasExtra("CONTENT_URL")) {
			webReqURL = getIntent().getStringExtra("CONTENT_URL");
		}

		// finish() only schedules closing, so onCreate continues; loadGame checks the URL again
		// and finishes instead of loading.
		if (webReqURL == null || webReqURL.equals("")) {
			finish();
		}

		loadGame();
		loadSSLCertificates();
	}

	/**
	 * Each resource is parsed on its own: a non-X.509 or unreadable entry is logged and skipped,
	 * so the list can end up with fewer entries than CERTIFICATES, and each resource's streams are
	 * closed in the finally block.
	 */
	private void loadSSLCertificates(){
		Certificate certificate = null;
		InputStream caInput=null;
		BufferedInputStream bis=null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			for(int id : CERTIFICATES) {
				caInput = getResources().openRawResource(id);
				bis=new BufferedInputStream(caInput);
				try {
					certificate=cf.generateCertificate(bis);
					if (certificate instanceof X509Certificate) {
						X509Certificate x509SSLCert = (X509Certificate)certificate;
						SslCertificate sslCertificate = new SslCertificate(x509SSLCert);
						certificates.add(sslCertificate);
					} else {
						System.out.println("Wrong Certificate format: " + id);
					}
				} catch (CertificateException ce) {
					System.out.println("Cannot read certificate: " + id);
				}finally {
					try {
						bis.close();
						caInput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void loadGame() {
		try {
			claimWebview.getSettings().setJavaScriptEnabled(true);

			claimWebview.getSettings().setDomStorageEnabled(true);
			claimWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
			claimWebview.getSettings().setAllowFileAccess(true);
			// 8 * 1024 = 8192 bytes.
			claimWebview.getSettings().setAppCacheMaxSize(8 * 1024);
			claimWebview.getSettings().setAppCacheEnabled(true);
			claimWebview.getSettings().setUseWideViewPort(false);
			claimWebview.getSettings().setLoadWithOverviewMode(true);

			jsHandler = new JsHandler(VClientCouponRedeemWebView.this,
					claimWebview);
			claimWebview.addJavascriptInterface(jsHandler, "Android");

			claimWebview.setWebChromeClient(new WebChromeClient());

			claimWebview.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (dialog != null) {
								dialog.setMessage("Please wait...");
								dialog.setCancelable(true);
								dialog.show();
							}
						}
					});
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
					super.onPageFinished(view, url);
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every URL, including links, is loaded in this same view, and returning true
					// stops the system from handling it elsewhere.
					claimWebview.loadUrl(url);
					return true;
				}

				// Proceeds only when the server certificate matches one of the bundled certificates.
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					try {
						SslCertificate cert = error.getCertificate();
						Bundle certBundle = SslCertificate.saveState(cert);
						for(SslCertificate certificate : certificates) {
							// A candidate must first have the same text form; then every key of
							// its saved-state bundle must match the server certificate's bundle,
							// with byte arrays compared by content and other values by equals. One
							// differing key rejects that candidate and the search moves on.
							if (TextUtils.equals(cert.toString(), certificate.toString())) {
								Bundle truststrapBundle = SslCertificate.saveState(certificate);
								boolean mismatch = false;
								for(String key : truststrapBundle.keySet()) {
									Object certData = certBundle.get(key);
									Object truststrapData = truststrapBundle.get(key);
									boolean match = (certData instanceof byte[]) && (truststrapData instanceof byte[]) ?
											Arrays.equals((byte[])certData, (byte[]) truststrapData) :
											certData != null && certData.equals(truststrapData);
									if(!match) {
										mismatch = true;
										break;
									}
								}
								if(!mismatch) {
									handler.proceed();
									return;
								}
							}
						}
						// Reached only when no bundled certificate matched, so the load is
						// aborted.
						handler.cancel();
						String errMsg = "SSL Error " + error;
						System.out.println("webview ssl error : " + errMsg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			claimWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			claimWebview.getSettings().setCacheMode(
					WebSettings.LOAD_NO_CACHE);
			claimWebview.getSettings().setRenderPriority(
					WebSettings.RenderPriority.HIGH);
			claimWebview.requestFocus(View.FOCUS_DOWN);

			// The wide viewport is switched on only after loading starts; it was set to false
			// above.
			if (webReqURL != null && !webReqURL.equals("")) {
				claimWebview.loadUrl(webReqURL);
				claimWebview.clearView();
				claimWebview.measure(100, 100);
				claimWebview.getSettings().setUseWideViewPort(true);
				claimWebview.getSettings().setLoadWithOverviewMode(true);
			} else {
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public class JsHandler {
		WebView webView;
		Activity activity;

		public JsHandler(Activity activity, WebView webView) {
			this.activity = activity;
			this.webView = webView;
		}

		@JavascriptInterface
		public void moveToNextScreen(final String key) {
			// the WebView is read on its own thread; only a page of the redeem page's site may end it
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// If the current page's host differs from the host of the start URL, the
						// call is ignored and no result is set.
						if (!TextUtils.equals(Uri.parse(webView.getUrl()).getHost(), Uri.parse(webReqURL).getHost())) {
							return;
						}
						// The key is added to the intent that started this activity, and that
						// intent is returned as the result data.
						Intent intent = getIntent();
						intent.putExtra("key", key);
						setResult(RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * Raw resource ids read in order by loadSSLCertificates.
	 */
	private static final int[] CERTIFICATES = {
		R.raw.auth_renlavel_com,
		R.raw.all_renlavel_com
	};

}
