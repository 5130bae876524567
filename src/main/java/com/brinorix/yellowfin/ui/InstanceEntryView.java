/*
 * Builds one list row in code: the connection name, the server address beneath it, and a checkbox
 * on the right showing whether this is the active connection. Ticking an unchecked box tells the
 * owning ConnectionsActivity to switch to this row's index, which rebuilds the list. A checked box
 * is made unclickable, so the active entry changes only when another row is ticked. The adapter
 * reuses rows by calling setNameText, setHostText and setInstance.
 */
package com.brinorix.yellowfin.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InstanceEntryView extends RelativeLayout implements View.OnClickListener
{
	private Context context;
    private TextView mName;
    private TextView mHost;   
    private CheckBox enabledCheck;
    private int instanceIndex=-1;

    public InstanceEntryView(Context context, Connection connection,int index,boolean selected) 
    {
        super(context);
        this.context=context;
        this.setMinimumHeight(30);
        this.setId(0);
        this.instanceIndex=index;
        
        // Here we build the child views in code. They could also have
        // been specified in an XML file.
        
        //Name
        mName = new TextView(context);
        mName.setText(connection.getInstanceName());
        mName.setTextSize(20 );
        mName.setTextColor(Color.BLACK);
        mName.setTypeface(Typeface.SANS_SERIF);        
        mName.setId(1);        
        RelativeLayout.LayoutParams name_placementOptions = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        name_placementOptions.addRule(RelativeLayout.ALIGN_LEFT);
        mName.setLayoutParams(name_placementOptions);
        this.addView(mName);
        
        // Host
        mHost = new TextView(context);
        // Read-only connections show no address.
        mHost.setText(connection.isReadOnly() ? "" : connection.getServer());
        mHost.setTextSize(10);
        mHost.setTextColor(Color.BLACK);
        mHost.setTypeface(Typeface.SANS_SERIF);      
        mHost.setId(2);
        //get the screen width
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        // The width is fixed at the screen width minus 50 pixels, so on a 480-pixel screen the
        // host line is 430 wide.
        RelativeLayout.LayoutParams host_placementOptions = new RelativeLayout.LayoutParams(screenWidth-50,LayoutParams.WRAP_CONTENT);
        // BELOW refers to the name view through the id 1 set on it above.
        host_placementOptions.addRule(RelativeLayout.BELOW,1);
        mHost.setLayoutParams(host_placementOptions);
        this.addView(mHost);
        
        //CheckBox
        enabledCheck = new CheckBox(context);  
        enabledCheck.setId(3);
        // A focusable checkbox would take clicks away from the list row, so focus is turned off.
        enabledCheck.setFocusable(false);
        // The selected box is checked and left without a listener; an unselected box gets this
        // view as its listener.
        if(selected){
        	enabledCheck.setChecked(true);        	
        	enabledCheck.setClickable(false);
        } else {        
        	enabledCheck.setOnClickListener(this);
        }
        RelativeLayout.LayoutParams check_placementOptions = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        check_placementOptions.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        enabledCheck.setLayoutParams(check_placementOptions);
        this.addView(enabledCheck);
    }

    /** @return The text of the name view */
    public String getNameText()
    {
        return mName.getText().toString();
    }

    /** @return The text of the host view */
    public String getHostText()
    {
        return mHost.getText().toString();
    }

    /** Sets the name text for this instance */
    public void setNameText(String name) 
    {
        mName.setText(name);
    }

    /** Sets the host text for this instance */
    public void setHostText(String host) 
    {
        mHost.setText(host);
    }

	/** Points this row at the connection at index, checked if selected */
	public void setInstance(int index, boolean selected) {
		instanceIndex=index;
		enabledCheck.setChecked(selected);
		// Clearing the listener on the selected row stops a reused view from switching to an index
		// it no longer shows.
		enabledCheck.setOnClickListener(selected ? null : this);
		enabledCheck.setClickable(!selected);
	}

	/**
	 * Used for a single-entry list, which shows its only row checked whether or not it was chosen.
	 */
	public void setChecked() {
		enabledCheck.setChecked(true);       	
    	enabledCheck.setClickable(false);
    }

	@Override
	public void onClick(View v)
	{
		// The context must be the ConnectionsActivity that created this row, or the cast throws
		// ClassCastException.
		if(v==this.enabledCheck)
		{
			((ConnectionsActivity)context).setInstance(instanceIndex);
		}	
	}
}
