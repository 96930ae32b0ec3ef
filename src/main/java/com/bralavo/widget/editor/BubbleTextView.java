/*
 * TextView that paints its own background and, when enabled, a bubble around the block of laid-out
 * text. The constructor reads the enable flag, drawable and color from styled attributes, then
 * initBubble takes the background away from View so draw can paint it. Each draw paints
 * background, then bubble, then lets TextView draw the text on top. As neither drawable sits in
 * View's own slots, this class forwards state changes, accepts their invalidations and sets or
 * clears their callbacks on attach and detach.
 */
package com.bralavo.widget.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralavo.trial.Action;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.DrawableAttrs;
import com.bralavo.trial.BralaVoSdk;
import com.bralavo.trial.TintDrawableWrapper;

/**
 * TextView that can draw a bubble behind its text.
 */
public class BubbleTextView extends TextView {

    /**
     * Fetched once per view; perform is called on every draw, between background and bubble.
     */
    private final Action bubbleHelper = BralaVoSdk.getSettings();

    private boolean drawBubble;
    private TintDrawableWrapper bubbleDrawable;
    private Drawable backgroundDrawable;
    /**
     * Set by setFrame when an edge moves; draw resizes the background once and clears it.
     */
    private boolean boundsChanged;
    /**
     * Corner radius of the rounded rectangle drawn when no bubble drawable is set.
     */
    private float bubbleRadius;
    /**
     * Space added left and right of the text block.
     */
    private float bubblePadding;
    /**
     * Space added above the first line and below the last.
     */
    private float bubbleInset;

    /**
     * Reused on every frame so draw allocates nothing.
     */
    private final RectF bubbleBounds = new RectF();
    private final Rect paddingRect = new Rect();
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final DrawableAttrs styleAttrs = AttributeMapCache.getInstance(DrawableAttrs.class);
        final TypedArray array = context.obtainStyledAttributes(attrs,
                styleAttrs.getAttributeIds(), defStyle, 0);
        setDrawBubble(styleAttrs.isEnabled(array));
        // The drawable is set before the color so setBubbleColor can pass the tint to the wrapper;
        // in the reverse order the wrapper would keep tint 0.
        setBubbleDrawable(styleAttrs.getDrawable(array));
        setBubbleColor(styleAttrs.getColor(array));
        array.recycle();
        initBubble();
    }

    private void initBubble() {
        /* 让 TextView 本身可以获得焦点，用以 backgroundDrawable 拥有 StateXXX
         * 的能力 */
        setFocusable(true);
        backgroundDrawable = getBackground();
        /* 擦去原背景，由 draw() 自行绘制 */
        setBackgroundDrawable(null);

        // Sizes are given in dp and turned into pixels: at density 2 the radius is 16, the side
        // padding 10 and the inset 2 pixels.
        final float density = DisplayUtils.getDensity();
        bubbleRadius = 8f * density;
        bubblePadding = 5f * density;
        bubbleInset = 1f * density;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Only a real change of an edge marks the background bounds stale.
        if (getLeft() != l || getRight() != r || getTop() != t || getBottom() != b) {
            boundsChanged = true;
        }
        return super.setFrame(l, t, r, b);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Needed because neither drawable is the View background, so their invalidate requests
        // would otherwise be ignored.
        return who == backgroundDrawable || who == bubbleDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        // Both drawables get the view's state before TextView updates its own.
        final int[] state = getDrawableState();
        final Drawable back = backgroundDrawable;
        if ((back != null) && back.isStateful()) {
            back.setState(state);
        }
        final TintDrawableWrapper bubble = bubbleDrawable;
        if ((bubble != null) && bubble.isStateful()) {
            bubble.setState(state);
        }
        super.drawableStateChanged();
    }

    @Override
    public void draw(Canvas canvas) {
        if (backgroundDrawable != null) {
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();
            // Bounds cover the whole view and are refreshed only after a frame change.
            if (boundsChanged) {
                backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
                boundsChanged = false;
            }
            // The canvas passed to draw is already shifted by the scroll; translating back keeps
            // the background fixed to the view rather than moving with scrolled text.
            if ((scrollX | scrollY) == 0) {
                backgroundDrawable.draw(canvas);
            } else {
                canvas.translate(scrollX, scrollY);
                backgroundDrawable.draw(canvas);
                canvas.translate(-scrollX, -scrollY);
            }
        }
        // 执行动作
        bubbleHelper.perform();

        final TintDrawableWrapper bubble = bubbleDrawable;
        // A color of 0 is fully transparent, so with no drawable there would be nothing to paint.
        final boolean shouldDrawBubble = drawBubble
                && (bubblePaint.getColor() != 0 || bubble != null);
        // painting the bubble option
        if (shouldDrawBubble) {
            final Layout layout = getLayout();
            final RectF area = bubbleBounds;
            final int left = getCompoundPaddingLeft();
            final int top = getExtendedPaddingTop();
            final int lines = layout.getLineCount();
            final int lastline = lines - 1;
            float textLeft = layout.getLineLeft(0);
            float textRight = layout.getLineRight(0);

            // The widest extent over all lines is kept so the bubble covers every line: lines
            // spanning 0–120 and 4–80 give 0 to 120.
            for (int i = 1; i < lines; i++) {
                float lineLeft = layout.getLineLeft(i);
                if (lineLeft < textLeft) {
                    textLeft = lineLeft;
                }
                float lineRight = layout.getLineRight(i);
                if (lineRight > textRight) {
                    textRight = lineRight;
                }
            }
            // Example with compound padding 8, bubble padding 10 and text 0–120 in a 100-pixel
            // view: left is 8 + 0 - 10 = -2, and right would be 138 but is clamped to scrollX +
            // 100.
            area.set(left + textLeft - bubblePadding, top + layout.getLineTop(0) - bubbleInset,
                    Math.min(left + textRight + bubblePadding, getScrollX() + getWidth()),
                    top + layout.getLineBottom(lastline) + bubbleInset);

            if (bubble != null) {
                final Drawable nineDrawable = bubble.getWrappedDrawable();
                final Rect padding = paddingRect;
                padding.setEmpty();
                // A nine-patch's own padding is added outward so its content area, not its outer
                // edge, wraps the text.
                if ((nineDrawable instanceof NinePatchDrawable)
                        && ((NinePatchDrawable) nineDrawable).getPadding(padding)) {
                    area.left -= padding.left;
                    area.top -= padding.top;
                    area.right += padding.right;
                    area.bottom += padding.bottom;
                }
                // The casts truncate toward zero, so fractional edges move by less than a pixel.
                bubble.setBounds((int) area.left, (int) area.top, (int) area.right, (int) area.bottom);
                bubble.draw(canvas);
            } else {
                canvas.drawRoundRect(area, bubbleRadius, bubbleRadius, bubblePaint);
            }
        }
        super.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (backgroundDrawable != null) {
            // Callbacks are set only while attached so the drawables can request redraws; detach
            // clears them so they keep no reference to the view.
            backgroundDrawable.setCallback(this);
        }
        if (bubbleDrawable != null) {
            bubbleDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (backgroundDrawable != null) {
            backgroundDrawable.setCallback(null);
        }
        if (bubbleDrawable != null) {
            bubbleDrawable.setCallback(null);
        }
    }

    private void setBubbleDrawable(Drawable drawable) {
        if (bubbleDrawable != null) {
            bubbleDrawable.setCallback(null);
        }
        if (drawable != null) {
            // Any other drawable is wrapped with tint 0 so setBubbleColor can tint it later; the
            // previous drawable's callback was cleared just above.
            drawable = ((drawable instanceof TintDrawableWrapper) ? drawable
                    : new TintDrawableWrapper(drawable, 0));
            drawable.setCallback(this);
        }
        bubbleDrawable = (TintDrawableWrapper) drawable;
    }

    public void setDrawBubble(boolean drawBubble) {
        this.drawBubble = drawBubble;
    }

    public boolean getDrawBubble() {
        return drawBubble;
    }

    public void setBubbleColor(int color) {
        // One color drives both the rounded-rectangle paint and the wrapper's tint, then a redraw
        // is requested.
        bubblePaint.setColor(color);
        if (bubbleDrawable != null) {
            bubbleDrawable.setTintColor(color);
        }
        invalidate();
    }
}
