/*
 * Checks the cold start from the launcher. The splash shows an image, is still on top after one
 * second, and after two has finished and handed over to the connections screen with its Add
 * connection and Go buttons. Phone.wait advances the main looper's clock, so no real time passes.
 */
package com.brinorix.yellowfin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launcherShowsSplashThenConnectionsAfterTwoSeconds()
	{
		Phone phone = new Phone();
		Activity splash = phone.start(Phone.launcherIntent());
		ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(image.getDrawable());

		phone.wait(Duration.ofSeconds(1));
		assertSame(splash, phone.top());
		phone.wait(Duration.ofSeconds(1));
		assertTrue(splash.isFinishing());
		assertTrue(phone.top() instanceof ConnectionsActivity);
		assertEquals("Add connection", phone.<Button>view("connectionsadd").getText().toString());
		assertEquals("Go", phone.<Button>view("connectionsgo").getText().toString());
	}
}
