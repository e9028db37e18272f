/*
 * Custom view that draws a gray ring, a progress arc and a percentage label. While rolling, it
 * also draws a second arc that a self-reposting Runnable moves by mRollStep degrees every
 * mRollInterval ms. Set the step, sweep and interval before startUpdateProgress; only setProgress
 * triggers a redraw by itself.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class RollProgressBar extends View {
	private static final int MAX = 100;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress;
	private boolean mGradual;
	private int mRollStep;
	private int mRollSweepAngle;
	private int mRollInterval;
	private int mRollStart;
	private boolean mRolling;
	private final Runnable mRollTask = new Runnable() {
		@Override
		public void run() {
			// Wraps the start angle, e.g. 355 plus a step of 10 gives 5.
			mRollStart = (mRollStart + mRollStep) % 360;
			invalidate();
			postDelayed(this, mRollInterval);
		}
	};

	public RollProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(8);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(28);
	}

	public int getMax() {
		return MAX;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public void setGradual(boolean gradual) {
		mGradual = gradual;
	}

	public void setRollStep(int step) {
		mRollStep = step;
	}

	public void setRollSweepAngle(int angle) {
		mRollSweepAngle = angle;
	}

	public void setRollInterval(int interval) {
		mRollInterval = interval;
	}

	public void startUpdateProgress() {
		// Removing any queued task first keeps a single roll loop running even if start is called
		// twice in a row.
		stopUpdateProgress();
		mRolling = true;
		post(mRollTask);
	}

	public void stopUpdateProgress() {
		mRolling = false;
		removeCallbacks(mRollTask);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the shorter side less the 8 px stroke width, e.g. a 200x120 view
		// gives r = 52 centered at (100, 60).
		float r = Math.min(getWidth(), getHeight()) / 2f - 8;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setShader(null);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, r, mPaint);
		mPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
		if (mGradual) {
			mPaint.setShader(new SweepGradient(cx, cy, Color.CYAN, Color.BLUE));
		}
		// Starts at 12 o'clock (-90°) and sweeps clockwise over progress/100 of the circle, e.g.
		// progress 25 sweeps 90°.
		canvas.drawArc(mOval, -90, mProgress * 360f / MAX, false, mPaint);
		if (mRolling) {
			canvas.drawArc(mOval, mRollStart, mRollSweepAngle, false, mPaint);
		}
		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.FILL);
		// Offsetting the baseline by half of descent plus ascent centers the text vertically on
		// cy.
		canvas.drawText(mProgress + "%", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
