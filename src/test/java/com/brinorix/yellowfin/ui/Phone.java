package com.brinorix.yellowfin.ui;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the phone's part under Robolectric: starts an activity, runs the background work and the
 * main looper, follows each activity the app starts, hands results back to the one that asked and
 * records an intent that leaves the app (the home screen, another app).
 */
class Phone
{
	static final String PACKAGE = "com.brinorix.yellowfin.ui";

	private static class Screen
	{
		ActivityController<? extends Activity> controller;
		Intent intent;
		Screen resultTo;
		boolean resumed = true;
	}

	private final PausedExecutorService background = new PausedExecutorService();
	private final List<Screen> stack = new ArrayList<>();
	final List<String> followed = new ArrayList<>();
	Intent leftFor;

	/** A new phone starts the app's process anew: its static state is cleared as at a cold start. */
	Phone()
	{
		ShadowPausedAsyncTask.overrideExecutor(background);
		try {
			for (String field : new String[] { "instance", "connections", "context" }) {
				java.lang.reflect.Field f = ApplicationContext.class.getDeclaredField(field);
				f.setAccessible(true);
				f.set(null, null);
			}
			java.lang.reflect.Field index = ApplicationContext.class.getDeclaredField("currentConnectionIndex");
			index.setAccessible(true);
			index.setInt(null, -1);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		SSOManager.getInstance().setReturnPackageId(null);
		SSOManager.getInstance().setIsMobileSSO(false);
	}

	/** The other app's launcher entry, so the package manager gives its launch intent. */
	static void installApp(String packageName) throws Exception
	{
		ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	/** A connection saved on the phone; with a user it is a single sign-on one. */
	static Connection save(String name, String server, String user, String password, boolean readOnly)
	{
		ConnectionDataSource ds = new ConnectionDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		try {
			return ds.createConnection(name, server, user != null, user, password, readOnly);
		} finally {
			ds.close();
		}
	}

	static Intent launcherIntent()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return intent.setClassName(PACKAGE, SplashActivity.class.getName());
	}

	Activity start(Intent intent)
	{
		push(intent, null);
		settle();
		return top();
	}

	/** Starts the splash with this intent and lets its 2 s hand-over run. */
	Activity launch(Intent intent)
	{
		start(intent.setClassName(PACKAGE, SplashActivity.class.getName()));
		wait(Duration.ofSeconds(2));
		return top();
	}

	Activity top()
	{
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Lets time pass on the main looper (the splash waits 2 s), then settles. */
	void wait(Duration time)
	{
		shadowOf(getMainLooper()).idleFor(time);
		settle();
	}

	/** Runs background work and the main looper, and follows activities until nothing moves. */
	void settle()
	{
		boolean moved = true;
		while (moved) {
			shadowOf(getMainLooper()).idle();
			moved = background.runAll() > 0;
			IntentForResult started;
			while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
				ComponentName target = started.intent.getComponent();
				if (target != null && PACKAGE.equals(target.getPackageName()))
					push(started.intent, started.requestCode >= 0 ? stack.get(stack.size() - 1) : null);
				else
					leftFor = started.intent;
				moved = true;
			}
			for (Screen screen : new ArrayList<>(stack)) {
				if (screen.controller.get().isFinishing()) {
					drop(screen);
					moved = true;
				}
			}
			Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (top != null && !top.resumed && !top.controller.get().isFinishing()) {
				top.controller.restart().resume();
				top.resumed = true;
				moved = true;
			}
		}
	}

	private void push(Intent intent, Screen resultTo)
	{
		if (!stack.isEmpty()) {
			Screen below = stack.get(stack.size() - 1);
			if (below.resumed)
				below.controller.pause().stop();
			below.resumed = false;
		}
		Screen screen = new Screen();
		screen.intent = intent;
		screen.resultTo = resultTo;
		try {
			screen.controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		stack.add(screen);
		followed.add(intent.getComponent().getClassName().replaceFirst(".*\\.", ""));
		screen.controller.setup();
	}

	private void drop(Screen screen)
	{
		stack.remove(screen);
		if (screen.resumed)
			screen.controller.pause().stop();
		screen.controller.destroy();
		if (screen.resultTo != null && stack.contains(screen.resultTo)) {
			Activity finished = screen.controller.get();
			shadowOf(screen.resultTo.controller.get()).receiveResult(screen.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		}
	}

	/** The view with this id name (R.id), on the top screen. */
	<T extends View> T view(String idName)
	{
		try {
			return top().findViewById(R.id.class.getField(idName).getInt(null));
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("No view id " + idName, e);
		}
	}

	void tap(String idName)
	{
		view(idName).performClick();
		settle();
	}

	void type(String idName, String text)
	{
		((TextView) view(idName)).setText(text);
		settle();
	}

	ListView list()
	{
		return ((android.app.ListActivity) top()).getListView();
	}

	/** The row of connection n (0 is the first under the header), as the list shows it. */
	InstanceEntryView row(int n)
	{
		ListView list = list();
		int position = n + list.getHeaderViewsCount();
		return (InstanceEntryView) list.getAdapter().getView(position, null, list);
	}

	void tapRow(int n)
	{
		list().performItemClick(row(n), n + list().getHeaderViewsCount(), n);
		settle();
	}

	void tickRow(int n)
	{
		checkBox(row(n)).performClick();
		settle();
	}

	static CheckBox checkBox(InstanceEntryView row)
	{
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i) instanceof CheckBox)
				return (CheckBox) row.getChildAt(i);
		return null;
	}

	void back()
	{
		top().onBackPressed();
		settle();
	}

	WebView webView()
	{
		return view("webView1");
	}

	/** The page asks to go to url: the WebView asks the app's client and loads it if let. */
	void follow(String url)
	{
		WebView web = webView();
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url))
			web.loadUrl(url);
		settle();
	}
}
