/*
 * Drives whole sessions against a local stub ReportServer. Each test saves a connection or sends
 * an intent, and Phone runs the splash, the server check and the page load. The test then asserts
 * which paths the server received, which URL the WebView loaded, or which error screen showed. It
 * covers plain and single sign-on connections, the page allow-list, browser links and sign-on
 * requested by another app.
 */
package com.brinorix.yellowfin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest
{
	/**
	 * Built per test, so the app starts cold each time.
	 */
	private final Phone phone = new Phone();
	/**
	 * Set by each test and stopped in stopServer; it stays null only if a test started none.
	 */
	private ReportServer server;

	@After
	public void stopServer()
	{
		if (server != null)
			server.stop();
	}

	private String local(String path)
	{
		return "http://localhost:" + server.getPort() + path;
	}

	/** Saves the connection, opens the connections screen and taps Go. */
	private void goTo(String address, String user, String password)
	{
		// With a non-null user the row is saved as a single sign-on one.
		Phone.save("Sales", address, user, password, false);
		phone.launch(Phone.launcherIntent());
		phone.tap("connectionsgo");
	}

	private String page()
	{
		return shadowOf(phone.webView()).getLastLoadedUrl();
	}

	private String message()
	{
		// Fails unless the error screen is on top, so every message check also checks the screen.
		assertTrue(phone.top() instanceof ServerUnreachableActivity);
		return phone.<TextView>view("textViewMessage").getText().toString();
	}

	private String text(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void sessionChecksTheServerThenLoadsTheMobileSite() throws Exception
	{
		server = new ReportServer(0, false);
		goTo("localhost:" + server.getPort(), null, null);

		// The info page is asked for before the mobile site, and the test checks that order.
		assertEquals(Arrays.asList("/info.jsp", "/mobile_index.jsp"), server.requests);
		assertEquals(local("/mobile_index.jsp"), page());

		ProgressBar bar = phone.view("progressBarWebView");
		WebView web = phone.webView();
		// Progress below 100 shows the bar with that value; 100 hides it as GONE.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void unreachableServerShowsTheErrorAndRetryLoadsOnceItAnswers() throws Exception
	{
		server = new ReportServer(0, false);
		// Takes a free port, then stops the server so that nothing answers there.
		int port = server.getPort();
		server.stop();
		goTo("http://localhost:" + port, null, null);
		assertEquals(text(R.string.connectionError), message());

		// Restarts on the same port so that Retry reaches a server at the saved address.
		server = new ReportServer(port, false);
		phone.tap("buttonRetryConnection");
		assertTrue(phone.top() instanceof WebViewActivity);
		assertEquals(local("/mobile_index.jsp"), page());
	}

	@Test
	public void missingInfoPageOrOldServerShowTheirErrorsAndCancelClosesTheSession() throws Exception
	{
		server = new ReportServer(0, true);
		goTo(local(""), null, null);
		// A stub started with true makes the check end in the version error.
		assertEquals(text(R.string.serverVersionError), message());
		phone.tap("buttonCancelConnection");
		assertTrue(phone.top() instanceof ConnectionsActivity);

		phone.tapRow(0);
		// The saved address keeps its /sub path, and the check asks /sub/info.jsp, which here ends
		// in the connection error.
		phone.type("connectionurl", local("/sub"));
		phone.tap("savebutton");
		phone.tap("connectionsgo");
		assertEquals("/sub/info.jsp", server.requests.get(server.requests.size() - 1));
		assertEquals(text(R.string.connectionError), message());
	}

	@Test
	public void singleSignOnConnectionLoadsInlineAuthentication() throws Exception
	{
		server = new ReportServer(0, false);
		goTo(local(""), "ann", "summer");

		// The expected password is the SHA-1 of the upper-cased password, "summer" becoming
		// "SUMMER", then Base64 encoded.
		byte[] hash = MessageDigest.getInstance("SHA-1").digest("SUMMER".getBytes(StandardCharsets.UTF_8));
		// Takes everything after &Password= so that the rest of the URL can be compared whole.
		String password = page().replaceFirst(".*&Password=", "");
		assertEquals(local("/InlineAuthentication.i4?INDEX_PAGE=/mobile_index.jsp&MOBILEWEBSITE=true&UserId=ann&Password=") + password, page());
		// The server decodes the query; this hash's Base64 holds a plus sign.
		assertEquals(Base64.getEncoder().encodeToString(hash), URLDecoder.decode(password, "UTF-8"));
	}

	@Test
	public void pageGuardLetsTheMobilePagesThroughAndStopsTheRest() throws Exception
	{
		server = new ReportServer(0, false);
		goTo(local(""), null, null);
		WebView web = phone.webView();
		// Each of these four paths returns false, so the WebView loads it itself.
		for (String allowed : new String[] { "/rundashboardmobile.i4", "/MiEntry.i4?id=3", "/mobile_index.jsp", "/logon.i4" })
			assertFalse(allowed, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, local(allowed)));

		// Any other path, here /admin.i4, is stopped and, once settled, leads to the application
		// error screen.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, local("/admin.i4")));
		phone.settle();
		assertEquals(text(R.string.serverApplicationError), message());
		phone.tap("buttonRetryConnection");

		// A failed load of the mobile page leads to the connection error screen.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "lost", local("/mobile_index.jsp"));
		phone.settle();
		assertEquals(text(R.string.connectionError), message());
	}

	@Test
	public void browserLinkOpensTheSessionWithItsTokenAndABadLinkTheConnections() throws Exception
	{
		server = new ReportServer(0, false);
		String json = "{\"YF_URL\":\"" + local("") + "\",\"YF_TOKEN\":\"tok1\"}";
		phone.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mobilesso://open/" + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)))));

		Activity session = phone.top();
		assertEquals(local(""), session.getIntent().getStringExtra("YF_URL"));
		assertEquals("tok1", session.getIntent().getStringExtra("YF_TOKEN"));
		assertEquals(Arrays.asList("/info.jsp", "/mobile_index.jsp"), server.requests);
		// Token sign-on goes through logon.i4, passing the token as LoginWebserviceId.
		assertEquals(local("/logon.i4?LoginWebserviceId=tok1&MOBILEWEBSITE=true&INDEX_PAGE=/mobile_index.jsp&MOBILESSOANDROID=true"), page());

		Phone again = new Phone();
		// A link whose payload yields no session falls back to the connections screen.
		assertTrue(again.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mobilesso://open/bm90anNvbg=="))) instanceof ConnectionsActivity);
		// A link cut short is no Base64.
		assertTrue(new Phone().launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mobilesso://open/eyJZR"))) instanceof ConnectionsActivity);
	}

	@Test
	public void signOnFromAnotherAppReturnsToItOnTimeoutAndLogout() throws Exception
	{
		server = new ReportServer(0, false);
		// Registers the caller's launcher entry so that the app can build an intent back to it.
		Phone.installApp("com.example.caller");
		String params = "{\"YF_URL\":\"" + local("") + "\",\"YF_TOKEN\":\"tok2\",\"YF_RETURN_TO\":\"com.example.caller\"}";
		// Each pair is a page the session goes to and the return code the caller should get.
		String[][] ends = { { "/mobile_index.jsp", "YF_TIMEOUT" }, { "/logoff.i4", "YF_LOGOUT" }, { "yfj2o://command=logout", "YF_LOGOUT" } };
		for (String[] end : ends) {
			// A new Phone each round, so the previous round's finished session and sign-on flag do
			// not carry over.
			Phone fresh = new Phone();
			Activity session = fresh.launch(new Intent("LOGON_SSO").putExtra("YF_PARAMS", params));
			assertTrue(SSOManager.getInstance().isMobileSSO());
			assertEquals(local("/logon.i4?LoginWebserviceId=tok2&MOBILEWEBSITE=true&INDEX_PAGE=/mobile_index.jsp&MOBILESSOANDROID=true"), shadowOf(fresh.webView()).getLastLoadedUrl());
			fresh.follow(local("/mientry.i4"));
			// An ordinary page keeps the user inside the app.
			assertNull(fresh.leftFor);

			fresh.follow(end[0].startsWith("/") ? local(end[0]) : end[0]);
			// Ending sends a YF_RETURN_CODE intent to the caller, finishes the session and clears
			// the mobile sign-on flag.
			assertEquals("com.example.caller", fresh.leftFor.getComponent().getPackageName());
			assertEquals("YF_RETURN_CODE", fresh.leftFor.getAction());
			assertEquals(end[1], fresh.leftFor.getStringExtra("YF_RETURN_CODE"));
			assertTrue(session.isFinishing());
			assertFalse(SSOManager.getInstance().isMobileSSO());
		}
	}
}
