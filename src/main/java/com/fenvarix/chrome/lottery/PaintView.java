/*
 * Implements a scratch-off card: a cover image fills the view, and finger strokes erase it along a
 * wide round line so that whatever lies behind the view shows through. Touch events add segments
 * to one Path, then set a flag and invalidate. On the next draw, onDraw repaints the cover into an
 * offscreen bitmap, clears the whole path out of it, and draws that bitmap to the screen. An
 * optional listener is told once, on the first touch event of any kind.
 */
package com.fenvarix.chrome.lottery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.fenvarix.chrome.R;

public class PaintView extends View implements View.OnTouchListener
{

	/**
	 * paint erases along the path, while tempPaint is used only for the first draw of the cover.
	 */
	Paint paint, tempPaint;
	/**
	 * Holds every stroke since the view was created and is never reset, so each redraw clears the
	 * full scratched history.
	 */
	Path path;
	private float startX;
	private float startY;
	Bitmap transparent; //transparent image
	Canvas canvasOnTop; // canvas to draw transparent image
	private Bitmap scratchOffBitmap; //scratch off image
	/**
	 * Starts false and is set once the listener has been called, so firstTouched runs at most once
	 * per view.
	 */
	volatile boolean calledFirstTouch = false;
	private FirstTouchListener firstTouchListner;
	/**
	 * Starts true so that the first onDraw paints the cover before anything is scratched.
	 */
	boolean isTouched = true;

	public PaintView(Context context) {
		super(context);
		initView(context);
	}

	public PaintView(Context context, AttributeSet attr) {
		super(context, attr);
		initView(context);
	}

	public PaintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		setOnTouchListener(this);
		paint=new Paint();
		tempPaint=new Paint();
		path=new Path();

		DisplayMetrics metrics=context.getResources().getDisplayMetrics();

		int width=metrics.widthPixels;
		int height=metrics.heightPixels;

		// Sized to the whole screen in pixels, not to the view, and drawn from the top-left
		// corner, so any part beyond the view's bounds is cut off. ARGB_4444 keeps an alpha
		// channel, which the CLEAR strokes need in order to leave transparent pixels.
		transparent =Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Bitmap temp=BitmapFactory.decodeResource(getResources(), R.drawable.scratch_image);
		scratchOffBitmap=Bitmap.createScaledBitmap(temp, width, height, true);
		canvasOnTop=new Canvas();
		canvasOnTop.setBitmap(transparent);
		canvasOnTop.drawBitmap(scratchOffBitmap, 0, 0, tempPaint);

		// CLEAR makes the target pixels fully transparent wherever the stroke covers them,
		// whatever the paint's colour.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint.setAntiAlias(true);
		// Width is 120 raw pixels and is not scaled by screen density.
		paint.setStrokeWidth(120);
		paint.setAlpha(0);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The cover is redrawn before the path is cleared, so the result equals the union of all
		// strokes and never depends on earlier frames.
		if(isTouched)
		{
			canvasOnTop.drawBitmap(scratchOffBitmap, 0, 0, null);
			canvasOnTop.drawPath(path, paint);
		}
		// Later redraws that do not come from a touch reuse the bitmap as it is and skip the
		// redraw.
		isTouched = false;
		canvas.drawBitmap(transparent, 0, 0, null);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Runs before the action switch, so the listener fires on the first event even when that
		// event is not a press.
		if(calledFirstTouch == false && firstTouchListner!=null)
		{
			firstTouchListner.firstTouched();
			calledFirstTouch = true;
		}

		int touchEvent = event.getAction();

		switch(touchEvent)
		{
		case MotionEvent.ACTION_MOVE: 
			float endX = event.getX();
			float endY = event.getY();

			// Adds one straight segment to the current event position only; intermediate points
			// batched in the event are not used.
			path.lineTo(endX, endY);
			startX = event.getX();
			startY = event.getY();
			break;
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			// Starts a new subpath, so separate strokes are not joined by a line across the card.
			path.moveTo(startX, startY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			break; 
		}
		isTouched = true;
		invalidate();
		// Consuming the event keeps move and up events arriving for the rest of the gesture.
		return true;
	}

	/**
	 * call back on first touched listener.
	 */
	public void setOnFirstTouchListener(FirstTouchListener firstTouchListener) {
		firstTouchListner=firstTouchListener;
	}

	public interface FirstTouchListener
	{
		void firstTouched();
	}
}
