/*
 * Multi-token auto-complete field drawn as lined note paper. Construction copies the line, margin
 * and paper settings from styled attributes and then builds a NoteDecoration from this view, which
 * onDraw paints beneath the text. The margin's width lives inside the left padding while the
 * margin is shown: the margin setters adjust it through super.setPadding, and the overridden
 * setPadding adds the width to any value a caller supplies.
 */
package com.bralavo.widget.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.bralavo.trial.CardAttrs;
import com.bralavo.trial.NoteDecoration;
import com.bralavo.trial.NoteDecorationFactory;

public class MultiAutoCompleteNoteEditor extends MultiAutoCompleteTextView implements NoteInterface {

    /**
     * True while the margin width is part of the left padding.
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
     * Paper painter created once in the constructor and used on every draw.
     */
    private final NoteDecoration paperRenderer;

    /**
     * Called from the constructor while marginWidth is still 0, so turning the margin on here adds
     * nothing; setMarginWidth then adds the real width to the left padding. The TypedArray is
     * recycled once all values are read.
     */
    private void applyStyleAttributes(final Context context, final AttributeSet attrs) {
        final CardAttrs styleAttrs = STYLE_ATTRS;
        final TypedArray array = context.obtainStyledAttributes(attrs,
                styleAttrs.getAttributeIds());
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
        // Painting the paper first keeps the text above it.
        paperRenderer.draw(canvas);
        super.onDraw(canvas);
    }

    public MultiAutoCompleteNoteEditor(Context context) {
        this(context, null);
    }

    public MultiAutoCompleteNoteEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(context, attrs);
        // Assigned after the attributes are applied; onDraw calls it without a null check, so it
        // has to be ready before drawing starts.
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
        // Only a change of state moves the padding, so repeated calls with the same value leave it
        // alone. Example: left padding 12 with width 20 becomes 32 when shown and 12 when hidden.
        final boolean shouldChange = this.shouldDrawMargin != shouldDrawMargin;
        this.shouldDrawMargin = shouldDrawMargin;
        if (shouldChange) {
            if (shouldDrawMargin) {
                // Going through super.setPadding skips the override, which would add the width
                // again.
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
        // While the margin is shown the left padding trades the old width for the new: 32 with old
        // width 20 and new width 16 gives 32 - 20 + 16 = 28. While hidden only the field is
        // updated, for use at the next toggle.
        final int orgMarginWidth = marginWidth;
        this.marginWidth = width;
        if (shouldDrawMargin) {
            super.setPadding(getPaddingLeft() - orgMarginWidth + marginWidth, getPaddingTop(),
                    getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The caller's left padding is for the text; with the margin shown its width is added, so
        // setPadding(12, ...) and a 20-pixel margin give getPaddingLeft 32.
        if (shouldDrawMargin) {
            left += marginWidth;
        }
        super.setPadding(left, top, right, bottom);
    }

    @Override
    public void setMarginType(final int type) {
        this.marginType = type;
    }

    @Override
    public int getMarginType() {
        return marginType;
    }
}
