/*
 * Editable text field drawn as note paper with optional lines and margin. The constructor reads
 * those settings from styled attributes and then creates a NoteDecoration for this view, which
 * onDraw paints before the text. When the margin is shown its width is folded into the left
 * padding: the margin setters change padding through super.setPadding, and the setPadding override
 * adds the width to the left value any caller gives.
 */
package com.bralavo.widget.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bralavo.trial.CardAttrs;
import com.bralavo.trial.NoteDecoration;
import com.bralavo.trial.NoteDecorationFactory;

public class NoteEditor extends EditText implements NoteInterface {
    /**
     * Whether the left padding currently includes the margin width.
     */
    private boolean shouldDrawMargin;
    private boolean shouldDrawLine;
    private int paperColor;
    private int paperColorType;
    private int lineColor;
    private int marginColor;
    private int marginWidth;
    /**
     * Draws the paper; created once in the constructor.
     */
    private final NoteDecoration paperRenderer;
    private int marginType;
    /**
     * Runs during construction with marginWidth still 0, so enabling the margin here moves nothing
     * and setMarginWidth afterwards adds the width. The TypedArray is recycled after every value
     * is copied.
     */
    private void applyStyleAttributes(final Context context, final AttributeSet attrs) {
        final CardAttrs styleAttrs = STYLE_ATTRS;
        final TypedArray array = context.obtainStyledAttributes(attrs, styleAttrs.getAttributeIds());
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
        // The paper goes down first so the text is drawn over it.
        paperRenderer.draw(canvas);
        super.onDraw(canvas);
    }

    public NoteEditor(Context context) {
        this(context, null);
    }

    public NoteEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(context, attrs);
        // Built after the attributes are in place; onDraw uses it directly, so it must be set
        // before the first draw.
        paperRenderer = NoteDecorationFactory.create(this);
    }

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
        // Padding shifts only when the state actually flips, so setting the same value again does
        // not double the shift. Example: left padding 8 with width 30 becomes 38 when shown and 8
        // when hidden.
        final boolean shouldChange = this.shouldDrawMargin != shouldDrawMargin;
        this.shouldDrawMargin = shouldDrawMargin;
        if (shouldChange) {
            if (shouldDrawMargin) {
                // super.setPadding avoids the override, which would add the width once more.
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
        // With the margin shown the left padding replaces the old width by the new one: 38 with
        // old width 30 and new width 40 gives 38 - 30 + 40 = 48. With it hidden only the field
        // changes until the next toggle.
        final int orgMarginWidth = marginWidth;
        this.marginWidth = width;
        if (shouldDrawMargin) {
            super.setPadding(getPaddingLeft() - orgMarginWidth + marginWidth, getPaddingTop(),
                    getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The left value a caller gives is for the text; the shown margin's width is added, so
        // setPadding(8, ...) with a 30-pixel margin leaves getPaddingLeft at 38.
        if (shouldDrawMargin) {
            left += marginWidth;
        }
        super.setPadding(left, top, right, bottom);
    }

    public void setMarginType(int type) {
        this.marginType = type;
    }

    public int getMarginType() {
        return marginType;
    }
}
