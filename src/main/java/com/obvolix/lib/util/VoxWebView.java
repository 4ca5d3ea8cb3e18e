package com.obvolix.lib.util;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.apache.cordova.CordovaWebView;

/**
 * WebView for Cordova that schedules two delayed redraws after every touch event and always
 * reports the touch as consumed.
 */
public class VoxWebView extends CordovaWebView{
	
	private static final String TAG = VoxWebView.class.getCanonicalName();
	/**
	 * One shared Runnable posted twice is queued twice, so each touch leads to two invalidate
	 * calls.
	 */
	private Runnable triggerInvalidate = new Runnable() {
		public void run() {
			invalidate();
		}
	};
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the view, so invalidate
	 * runs on that thread.
	 */
	private Handler handler = new Handler();
	
	public VoxWebView(Context context) {
		super(context);
	}

	public VoxWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VoxWebView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public VoxWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}


	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// The result from super is ignored.
		super.onTouchEvent(evt);
		
		// Force redraws shortly after each touch event
		handler.postDelayed(triggerInvalidate, 60);
		// A touch at time t triggers redraws at about t+60ms and t+300ms, and a stream of move
		// events stacks up these pairs.
		handler.postDelayed(triggerInvalidate, 300);
		
		// returning false causes input to not be handled, like scrolling , long press, etc
		return true;	
	}    
	
}
