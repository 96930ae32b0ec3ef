/*
 * Paints a note-style background behind a TextView that also implements NoteInterface: a flat or
 * gradient paper fill, horizontal rules under every text line continued to the bottom of the view,
 * and one of three margin styles. The constructor builds the paints once, and draw reuses them,
 * changing color, shader and stroke width on each call, so strokePaint carries settings from one
 * margin helper to the next. Drawing happens in scrolled content coordinates, which is why the
 * paper, the rules and the margins are offset by the view's scroll position.
 */
package com.bralavo.trial;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.TextView;

import com.bralavo.widget.editor.NoteInterface;

/**
 * Draws the paper, the ruled lines and the margin of a NoteInterface text view.
 */
public class NoteDecoration {
    private final Paint fillPaint;
    /**
     * Shared by drawMarginLine and drawMarginRect, so each one sets its own color and stroke width
     * before drawing.
     */
    private final Paint strokePaint;
    private final Paint shadowPaint;
    private final Paint paperPaint;
    private final Paint linePaint;

    private NoteInterface noteView;
    /**
     * Reused on every draw so no rectangles are allocated while drawing; paperRect bounds the
     * paper gradient and marginRect the edge margin.
     */
    private final RectF paperRect = new RectF();
    private final RectF marginRect = new RectF();

    /**
     * Gap between the two lines of the default margin, converted from 4 dp to pixels once for all
     * instances.
     */
    private final static int lineInset = DisplayUtils.dpToPx(4);
    private static final Rect tempRect = new Rect();

    private final Action renderer = BralaVoSdk.getSettings();

    /**
     * Constructs a decoration for the specified note view.
     * 
     * @param noteView The note view to decorate; must be a TextView.
     */
    NoteDecoration(NoteInterface noteView) {
        this.noteView = noteView;
        // draw casts the view to TextView, so any other implementation is rejected here with
        // IllegalArgumentException.
        if (!(noteView instanceof TextView))
            throw new IllegalArgumentException("view must be an instance of TextView.");

        // The line paint is not anti-aliased and keeps the default hairline width, while the fill,
        // stroke and shadow paints used for margins are anti-aliased.
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paperPaint = new Paint();
        paperPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Draws the paper background, the ruled lines and the margin onto the canvas.
     * 
     * @param canvas The canvas to draw on.
     */
    public void draw(Canvas canvas) {
        if (!(noteView instanceof TextView))
            return;

        TextView textView = (TextView) noteView;

        final int scrollY = textView.getScrollY();
        final int scrollX = textView.getScrollX();
        final int lineCount = textView.getLineCount();
        final int height = textView.getHeight();
        final int width = textView.getWidth();
        // getLineBounds returns the baseline of the given line, so topRef is the last text line's
        // baseline and the point from which the extra rules are spaced.
        int topRef = textView.getLineBounds(lineCount - 1, null);
        int lineHeight = textView.getLineHeight();
        // Number of rules from that baseline to the bottom of the visible area, e.g. scrollY 0,
        // height 800, topRef 300 and lineHeight 50 give (0 + 800 - 300) / 50 = 10, so rules run
        // from 300 to 800.
        final int numLines = (scrollY + height - topRef) / lineHeight; 

        final int marginType = noteView.getMarginType();
        final boolean drawMargin = noteView.getShouldDrawMargin();
        final boolean shouldDrawLine = noteView.getShouldDrawLine();

        final int paperColor = noteView.getPaperColor();
        // A fully transparent paper color skips the paper fill and makes an unset rule color fall
        // back to light gray.
        boolean transparent = Color.alpha(paperColor) == 0;

        if (!transparent) {
            // Type 1 fills the visible area with a gradient sized from the origin to the scrolled
            // bottom-right corner, type 0 floods the canvas with the flat color, and any other
            // type paints no paper.
            switch (noteView.getPaperColorType()) {
                case 1:
                    Paint paint = paperPaint;
                    paperRect.set(0, 0, width + scrollX, height + scrollY);
                    paint.setShader(
                            ColorUtils.createGradientShader(paperRect, paperColor));
                    canvas.drawRect(scrollX, scrollY, scrollX + width, scrollY
                            + height, paint);
                    break;
                case 0:
                    canvas.drawColor(paperColor);
                    break;
            }
        }

        if (shouldDrawLine) {
            final int lineColor = noteView.getLineColor();

            Paint linePaint = this.linePaint;
            // A line color of 0 means none was chosen: rules use light gray over transparent
            // paper, otherwise the paper color darkened by 0.15, so they stand out from the paper.
            int lineColorResolved = lineColor == 0 ? transparent ? Color.LTGRAY : 
                ColorUtils.darken(paperColor, 0.15f) : lineColor;
            linePaint.setColor(lineColorResolved);
            final float startX = scrollX;
            final float stopX = width + startX;
            
            // One rule per text line, one pixel below its baseline, so the rules follow lines of
            // differing height.
            for (int i = 0; i < lineCount; i++) {
                int y = textView.getLineBounds(i, null);
                canvas.drawLine(startX, y + 1, stopX, y + 1, linePaint);
            }
            
            // continue the ruling below the last text line down to the bottom of the view
            for (int i = 0; i <= numLines; i++) {
                // Below the text there is no layout to ask, so rules are spaced by the fixed line
                // height; i equal to 0 lands on the last text line's rule.
                int y = topRef + (i * lineHeight);
                canvas.drawLine(startX, y + 1, stopX, y + 1, linePaint);
            }

        }
        
        // Runs after the paper and rules and before the margin, so the margin is drawn on top of
        // them.
        renderer.perform();

        if (drawMargin) {
            float startY = scrollY;
            float stopY = startY + height;

            final int marginWidth = noteView.getMarginWidth();
            final int marginColor = noteView.getMarginColor();
            // Outline width for the edge style's rectangle, one fifth of the margin width, e.g. a
            // width of 10 gives 2.
            float strokeWidth = marginWidth * 0.2f;

            switch (marginType) {
                case NoteInterface.MARGIN_TYPE_EDGE:
                    int layoutHeight = textView.getLayout().getHeight();
                    // Starts the rectangle at most one line above the content top, inset by 5,
                    // e.g. lineHeight 40 and scrollY 100 give max(-40, -100) + 5 = -35, while
                    // scrollY 0 gives 5.
                    float top = Math.max(-lineHeight, -scrollY) + 5;
                    // While more than a line of text lies below the visible area, the rectangle
                    // ends one line past the visible bottom so its rounded end stays off screen;
                    // otherwise it stops 5 above the end of the layout.
                    float bottom = (scrollY + height < layoutHeight - lineHeight) ? scrollY
                            + height + (lineHeight) : layoutHeight - 5;
                    // Spans from -marginWidth to marginWidth, so half of the rectangle lies left
                    // of content x = 0 and only its right half shows as a band along the edge.
                    marginRect.set(-marginWidth, top, marginWidth, bottom);
                    drawMarginRect(canvas, marginColor, marginRect, strokeWidth);
                    break;
                case NoteInterface.MARGIN_TYPE_LINE:
                    drawMarginLine(canvas, marginColor, marginWidth, startY,
                            stopY, strokeWidth);
                    break;
                // Any other margin type draws the double-line margin.
                default:
                    drawMargin(canvas, marginColor, marginWidth, startY,
                            stopY, strokeWidth);
                    break;
            }
        } 

    }

    private void drawMargin(Canvas canvas, int color, float x, float y0,
            float y1, float strokeWidth) {
        drawMarginLine(canvas, color, x, y0, y1, strokeWidth);
        // The second line sits lineInset to the left, e.g. x 20 with an inset of 8 pixels gives
        // 12; it is skipped when it would fall at or left of 0.
        int insetX = (int) x - lineInset;
        if (insetX > 0)
            drawMarginLine(canvas, color, insetX, y0, y1, strokeWidth);
    }

    private void drawMarginLine(Canvas canvas, int color, float x, float y0,
            float y1, float strokeWidth) {
        final Paint paint = this.strokePaint;

        paint.setColor(color);
        // Resets the shared paint, which drawMarginRect may have left with a wider outline width,
        // so the margin is drawn as a 1-pixel line.
        paint.setShader(null);
        paint.setStrokeWidth(1.f);

        canvas.drawLine(x, y0, x, y1, paint);
    }

    private void drawMarginRect(Canvas canvas, int color, RectF rect,
            float strokeWidth) {
        final float radius = 3.f;
        final Paint shadowPaint = this.shadowPaint;
        // Three passes give depth: a soft black shadow offset 1 pixel down and right, the gradient
        // fill, then an outline darkened by 0.35 at the given width.
        shadowPaint.setShadowLayer(1.5f, 1.f, 1.f, Color.BLACK);
        canvas.drawRoundRect(rect, radius, radius, shadowPaint);

        Paint fillPaint = this.fillPaint;
        fillPaint.setShader(
                ColorUtils.createGradientShader(rect, color));
        canvas.drawRoundRect(rect, radius, radius, fillPaint);

        Paint strokePaint = this.strokePaint;
        strokePaint.setColor(ColorUtils.darken(color, 0.35f));
        strokePaint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(rect, radius, radius, strokePaint);
    }
}
