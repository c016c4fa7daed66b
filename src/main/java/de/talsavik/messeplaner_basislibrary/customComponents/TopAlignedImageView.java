/*
 * Makes the image cover the whole view and keeps it pinned to the top edge, centred horizontally,
 * by building its own image matrix. The matrix is rebuilt when layout gives the view a new frame
 * size and whenever a new image arrives as a drawable, a resource or a URI. mHasFrame stops any
 * rebuild before the first layout, when the width and height are not yet real.
 */
package de.talsavik.messeplaner_basislibrary.customComponents;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TopAlignedImageView extends AppCompatImageView {
    private boolean mHasFrame;
    /**
     * A single matrix is reused for every rebuild and handed to setImageMatrix each time.
     */
    private final Matrix mMatrix;

    public TopAlignedImageView(Context context) {
        this(context,null,0);
    }

    public TopAlignedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopAlignedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHasFrame = false;
        mMatrix = new Matrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            mHasFrame = true;
            setupScaleMatrix(r - l, b - t);
        }

        return changed;
    }


    /**
     * The scale is the larger of the width and height ratios, so the image covers both directions
     * and may be cropped at the sides or bottom; for a 100x50 drawable in a 300x300 view,
     * widthScale is 3 and the height ratio is 6, so scale is 6; the drawable is shifted to x
     * -50..50, scaled to -300..300, then moved by 150 to -150..450, centred on the view with its
     * top at y 0.
     */
    private void setupScaleMatrix(int viewWidth, int viewHeight) {
        if (!mHasFrame) {
            return;
        }

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        Matrix matrix = mMatrix;
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        float widthScale = viewWidth/(float)intrinsicWidth;
        float scale = Math.max(viewHeight/(float)intrinsicHeight, widthScale);
        matrix.setTranslate(-intrinsicWidth/2.f, 0);
        matrix.postScale(scale, scale, 0, 0);
        matrix.postTranslate(viewWidth/2.f,0); //center of view
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Before the first layout getWidth() and getHeight() are 0, but the mHasFrame guard
        // returns first, so setFrame builds the matrix later.
        setupScaleMatrix(getWidth(), getHeight());
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setupScaleMatrix(getWidth(), getHeight());
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        setupScaleMatrix(getWidth(), getHeight());
    }
}
