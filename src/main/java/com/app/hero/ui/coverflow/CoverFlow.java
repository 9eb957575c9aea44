/*
 * Gallery that tilts each child about its vertical axis according to how far the child's middle
 * sits from the gallery's middle. onSizeChanged stores that middle in center. While drawing, the
 * framework calls getChildStaticTransformation for each child, which picks an angle and has
 * transformImageBitmap build the 3D matrix with the shared Camera.
 */
package com.app.hero.ui.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 *慢慢推出的Gallery效果
 *
 * */
public class CoverFlow extends Gallery {

	/**
	 * 用于三维变换的相机
	 */
	private Camera camera = new Camera();
	/**
	 * 最大倾斜度
	 */
	private int maxRotation = 60;
	/**
	 * 离屏幕的距离衰减
	 */
	private int cameraDistance = -500;
	/**
	 * 自动居中
	 */
	private boolean autoCenter = true;
	/**
	 * 反射
	 */
	private boolean reflect = false;
	/**
	 * Horizontal middle of the content area in view pixels, zero until the first size change.
	 */
	private int center;

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this the gallery never asks getChildStaticTransformation for a child's matrix.
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle)	{
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int childCenter = child.getLeft() + child.getWidth() / 2;
		final int childWidth = child.getWidth();
		int rotationAngle = 0;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		if (childCenter != center) {
			// The offset is measured in child widths, multiplied by maxRotation and clamped below.
			// With center 240 and width 100, a child at 290 gives -0.5*60 = -30, and one at 400
			// gives -96, which becomes -60.
			rotationAngle = (int) ((float) (center - childCenter) / childWidth * maxRotation);
			if (Math.abs(rotationAngle) > maxRotation) {
				rotationAngle = (rotationAngle < 0) ? -maxRotation : maxRotation;
			}
			// Children must be ImageViews for this cast to succeed. A centred child keeps the
			// cleared identity matrix.
			transformImageBitmap((ImageView) child, t, rotationAngle);
		}
		return true;
	}

	private void transformImageBitmap(ImageView child, Transformation t, int rotationAngle)	{
		// save and restore stop one child's rotation from piling onto the next child's on the
		// shared camera.
		camera.save();
		final Matrix imageMatrix = t.getMatrix();
		// The pivot comes from layout params, so children need explicit pixel sizes to turn about
		// their middle.
		final int imageHeight = child.getLayoutParams().height;
		final int imageWidth = child.getLayoutParams().width;
		camera.translate(0.0f, 0.0f, 70.0f);
		camera.rotateY(rotationAngle);
		camera.getMatrix(imageMatrix);
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		camera.restore();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		center = (getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 2 + this.getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
