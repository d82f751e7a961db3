/*
 * Shows each MoreListAct.Item as a row with its image and name. A row is built only when no view
 * is offered for reuse, and its icon and text views are stored in a ViewHolder tag. Every call, on
 * a new or a reused row, rebinds those views from the item at position.
 */
package com.ralnerel.MasterVoiceChanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravoria.voicechanger.MainActivity;

import java.util.List;

public class AdapterListArray extends ArrayAdapter<MoreListAct.Item> 
{
	private final Activity context;
	private final List<MoreListAct.Item> list;
	/**
	 * Holds a row's views so a reused row is rebound without searching its children.
	 */
	static class ViewHolder 
	{
		protected TextView name;
		protected ImageView image;
	}
	
	public AdapterListArray(Activity context,List<MoreListAct.Item> list) 
	{
		super(context, R.layout.listrowlayout, list);
		this.context = context;
		this.list = list;
	}
	
	@SuppressLint("ResourceType")
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		// Only a null convertView builds a row. The same view later comes back for reuse, so ids
		// 201 and 202 only need to be unique within it.
		if(view==null) 
		{
	    	RelativeLayout rl=new RelativeLayout(context);
	    	
	    	// With heightInPixels 1600: height 200, padding 13, icon size1 100, text size2 51 px
	    	// (200*8/31 rounded down).
	    	int height=MainActivity.heightInPixels/8;
	    	int padding=height/15,size1=height/2;
	    	int size2=height*8/31;
	    	
	    	ImageView ivIcon=new ImageView(context);
	    	ivIcon.setId(201);
			// Replaced below for every row by the item's own drawable.
			ivIcon.setImageResource(R.drawable.img_save);
	    	
	    	TextView tvName=new TextView(context);
	    	tvName.setId(202);
	    	tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX,size2);
	    	tvName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	    	
	    	RelativeLayout.LayoutParams p1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
			p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			RelativeLayout.LayoutParams p3=new RelativeLayout.LayoutParams(size1, size1);
			p3.setMargins(padding,padding, padding, padding);
			p3.addRule(RelativeLayout.CENTER_VERTICAL);
			p3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			RelativeLayout.LayoutParams p4=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			p4.setMargins(padding, 0, 0, 0);
			p4.addRule(RelativeLayout.CENTER_VERTICAL);
			p4.addRule(RelativeLayout.RIGHT_OF,ivIcon.getId());

	    	ivIcon.setLayoutParams(p3);
	    	tvName.setLayoutParams(p4);
	    	
	    	rl.addView(ivIcon);
	    	rl.addView(tvName);
	    	view=rl;
	    	
	    	final ViewHolder holder = new ViewHolder();
	    	holder.image=ivIcon;
	    	holder.name=tvName;
	    	view.setTag(holder);
		}
		// Runs for new and reused rows alike, so a reused row never keeps the previous item's name
		// or image.
		final ViewHolder holder = (ViewHolder) view.getTag();
		holder.name.setText(list.get(position).getName());
		holder.image.setImageDrawable(list.get(position).getImage());
        return view;
	}
}
