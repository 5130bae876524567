/*
 * Reads single sign-on parameters from the launching intent, then after two seconds closes itself
 * and opens the web view with them, or the connections list when either value is missing. Two
 * launch paths are handled: a browser VIEW link whose first path segment is Base64-encoded JSON,
 * and a LOGON_SSO action from another app. For LOGON_SSO the YF_PARAMS extra is JSON, and it also
 * records the app to return to in SSOManager.
 */
package com.brinorix.yellowfin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	protected int _splashTime = 15000;

	private Handler handler;
	private Runnable runnable;

    private Context context;

	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		setContentView(R.layout.main);

        Intent intent = getIntent();
        String action = intent.getAction();

        String webserviceToken = null;
        String yellowfinInstanceURL = null;
        Boolean useSSO = false;

        // A malformed segment, bad Base64 or missing key is only printed. For example, if YF_URL
        // parses but YF_TOKEN is absent, the URL stays set but the token stays null, so the user
        // ends up in ConnectionsActivity.
        if (Intent.ACTION_VIEW.equals(action)) {
            //intent from browser
            Uri data = intent.getData();
            List<String> segments = data.getPathSegments();
            if (segments.size() > 0) {
                String token = segments.get(0);

                try {
                    byte[] bytedata = android.util.Base64.decode(token, android.util.Base64.DEFAULT);
                    String decodedString = new String(bytedata, "UTF-8");
                    JSONObject params = new JSONObject(decodedString);

                    yellowfinInstanceURL = params.getString("YF_URL");
                    webserviceToken = params.getString("YF_TOKEN");
                    useSSO = true;

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }else if ("LOGON_SSO".equals(action)){
            //intent from another mobile app
            String jsonParams = intent.getStringExtra("YF_PARAMS");
            // YF_URL and YF_TOKEN are read before YF_RETURN_TO. A missing return key therefore
            // still leaves both set and opens the web view, but the mobile SSO flag stays unset.
            if (jsonParams != null) {
                try {
                    SSOManager manager = SSOManager.getInstance();
                    JSONObject jsonObject = new JSONObject(jsonParams);
                    yellowfinInstanceURL = jsonObject.getString("YF_URL");
                    webserviceToken = jsonObject.getString("YF_TOKEN");
                    manager.setReturnPackageId(jsonObject.getString("YF_RETURN_TO"));
                    manager.setIsMobileSSO(true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        handler = new Handler();
        final String yfToken = webserviceToken;
        final String yfURL = yellowfinInstanceURL;
        final Activity activity = this;
        // The re-post in the try block is cancelled by the removeCallbacks at the end of finally,
        // so each post runs the navigation once. Finishing the splash first removes it from the
        // back stack, so Back from the next screen does not return here.
        runnable = new Runnable() {
            public void run()
            {
                try {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, _splashTime);
                }
                finally
                {
                	finish();
                	Intent main = new Intent();
                	if (yfToken != null && yfURL != null) {
                        //we have sso info, go to the web view directly..
                        main.putExtra("YF_TOKEN", yfToken);
                        main.putExtra("YF_URL", yfURL);

                        main.setClass(activity, WebViewActivity.class);

                	} else {
                		main.setClass(activity, ConnectionsActivity.class);
                	}

                	startActivity(main);

                    handler.removeCallbacks(runnable);
                }
            }	
		};
		
        handler.postDelayed(runnable, 2000);
	}

	@Override
	protected void onDestroy()
	{
		// Cancels the pending navigation if the splash is destroyed before the two seconds pass,
		// for example by pressing Back, so no activity is started afterwards.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
