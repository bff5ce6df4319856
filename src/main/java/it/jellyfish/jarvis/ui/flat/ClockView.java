package it.jellyfish.jarvis.ui.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Analog clock face of the flat time card: a disc in the user's flat colour with white hour
 * marks and hands, showing the time given to setTime.
 */
public class ClockView extends View {
	private int hours, minutes, seconds;
	private final Paint face = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint hand = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		hand.setColor(Color.WHITE);
		hand.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * Hours may be given on 12 or 24 hours.
	 */
	public void setTime(int hours, int minutes, int seconds) {
		this.hours = hours % 12;
		this.minutes = minutes;
		this.seconds = seconds;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy) * 0.95f;
		if (r <= 0)
			return;

		face.setColor(FlatUI.getForegroundColor());
		canvas.drawCircle(cx, cy, r, face);

		hand.setStrokeWidth(r * 0.03f);
		for (int i = 0; i < 12; i++)
			line(canvas, cx, cy, i / 12f, r * 0.85f, r * 0.95f);

		hand.setStrokeWidth(r * 0.08f);
		line(canvas, cx, cy, (hours + minutes / 60f) / 12f, 0, r * 0.5f);
		hand.setStrokeWidth(r * 0.05f);
		line(canvas, cx, cy, (minutes + seconds / 60f) / 60f, 0, r * 0.75f);
		if (seconds != 0) {
			hand.setStrokeWidth(r * 0.02f);
			line(canvas, cx, cy, seconds / 60f, 0, r * 0.8f);
		}
		canvas.drawCircle(cx, cy, r * 0.06f, hand);
	}

	/**
	 * A segment from radius from to radius to, at the given fraction of a full turn from 12
	 * o'clock, clockwise.
	 */
	private void line(Canvas canvas, float cx, float cy, float turn, float from, float to) {
		double a = turn * 2 * Math.PI;
		float sin = (float) Math.sin(a);
		float cos = (float) Math.cos(a);
		canvas.drawLine(cx + from * sin, cy - from * cos, cx + to * sin, cy - to * cos, hand);
	}
}
