/*
 * Counts the active meter text down by meterStep each tick. It parses the mm:ss:mmm text,
 * subtracts meterStep, writes the result back through CalculateText and reposts itself, until
 * removeCallbacks stops it.
 */
package com.ralnerel.MasterVoiceChanger;

import android.util.Log;

	class MeterRunnable implements Runnable 
	{
		final AdapterFileArray adapterFileArray;

		MeterRunnable(AdapterFileArray adapterFileArray)
		{
			this.adapterFileArray=adapterFileArray;
		}
		@Override
		public void run()
		{
			Log.d("hieptb", "1: "+" - "+adapterFileArray.activeMeter);
			String[] parts = adapterFileArray.activeMeterView.getText().toString().split(":");
			int min=Integer.parseInt(parts[0]);
			int sec=Integer.parseInt(parts[1]);
			int mill=Integer.parseInt(parts[2]);
			// Example: "00:01:050" is 1050 ms; minus 100 gives "00:00:950".
			adapterFileArray.activeMeterView.setText(""+adapterFileArray.CalculateText(min*60000+sec*1000+mill-adapterFileArray.meterStep));
			AdapterFileArray.accessHand(adapterFileArray).postDelayed(adapterFileArray.meterRunnable, adapterFileArray.meterStep);
		}
	}
