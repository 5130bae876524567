/*
 * Exercises the connections list, the editor and ConnectionDataSource under Robolectric through
 * the Phone helper. Each test saves rows straight to the database, launches through the splash,
 * then taps, types and ticks as a user would. It checks both what the list shows and what rows are
 * left in the database. A second Phone made mid-test clears ApplicationContext's static state,
 * which models a restart of the app's process.
 */
package com.brinorix.yellowfin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest
{
	/**
	 * A field, so JUnit builds it for each test; its constructor resets the app's singletons
	 * before the test body runs.
	 */
	private final Phone phone = new Phone();

	/**
	 * Passes a null user and password, so Phone.save stores singleSignOn as false.
	 */
	static Connection save(String name, String server, boolean readOnly)
	{
		return Phone.save(name, server, null, null, readOnly);
	}

	/**
	 * Opens its own data source and closes it in finally, even when the query throws, so each call
	 * reads the rows as the activities left them.
	 */
	static List<Connection> saved()
	{
		ConnectionDataSource ds = new ConnectionDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		try {
			return ds.getAllConnections();
		} finally {
			ds.close();
		}
	}

	/**
	 * Goes through the splash and its two-second wait and ends on ConnectionsActivity.
	 */
	private void openConnections()
	{
		phone.launch(Phone.launcherIntent());
	}

	/**
	 * Reads a text view on any given activity, not only the top one.
	 */
	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsSavedRowsWithTheActiveOneChecked()
	{
		save("Sales", "http://sales.test", false);
		save("Demo", "http://demo.test", true);
		openConnections();

		// The adapter count includes header rows, so they are subtracted: 2 saved rows here.
		assertEquals(2, phone.list().getAdapter().getCount() - phone.list().getHeaderViewsCount());
		InstanceEntryView sales = phone.row(0), demo = phone.row(1);
		assertEquals("Sales", sales.getNameText());
		assertEquals("http://sales.test", sales.getHostText());
		// No row was ticked and no choice was stored, yet the first row comes up active.
		assertTrue(Phone.checkBox(sales).isChecked());
		assertEquals("Demo", demo.getNameText());
		// A read-only row shows an empty host even though its server is saved.
		assertEquals("", demo.getHostText());
		assertFalse(Phone.checkBox(demo).isChecked());

		// The list reuses the Sales row's view for Demo.
		InstanceEntryView reused = (InstanceEntryView) phone.list().getAdapter().getView(2, sales, phone.list());
		// Demo is row 1 plus one header, so position 2; the recycled Sales view must be fully
		// rebound, unchecked box included, or state would leak across rows.
		assertEquals("Demo", reused.getNameText());
		assertEquals("", reused.getHostText());
		assertFalse(Phone.checkBox(reused).isChecked());
		// Ticking the recycled view must act on the row it now shows, Demo, not on Sales.
		Phone.checkBox(reused).performClick();
		assertEquals("Demo", ApplicationContext.getInstance(phone.top()).getContext().toString());
	}

	@Test
	public void addSavesANewRowAndEmptyFieldsKeepThePageOpen()
	{
		openConnections();
		phone.tap("connectionsadd");
		Activity editor = phone.top();
		assertTrue(editor instanceof InstanceEditorActivity);
		// A new entry's editor carries no action, while an existing row's id arrives as the
		// action, as the edit test shows.
		assertNull(editor.getIntent().getAction());

		phone.type("instancename", "Sales");
		phone.tap("savebutton");
		// Only the server is empty here; the toast shows and the editor stays on top without
		// finishing.
		assertEquals("Please check fields and try again", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() == editor && !editor.isFinishing());

		phone.type("connectionurl", "http://sales.test");
		phone.tap("savebutton");
		// Saving finishes the editor; Phone.settle drops it and resumes the list, which must
		// already show the new row.
		assertTrue(phone.top() instanceof ConnectionsActivity);
		assertEquals(1, saved().size());
		assertEquals("Sales", phone.row(0).getNameText());
		assertEquals("http://sales.test", phone.row(0).getHostText());
	}

	@Test
	public void tappingARowEditsItAndAReadOnlyRowOpensNothing()
	{
		Connection sales = save("Sales", "http://sales.test", false);
		save("Demo", "http://demo.test", true);
		openConnections();

		// Row 1 is read-only, so tapping it leaves the list on top.
		phone.tapRow(1);
		assertTrue(phone.top() instanceof ConnectionsActivity);

		phone.tapRow(0);
		Activity editor = phone.top();
		// The editor learns which row to edit from the row id, passed as the intent's action
		// string.
		assertEquals(Integer.toString(sales.getId()), editor.getIntent().getAction());
		assertEquals("Sales", text(editor, R.id.instancename));
		assertEquals("http://sales.test", text(editor, R.id.connectionurl));
		phone.type("instancename", "Sales EU");
		phone.tap("savebutton");

		// Editing updates in place: there are still two rows, and Sales EU keeps position 0.
		assertEquals(2, saved().size());
		assertEquals("Sales EU", saved().get(0).getInstanceName());
		assertEquals("Sales EU", phone.row(0).getNameText());
	}

	@Test
	public void deleteRemovesTheRowAndOnANewEntryJustCloses()
	{
		save("Sales", "http://sales.test", false);
		save("Ops", "http://ops.test", false);
		openConnections();

		phone.tap("connectionsadd");
		// Delete on an entry that was never saved only closes the editor, and both rows remain.
		phone.tap("deletebutton");
		assertTrue(phone.top() instanceof ConnectionsActivity);
		assertEquals(2, saved().size());

		phone.tapRow(0);
		phone.tap("deletebutton");
		assertTrue(phone.top() instanceof ConnectionsActivity);
		assertEquals(1, saved().size());
		// Ops moves up to position 0 once Sales is gone.
		assertEquals("Ops", phone.row(0).getNameText());
	}

	@Test
	public void tickingARowMakesItActiveAndKeepsTheChoice()
	{
		save("Sales", "http://sales.test", false);
		save("Ops", "http://ops.test", false);
		openConnections();

		phone.tickRow(1);
		assertFalse(Phone.checkBox(phone.row(0)).isChecked());
		assertTrue(Phone.checkBox(phone.row(1)).isChecked());
		assertEquals("Ops", ApplicationContext.getInstance(phone.top()).getContext().toString());
		SharedPreferences prefs = phone.top().getSharedPreferences(ApplicationContext.PREFS_NAME, Context.MODE_PRIVATE);
		// The stored value is the list position (1 for Ops), the same number
		// getCurrentConnectionIndex reports.
		assertEquals(1, prefs.getInt("LastConnection", -1));

		// A new Phone clears the static state, so the restored tick can only come from the stored
		// preference.
		Phone restarted = new Phone();
		restarted.launch(Phone.launcherIntent());
		assertFalse(Phone.checkBox(restarted.row(0)).isChecked());
		assertTrue(Phone.checkBox(restarted.row(1)).isChecked());
		assertEquals("Ops", ApplicationContext.getInstance(restarted.top()).getContext().toString());
	}

	@Test
	public void goOpensTheActiveConnectionOrWarnsWhenThereIsNone() throws Exception
	{
		openConnections();
		phone.tap("connectionsgo");
		assertTrue(phone.top() instanceof ConnectionsActivity);
		// With no rows, Go stays on the list and shows an alert instead.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("No connections available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// getPort gives the port the stub actually listens on, and that port is built into the Ops
		// address.
		ReportServer server = new ReportServer(0, false);
		try {
			save("Sales", "http://sales.test", false);
			save("Ops", "http://localhost:" + server.getPort(), false);
			// A relaunch reloads the list, so the rows saved after the first launch appear.
			Phone relaunched = new Phone();
			relaunched.launch(Phone.launcherIntent());
			// Go opens the ticked row, Ops, whose server is the local stub.
			relaunched.tickRow(1);
			relaunched.tap("connectionsgo");
			assertTrue(relaunched.top() instanceof WebViewActivity);
			assertEquals("http://localhost:" + server.getPort() + "/mobile_index.jsp", shadowOf(relaunched.webView()).getLastLoadedUrl());
		} finally {
			// Stopped in finally so that a failed assertion still frees the port.
			server.stop();
		}
	}

	@Test
	public void backLeavesForTheHomeScreen()
	{
		openConnections();
		phone.tap("connectionsadd");
		// The first back closes the editor; the second, on the list, sends the home intent instead
		// of finishing, so the list stays on top.
		phone.back();
		phone.back();

		Intent home = phone.leftFor;
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(phone.top() instanceof ConnectionsActivity);
	}

	@Test
	public void enableConnectionStepsDownToTheLastItemAndNeedsAConnection()
	{
		openConnections();
		ApplicationContext app = ApplicationContext.getInstance(phone.top());
		SharedPreferences prefs = phone.top().getSharedPreferences(ApplicationContext.PREFS_NAME, Context.MODE_PRIVATE);
		// With nothing loaded, enableConnection(5) changes nothing and writes no preference.
		app.enableConnection(5, phone.top());
		assertEquals(-1, app.getCurrentConnectionIndex());
		assertNull(app.getContext());
		assertFalse(prefs.contains("LastConnection"));

		save("Sales", "http://sales.test", false);
		save("Ops", "http://ops.test", false);
		save("Hr", "http://hr.test", false);
		// Reloads the cached list; without it the three new rows stay unseen by enableConnection.
		app.getConnections(phone.top());
		// 5 is past the end of three rows, so the index steps down to the last one: 2, Hr, which
		// is also what gets stored.
		app.enableConnection(5, phone.top());
		assertEquals(2, app.getCurrentConnectionIndex());
		assertEquals("Hr", app.getContext().toString());
		assertEquals(2, prefs.getInt("LastConnection", -1));
	}

	@Test
	public void dataSourceStoresReadsUpdatesAndDeletesRows()
	{
		ConnectionDataSource ds = new ConnectionDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		try {
			// Arguments run name, server, singleSignOn, user, password, readOnly, as the reads
			// below confirm.
			Connection made = ds.createConnection("Sales", "http://sales.test", true, "ann", "pw", false);
			ds.createConnection("Demo", "http://demo.test", false, null, null, true);

			Connection read = ds.getConnection(made.getId());
			assertEquals("Sales", read.getInstanceName());
			assertEquals("http://sales.test", read.getServer());
			assertTrue(read.isSingleSignOn());
			assertFalse(read.isReadOnly());
			assertEquals("ann", read.getUser());
			assertEquals("pw", read.getPassword());
			assertTrue(ds.getNamedConnection("Demo").isReadOnly());
			assertFalse(ds.getNamedConnection("Demo").isSingleSignOn());
			assertEquals(2, ds.getAllConnections().size());
			// Reads the raw table to check that the flags are stored as integers 1 and 0, in
			// insert order by connectionId.
			android.database.Cursor flags = new ConnectionsSqlDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select singlesignon, readonly from connections order by connectionId", null);
			flags.moveToFirst();
			assertEquals(1, flags.getInt(0));
			assertEquals(0, flags.getInt(1));
			flags.moveToNext();
			assertEquals(0, flags.getInt(0));
			assertEquals(1, flags.getInt(1));
			flags.close();

			read.setServer("http://sales2.test");
			read.setSingleSignOn(false);
			// updateConnection writes the changed server and flag back to the same row id.
			ds.updateConnection(read);
			assertEquals("http://sales2.test", ds.getConnection(made.getId()).getServer());
			assertFalse(ds.getConnection(made.getId()).isSingleSignOn());

			ds.deleteConnection(read);
			// getConnection returns null both for a deleted id and for one never used.
			assertNull(ds.getConnection(made.getId()));
			assertNull(ds.getConnection(999));
			assertEquals(1, ds.getAllConnections().size());
		} finally {
			ds.close();
		}
	}
}
