package com.brinorix.yellowfin.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the list and session screens: holds the shared ApplicationContext in initialization, set
 * in onCreate before the subclasses use it, and listens to their clicks.
 */
public class YellowfinBaseActivity extends ListActivity implements View.OnClickListener
{
	protected ApplicationContext initialization;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initialization = ApplicationContext.getInstance(this);
	}

	/**
	 * A screen with buttons overrides this; the base has none.
	 */
	@Override
	public void onClick(View v)
	{
	}
}
