package com.bralavo.trial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

/**
 * Shows paging position either as a sliding bar (style 0) or as a centred row of dots or drawable
 * icons (style 1). Any other style draws nothing.
 */
class PageIndicator extends View {

    private static final float density = DisplayUtils.getDensity();
    private static final int barHeight = DisplayUtils.dpToPx(4);
    private static final int defaultHeight = DisplayUtils.dpToPx(10);
    /**
     * One scratch rectangle is shared by every instance, so drawing does not allocate a RectF per
     * frame.
     */
    private static final RectF rect = new RectF();

    private boolean autoFade = true;
    private int fadeDelay;
    private int fadeDuration;
    private Animation fadeAnimation;

    private int pageCount;
    private int scrollOffset;
    private int currentPage;
    private Paint highlightPaint;
    private Paint backgroundPaint;
    private int dotSpacing;
    private int style;
    private TransitionDrawable drawables;

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        final AnimationAttrs schema = AttributeMapCache.getInstance(AnimationAttrs.class);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                schema.getAttributeIds(), defStyle, 0);

        int delay = schema.getFadeDelay(a);
        int duration = schema.getFadeDuration(a);

        // The fade goes from fully opaque to invisible. Fill-after keeps the view invisible once
        // the fade ends instead of snapping back to opaque.
        Animation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(duration);
        fade.setRepeatCount(0);
        fade.setInterpolator(new LinearInterpolator());
        fade.setFillEnabled(true);
        fade.setFillAfter(true);

        // The value read by getFadeDelay becomes the delay before fading starts. The value read by
        // getFadeDuration becomes the length of the fade itself.
        fadeDelay = delay;
        fadeDuration = duration;
        fadeAnimation = fade;

        int color;

        color = schema.getIndicatorColor(a);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(color);

        color = schema.getHighlightColor(a);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(color);

        // The value read by getIndicatorStyle selects the style: 0 for bars, 1 for dots or drawables.
        style = schema.getIndicatorStyle(a);

        int inset = schema.getInset(a);
        // The inset pads only the top and bottom. The dot radius is derived from the height left
        // between them.
        setPadding(0, inset, 0, inset);

        setDrawables(schema.getIndicatorDrawable(a));
        // The spacing is added to each dot's width when stepping along the row.
        dotSpacing = schema.getDotSpacing(a);

        a.recycle();
    }

    private static final String drawableErrorText = StringDecoder.decode(new long[]{-1411046555642839312L,
            7339404091343718376L, -3730532988624676344L,
            -2831597077998055394L, 6842946015590029619L, 5830599051213701162L, -6025271323873646788L,
            6938871417267477060L, 7109077865489563501L, 8673670326475359862L, -2773644488055915976L,
            8219152626169556962L, -5863408071475837736L, -2733963811333267205L, -6163535373485909027L,
            -976363863683089311L});

    /**
     * Null means plain dots are drawn. Otherwise layer 0 is used for unselected pages and layer 1
     * for the selected page. A rejected drawable throws with the stored message.
     */
    private void setDrawables(Drawable drawable) {
        if (drawable == null
                || (drawable instanceof TransitionDrawable
                && (((TransitionDrawable) drawable).getNumberOfLayers() >= 2))
                && (drawable.getIntrinsicHeight() >= 0)) {
            drawables = (TransitionDrawable) drawable;
        } else {
            throw new IllegalArgumentException(drawableErrorText);
        }
    }

    public void setPageCount(int count) {
        pageCount = count;
        invalidate();
        restartFade();
    }

    /**
     * Every state change clears the running fade and schedules a new one fadeDelay ms from now, so
     * the indicator stays visible while paging continues. A fade duration of zero or less turns
     * fading off.
     */
    private void restartFade() {
        if (autoFade && fadeDuration > 0) {
            clearAnimation();
            fadeAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis() + fadeDelay);
            setAnimation(fadeAnimation);
        }
    }

    void setAutoFade(boolean autofade) {
        autoFade = autofade;
        invalidate();
        restartFade();
    }

    private static final String pageErrorText = StringDecoder.decode(new long[]{164614377706241474L,
            -7066810095879028543L, 3778523069569979298L,
            4516611630479053505L, 2040900223837449481L, 5290158623787066482L});

    /**
     * Calls are ignored until a page count is set, and an out-of-range page throws. The bar jumps
     * straight to the page's slot: page 2 of 4 on a 400 px view gives an offset of 200.
     */
    public void setCurrentPage(int page) {
        if (pageCount == 0) {
            return;
        } else if (page < 0 || page >= pageCount) {
            throw new IllegalArgumentException(pageErrorText);
        } else if (currentPage != page) {
            currentPage = page;
            scrollOffset = page * getPageWidth();
            invalidate();
            restartFade();
        }
    }

    /**
     * Integer division by pageCount, so the count must be non-zero.
     */
    public int getPageWidth() {
        return getWidth() / pageCount;
    }

    public void setScrollOffset(int offset) {
        if (scrollOffset != offset) {
            scrollOffset = offset;
            invalidate();
            restartFade();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), measureHeight(heightMeasureSpec));
    }

    /**
     * An EXACTLY spec always wins. Otherwise the height is computed per style and capped by the
     * spec size under AT_MOST. A null drawable returns 10dp directly, with no padding and no cap.
     */
    private int measureHeight(int heightMeasureSpec) {
        int height;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            height = specSize;
        } else {
            switch (style) {
                case 0: // bars
                    // Bars are 4dp tall plus the vertical padding.
                    height = barHeight + getPaddingTop() + getPaddingBottom();
                    break;
                case 1: // drawables or dots
                    Drawable d = drawables;
                    if (d == null) {
                        return defaultHeight;
                    }
                    height = d.getIntrinsicHeight();
                    // A negative intrinsic height means the drawable has none, so 10dp is used
                    // instead.
                    if (height < 0) {
                        height = defaultHeight;
                    }
                    height += getPaddingTop() + getPaddingBottom();
                    break;
                default:
                    height = specSize;
            }
            if (specMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, specSize);
            }
        }
        return height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pages there is nothing to draw. This also keeps the width / pageCount divisions
        // below from dividing by zero.
        if (pageCount == 0) {
            return;
        }
        switch (style) {
            case 0:
                drawBars(canvas);
                break;
            case 1:
                drawDrawables(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Draws a full-width track in the background colour and a slice one page wide in the highlight
     * colour at scrollOffset. Example: 300 px wide, 3 pages, offset 100 highlights 100..200.
     */
    private void drawBars(Canvas canvas) {
        final RectF rect = PageIndicator.rect;
        final int width = getWidth();
        final int height = getHeight();
        final int offset = scrollOffset;
        final int pageCount = this.pageCount;
        rect.set(0, 0, width, height);
        canvas.drawRect(rect, backgroundPaint);
        rect.set(offset, 0, offset + (width / pageCount), height);
        canvas.drawRect(rect, highlightPaint);
    }

    private void drawDrawables(Canvas canvas) {
        TransitionDrawable drawables = this.drawables;
        if (drawables == null) {
            drawDots(canvas);
            return;
        }
        final int width = getWidth();
        final int height = getHeight();
        final int count = pageCount;
        final boolean countIsOdd = (count % 2 != 0);
        final int iconWidth = drawables.getIntrinsicWidth();
        final int iconHeight = drawables.getIntrinsicHeight();
        final int halfIconWidth = iconWidth / 2;
        final int halfIconHeight = iconHeight / 2;
        final int halfWidth = (width / 2);
        final int halfHeight = (height / 2);
        final int inc = iconWidth + dotSpacing;
        // x centre of the first icon, chosen so the row sits around the view's centre. Example: 3
        // icons, inc 20, halfWidth 100 gives centres 80, 100, 120.
        final int firstX = countIsOdd ? (halfWidth - ((count / 2) * inc))
                : (halfWidth - (((count - 1) * inc) / 2));
        final Drawable unselected = drawables.getDrawable(0);
        final Drawable selected = drawables.getDrawable(1);
        final Drawable[] drawable = new Drawable[]{
                null
        };
        final int pw = (width / count);
        // The offset is clamped to 0..width so overscroll cannot put the selection past the ends.
        final int offset = MathUtils.clamp(scrollOffset, 0, width);
        final int hpw = pw / 2;
        for (int i = 0; i < count; i++) {
            // A page is selected when the offset lies within half a page width of that page's
            // start. Example: pw 100, offset 140 selects page 1, since |140-100| = 40 < 50.
            boolean isSelected = Math.abs(offset - (i * pw)) < hpw;
            drawable[0] = isSelected ? selected : unselected;
            final int loc = firstX + (i * inc);
            final int dx = loc - halfIconWidth;
            final int dy = halfHeight - halfIconHeight;
            drawable[0].setBounds(dx, dy, dx + iconWidth, dy + iconHeight);
            drawable[0].draw(canvas);
        }
    }

    private void drawDots(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        final int halfWidth = width / 2;
        final int halfHeight = height / 2;
        final int count = pageCount;
        // The dot diameter is the height left inside the padding. minorRadius equals r, so selected
        // and unselected dots differ only in paint.
        final float diameter = height - getPaddingTop() - getPaddingBottom();
        final float r = diameter / 2.0f; //radius
        final float minorRadius = r / 1.0f;
        final boolean countIsOdd = (count % 2 != 0);
        final float inc = r + r + dotSpacing;
        final float firstX = countIsOdd ? (halfWidth - ((count / 2) * inc))
                : (halfWidth - (((count - 1) / 2f) * inc));
        final int pw = (width / count);
        final int offset = MathUtils.clamp(scrollOffset, 0, width);
        final float hpw = pw / 2.0f;
        for (int i = 0; i < count; i++) {
            boolean isSelected = Math.abs(offset - (i * pw)) < hpw;
            final float x = firstX + (i * inc);
            final float y = halfHeight;
            final float radius = isSelected ? r : minorRadius;
            final Paint paint = isSelected ? highlightPaint : backgroundPaint;
            canvas.drawCircle(x, y, radius, paint);
        }
    }

}
