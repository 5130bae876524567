package com.brinorix.yellowfin.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as the phone does and prints the screen it ends on. Run it by name:
 * mvn -q test -Dtest=LaunchApp [-Daction=... -Ddata=URI -Dparams=JSON] [-Dsteps="step;step"]
 * With no action it is the launcher's start; action, data and params are what a browser link or
 * another app sends (params is the YF_PARAMS extra). Steps, each done as a user would:
 * tap:ID, type:ID=TEXT, row:N (open connection N, from 0), tick:N, back, link:URL (the page goes
 * to URL), progress:N, error (the page fails to load), restart (the app starts anew from the
 * launcher, as after its process ended).
 * -Dsaved="NAME|SERVER[|USER|PASSWORD]" is a connection already saved on the phone; with a user and
 * password it is a single sign-on one.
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
			intent = new Intent(action);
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
		String[] saved = System.getProperty("saved", "").split("\\|");
		if (saved.length > 1) {
			Phone.save(saved[0], saved[1], saved.length > 3 ? saved[2] : null, saved.length > 3 ? saved[3] : null, false);
		}
		Phone phone = new Phone();
		phone.launch(intent);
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
			case "progress": shadowOf(phone.webView()).getWebChromeClient().onProgressChanged(phone.webView(), Integer.parseInt(arg)); break;
			case "error": shadowOf(phone.webView()).getWebViewClient().onReceivedError(phone.webView(), -2, "error", arg); phone.settle(); break;
			case "restart": phone = new Phone(); phone.launch(Phone.launcherIntent()); break;
			default: throw new IllegalArgumentException("Unknown step " + step);
			}
			System.out.println("> " + step.trim() + (phone.top() != null ? "  (" + phone.top().getClass().getSimpleName() + ")" : ""));
		}
		System.out.println("Opened: " + String.join(" -> ", phone.followed));
		System.out.print(describe(phone));
	}

	/** What the top screen shows: its texts, list rows, page, dialog and toast. */
	static String describe(Phone phone)
	{
		StringBuilder out = new StringBuilder();
		if (phone.leftFor != null)
			out.append("Left the app: ").append(phone.leftFor.toUri(0)).append('\n');
		if (phone.top() == null)
			return out.append("No screen open\n").toString();
		out.append("Screen: ").append(phone.top().getClass().getSimpleName()).append('\n');
		describe(phone.top().getWindow().getDecorView(), out);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			out.append("Dialog: ").append(shadowOf(dialog).getTitle()).append(" - ").append(shadowOf(dialog).getMessage()).append('\n');
		if (ShadowToast.getLatestToast() != null)
			out.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		return out.toString();
	}

	private static void describe(View v, StringBuilder out)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof InstanceEntryView) {
			InstanceEntryView row = (InstanceEntryView) v;
			out.append("  row ").append(Phone.checkBox(row).isChecked() ? "[x] " : "[ ] ").append(row.getNameText()).append(" | ").append(row.getHostText()).append('\n');
		} else if (v instanceof ListView) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				describe(list.getAdapter().getView(i, null, list), out);
		} else if (v instanceof WebView) {
			out.append("  page: ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
		} else if (v instanceof android.widget.ProgressBar && v.getId() == R.id.progressBarWebView) {
			out.append("  progress: ").append(((android.widget.ProgressBar) v).getProgress()).append('\n');
		} else if (v instanceof TextView) {
			String kind = v instanceof android.widget.EditText ? "field" : v instanceof android.widget.Button ? "button" : "text";
			out.append("  ").append(kind).append(": ").append(((TextView) v).getText()).append('\n');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
