/*
 * Classifies a touch as a tap when the finger lifts within the system touch slop of where it went
 * down; callers pass each MotionEvent to onTouchEvent and receive onTap through the listener.
 */
package com.ss.android.application.article.ad.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ss.android.utils.kit.Logger;

public class TouchDetector {
	private float downX;
	private float downY;
	private float upX;
	private float upY;

	private TapListener listener;
	private Context context;

	public TouchDetector(Context context){
		this.context = context;
	}

	public void setListener(TapListener listener){
		this.listener = listener;
	}

	public void onTouchEvent(MotionEvent event){
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				Logger.i("TouchDetector", "Action down");
				break;

			case MotionEvent.ACTION_UP:
				upX = event.getRawX();
				upY = event.getRawY();

				// Straight-line distance between down and up in screen pixels: down (100,100) and
				// up (103,104) give 5, which counts as a tap when the slop is above 5.
				double distance = Math.sqrt(Math.abs(downX - upX) * Math.abs(downX - upX) + Math.abs(downY - upY) * Math.abs(downY - upY));
				Logger.i("TouchDetector", "Action up");

				if (distance < ViewConfiguration.get(context).getScaledTouchSlop()){
					if (listener != null){
						listener.onTap();
					}
				}
				break;
		}
	}

	public interface TapListener{
		void onTap();
	}
}
