/*
 * A Gallery that rotates each child about its vertical axis by how far the child's centre sits
 * from the gallery's centre. It can also desaturate every child except the selected one.
 * getChildStaticTransformation builds the rotation matrix on the Transformation the Gallery hands
 * it, and drawChild routes unselected children through a layer painted with a colour filter. Both
 * effects stay off until setMaxRotation or setUnselectedSaturation is given a non-default value.
 */
package com.jalladex.custom.ui.widget.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery that turns its side items towards the centre, up to maxRotation degrees.
 */
public class FancyCoverFlow extends Gallery {

    private int maxRotation = 0;
    /**
     * Fraction of the child's height used as the rotation pivot: 0.5 pivots at the middle, 0 at
     * the top.
     */
    private float scaleDownGravity = 0.5f;
    /**
     * Created on first use and then reused; save and restore keep each child's rotation separate.
     */
    private Camera camera;
    private final Paint unselectedPaint = new Paint();
    private boolean unselectedFiltered;

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, the Gallery would not call getChildStaticTransformation.
        setStaticTransformationsEnabled(true);
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(unselectedSaturation);
        unselectedPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // Saturation 1 leaves colours as they are, so drawChild skips the layer; 0 draws
        // unselected items in grey.
        unselectedFiltered = unselectedSaturation < 1f;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (!unselectedFiltered || child == getSelectedView()) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // Drawing into an offscreen layer and restoring it composites the child through
        // unselectedPaint's colour filter.
        int saved = canvas.saveLayer(null, unselectedPaint);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saved);
        return more;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        // Gallery applies the unselected alpha; the rotation is added on top.
        super.getChildStaticTransformation(child, t);
        int width = child.getWidth();
        // Before layout the width is 0, and with no rotation set there is nothing to add to the
        // Gallery's own transformation.
        if (width == 0 || maxRotation == 0) {
            return true;
        }
        // Distance from the gallery's centre to the child's centre, in child widths. A 1000px
        // gallery and a 200px child at left 600 give (500 - 700) / 200 = -1.
        float offset = (getWidth() / 2f - (child.getLeft() + width / 2f)) / width;
        // Clamped so that children further out rotate no more than maxRotation.
        offset = Math.max(-1f, Math.min(1f, offset));
        if (camera == null) {
            camera = new Camera();
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(offset * maxRotation);
        camera.getMatrix(matrix);
        camera.restore();
        float pivotY = child.getHeight() * scaleDownGravity;
        // The two translations move the pivot to the child's horizontal centre and to
        // scaleDownGravity of its height.
        matrix.preTranslate(-width / 2f, -pivotY);
        matrix.postTranslate(width / 2f, pivotY);
        // TYPE_BOTH keeps the alpha set by the Gallery while also applying the matrix.
        t.setTransformationType(Transformation.TYPE_BOTH);
        return true;
    }
}
