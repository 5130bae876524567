/*
 * Shows the server's mobile site in a WebView. onCreate picks a connection, either one built from
 * the SSO token and URL extras or the stored one from ApplicationContext. beginLoadURL builds the
 * address and start resource, and VerifyResourceExistsTask checks the server on a background
 * thread before loadURL runs. Page errors, failed checks and blocked links open
 * ServerUnreachableActivity under ASK_RETRY, and onActivityResult either reloads or closes. Link
 * clicks are limited to known server pages, and in a mobile SSO session the index and logoff pages
 * end the session by notifying the calling app through SSOManager.
 */
package com.brinorix.yellowfin.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.iharder.Base64;

public class WebViewActivity
	extends YellowfinBaseActivity
{
	/**
	 * Each pattern must match the whole lowercased URL path, ending in the page name after at
	 * least one slash. For example, "/yf/logon.i4" passes, while "/yf/logon.i4x" and a bare
	 * "logon.i4" do not.
	 */
	private static final Set<Pattern> ALLOWED_PATHS = new HashSet<>();
	static {
		ALLOWED_PATHS.add( Pattern.compile( "^(?:.*/)(rundashboardmobile.i4)" ) );
		ALLOWED_PATHS.add( Pattern.compile( "^(?:.*/)(mientry.i4)" ) );
		ALLOWED_PATHS.add( Pattern.compile( "^(?:.*/)(mobile_index.jsp)" ) );
		ALLOWED_PATHS.add( Pattern.compile( "^(?:.*/)(logon.i4)" ) );
	}

	/**
	 * Request code shared by every error-screen launch, so onActivityResult can recognise the
	 * result.
	 */
	private static final int ASK_RETRY = 0;

	private Connection connection;
	private WebView webView;

	private ApplicationContext context;

    private String yfToken;
    private String yfURL;

    public class YellowfinWebViewClient extends WebViewClient {

        private final WebViewActivity parent;

        /**
		 * Constructor
		 *
		 * @param parent
		 */
		YellowfinWebViewClient( WebViewActivity parent )
		{
			this.parent = parent;
		}
		/**
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
		{
			view.stopLoading();
			view.setVisibility( View.INVISIBLE );

			parent.showServerUnavailableView();
		}

        /**
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(WebView, String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL, while the super call lets it
            // load. The yfj2o command scheme always ends the session: the calling app is sent
            // YF_LOGOUT, the stored SSO state is cleared and this activity closes.
            try {
                if (url.startsWith("yfj2o://command=")) {
                    url = url.substring("yfj2o://command=".length());
                    //we know we are finish this session.
                    SSOManager.getInstance().returnToSender(WebViewActivity.this.getApplicationContext(), "YF_LOGOUT");
                    SSOManager.getInstance().setReturnPackageId(null);
                    SSOManager.getInstance().setIsMobileSSO(false);
                    finish();
                    return true;
                }

                URL urlObj = new URL(url);
                String path = urlObj.getPath();
                if (UtilString.isNullOrEmpty(path) == false) {
                    boolean ok = false;
                    String ending = path.toLowerCase();

                    for (Pattern allowedPath : ALLOWED_PATHS) {
                        Matcher m = allowedPath.matcher(ending);
                        if (m.matches()) {
                            ok = true;
                            break;
                        }
                    }

                    // These checks run only when another app started the login. Reaching
                    // mobile_index.jsp is reported as YF_TIMEOUT and reaching logoff.i4 as
                    // YF_LOGOUT; either way the flag is cleared and this activity closes.
                    Pattern indexPattern = Pattern.compile("^(?:.*/)(mobile_index.jsp)");
                    Pattern logoffPattern = Pattern.compile("^(?:.*/)(logoff.i4)");
                    boolean mobileSSO = false;

                    SSOManager ssoMgr = SSOManager.getInstance();

                    if (ssoMgr.isMobileSSO()){
                        if (indexPattern.matcher(ending).matches()){
                            ssoMgr.returnToSender(WebViewActivity.this.getApplicationContext(), "YF_TIMEOUT");
                            ssoMgr.setIsMobileSSO(false);
                            mobileSSO = true;
                            finish();
                        } else if (logoffPattern.matcher(ending).matches()){
                            ssoMgr.returnToSender(WebViewActivity.this.getApplicationContext(), "YF_LOGOUT");
                            ssoMgr.setIsMobileSSO(false);
                            mobileSSO = true;
                            finish();
                        }
                    }

                    if (!ok && !mobileSSO) {
                        parent.showErrorView(R.string.serverApplicationError);
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
            } catch (MalformedURLException e) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.yfwebview );

        Intent intent = getIntent();
        yfURL = intent.getStringExtra("YF_URL");
        yfToken = intent.getStringExtra("YF_TOKEN");

		context = ApplicationContext.getInstance( this );

        // Both extras must be present to use the token; with only one of them, the stored
        // connection is used.
        if (this.yfURL != null && this.yfToken != null){
            this.connection = SSOManager.getSSOConnection(this.yfToken, this.yfURL);
        }else{
            this.connection = context.getContext().getConnection();
        }

		webView = (WebView) findViewById( R.id.webView1 ); 

		webView.setWebViewClient(new YellowfinWebViewClient(this));

		webView.setScrollBarStyle( WebView.SCROLLBARS_INSIDE_OVERLAY );

		// Passing true also clears cached disk files, so pages are fetched again from the server.
		webView.clearCache( true );
		webView.getSettings().setJavaScriptEnabled( true );

		// Software rendering is requested through reflection. Any failure is ignored and the view
		// keeps its default layer type.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			try {
				//Use reflection to remove dependency of API level
				Method method = View.class.getMethod("setLayerType", new Class[]{int.class, Paint.class});
				method.invoke(webView, View.LAYER_TYPE_SOFTWARE, new Paint());
			} catch (Exception e) {}
		}

		// Alpha 1 out of 255 gives a nearly transparent black background.
		webView.setBackgroundColor( Color.argb(1, 0, 0, 0) );

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarWebView);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progressBar != null) {
					// At 100 the bar is reset and hidden; any lower value shows it with the
					// current progress.
					if (progress >= 100) {
						progressBar.setProgress( 0 );
						progressBar.setVisibility(View.GONE);
					} else {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(progress);
					}
				}
				super.onProgressChanged(view, progress);
			}

			// Returning true marks page console messages as handled, so they are not passed on to
			// default logging.
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				//console messages are ignored
				return true;
			}
		} );

		beginLoadURL();
	}

	void loadURL( String addr )
	{
		webView.loadUrl( addr );
	}

	void beginLoadURL()
	{
		// The start resource is the plain index page by default and inline authentication with
		// user and hashed password for single sign-on. When the connection is new SSO it becomes
		// the token logon, and since that check runs last it replaces the single sign-on choice.
		String addr = connection.getServer();

		String resource = "/mobile_index.jsp";

		if( connection.isSingleSignOn() ) {
			resource = "/InlineAuthentication.i4?" +
					"INDEX_PAGE=/mobile_index.jsp&" +
					"MOBILEWEBSITE=true";
			// The password is uppercased, hashed, Base64-encoded and URI-encoded. If any of that
			// throws, the Password parameter is left out and the request is sent without it.
			resource += "&UserId=" + Uri.encode( connection.getUser() );
			try {
				resource += "&Password=" + Uri.encode( Base64.encodeBytes( Crypto.oneWayHash( connection.getPassword().toUpperCase() ) ) );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (connection.isNewSSO()) {
			resource = "/logon.i4?LoginWebserviceId=" + connection.getWebserviceToken() + "&MOBILEWEBSITE=true" + "&INDEX_PAGE=/mobile_index.jsp"+"&MOBILESSOANDROID=true";
		}

		if( addr.length() > 0 ) {
			final String PROTOCOL = "^http(s?)://(.*)";
			Pattern pattern = Pattern.compile( PROTOCOL );
			Matcher matcher = pattern.matcher( addr );
			if( !matcher.matches() )
				addr = "http://" + addr;
		}
		new VerifyResourceExistsTask().execute( addr, resource );
	}

	/**
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Retry restarts the whole check and makes the WebView visible again after onReceivedError
		// hid it. Cancel or Back closes this activity.
		if( requestCode == ASK_RETRY ) {
			if( resultCode == RESULT_OK ) {
				beginLoadURL();
				findViewById( R.id.webView1 ).setVisibility( View.VISIBLE );
			} else {
				finish();
			}
		}
	}

	void showServerUnavailableView()
	{
		showErrorView( R.string.connectionError );
	}

	/**
	 * Used for connection, version and blocked-link errors, and each opens the same retry screen.
	 */
	void showErrorView( int resourceId )
	{
		Intent intent = new Intent( this, ServerUnreachableActivity.class );
		intent.putExtra( "messageResource", resourceId );
		startActivityForResult( intent, ASK_RETRY );
	}

	/**
	 * Checks the server before the page loads. The address and resource are kept in fields so that
	 * onPostExecute can build the final URL from the same values.
	 */
	public class VerifyResourceExistsTask extends AsyncTask<String, Integer, Integer> {

		private String addr;
		private String resource;

		/**
		 * Override this method to perform a computation on a background thread. The
		 * specified parameters are the parameters passed to {@link #execute}
		 * by the caller of this task.
		 * <p/>
		 * This method can call {@link #publishProgress} to publish updates
		 * on the UI thread.
		 *
		 * @param params The parameters of the task.
		 * @return A result, defined by the subclass of this task.
		 * @see #onPreExecute()
		 * @see #onPostExecute
		 * @see #publishProgress
		 */
		@Override
		protected Integer doInBackground( String... params )
		{
			addr = params[0];
			resource = params[1];

			if( UtilString.isNullOrEmpty( addr ) ) {
				return -1;
			}

			try {
				URL infoUrl = new URL( addr + "/info.jsp" );
				HttpURLConnection urlConnection = (HttpURLConnection) infoUrl.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				// The result is -1 when the address is empty, a request fails or info.jsp returns
				// 404. It is 1 when info.jsp exists but mobile_index.jsp returns 404, and 0 for
				// any other response, including server errors such as 500.
				int rcode = urlConnection.getResponseCode();
				urlConnection.disconnect();
				if( HttpURLConnection.HTTP_NOT_FOUND == rcode ) {
					return -1;
				}

				URL indexUrl = new URL( addr + "/mobile_index.jsp" );
				urlConnection = (HttpURLConnection) indexUrl.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				rcode = urlConnection.getResponseCode();
				urlConnection.disconnect();
				return (HttpURLConnection.HTTP_NOT_FOUND == rcode) ? 1 : 0;
			} catch( MalformedURLException e ) {
				return -1;
			} catch( IOException e ) {
				return -1;
			}
		}

		/**
		 * Runs on the UI thread after {@link #publishProgress} is invoked.
		 * The specified values are the values passed to {@link #publishProgress}.
		 *
		 * @param values The values indicating progress.
		 * @see #publishProgress
		 * @see #doInBackground
		 */
		@Override
		protected void onProgressUpdate( Integer... values )
		{
			setProgress( values[0] );
		}

		/**
		 * <p>Runs on the UI thread after {@link #doInBackground}. The
		 * specified result is the value returned by {@link #doInBackground}.</p>
		 * <p/>
		 * <p>This method won't be invoked if the task was cancelled.</p>
		 *
		 * @param result The result of the operation computed by {@link #doInBackground}.
		 * @see #onPreExecute
		 * @see #doInBackground
		 * @see #onCancelled(Object)
		 */
		@Override
		protected void onPostExecute( Integer result )
		{
			switch( result ) {
			case -1:
				showErrorView( R.string.connectionError );
				break;
			case 1:
				showErrorView( R.string.serverVersionError );
				break;
			default:
				loadURL( addr + resource );
				break;
			}
		}
	}
}
