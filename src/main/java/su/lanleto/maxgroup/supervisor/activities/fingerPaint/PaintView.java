/*
 * Loads the photo that FingerPaint.file points at into a mutable bitmap, shows it scaled to fit
 * and centred, and paints red round-capped strokes onto that bitmap as the finger moves. A fit
 * matrix maps the bitmap into the view for drawing, and its inverse maps touch points back into
 * bitmap pixels, so strokes land on the photo at its own resolution whatever the scale. Each size
 * change refits both matrices and, while no bitmap exists, creates a white sheet of the view's
 * size.
 */
package su.lanleto.maxgroup.supervisor.activities.fingerPaint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import su.lanleto.maxgroup.supervisor.SharedFunctions.SharedFunctions;

/**
 * Shows the photo picked for the new task (FingerPaint.file) and draws finger strokes on it.
 * Without a readable photo it draws on a white sheet of the view's size.
 */
public class PaintView extends View {
    /**
     * Drawing surface in bitmap pixels, with mCanvas drawing into it; both stay null until a photo
     * or sheet is set, and onDraw and onTouchEvent check for that.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private final Paint mPaint = new Paint();
    private final Matrix mMatrix = new Matrix();
    /**
     * Stays the identity until updateMatrix runs on a laid-out view.
     */
    private final Matrix mInverse = new Matrix();
    /**
     * Last touch point in bitmap coordinates, where the next segment starts.
     */
    private float mLastX, mLastY;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(8);
        // The photo is read before the view has a size, so updateMatrix skips here and the fit
        // waits for onSizeChanged.
        Bitmap photo = FingerPaint.file == null ? null : SharedFunctions.getBitmapFromPath(FingerPaint.file.getPath());
        if (photo != null) {
            // A Canvas needs a mutable bitmap, so an immutable decoded photo is converted first.
            setBitmap(photo.isMutable() ? photo : SharedFunctions.convertToMutable(photo));
        }
    }

    private void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mCanvas = new Canvas(mBitmap);
        updateMatrix();
    }

    // The picture is fitted into the view; touches are mapped back into picture coordinates.
    private void updateMatrix() {
        // Before layout the width and height are 0, and a zero-size target rect would give a
        // degenerate matrix.
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
            // CENTER keeps the aspect ratio: a 2000×1000 photo in a 1000×1000 view is scaled by
            // 0.5 and moved 250 px down, leaving bars above and below.
            mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            mMatrix.invert(mInverse);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The white sheet takes the first non-zero size; later size changes keep it and only refit
        // it, and after clearData the next size change makes a new sheet.
        if (mBitmap == null && w > 0 && h > 0) {
            Bitmap sheet = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            sheet.eraseColor(Color.WHITE);
            setBitmap(sheet);
        }
        // Refits for both photo and sheet, since the new view size changes the scale.
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mMatrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so its later events do not arrive here.
        if (mCanvas == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        // With scale 0.5 and a 250 px offset, a touch at (500, 500) maps to (1000, 500) in the
        // photo.
        mInverse.mapPoints(point);
        // DOWN only records a start point; each MOVE or UP joins the previous point to this one,
        // so a stroke is a chain of short straight segments.
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            mCanvas.drawLine(mLastX, mLastY, point[0], point[1], mPaint);
            invalidate();
        }
        // Updated on every action, DOWN included, so the next segment starts under the finger.
        mLastX = point[0];
        mLastY = point[1];
        return true;
    }

    /**
     * Writes the photo with its strokes to a new file; null when nothing is shown.
     */
    public File saveToFile() {
        return SharedFunctions.saveBitmapToFile(mBitmap);
    }

    public void clearData() {
        // With both cleared, onDraw shows nothing and touches are ignored until onSizeChanged next
        // makes a sheet.
        mBitmap = null;
        mCanvas = null;
        invalidate();
    }
}
