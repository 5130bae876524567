/*
 * Edits one saved connection's name and server address, or creates a new one. When the intent
 * action is present, it carries the connection's id as a decimal string, and onCreate loads that
 * row into the fields. Save requires both fields to be non-empty, writes the row and finishes.
 * Delete removes the row when an id was given and finishes either way, so the list screen reloads
 * on resume.
 */
package com.brinorix.yellowfin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class InstanceEditorActivity extends Activity implements View.OnClickListener{
	
	public InstanceEditorActivity(){	
	}
	
	private Button saveInstanceButton=null;
	private Button deleteInstanceButton=null;
	private TextView instanceNameText=null;
	private TextView serverText=null;
	/**
	 * -1 means no id came with the intent.
	 */
	private int editId=-1;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//setup the page
		this.setContentView(R.layout.instancepage);	
		
		//cache the control id's
		saveInstanceButton = (Button)findViewById(R.id.savebutton);
		deleteInstanceButton = (Button) findViewById(R.id.deletebutton);
		instanceNameText = (TextView)findViewById(R.id.instancename);
		serverText = (TextView)findViewById(R.id.connectionurl);
		
		//setup the onclick listener
		saveInstanceButton.setOnClickListener(this);
		deleteInstanceButton.setOnClickListener(this);
		
		Intent intent=this.getIntent();
		
		ConnectionDataSource ds=new ConnectionDataSource(this);
		ds.open();
		try {
			if(intent.getAction()!=null){
				// A non-numeric action throws NumberFormatException here.
				int id=Integer.valueOf(intent.getAction());
				this.editId=id;
				Connection connection=ds.getConnection(this.editId);
				// An unknown id leaves the fields empty but keeps editId, so saving then
				// creates a new row.
				if(connection!=null){
					instanceNameText.setText(connection.getInstanceName());
					serverText.setText(connection.getServer());
				}
			}
		} finally {
			ds.close();
		}
	}

	@Override
	public void onClick(View v) {
		if(v==this.saveInstanceButton){
			String name=instanceNameText.getText().toString();
			String addr=serverText.getText().toString();
			// An empty name or address keeps the page open and shows a short toast at the top.
			if(name.length()>=1 && addr.length()>=1){
				ConnectionDataSource ds=new ConnectionDataSource(this);
				ds.open();
				try {
					// editId -1 matches no row since ids start at 1, so a row is created and
					// then updated with the same values.
					Connection c =ds.getConnection(editId);
					if(null==c)
						c=ds.createConnection(name, addr, false, null, null,false);
					c.setInstanceName(name);
					c.setServer(addr);
					// Existing rows keep their flags, user and password; only the name and address
					// change.
					ds.updateConnection(c);
				} finally {
					ds.close();
				}
				this.finish();
			} else {
				Context context = getApplicationContext();
				CharSequence text = "Please check fields and try again";
				int duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(context, text, duration);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}
		} else if(v==this.deleteInstanceButton) {			
			if(this.editId!=-1)
			{
				ConnectionDataSource ds=new ConnectionDataSource(this);
				ds.open();
				try {
					Connection c =ds.getConnection(editId);				
					// An id with no row yields null, which deleteConnection ignores.
					ds.deleteConnection(c);
				}
				finally
				{
					ds.close();
				}
			}
			this.finish();
		}
	}		
}
