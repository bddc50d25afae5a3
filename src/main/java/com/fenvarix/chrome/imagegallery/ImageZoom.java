package com.fenvarix.chrome.imagegallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture fits the view at first and can then be pinched to zoom (up to four
 * times) and dragged to pan, never past its edges.
 */
public class ImageZoom extends ImageView {

	/**
	 * Relative to fitScale, not to the drawable's own size.
	 */
	private static final float MAX_ZOOM = 4f;

	private Matrix matrix;
	private ScaleGestureDetector scaleDetector;
	private float fitScale = 1f;
	private float lastX, lastY;

	public ImageZoom(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float current = getCurrentScale();
				float factor = detector.getScaleFactor();
				// Keep the zoom between the fitted size and MAX_ZOOM times it.
				if (current * factor < fitScale) {
					factor = fitScale / current;
				} else if (current * factor > fitScale * MAX_ZOOM) {
					// Example: fitScale 0.5 and current 1.8 with factor 1.25 would reach 2.25,
					// over 2.0, so factor becomes 2.0 / 1.8.
					factor = fitScale * MAX_ZOOM / current;
				}
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// Scaling about the focus point can move an edge inside the view; keepInside pulls
				// it back before the matrix is shown.
				keepInside();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Every new picture starts again at the fitted size, dropping any zoom and pan.
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Until the first layout the size is 0 and fitImage does nothing; this call fits the
		// picture once the size is known.
		fitImage();
	}

	/**
	 * Scales the picture to fit the view and centres it.
	 */
	private void fitImage() {
		// The super constructor may set a drawable before the matrix exists.
		if (matrix == null || getDrawable() == null || getWidth() == 0 || getHeight() == 0)
			return;
		float dw = getDrawable().getIntrinsicWidth();
		float dh = getDrawable().getIntrinsicHeight();
		// Example: a 1000x500 drawable in a 500x500 view gives min(0.5, 1.0) = 0.5 and sits 125 px
		// from the top.
		fitScale = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	private float getCurrentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Only postScale and postTranslate are applied with equal x and y factors, so MSCALE_X is
		// the zoom in both directions.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Moves the picture back so it covers the view where it is larger than the view, and centres it
	 * where it is smaller.
	 */
	private void keepInside() {
		float[] values = new float[9];
		matrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		float width = getDrawable().getIntrinsicWidth() * scale;
		float height = getDrawable().getIntrinsicHeight() * scale;
		float x = values[Matrix.MTRANS_X];
		float y = values[Matrix.MTRANS_Y];
		float newX, newY;
		if (width <= getWidth()) {
			newX = (getWidth() - width) / 2;
		} else {
			// x is kept between getWidth() - width and 0, so no gap shows at the left or right
			// edge.
			newX = Math.min(0, Math.max(getWidth() - width, x));
		}
		if (height <= getHeight()) {
			newY = (getHeight() - height) / 2;
		} else {
			newY = Math.min(0, Math.max(getHeight() - height, y));
		}
		matrix.postTranslate(newX - x, newY - y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null)
			return super.onTouchEvent(event);
		// The detector sees every event, including those handled below.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left behind continues the drag from where it is.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning needs exactly one finger and no pinch. lastX and lastY are updated either
			// way, so the next drag step does not jump.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepInside();
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Consuming every event keeps the following MOVE and UP events coming to this view.
		return true;
	}
}
