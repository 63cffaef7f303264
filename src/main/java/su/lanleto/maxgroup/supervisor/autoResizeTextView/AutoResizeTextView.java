/*
 * After each layout, shrinks the text one pixel at a time until a StaticLayout of it fits the
 * content height and the line limit. Every pass starts again from the size the caller last set, so
 * the text can grow back when more space appears.
 */
package su.lanleto.maxgroup.supervisor.autoResizeTextView;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that lowers its text size until the text fits its height and line limit.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 8;
    /**
     * Held in pixels, since getTextSize reports px even though setTextSize(float) takes sp.
     */
    private float mMaxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        mMaxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Compound padding covers padding plus drawables, so this is the width the text actually
        // wraps in.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0 || getText().length() == 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        // With a 20 px maximum and text that fits at 17 px, four layouts are tried; if nothing
        // fits, the first size not above 8 is kept even though it overflows.
        while (size > MIN_TEXT_SIZE) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
            if (layout.getHeight() <= height && layout.getLineCount() <= getMaxLines()) {
                break;
            }
            size--;
        }
        // The two-argument setter is not overridden, so mMaxTextSize keeps the caller's size; the
        // relayout it causes finds the same size and skips, so it does not loop.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
