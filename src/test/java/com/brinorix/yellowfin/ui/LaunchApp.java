package com.brinorix.yellowfin.ui;

import android.content.Intent;
import android.net.Uri;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the phone does and prints the screen it ends on. Run it by name:
 * mvn -q test -Dtest=LaunchApp [-Daction=... -Ddata=URI -Dparams=JSON] [-Dsteps="step;step"]
 * With no action it is the launcher's start; action, data and params are what a browser link or
 * another app sends (params is the YF_PARAMS extra). Steps, each done as a user would:
 * tap:ID, type:ID=TEXT, row:N (open connection N, from 0), tick:N, back, link:URL (the page goes
 * to URL), progress:N, error (the page fails to load).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp
{
	@Test
	public void launch() throws Exception
	{
		Intent intent = Phone.launcherIntent();
		String action = System.getProperty("action", "");
		if (!action.isEmpty()) {
			intent = new Intent(action).setClassName(Phone.PACKAGE, SplashActivity.class.getName());
			if (!System.getProperty("data", "").isEmpty())
				intent.setData(Uri.parse(System.getProperty("data")));
			String params = System.getProperty("params", "");
			if (!params.isEmpty()) {
				intent.putExtra("YF_PARAMS", params);
				String caller = new JSONObject(params).optString("YF_RETURN_TO");
				if (!caller.isEmpty())
					Phone.installApp(caller);
			}
		}
		Phone phone = new Phone();
		phone.start(intent);
		phone.wait(Duration.ofSeconds(2));
		for (String step : System.getProperty("steps", "").split(";")) {
			String name = step.trim().replaceFirst(":.*", ""), arg = step.trim().replaceFirst("^[^:]*:", "");
			switch (name) {
			case "": continue;
			case "tap": phone.tap(arg); break;
			case "type": phone.type(arg.replaceFirst("=.*", ""), arg.replaceFirst("^[^=]*=", "")); break;
			case "row": phone.tapRow(Integer.parseInt(arg)); break;
			case "tick": phone.tickRow(Integer.parseInt(arg)); break;
			case "back": phone.back(); break;
			case "link": phone.follow(arg); break;
			case "progress": org.robolectric.Shadows.shadowOf(phone.webView()).getWebChromeClient().onProgressChanged(phone.webView(), Integer.parseInt(arg)); break;
			case "error": org.robolectric.Shadows.shadowOf(phone.webView()).getWebViewClient().onReceivedError(phone.webView(), -2, "error", arg); phone.settle(); break;
			default: throw new IllegalArgumentException("Unknown step " + step);
			}
			System.out.println("> " + step.trim() + (phone.top() != null ? "  (" + phone.top().getClass().getSimpleName() + ")" : ""));
		}
		System.out.println("Opened: " + String.join(" -> ", phone.followed));
		System.out.print(phone.describe());
	}
}
