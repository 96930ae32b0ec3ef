/*
 * Sets up a ProgressBar's drawables so their parts can be tinted, shimmered and reset through a
 * single helper. The constructor wraps the bar's current indeterminate and progress drawables,
 * then reads style attributes to tint them. The progress drawable becomes a rebuilt LayerDrawable
 * whose progress and secondaryProgress layers are wrappers. Every layer operation first looks the
 * layer up by id through findLayer, and each one does nothing unless the layer has the expected
 * wrapper type. Drawable swaps go through apply methods that raise an updating flag while the
 * bar's setter runs.
 */
package com.bralavo.trial;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressDrawables {
    /**
     * Scratch rectangle shared by every instance; setProgressDrawable locks on it while it holds
     * the old bounds.
     */
    private static final Rect tempBounds = new Rect();

    private final ProgressBar progressBar;
    private final DrawableWrapper wrapperFactory;
    public final Action stateHelper;

    private boolean updatingDrawables;

    public ProgressDrawables(final ProgressBar progressBar,
                             final AttributeSet attrs,
                             final int defStyle,
                             final DrawableWrapper wrapperFactory) {
        stateHelper = BralaVoSdk.getSettings();
        this.progressBar = progressBar;
        this.wrapperFactory = wrapperFactory;
        setIndeterminateDrawable(progressBar.getIndeterminateDrawable());
        setProgressDrawable(progressBar.getProgressDrawable());
        // Styling must come after both drawables are wrapped, because the tint setters only act on
        // TintDrawableWrapper layers; run earlier, the colors would be dropped.
        initStyle(progressBar.getContext(), attrs, defStyle);
    }

    private void initStyle(final Context context, final AttributeSet attrs, final int defStyle) {
        final ToggleAttrs toggleAttrs = AttributeMapCache.getInstance(ToggleAttrs.class);
        final TypedArray array = context.obtainStyledAttributes(attrs, toggleAttrs.getAttributeIds());
        setLayerTint(android.R.id.progress, toggleAttrs.getPrimaryColor(array));
        setLayerTint(android.R.id.secondaryProgress, toggleAttrs.getSecondaryColor(array));
        setIndeterminateTint(toggleAttrs.getAccentColor(array));
        // The TypedArray is recycled only after all three colors have been read from it.
        array.recycle();
    }

    public void setIndeterminateTint(final int color) {
        Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
        if (indeterminateDrawable instanceof TintDrawableWrapper) {
            ((TintDrawableWrapper) indeterminateDrawable).setTintColor(color);
        }
    }

    /**
     * A missing layer or a layer that is not a ShimmerDrawable is ignored silently; the tile
     * bitmap and offset are set before the animating flag.
     */
    public void setLayerBitmap(final int id, final Bitmap bitmap, final boolean animating, final int offset) {
        final Drawable layer = findLayer(id);
        if (layer instanceof ShimmerDrawable) {
            ShimmerDrawable shimmerDrawable = (ShimmerDrawable) layer;
            shimmerDrawable.setTileBitmap(bitmap, offset);
            shimmerDrawable.setAnimating(animating);
        }
    }

    public void setLayerOffset(final int id, final int offset) {
        final Drawable layer = findLayer(id);
        if (layer instanceof ShimmerDrawable) {
            ShimmerDrawable shimmerDrawable = (ShimmerDrawable) layer;
            shimmerDrawable.setOffset(offset);
        }
    }

    /**
     * Applies the color twice: first as a single-color ColorStateList through setLayerTintList,
     * then as a plain color via setTintColor on the same wrapper.
     */
    public void setLayerTint(final int id, final int color) {
        setLayerTintList(id, ColorStateList.valueOf(color));

        final Drawable layer = findLayer(id);
        if (layer instanceof TintDrawableWrapper) {
            ((TintDrawableWrapper) layer).setTintColor(color);
        }
    }

    public void setLayerTintList(final int id, final ColorStateList colorList) {
        final Drawable layer = findLayer(id);
        if (layer instanceof TintDrawableWrapper) {
            ((TintDrawableWrapper) layer).updateTint(colorList);
        }
    }

    /**
     * Returns null when the bar has no progress drawable, when it is not a LayerDrawable, or when
     * no layer carries the id, so callers must handle null.
     */
    Drawable findLayer(int id) {
        Drawable layer = null;
        Drawable progressDrawable = progressBar.getProgressDrawable();
        if (progressDrawable instanceof LayerDrawable) {
            layer = ((LayerDrawable) progressDrawable)
                    .findDrawableByLayerId(id);
        }
        return layer;
    }

    private Drawable wrapDrawable(Drawable d) {
        // The callback is cleared on the old drawable because it is replaced below and should no
        // longer invalidate the bar.
        d.setCallback(null);
        if (d instanceof LayerDrawable) {
            //create a clone, and wrap each drawable you find
            //that is named from one of the tints we want to apply to
            LayerDrawable ld = ((LayerDrawable) d);
            final int count = ld.getNumberOfLayers();
            Drawable[] layers = new Drawable[count];
            for (int i = 0; i < count; i++) {
                int id = ld.getId(i);
                Drawable layer = ld.getDrawable(i);
                // Only these two ids are wrapped; for example, layers [background,
                // secondaryProgress, progress] yield the background unchanged and the other two
                // wrapped by the factory. Layers that are already TintDrawableWrapper are kept as
                // they are, so wrapping twice does not nest wrappers.
                if (id == android.R.id.progress
                        || id == android.R.id.secondaryProgress) {
                    if (!(layer instanceof TintDrawableWrapper)) {
                        layer = wrapperFactory.wrap(layer);
                    }
                }
                layers[i] = layer;
            }
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            // The new LayerDrawable starts without ids, so each id is copied by index; without
            // this, findLayer could not find the wrapped layers.
            for (int i = 0; i < count; i++) {
                int id = ld.getId(i);
                layerDrawable.setId(i, id);
            }
            d = layerDrawable;
        } else {
            // A drawable that is not a layer list is wrapped as a whole, so it has no progress
            // layer for findLayer to return.
            d = new TintDrawableWrapper(d);
        }
        return d;
    }


    /**
     * Returns null for null input and returns an existing TintDrawableWrapper unchanged; otherwise
     * it picks AnimatableWrapper or TintDrawableWrapper depending on whether the drawable is
     * Animatable.
     */
    private Drawable wrapIndeterminate(final Drawable d) {
        if (!(d instanceof TintDrawableWrapper)) {
            //replace the drawable with a wrapper if we're not already
            if (d instanceof Animatable) {
                //indeterminate drawables are typically animatable, so
                //if so, create an animatable wrapper for the object that lets
                //us start and stop the animation
                return new AnimatableWrapper(d);
            } else {
                if (d != null) {
                    return new TintDrawableWrapper(d);
                }
            }
        }
        return d;
    }

    /**
     * Resets the indeterminate drawable and both progress layers, but only the ones that implement
     * Resettable.
     */
    public void stopAnimations() {
        final Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
        stopAnimation(indeterminateDrawable);
        final Drawable progressLayer = findLayer(android.R.id.progress);
        stopAnimation(progressLayer);
        final Drawable secondaryProgressLayer = findLayer(android.R.id.secondaryProgress);
        stopAnimation(secondaryProgressLayer);
    }

    public void startAnimations() {
        startLayerAnimations();
    }

    /**
     * Only the two progress layers are started, and only when they are ShimmerDrawables; the
     * indeterminate drawable is not touched here.
     */
    private void startLayerAnimations() {
        final Drawable progressLayer = findLayer(android.R.id.progress);
        if (progressLayer instanceof ShimmerDrawable) {
            ((ShimmerDrawable) progressLayer).startAnimation();
        }
        final Drawable secondaryProgressLayer = findLayer(android.R.id.secondaryProgress);
        if (secondaryProgressLayer instanceof ShimmerDrawable) {
            ((ShimmerDrawable) secondaryProgressLayer).startAnimation();
        }
    }

    private void stopAnimation(Drawable drawable) {
        if (drawable instanceof Resettable) {
            ((Resettable) drawable).reset();
        }
    }

    public void setProgressDrawable(final Drawable drawable) {
        if (drawable == null) {
            // A null drawable is passed straight to the bar with no wrapping and no state carried
            // over.
            applyProgressDrawable(drawable);
        } else {
            //cache existing bounds as well as levels so they survive the swap
            synchronized (tempBounds) {
                final Drawable existingProgressDrawable = progressBar.getProgressDrawable();
                final Rect bounds = tempBounds;
                // Emptied first so that a missing old drawable leaves the bounds empty, and the
                // restore step below then skips setBounds.
                bounds.setEmpty();
                if (existingProgressDrawable != null) {
                    existingProgressDrawable.copyBounds(bounds);
                }
                // Levels default to 0 when a layer is absent, so a new drawable replacing one
                // without layers starts at level 0.
                int progressLevel = 0;
                int secondaryLevel = 0;
                final Drawable progressLayer = findLayer(android.R.id.progress);
                if (progressLayer != null) {
                    progressLevel = progressLayer.getLevel();
                }
                final Drawable secondaryProgressLayer = findLayer(android.R.id.secondaryProgress);
                if (secondaryProgressLayer != null) {
                    secondaryLevel = secondaryProgressLayer.getLevel();
                }

                // Wrapping yields a new LayerDrawable whose layers have not received the old
                // levels or bounds; the saved values are restored below.
                final Drawable wrappedDrawable = wrapDrawable(drawable);
                applyProgressDrawable(wrappedDrawable);

                final Drawable newProgressDrawable = progressBar.getProgressDrawable();
                // The saved bounds are reapplied only when they are non-empty, so the new drawable
                // keeps whatever bounds the bar gave it otherwise.
                if (newProgressDrawable != null && !bounds.isEmpty()) {
                    newProgressDrawable.setBounds(bounds);
                }
                final Drawable newProgressLayer = findLayer(android.R.id.progress);
                if (newProgressLayer != null) {
                    newProgressLayer.setLevel(progressLevel);
                }
                final Drawable newSecondaryProgressLayer = findLayer(android.R.id.secondaryProgress);
                if (newSecondaryProgressLayer != null) {
                    newSecondaryProgressLayer.setLevel(secondaryLevel);
                }
            }
        }
    }

    public void setIndeterminateDrawable(final Drawable drawable) {
        if (drawable == null) {
            applyIndeterminateDrawable(drawable);
        } else {
            //copy bounds to our new instance
            final Drawable existingDrawable =
                    progressBar.getIndeterminateDrawable();
            if (existingDrawable != null) {
                // Bounds are copied only when a different drawable replaces the current one;
                // passing the current drawable again skips the copy.
                if (existingDrawable != drawable) {
                    final Rect bounds = tempBounds;
                    existingDrawable.copyBounds(bounds);
                    drawable.setBounds(bounds);
                }
            }
            applyIndeterminateDrawable(wrapIndeterminate(drawable));
        }
    }

    private void applyIndeterminateDrawable(final Drawable drawable) {
        // The flag is true only while the bar's setter runs, so code reached from inside that
        // setter can tell that the change comes from this class.
        updatingDrawables = true;
        progressBar.setIndeterminateDrawable(drawable);
        updatingDrawables = false;
    }

    private void applyProgressDrawable(final Drawable drawable) {
        updatingDrawables = true;
        progressBar.setProgressDrawable(drawable);
        updatingDrawables = false;
    }

    public boolean isUpdating() {
        return updatingDrawables;
    }

    /**
     * Returns the ShimmerDrawable's isClipEnabled result. A missing layer or any other drawable
     * gives false.
     */
    public boolean isLayerClipEnabled(final int id) {
        final Drawable drawable = findLayer(id);
        if (drawable instanceof ShimmerDrawable) {
            return ((ShimmerDrawable) drawable).isClipEnabled();
        }
        return false;
    }

    /**
     * Does nothing when the layer is missing or is not a ShimmerDrawable.
     */
    public void setLayerClipEnabled(final int id, final boolean enabled) {
        final Drawable drawable = findLayer(id);
        if (drawable instanceof ShimmerDrawable) {
            ((ShimmerDrawable) drawable).setClipEnabled(enabled);
        }
    }

    /**
     * Supplies the wrapper used for the progress and secondaryProgress layers inside layer lists;
     * it is not used for the indeterminate drawable or for drawables that are not layer lists.
     */
    public interface DrawableWrapper {
        public Drawable wrap(Drawable drawable);
    }

}
