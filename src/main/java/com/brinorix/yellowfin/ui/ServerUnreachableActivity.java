/*
 * Error screen that shows the string resource passed in the messageResource extra, with the
 * generic connection error as the default, and reports the user's choice back through its result.
 */
package com.brinorix.yellowfin.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ServerUnreachableActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        int messageResource = intent.getIntExtra("messageResource", R.string.connectionError);

		setContentView(R.layout.serverunreachable);

        Resources res = getResources();

        TextView textView = (TextView) findViewById(R.id.textViewMessage);
        textView.setText(res.getString(messageResource));

		findViewById(R.id.buttonRetryConnection).setOnClickListener(this);
		findViewById(R.id.buttonCancelConnection).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only Retry sets RESULT_OK. Cancel finishes with no result set, so the caller receives
		// RESULT_CANCELED and WebViewActivity closes itself.
		if (v == findViewById(R.id.buttonRetryConnection))
			setResult(RESULT_OK);

		finish();
	}
}
