/*
 * Turns click callbacks into single or double taps. A first click is held for pressDelay
 * milliseconds on a shared main-thread handler. A second click on the same view within that time,
 * and within touch slop of the first, becomes a double tap. Touch points come from the listener
 * installed by attachTo, which feeds each ACTION_DOWN to updatePosition. Subclasses choose through
 * isImmediate, handleDoubleTap and onTap.
 */
package com.ss.android.application.article.view;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

public abstract class DoubleTapListener implements View.OnClickListener {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private boolean pending;
	private View pendingView;
	private int pressDelay = doubleTapTimeout;
	/**
	 * Runs when the wait ends with no second click: the held view is delivered as a single tap and
	 * the recorded positions are cleared.
	 */
	private final Runnable clearStateRunnable = new Runnable() {
		@Override
		public void run() {
			pending = false;
			if (pendingView != null) {
				onTap(pendingView);
				pendingView = null;
			}
			downPos[0] = downPos[1] = lastPos[0] = lastPos[1] = 0f;
		}
	};

	private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
	private WeakReference<View.OnTouchListener> listenerRef;
	private float[] downPos = new float[2];
	private float[] lastPos = new float[2];
	private int touchSlop = -1;

	public DoubleTapListener() {
		downPos[0] = downPos[1] = lastPos[0] = lastPos[1] = 0f;
	}

	public void attachTo(View view) {
		View.OnTouchListener listener;
		if (listenerRef == null || listenerRef.get() == null) {
			listener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (MotionEventCompat.getActionMasked(event) ==
							MotionEvent.ACTION_DOWN) {
						updatePosition(event.getX(), event.getY());
					}

					return false;
				}
			};

			listenerRef = new WeakReference<>(listener);
		} else {
			listener = listenerRef.get();
		}

		view.setOnTouchListener(listener);
	}

	/**
	 * While a tap is pending, the previous down point (the first tap's) moves into downPos so
	 * onClick can compare it with the new one in lastPos; otherwise only the new point is kept.
	 */
	public void updatePosition(float x, float y) {
		if (pending) {
			downPos[0] = lastPos[0];
			downPos[1] = lastPos[1];
		} else {
			downPos[0] = downPos[1] = 0f;
		}

		lastPos[0] = x;
		lastPos[1] = y;
	}

	@Override
	public void onClick(View v) {
		// -1 marks the slop as not yet read; reading it needs a Context, so it is fetched on the
		// first click.
		if (touchSlop < 0) {
			touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
		}

		handler.removeCallbacks(clearStateRunnable);
		if (pending && v == pendingView &&
				Math.abs(downPos[0] - lastPos[0]) < touchSlop &&
				Math.abs(downPos[1] - lastPos[1]) < touchSlop) {
			if (!handleDoubleTap(v)) {
				onTap(v);
			}

			pendingView = null;
			pending = false;
			downPos[0] = downPos[1] = lastPos[0] = lastPos[1] = 0f;
		} else {
			// A held tap on another view, or one too far away, is delivered as a single tap before
			// the new click is handled.
			if (pendingView != null) {
				onTap(pendingView);
				pendingView = null;
			}

			if (isImmediate(v)) {
				onTap(v);
			} else {
				pendingView = v;
				pending = true;
				handler.postDelayed(clearStateRunnable, pressDelay);
			}
		}
	}

	protected abstract boolean isImmediate(View v);

	protected abstract boolean handleDoubleTap(View v);

	protected abstract void onTap(View v);

	public void setDelay(int delay) {
		this.pressDelay = delay;
	}
}
