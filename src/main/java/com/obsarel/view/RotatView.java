package com.obsarel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/*
 * 音量旋钮
 */
public class RotatView extends View {

	public interface MyValueChanged {
		void OnMyValueChanged(View v);
	}

	/** The top of the range; the bottom is set by the caller (-40 for Main, 0 for Sub). */
	private static final float MAX_VALUE = 12;
	/** The pointer turns through 270 degrees, from -135 (bottom left) to +135 (bottom right). */
	private static final float SWEEP = 270;
	private float minValue = -40;
	private float value = 0;
	private MyValueChanged listener = null;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RotatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMyValueChanged(MyValueChanged l) {
		listener = l;
	}

	public void setMinValue(int min) {
		minValue = min;
	}

	/** The value is kept within the range; the listener is not called. */
	public void setValue(float v) {
		value = Math.max(minValue, Math.min(MAX_VALUE, v));
		invalidate();
	}

	public float getValue() {
		return value;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// angle of the finger around the centre, clockwise from the top
			double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
			// Fraction of the sweep, 0 at -135 and 1 at +135 degrees. Angles past either end give
			// a fraction outside 0..1, which setValue clamps. At the top the angle is 0 and the
			// fraction 0.5: -40 + 0.5 × 52 = -14, or 6 for a range of 0..12.
			setValue(minValue + (float) (angle + SWEEP / 2) / SWEEP * (MAX_VALUE - minValue));
			if (listener != null) {
				listener.OnMyValueChanged(this);
			}
		}
		// Returning true keeps this gesture's MOVE events coming here. UP is consumed too and
		// changes nothing.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
		paint.setColor(0xFF555555);
		canvas.drawCircle(cx, cy, r, paint);
		// Reverse of the touch mapping: the value's share of the range becomes -135..+135 degrees,
		// with 0 pointing straight up.
		double a = Math.toRadians((value - minValue) / (MAX_VALUE - minValue) * SWEEP - SWEEP / 2);
		paint.setColor(0xFF33CC66);
		paint.setStrokeWidth(r / 8);
		canvas.drawLine(cx, cy, cx + (float) (Math.sin(a) * r), cy - (float) (Math.cos(a) * r), paint);
	}
}
