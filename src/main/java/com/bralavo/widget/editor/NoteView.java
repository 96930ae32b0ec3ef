/*
 * Read-only text view drawn as note paper with optional lines and margin. The constructor copies
 * those settings from styled attributes, then makes a NoteDecoration for this view that onDraw
 * paints under the text. While the margin is shown its width sits inside the left padding: the
 * margin setters move the padding through super.setPadding, and the setPadding override adds the
 * width to the left value a caller passes.
 */
package com.bralavo.widget.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralavo.trial.CardAttrs;
import com.bralavo.trial.NoteDecoration;
import com.bralavo.trial.NoteDecorationFactory;

public class NoteView extends TextView implements NoteInterface {
    /**
     * True while the margin width is counted in the left padding.
     */
    private boolean shouldDrawMargin;
    private boolean shouldDrawLine;
    private int paperColor;
    private int paperColorType;
    private int lineColor;
    private int marginColor;
    private int marginWidth;
    private int marginType;
    /**
     * Paper painter made once per view and used by onDraw.
     */
    private final NoteDecoration paperRenderer;

    /**
     * Called from the constructor with marginWidth still 0, so enabling the margin here shifts
     * nothing and setMarginWidth then adds the real width. The TypedArray is recycled once every
     * value is read.
     */
    private void applyStyleAttributes(final Context context, final AttributeSet attrs) {
        final CardAttrs styleAttrs = STYLE_ATTRS;
        final TypedArray array = context.obtainStyledAttributes(attrs,styleAttrs.getAttributeIds());
        setShouldDrawLine(styleAttrs.getShouldDrawLine(array));
        setShouldDrawMargin(styleAttrs.getShouldDrawMargin(array));
        setPaperColor(styleAttrs.getPaperColor(array));
        setPaperColorType(styleAttrs.getPaperColorType(array));
        setLineColor(styleAttrs.getLineColor(array));
        setMarginColor(styleAttrs.getMarginColor(array));
        setMarginWidth(styleAttrs.getMarginWidth(array));
        setMarginType(styleAttrs.getMarginType(array));
        array.recycle();

    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Drawing the paper before super.onDraw puts the text on top.
        paperRenderer.draw(canvas);
        super.onDraw(canvas);
    }

    public NoteView(Context context) {
        this(context, null);
    }

    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(context, attrs);
        // Created after the attributes are applied; onDraw calls it without a check, so it must
        // exist before drawing begins.
        paperRenderer = NoteDecorationFactory.create(this);
    }

    @Override
    public int getLineColor() {
        return lineColor;
    }

    @Override
    public void setLineColor(int color) {
        this.lineColor = color;
    }

    @Override
    public int getMarginColor() {
        return marginColor;
    }

    @Override
    public void setMarginColor(int color) {
        this.marginColor = color;
    }

    @Override
    public int getPaperColor() {
        return paperColor;
    }

    @Override
    public void setPaperColor(int color) {
        this.paperColor = color;
    }

    @Override
    public int getPaperColorType() {
        return paperColorType;
    }

    @Override
    public void setPaperColorType(int type) {
        this.paperColorType = type;
    }

    @Override
    public boolean getShouldDrawMargin() {
        return this.shouldDrawMargin;
    }

    @Override
    public void setShouldDrawMargin(boolean shouldDrawMargin) {
        // The padding moves only on an actual change, so repeated calls with the same value do
        // nothing more. Example: left padding 6 with width 18 becomes 24 when shown and 6 when
        // hidden.
        final boolean shouldChange = this.shouldDrawMargin != shouldDrawMargin;
        this.shouldDrawMargin = shouldDrawMargin;
        if (shouldChange) {
            if (shouldDrawMargin) {
                // super.setPadding sidesteps the override, which would add the width a second
                // time.
                super.setPadding(getPaddingLeft() + this.marginWidth, getPaddingTop(),
                        getPaddingRight(), getPaddingBottom());
            } else {
                super.setPadding(getPaddingLeft() - this.marginWidth, getPaddingTop(),
                        getPaddingRight(), getPaddingBottom());
            }
        }
    }

    @Override
    public boolean getShouldDrawLine() {
        return this.shouldDrawLine;
    }

    @Override
    public void setShouldDrawLine(boolean shouldDrawLine) {
        this.shouldDrawLine = shouldDrawLine;
    }

    @Override
    public int getMarginWidth() {
        return this.marginWidth;
    }

    @Override
    public void setMarginWidth(int width) {
        // While the margin is shown the left padding exchanges old width for new: 24 with old
        // width 18 and new width 10 gives 24 - 18 + 10 = 16. While hidden only the field changes,
        // used at the next toggle.
        final int orgMarginWidth = marginWidth;
        this.marginWidth = width;
        if (shouldDrawMargin) {
            super.setPadding(getPaddingLeft() - orgMarginWidth + marginWidth, getPaddingTop(),
                    getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The caller's left padding is meant for the text; the shown margin's width is added, so
        // setPadding(6, ...) with an 18-pixel margin gives getPaddingLeft 24.
        if (shouldDrawMargin) {
            left += marginWidth;
        }
        super.setPadding(left, top, right, bottom);
    }

    @Override
    public void setMarginType(int type) {
        this.marginType = type;
    }

    @Override
    public int getMarginType() {
        return marginType;
    }
}
