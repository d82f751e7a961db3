/*
 * Lists voice effects as rows, each with an icon, a name, a save button and a play button, with
 * the effect chosen by row position. Rows 1 to 23 get an icon and a delay in ms derived from
 * MainActivity.recordTime. The save button asks MainActivity to save that effect and posts its
 * fileOpenTask after the delay. The play button toggles playback through callPlaySound and records
 * the playing row in activeView and activePos. It also posts threadRunner on this adapter's
 * handler so the button returns to play once the delay ends.
 */
package com.ralnerel.MasterVoiceChanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravoria.voicechanger.MainActivity;

public class AdapterSimpleArray extends ArrayAdapter<String> 
{
	private final Context context;
	private final String[] values;
	/**
	 * Position and play button of the row currently playing; -1 and null when none is.
	 */
	int activePos = -1;
	ImageView activeView = null;
	/**
	 * Posted when a row starts playing so it is reset after its delay. It is removed when that row
	 * is stopped or another row starts.
	 */
	public final Runnable threadRunner=new runThread();
	Handler handler=new Handler();

	public AdapterSimpleArray(Context context, String[] values) 
	{
		super(context, R.layout.rowlayout, values);
		this.context = context;
		this.values = values;
	}

	@SuppressLint({ "ViewHolder", "ResourceType", "ClickableViewAccessibility" })
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent)
	{
		RelativeLayout rl=new RelativeLayout(context);
		rl.setId(pos);
		rl.setBackgroundResource(R.drawable.color2);
		
		// With heightInPixels 1600: height 200, padding 25, icon size1 120, padding2 10, name text
		// 51 px, buttons size3 66, b 16.
		int height=MainActivity.heightInPixels/8;
		int padding=height/8;
		int size1=height*3/5,padding2=height/20;
		int size2=height*9/35,size3=height/3,b=height/12;
		
		RelativeLayout rl1=new RelativeLayout(context);
		rl1.setId(201);
	  	rl1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.color1));
		
		ImageView ivIcon=new ImageView(context);
		ivIcon.setId(202);
		
		TextView tvName=new TextView(context);
		tvName.setId(203);
    	tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX,size2);
    	tvName.setTextColor(Color.parseColor("#4d4d4d"));
    	tvName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		ImageView ivSave=new ImageView(context);
		ivSave.setId(204);
		ivSave.setImageResource(R.drawable.img_save);
		
		ImageView ivPlay=new ImageView(context);
		ivPlay.setId(205);
		ivPlay.setImageResource(R.drawable.img_play);
		// The button keeps its own state in its tag: "play" when idle, "pause" while its sound
		// plays.
		ivPlay.setTag("play");
		
		RelativeLayout.LayoutParams p1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		RelativeLayout.LayoutParams p2=new RelativeLayout.LayoutParams(size1, size1);
		p2.setMargins(padding*2, padding, padding, padding);
		p2.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		RelativeLayout.LayoutParams p3=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		p3.setMargins(padding2, 0, 0, 0);
		p3.addRule(RelativeLayout.CENTER_VERTICAL);
		p3.addRule(RelativeLayout.RIGHT_OF,rl1.getId());
		
		RelativeLayout.LayoutParams p4=new RelativeLayout.LayoutParams(size3, size3);
		p4.setMargins(b*2, 0, b*2, 0);
		p4.addRule(RelativeLayout.CENTER_VERTICAL);
		p4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		RelativeLayout.LayoutParams p5=new RelativeLayout.LayoutParams(size3, size3);
		p5.addRule(RelativeLayout.CENTER_VERTICAL);
		p5.addRule(RelativeLayout.LEFT_OF,ivSave.getId());
		
		rl1.setLayoutParams(p1);
		ivIcon.setLayoutParams(p2);
		tvName.setLayoutParams(p3);
		ivSave.setLayoutParams(p4);
		ivPlay.setLayoutParams(p5);
		
		rl1.addView(ivIcon);
		
		TextView b2=new TextView(context);
		RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		b2.setBackgroundColor(Color.parseColor("#b3b3b3"));
		b2.setLayoutParams(p);
		
		rl.addView(rl1);
		rl.addView(tvName);
		rl.addView(ivSave);
		rl.addView(ivPlay);
		rl.addView(b2);
        
        final String value=values[pos];
        final long delay;
        long temp=0;
        // Delays are in ms, as used by postDelayed. With recordTime 4000: position 1 gives 8000, 2
        // gives 4003, 4 gives 2400, 8 gives 4444, 10 gives 6000, 11 gives 2000 and 16 gives 2222.
        // A position past 23 keeps delay 0 and no icon.
        if(pos==0)
        {
        	// The first row has no save or play handling
        	temp=MainActivity.recordTime;
        	ivIcon.setImageResource(R.drawable.img_menueffct);
        	tvName.setText(values[pos]);
        	return rl;
        }
        else if(pos==1) 
        {
        	temp=MainActivity.recordTime*2;
        	ivIcon.setImageResource(R.drawable.img_drunk);
        }
        else if(pos==2) 
        {
        	temp=MainActivity.recordTime+3;
        	ivIcon.setImageResource(R.drawable.img_cave);
        }
        else if(pos==3) 
        {
        	temp=MainActivity.recordTime*2;
        	ivIcon.setImageResource(R.drawable.img_monster);
        }
        else if(pos==4) 
        {
        	temp=MainActivity.recordTime*3/5;
        	ivIcon.setImageResource(R.drawable.img_squirrel);
        }
        else if(pos==5) 
        {
        	temp=MainActivity.recordTime;
        	ivIcon.setImageResource(R.drawable.img_helium);
        }
        else if(pos==6) 
        {
        	temp=MainActivity.recordTime;
        	ivIcon.setImageResource(R.drawable.img_hexafloride);
        }
        else if(pos==7) 
        {
        	temp=MainActivity.recordTime;
        	ivIcon.setImageResource(R.drawable.img_bear);
        }
        else if(pos==8) 
        {
        	temp=(MainActivity.recordTime*10)/9;
        	ivIcon.setImageResource(R.drawable.img_robot);
        }
        else if(pos==9) 
        {
        	temp=MainActivity.recordTime;
        	ivIcon.setImageResource(R.drawable.img_chorus);
        }
        else if(pos==10) 
        {
        	temp=(MainActivity.recordTime*3)/2;
        	ivIcon.setImageResource(R.drawable.img_death);
        }
        else if(pos==11) 
        {
        	temp=MainActivity.recordTime/2;
        	ivIcon.setImageResource(R.drawable.img_fast);
        }
        else if(pos==12) 
        {
        	temp=MainActivity.recordTime;
        	ivIcon.setImageResource(R.drawable.img_backwards);
        }
        else if(pos==13) 
        {
        	temp=MainActivity.recordTime;
        	ivIcon.setImageResource(R.drawable.img_kid);
        }
        else if(pos==14) 
        {
        	temp=MainActivity.recordTime;
        	ivIcon.setImageResource(R.drawable.img_alien);
        }
        else if(pos==15) 
        {
        	temp=MainActivity.recordTime;
        	ivIcon.setImageResource(R.drawable.img_bathroom);
        }
        else if(pos==16) 
        {
        	temp=(MainActivity.recordTime*5)/9;
        	ivIcon.setImageResource(R.drawable.img_bee);
        }
        else if(pos==17) 
        {
        	temp=MainActivity.recordTime;
        	ivIcon.setImageResource(R.drawable.img_oldradio);
        }
        else if(pos==18) 
        {
        	temp=MainActivity.recordTime;
        	ivIcon.setImageResource(R.drawable.img_underwater);
        }
        else if(pos==19) 
        {
        	temp=MainActivity.recordTime;
        	ivIcon.setImageResource(R.drawable.img_fan);
        }
        else if(pos==20) 
        {
        	temp=MainActivity.recordTime;
        	ivIcon.setImageResource(R.drawable.img_telephone);
        }
        else if(pos==21) 
        {
        	temp=MainActivity.recordTime;
        	ivIcon.setImageResource(R.drawable.img_space);
        }
        else if(pos==22) 
        {
        	// Position 22 takes its delay from the activity's timeBattery field instead of
        	// recordTime; this cast needs context to be a MainActivity.
        	temp=(long)((MainActivity)context).timeBattery;
        	ivIcon.setImageResource(R.drawable.img_lowbattery);
        }
        else if(pos==23) 
        {
        	temp=MainActivity.recordTime*2;
        	ivIcon.setImageResource(R.drawable.img_wolf);
        }
        
        delay=temp;
		ivSave.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Returning true for every event, ACTION_DOWN included, keeps the touch stream
				// flowing so ACTION_UP reaches this listener. The action runs only on release.
				if(event.getAction()!=MotionEvent.ACTION_DOWN)
				{
					if(event.getAction()==MotionEvent.ACTION_UP)
					{
						// The saving flag blocks a second save while one is pending. pos+100 is
						// passed along with the effect name, and fileOpenTask is posted on the
						// activity's handler after this effect's delay.
						if(!MainActivity.saving)
						{
							MainActivity.saving=true;
							((MainActivity)context).saveDialog.show();
				        	((MainActivity)context).callSaveSound(pos+100, value);
				        	((MainActivity)context).handler.postDelayed(((MainActivity)context).fileOpenTask,delay);
                        }
					}
				}
				return true;
			}
		});
		
		
		ivPlay.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction()!=MotionEvent.ACTION_DOWN)
				{
					if(event.getAction()==MotionEvent.ACTION_UP)
					{
						ImageView imgRule=((ImageView)v);

						// Starting a row first resets a different row still marked active. Its
						// button goes back to play, callPlaySound is sent for it (the same call
						// used below to stop a row), and its pending threadRunner is dropped.
						if(imgRule.getTag()=="play")
						{
							if(activeView!=null && pos!=activePos)
							{
								activeView.setTag("play");
								activeView.setImageResource(R.drawable.img_play);
								((MainActivity)context).callPlaySound(activePos);
								handler.removeCallbacks(threadRunner);
							}
							imgRule.setTag("pause");
							imgRule.setImageResource(R.drawable.img_pause);
							((MainActivity)context).callPlaySound(pos);
							activeView=imgRule;
							activePos=pos;
							// Puts this button back to play after delay ms, unless the row is
							// stopped first.
							handler.postDelayed(threadRunner, delay);
						}
						else
						{
							// A button showing pause stops its row through the same callPlaySound
							// call, then clears the active row and its timer.
							imgRule.setTag("play");
							imgRule.setImageResource(R.drawable.img_play);
							((MainActivity)context).callPlaySound(pos);
							activeView=null;
							activePos=-1;
							handler.removeCallbacks(threadRunner);
						}
						Log.i("play", pos+"");
					}
				}
				return true;
			}
		});
        tvName.setText(values[pos]);

		return rl;
	}
	
	class runThread implements Runnable 
    {
        @Override
        public void run()
        {
        	// Does nothing once MainActivity.released is set. Otherwise the active button goes
        	// back to play and callPlaySound is sent for activePos, as when the user stops it.
        	if(!MainActivity.released)
        	{
	        	if(activeView!=null)
	        	{
		    		activeView.setTag("play");
		    		activeView.setImageResource(R.drawable.img_play);
                	((MainActivity)context).callPlaySound(activePos);
	    			activeView=null;
	        	}	
        	}
        }
    }
}
