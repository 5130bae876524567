/*
 * Feeds connections to the list view, one InstanceEntryView per row, with the entry at the given
 * current index shown as checked.
 */
package com.brinorix.yellowfin.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class InstanceAdapter extends BaseAdapter
{
    private Context mContext;
    private List<Connection> mItems = new ArrayList<Connection>();
    private int currentConnection=-1;

    public InstanceAdapter(Context context,List<Connection> items,int cIndex) 
    {
        mContext = context;
        mItems = items;
        currentConnection=cIndex;
    }

    public int getCount() 
    {
        return mItems.size();
    }

    public Object getItem(int position) 
    {
        return mItems.get(position);
    }

    public long getItemId(int position) 
    {
        // Ids are just positions, so they do not follow database ids.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
        InstanceEntryView entryView;
        // New views get their checked state in the constructor. A list with a single entry always
        // shows it checked, even when no index was chosen.
        if (convertView == null) 
        {
        	// the layout does not exist, must create accordingly
            entryView = new InstanceEntryView(mContext, mItems.get(position),position,position==currentConnection);
            if(mItems.size()<=1){
            	entryView.setChecked();
            }
        }
        else 
        {       	
        	//the layout has already been defined
            entryView = (InstanceEntryView) convertView;
            // A reused view is pointed at this position's connection.
            entryView.setNameText(mItems.get(position).getInstanceName());
            entryView.setHostText(mItems.get(position).isReadOnly() ? "" : mItems.get(position).getServer());
            // Keeps the constructor's rule: a row is checked when it is the current row or the
            // only row. With current index 1 and three rows, only row 1 is checked.
            entryView.setInstance(position, position==currentConnection || mItems.size()<=1);
        }
        return entryView;
    }
}
