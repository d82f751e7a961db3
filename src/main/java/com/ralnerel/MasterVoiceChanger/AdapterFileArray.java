/*
 * Builds one row per recorded file, showing an effect icon, name, creation time and length. It
 * gets these from the file name and from opening the file itself. It also deletes or shares the
 * file whose path is in the static song field. Each getView call builds a fresh row and hands this
 * adapter and the row position to PlayTouchListener and ImageTouchListener. Package-level static
 * accessors let those helpers and MeterRunnable reach the private handler, context, values and
 * actions. deleteSound cancels playEndRunnable and meterRunnable on the adapter's one Handler, and
 * MeterRunnable reposts itself through accessHand.
 */
package com.ralnerel.MasterVoiceChanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravoria.voicechanger.MainActivity;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

public class AdapterFileArray extends ArrayAdapter
{
	private final Context context;
	private final String[] values;
	/**
	 * Path of the file that deleteSound and shareSound act on. It is static, so it holds one path
	 * shared by every adapter, and it must be set before either action runs.
	 */
	public static String song;
	public static int state;
	String activeMeter="";
	/**
	 * MeterRunnable reads and rewrites this view's mm:ss:mmm text, so it must be non-null whenever
	 * meterRunnable runs.
	 */
	TextView activeMeterView = null;
	int activePos = -1;
	ImageView activeView = null; 
	/**
	 * Length in ms of the row getView built last. Each call overwrites it, so it only holds the
	 * value for the row just built.
	 */
	int duration = 0;
	public final Runnable playEndRunnable=new PlayEndRunnable(this);
	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * builds the adapter, and that thread must have one.
	 */
	private Handler handler=new Handler();
	/**
	 * Milliseconds. MeterRunnable subtracts this from the shown time and reposts itself after the
	 * same interval, so the display counts down in real time.
	 */
	int meterStep=100;
	public final Runnable meterRunnable = new MeterRunnable(this);
	public final Runnable stateRunnable = new StateRunnable(this);

	public AdapterFileArray(Context context, String[] values) 
	{
		super(context, R.layout.filerowlayout, values);
		this.context = context;
		this.values = values;
	}

	/**
	 * These static wrappers give MeterRunnable and other classes in the package the private
	 * handler, context and values. They also run the private delete and share actions.
	 */
	static Handler accessHand(AdapterFileArray array)
	{
		return array.handler;
	}

	static void deleteSound(AdapterFileArray array)
	{
		array.deleteSound();
	}

	static void shareSound(AdapterFileArray array)
	{
		array.shareSound();
	}

	static Context accessContext(AdapterFileArray array)
	{
		return array.context;
	}

	static String[] accessValues(AdapterFileArray array)
	{
		return array.values;
	}
	
	// Formats a time in milliseconds as mm:ss:mmm
	public String CalculateText(int millis) 
	{
		// Example: 83456 ms gives "01:23:456". Milliseconds are zero-padded to three digits, so 7
		// gives "007". UTC, so that no zone offset is added to the length.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(millis);
		// Only minute, second and millisecond are read, so anything from a full hour up is
		// dropped: 3,600,000 ms shows as "00:00:000".
		String min=c.get(Calendar.MINUTE)+"";
		String sec=c.get(Calendar.SECOND)+"";
		String mil=c.get(Calendar.MILLISECOND)+"";
		if(min.length()==1)min="0"+min;
		if(sec.length()==1)sec="0"+sec;
		if(mil.length()==1)mil="00"+mil;
		else if(mil.length()==2)mil="0"+mil;
        return min+":"+sec+":"+mil;
    }

	/**
	 * Deletes the file at song. Only after the delete succeeds does it stop a playing
	 * MainActivity.mPlayer, cancel the pending play-end and meter runnables, and ask MainActivity
	 * to rebuild the file list. A failed delete changes nothing, and any exception is printed and
	 * swallowed. context must be a MainActivity.
	 */
	private void deleteSound()
    {
        try
        {
            File file = new File(song);
            if(file.delete())
            {
                if(MainActivity.mPlayer!=null && MainActivity.mPlayer.isPlaying())
                {
                	MainActivity.mPlayer.stop();
                	MainActivity.mPlayer.reset();
                }
                handler.removeCallbacks(playEndRunnable);
                handler.removeCallbacks(meterRunnable);
                
                ((MainActivity)context).openFileView();
            }
        }
        catch(Exception ew)
        {
            ew.printStackTrace();
        }
    }

    private void shareSound()
    {
    	 try 
    	 {
             Intent share = new Intent(Intent.ACTION_SEND);
             share.setType("audio/*");
             share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(song)));
             context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share)));
         } 
    	 catch(Exception e) 
    	{e.printStackTrace();}
    }

	@SuppressLint({ "ViewHolder", "ResourceType", "ClickableViewAccessibility" })
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) 
	{
		// convertView is ignored, so every call builds a whole new row with its own listeners. The
		// row's id is its position.
		RelativeLayout rl=new RelativeLayout(context);
		rl.setId(pos);
		rl.setBackgroundResource(R.drawable.color2);
		
		// All sizes scale from one eighth of the screen height. With heightInPixels 1600: height
		// 200, hm 25, icon i1 150, m1 10, name text 50 px, created text 33 px, duration text 28
		// px, buttons dp 66, m2 16.
		int height=MainActivity.heightInPixels/8;
		int hm=height/8;
		int i1=height*3/4, m1=height/20;
		int h2=height*5/20,h3=height/6,h4=height/7;
		int dp=height/3, m2=height/12;
		
		RelativeLayout rl1=new RelativeLayout(context);
		// Ids 201 to 208 only need to be unique within this row, because the RIGHT_OF, ABOVE,
		// BELOW and LEFT_OF rules below look them up inside it.
		rl1.setId(201);
		rl1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.color1));
		
		ImageView ivSound=new ImageView(context);
		ivSound.setId(202);
		
		RelativeLayout rl2=new RelativeLayout(context);
		rl2.setId(203);
		
		TextView tvName=new TextView(context);
		tvName.setId(204);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX,h2);
		tvName.setTextColor(Color.parseColor("#4d4d4d"));
		
		TextView tvCreated=new TextView(context);
		tvCreated.setId(205);
		tvCreated.setTextSize(TypedValue.COMPLEX_UNIT_PX,h3);
		tvCreated.setTextColor(Color.parseColor("#4d4d4d"));
		
		TextView tvDuration=new TextView(context);
		tvDuration.setId(206);
		tvDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX,h4);
		tvDuration.setTextColor(Color.parseColor("#2373c5"));
		
		ImageView ivMore=new ImageView(context);
		ivMore.setId(207);
		ivMore.setImageResource(R.drawable.img_more);
		
		ImageView ivPlay=new ImageView(context);
		ivPlay.setId(208);
		ivPlay.setImageResource(R.drawable.img_play);
		ivPlay.setTag("play");
		
		RelativeLayout.LayoutParams p1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
		p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		RelativeLayout.LayoutParams p2=new RelativeLayout.LayoutParams(i1, i1);
		p2.setMargins(hm, hm, hm, hm);
		p2.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		RelativeLayout.LayoutParams p3=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
		p3.setMargins(m1, 0, 0, 0);
		p3.addRule(RelativeLayout.RIGHT_OF,rl1.getId());
		
		RelativeLayout.LayoutParams p4=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		p4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p4.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// tvCreated sits above, and tvDuration below, the vertically centered tvName inside rl2.
		RelativeLayout.LayoutParams p5=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		p5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		p5.addRule(RelativeLayout.ABOVE,tvName.getId());
		
		RelativeLayout.LayoutParams p6=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		p6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p6.addRule(RelativeLayout.CENTER_HORIZONTAL);
		p6.addRule(RelativeLayout.BELOW,tvName.getId());
        
		// ivMore is pinned to the right edge and ivPlay is placed left of it, so the two buttons
		// sit side by side at size dp.
		RelativeLayout.LayoutParams p7=new RelativeLayout.LayoutParams(dp, dp);
		p7.setMargins(m2*2, 0, m2, 0);
		p7.addRule(RelativeLayout.CENTER_VERTICAL);
		p7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		RelativeLayout.LayoutParams p8=new RelativeLayout.LayoutParams(dp, dp);
		p8.addRule(RelativeLayout.CENTER_VERTICAL);
		p8.addRule(RelativeLayout.LEFT_OF,ivMore.getId());
		
		rl1.setLayoutParams(p1);
		ivSound.setLayoutParams(p2);
		rl2.setLayoutParams(p3);
		tvName.setLayoutParams(p4);
		tvCreated.setLayoutParams(p5);
		tvDuration.setLayoutParams(p6);
		ivMore.setLayoutParams(p7);
		ivPlay.setLayoutParams(p8);
		
		TextView b=new TextView(context);
		// One-pixel grey divider along the bottom of the row.
		RelativeLayout.LayoutParams p9=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1);
		p9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		b.setBackgroundColor(Color.parseColor("#b3b3b3"));
        b.setLayoutParams(p9);
		
		rl1.addView(ivSound);
		rl2.addView(tvName);
		rl2.addView(tvCreated);
		rl2.addView(tvDuration);
		rl.addView(rl1);
		rl.addView(rl2);
		rl.addView(ivMore);
		rl.addView(ivPlay);
		rl.addView(b);
        
		// Opens each file synchronously to read its length, so each call costs one prepare. A file
		// that cannot be opened gets length 0.
		String path= MainActivity.mRootPath+MainActivity.fileDirectory+values[pos];
		MediaPlayer mp = new MediaPlayer();
		try 
		{
			mp.setDataSource(path);
			mp.prepare();
			duration=mp.getDuration();
		}
		catch(Exception e) {duration=0;}
		// Released whether prepare succeeded or threw.
		mp.release();

		ivPlay.setOnTouchListener(new PlayTouchListener(this,pos,ivPlay,tvDuration));
		ivMore.setOnTouchListener(new ImageTouchListener(this,pos));

		// File names are name_year_month_day_hour_minute_second_effect.ext
		String[] part=values[pos].split("\\.");
		// Text after the first dot is dropped. A name with fewer than 8 underscore parts, or a
		// non-numeric eighth part, is shown whole with its length. The seventh part is never read.
		String[] part2=part[0].split("_");

        // duration was just set for this row, so this shows this file's length, or 00:00:000 if it
        // could not be opened.
        tvDuration.setText(CalculateText(duration));
        if(part2.length<8 || !part2[7].matches("[0-9]+"))
        {
        	// For these names tvCreated stays empty and ivSound gets no image.
        	tvName.setText(part[0]);
        }
        else
        {
        	// Example: parts name, Y, M, D, "9", "4", S, "3" give tvName name, tvCreated "09:04
        	// D/M/Y" and the img_monster icon. Day, month and year are shown unpadded as written.
        	String name=part2[0];
            String year=part2[1];
            String month=part2[2];
            String day=part2[3];
            String hr=part2[4];
            String min=part2[5];
            int type=Integer.parseInt(part2[7]);
			if(hr.length()==1)hr="0"+hr;
			if(min.length()==1)min="0"+min;
			String date=hr+":" +
					min+
					" " +
					day + "/" + month + "/" + year;
            tvName.setText(name);
        	tvCreated.setText(date);
            // Types 0 to 23 each pick an icon; any other number leaves ivSound without an image.
            if(type==0)ivSound.setImageResource(R.drawable.img_menueffct);
            else if(type==1)ivSound.setImageResource(R.drawable.img_drunk);
            else if(type==2)ivSound.setImageResource(R.drawable.img_cave);
            else if(type==3)ivSound.setImageResource(R.drawable.img_monster);
            else if(type==4)ivSound.setImageResource(R.drawable.img_squirrel);
            else if(type==5)ivSound.setImageResource(R.drawable.img_helium);
            else if(type==6)ivSound.setImageResource(R.drawable.img_hexafloride);
            else if(type==7)ivSound.setImageResource(R.drawable.img_bear);
            else if(type==8)ivSound.setImageResource(R.drawable.img_robot);
            else if(type==9)ivSound.setImageResource(R.drawable.img_chorus);
            else if(type==10)ivSound.setImageResource(R.drawable.img_death);
            else if(type==11)ivSound.setImageResource(R.drawable.img_fast);
            else if(type==12)ivSound.setImageResource(R.drawable.img_backwards);
            else if(type==13)ivSound.setImageResource(R.drawable.img_kid);
            else if(type==14)ivSound.setImageResource(R.drawable.img_alien);
            else if(type==15)ivSound.setImageResource(R.drawable.img_bathroom);
            else if(type==16)ivSound.setImageResource(R.drawable.img_bee);
            else if(type==17)ivSound.setImageResource(R.drawable.img_oldradio);
            else if(type==18)ivSound.setImageResource(R.drawable.img_underwater);
            else if(type==19)ivSound.setImageResource(R.drawable.img_fan);
            else if(type==20)ivSound.setImageResource(R.drawable.img_telephone);
            else if(type==21)ivSound.setImageResource(R.drawable.img_space);
            else if(type==22)ivSound.setImageResource(R.drawable.img_lowbattery);
            else if(type==23)ivSound.setImageResource(R.drawable.img_wolf);
        }
		return rl;
	}
}
