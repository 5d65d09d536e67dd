/*
 * Shows one URL, taken from the "CONTENT_URL" intent extra, full screen in a WebView with a
 * progress bar, and closes itself when no URL is given. onCreate sets up the WebView and its
 * clients, starts loading the URL, and then reads the bundled certificate resources into the
 * certificates list. When the WebView reports an SSL error, the client compares the server's
 * certificate against that list and lets the load continue only on a match. Leaving the screen by
 * back or destroy clears the WebView's cache, history and form data and destroys it.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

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

public class VClientActWebview extends Activity{
	/**
	 * Set to null by onBackPressed after it is destroyed, which is why onPause and onDestroy check
	 * for null first.
	 */
	WebView htmlView = null;
	
	/**
	 * Stays empty when the intent has no CONTENT_URL extra; getStringExtra may also set it to
	 * null, and both checks in onCreate handle null and empty alike.
	 */
	String webReqURL = "";
	ProgressBar mProgressBar = null;
	
	/**
	 * Raw resource ids of the certificate files that loadSSLCertificates parses; their order only
	 * sets the order of the certificates list.
	 */
	private static final int[] CERTIFICATES = {
			R.raw.auth_renlavel_com,
			R.raw.all_renlavel_com
		};
	/**
	 * Filled by loadSSLCertificates and read by onReceivedSslError; it holds only files that
	 * parsed as X.509, so it can have fewer entries than CERTIFICATES.
	 */
	private ArrayList<SslCertificate> certificates = new ArrayList<SslCertificate>();
	/** Called when the activity is first created. 
	 * @param savedInstanceState — If the activity is being re-initialized after previously being shut down then this Bundle 
	 * contains the data it most recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.n_vg_act_webview);
	        
	        htmlView = (WebView)findViewById(R.id.htmlWebview);
	        mProgressBar = (ProgressBar)findViewById(R.id.pb);
	        try {
			if(getIntent()!=null && getIntent().hasExtra("CONTENT_URL")){
			    webReqURL = getIntent().getStringExtra("CONTENT_URL");
			}
			// finish() only schedules closing and the method keeps running, so the same check
			// before loadUrl is what stops an empty URL from loading.
			if(webReqURL==null || webReqURL.equals("")){
				finish();
			}
	        htmlView.getSettings().setJavaScriptEnabled(true);

			htmlView.getSettings().setDomStorageEnabled(true);
			htmlView.getSettings().setPluginState(WebSettings.PluginState.ON);
			htmlView.getSettings().setAllowFileAccess(false);
			htmlView.getSettings().setAppCacheMaxSize(8192);
			htmlView.getSettings().setAppCacheEnabled(true);
			
			htmlView.getSettings().setUseWideViewPort(false);
			htmlView.getSettings().setLoadWithOverviewMode(true);
			// This client is replaced by the one set further down; only that later chrome client
			// is in effect.
			htmlView.setWebChromeClient(new WebChromeClient());
			htmlView.setWebViewClient(new WebViewClient(){
				// Shows the bar at every page start; onProgressChanged hides it again at 100.
				public void onPageStarted(final WebView view, String url, Bitmap favicon) {
					runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	mProgressBar.setVisibility(View.VISIBLE);
                        }
                    });
					 super.onPageStarted(view, url, favicon);
				};
				public void onPageFinished(final WebView view, String url) {
				    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
				    super.onPageFinished(view, url);
				};
				
				@Override
		        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		            try {
		                // Only proceed when the presented certificate matches one of the bundled certificates.
		                SslCertificate cert = error.getCertificate();
		                
		                // saveState turns the certificate into a Bundle of its fields, so each
		                // field can be compared one by one below.
		                Bundle incomingState = SslCertificate.saveState(cert);
		                boolean found = false;
		                for (SslCertificate pref : certificates) {
		                // The string forms act as a first filter; only on a string match is the
		                // full field-by-field comparison done.
		                if (TextUtils.equals(cert.toString(), pref.toString())) {
		                    Bundle state = SslCertificate.saveState(pref);
		                    found = true;
		                    // Each key of the bundled certificate's state is checked against the
		                    // same key in the presented certificate's state, stopping at the first
		                    // mismatch.
		                    for (String key : state.keySet()) {
		                    Object value = state.get(key);
		                    Object incomingValue = incomingState.get(key);
		                    // Byte arrays go through Arrays.equals because equals on arrays
		                    // compares identity; other values use equals, and a key missing from
		                    // the presented state counts as equal.
		                    found &= (value instanceof byte[]) && (incomingValue instanceof byte[])
		                    ? Arrays.equals((byte[]) value, (byte[]) incomingValue)
		                    : (incomingValue == null) || incomingValue.equals(value);
		                    if (!found) {
		                      break;
		                    }
		                  }
		                  // Stops at the first bundled certificate that matches in every field.
		                  if (found) {
		                    break;
		                  }
		                }
		              }

		              if (found) {
		                // proceed lets the load go on despite the SSL error, while cancel below
		                // stops it.
		                handler.proceed();
		              } else {
		                handler.cancel();
		                String dbgMsg = "SSL Error " + error;
		                
		                System.out.println("webview ssl error : " + dbgMsg);
		              }
		            } catch (Exception e) {
		              e.printStackTrace();
		            }
		        }

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true tells the WebView the app has handled the navigation, and
					// since nothing else is done here, links followed from the page do not load;
					// only the loadUrl call in onCreate loads a page.
					return true;
				}
			});
			
			htmlView.setWebChromeClient(new WebChromeClient() {
		         @Override
		         public void onProgressChanged(WebView view, int progress)
		            {
		            // progress runs from 0 to 100, and at 100 the bar is hidden until the next
		            // onPageStarted shows it.
		            mProgressBar.setProgress(progress);
		            if (progress == 100) {
		                mProgressBar.setVisibility(View.GONE);
		               }
		         }
		      });
		      // LOAD_NO_CACHE makes each load fetch from the network instead of the cache.
		      htmlView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			     					htmlView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			     					htmlView.requestFocus(View.FOCUS_DOWN);
			     				
			
	  	  	if(webReqURL!=null && !webReqURL.equals("")) {
	  	  		htmlView.loadUrl(webReqURL);
	  	  	}else{
	  	  		finish();
	  	  	}
	        
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
	        // Fills certificates, which onReceivedSslError reads only when the WebView reports an
	        // error.
	        loadSSLCertificates();
	}



    /**
     * Opens each resource in CERTIFICATES, parses it with the X.509 factory, wraps it as an
     * SslCertificate and appends it to certificates. A file that fails to parse or is not X.509 is
     * logged and skipped, so the other files still load, and the streams of each file are closed
     * in the finally block.
     */
    private void loadSSLCertificates(){
        InputStream inputStream = null;
        InputStream caInput = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (int certificateId : CERTIFICATES) {
                inputStream = getResources().openRawResource(certificateId);
                caInput = new BufferedInputStream(inputStream);
                try {
                    Certificate certificate = cf.generateCertificate(caInput);
                    if (certificate instanceof X509Certificate) {
                        X509Certificate x509Cert = (X509Certificate) certificate;
                        SslCertificate sslCert = new SslCertificate(x509Cert);
                        certificates.add(sslCert);
                    } else {
                        System.out.println("Wrong Certificate format: " + certificateId);
                    }
                } catch (CertificateException e) {
                    System.out.println("Cannot read certificate: " + certificateId);
                } finally {
                    try {
                        caInput.close();
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InlinedApi")
	@Override
    protected void onResume() {
    	// Hide the system bars in sticky immersive mode.
    Window w = this.getWindow();
      View dv = w.getDecorView();
      // Set on every resume, so the bars are hidden again whenever the screen comes back to the
      // front.
      dv.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
      super.onResume();
    }
    @Override
	protected void onDestroy() {
    	try{
    		if(htmlView != null){
    			// Passing true also deletes the cache files on disk, not just the in-memory cache.
    			htmlView.clearCache(true);
    			htmlView.clearHistory();
    			htmlView.clearFormData();
    			// destroy comes last because the WebView can't be used after it.
    			htmlView.destroy();
    			
    		}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
		super.onDestroy();
	}
    @Override
	protected void onPause() {
		super.onPause();
		if(htmlView != null){
			// Lets the WebView pause its extra processing while the activity is not in front.
			htmlView.onPause();
		}
	}
    @Override
	public void onBackPressed() {
		try{
		
			if(htmlView != null){
			    
	    		htmlView.clearCache(true);
	    		htmlView.clearHistory();
	    		htmlView.clearFormData();
	    		htmlView.destroy();
	    		// Nulling the field makes onPause and onDestroy skip the WebView that was just
	    		// destroyed.
	    		htmlView = null;
	    		finish();
	
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onBackPressed();
	}

}
