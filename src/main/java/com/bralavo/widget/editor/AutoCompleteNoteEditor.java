/*
 * Auto-complete text field drawn as a sheet of note paper. The constructor copies line, margin and
 * paper settings from styled attributes, and a NoteDecoration made from this view paints the paper
 * under the text on each draw. While the margin is shown its width is kept inside the left
 * padding: the margin setters shift the padding through super.setPadding, and the setPadding
 * override adds the width to whatever a caller passes.
 */
package com.bralavo.widget.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.bralavo.trial.CardAttrs;
import com.bralavo.trial.NoteDecoration;
import com.bralavo.trial.NoteDecorationFactory;

public class AutoCompleteNoteEditor extends AutoCompleteTextView implements NoteInterface {
    /**
     * Whether the margin width is currently counted in the left padding.
     */
    private boolean shouldDrawMargin;
    private boolean shouldDrawLine;
    private int paperColor;
    private int paperColorType;
    private int lineColor;
    private int marginColor;
    private int marginWidth;
    /**
     * Paints the paper background; built once per view and used by onDraw.
     */
    private final NoteDecoration paperRenderer;
    private int marginType;
    /**
     * Runs inside the constructor; marginWidth is still 0 when setShouldDrawMargin runs, so that
     * toggle shifts nothing and the padding grows only once setMarginWidth stores the real width.
     * The TypedArray is recycled after every value is copied out.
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
        // The paper is painted before super.onDraw so the text lands on top of it.
        paperRenderer.draw(canvas);
        super.onDraw(canvas);
    }

    public AutoCompleteNoteEditor(Context context) {
        this(context, null);
    }

    public AutoCompleteNoteEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(context, attrs);
        // Created after the attributes are applied, and must exist before the first draw because
        // onDraw uses it unchecked.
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
        // Padding moves only on a real toggle, so setting the same value twice does not add or
        // remove the width twice. Example: left padding 10 and width 24 give 34 when turned on and
        // 10 again when turned off.
        final boolean shouldChange = this.shouldDrawMargin != shouldDrawMargin;
        this.shouldDrawMargin = shouldDrawMargin;
        if (shouldChange) {
            if (shouldDrawMargin) {
                // super.setPadding bypasses the override below, which would add the width a second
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
        // While the margin is shown the old width is swapped for the new one: padding 34 with old
        // width 24 and new width 30 becomes 34 - 24 + 30 = 40. While hidden only the field
        // changes, and the next toggle uses it.
        final int orgMarginWidth = marginWidth;
        this.marginWidth = width;
        if (shouldDrawMargin) {
            super.setPadding(getPaddingLeft() - orgMarginWidth + marginWidth, getPaddingTop(),
                    getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Callers pass the padding they want for the text; the margin width is added on top, so
        // setPadding(10, ...) with a 24-pixel margin shown leaves getPaddingLeft at 34.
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
