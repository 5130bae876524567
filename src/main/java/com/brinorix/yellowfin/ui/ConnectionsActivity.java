/*
 * Shows the saved connections as a list under a header holding Add and Go buttons. On create it
 * re-enables the remembered connection through the inherited initialization object and fills the
 * list. It refills on resume and whenever a row's checkbox picks a new connection. Add opens the
 * editor for a new entry, tapping a row opens it for that entry, and Go opens the web view only if
 * the database holds at least one connection. Back goes to the home screen instead of returning to
 * earlier pages.
 */
package com.brinorix.yellowfin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

public class ConnectionsActivity extends YellowfinBaseActivity {
	private Button ConnectionsAddButton;
	private Button ConnectionsGoButton;

	public ConnectionsActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// root view will be assigned the header
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.connections, null);
		this.getListView().addHeaderView(v);

		ConnectionsAddButton = (Button) findViewById(R.id.connectionsadd);
		ConnectionsAddButton.setOnClickListener(this);

		ConnectionsGoButton = (Button) findViewById(R.id.connectionsgo);
		ConnectionsGoButton.setOnClickListener(this);

		// The application context has loaded the connections and the last choice (the top item
		// when none was made); make that one active.
		initialization.enableConnection(initialization.getCurrentConnectionIndex(), this);
		rePopulate();
	}

	/**
	 * Builds a new adapter from a freshly loaded list, marking the current index as checked.
	 */
	public void rePopulate() {
		List<Connection> connections = initialization.getConnections(this);
		this.getListView().setAdapter(new InstanceAdapter(this, connections, initialization.getCurrentConnectionIndex()));
	}

	/**
	 * Called by a row's checkbox; the index is the row's position in the list, not counting the
	 * header.
	 */
	public void setInstance(int index) {
		initialization.enableConnection(index, this);
		rePopulate();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.getListView().refreshDrawableState();
		rePopulate();
	}

	@Override
	public void onClick(View v) {
		if (v == ConnectionsAddButton) {
			Intent myIntent = new Intent(this, InstanceEditorActivity.class);
			startActivity(myIntent);
		} else if (v == ConnectionsGoButton) {
			if (connectionsAreAvailable()) {
				Intent myIntent = new Intent(this, WebViewActivity.class);
				startActivity(myIntent);
			} else {
				showErrorMessageNoConnections();
			}
		}
	}

	/**
	 * Counts rows straight from the database rather than from the cached list.
	 */
	private boolean connectionsAreAvailable() {
		ConnectionDataSource ds = new ConnectionDataSource(this);
		ds.open();
		List<Connection> connections = ds.getAllConnections();
		ds.close();
		return connections.size() > 0;
	}

	private void showErrorMessageNoConnections() {
		AlertDialog alertDialog = new AlertDialog.Builder(ConnectionsActivity.this).create();
		alertDialog.setTitle("No connections available");
		alertDialog.setMessage("Please add a connection to start a session");
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		});
		alertDialog.show();
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// Position 0 is the header.. therefore it needs to be removed
		if (position < 1) {
			return;
		}
		// Subtracting one maps list positions to connection indexes, so tapping position 3 edits
		// connection 2. Read-only entries open nothing; for the others the connection's id goes to
		// the editor as the intent action string.
		Connection conn = initialization.getConnections(this).get(position - 1);
		if (!conn.isReadOnly()) {
			Intent myIntent = new Intent(this, InstanceEditorActivity.class);
			myIntent.setAction(Integer.toString(conn != null ? conn.getId() : -1));
			startActivity(myIntent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// return true to cancel the back key action.. we dont want to return
		// back to edit pages
		boolean buttonHandled = true;
		// Only the first back event is redirected; held-key repeats fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			jumpToTopOfStack();
		} else {
			buttonHandled = super.onKeyDown(keyCode, event);
		}

		return buttonHandled;
	}

	@Override
	public void onBackPressed() {
		jumpToTopOfStack();
	}

	/**
	 * Sends the user to the home screen in a new task rather than finishing this activity.
	 */
	private void jumpToTopOfStack() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
	}
}
