/*
 * Computes a 3D transform for each gallery child from how far the child's center lies from the
 * gallery center. That offset is divided by the gallery center times effectDistanceFactor and
 * clamped to [-1, 1]. Its magnitude sets camera depth and effect strength, and together with its
 * sign it sets the rotation about the Y axis. The four settings come from styled attributes in
 * applyStyleAttributes or from the setters, and the camera inherited from the superclass is saved
 * and restored around each child so no state carries over to the next one.
 */
package com.bralavo.trial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Transformation;

import com.bralavo.widget.layouts.ReflectionLayout;

/**
 * Gallery effect that rotates each child around the Y axis with a camera,
 * depending on its distance from the gallery center. The maximum rotation
 * angle is set by maxRotationAngle.
 */
public class RotatingReflectionEffect extends AbstractReflectionGallery {
    /**
     * Axis modes: rotate about the child's vertical center line, or about one of its side edges.
     */
    public final static int ROTATION_AXIS_MODE_CENTER = 0;
    public final static int ROTATION_AXIS_MODE_EDGE = 1; 
	
	private int cameraZ;
    private int maxRotationAngle;
    private float effectDistanceFactor;
    private int rotationAxisMode;
	
	public RotatingReflectionEffect(Context context) {
		super(context, null);
	}

	public RotatingReflectionEffect(Context context,
					   AttributeSet attrs) {
		// default style attribute
		super(context, attrs, android.R.attr.galleryStyle);
	}
	
	public RotatingReflectionEffect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


	@Override
    public void applyStyleAttributes(Context context, AttributeSet attrs, int defStyle) {
	    super.applyStyleAttributes(context, attrs, defStyle);
	    
        // Reads four values from the cached attribute map and applies them in order as camera
        // depth, maximum angle, distance factor and axis mode, then recycles the TypedArray.
        LayoutAttrs layoutAttrs = AttributeMapCache.getInstance(LayoutAttrs.class);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                layoutAttrs.getAttributeIds(), defStyle, 0);

        setCameraZ(layoutAttrs.getGravity(typedArray));
        setMaxRotationAngle(layoutAttrs.getDirection(typedArray));
        setEffectDistanceFactor(layoutAttrs.getScale(typedArray));
        setRotationAxisMode(layoutAttrs.getAlignment(typedArray));

        typedArray.recycle();
    }

	/**
	 * Returns the child's signed offset from galleryCenter in units of center times
	 * effectDistanceFactor, e.g. center 400 and factor 0.5 give 200, so a child centered at 500
	 * gets 0.5 and one at 100 gets -1.5.
	 */
	protected float initViewRecycler(int childCenter) {
		float scale = 0f;
		int center = galleryCenter;
		
		float distance = center * getEffectDistanceFactor();
		try {
			scale = (childCenter - center) / distance;
		}
		catch (ArithmeticException e) {
			e.printStackTrace();
		}
		
		return scale;
	}

	@Override
    public void transformChild(ReflectionLayout item, Transformation transformation) {
	    float scale = initViewRecycler(ViewUtils.getCenterX(item));
        final Matrix matrix = transformation.getMatrix();
        int imageWidth = item.getWidth();
        int reflectionHeight = item.getReflectionTop();
        float halfHeight = reflectionHeight * 0.5f;
        float halfWidth = imageWidth * 0.5f;

        // Clamping caps the effect for far-off children; clamped keeps the side for the rotation
        // sign, while scale becomes its magnitude.
        float clamped = MathUtils.clamp(scale, -1.0f, 1.0f);
        scale = Math.abs(clamped);

        int effectType = getEffectType();
        item.setEffectType(effectType);

        // Effect strength grows with distance and is set only for a nonzero effect type.
        if (effectType != 0) {
            item.setEffectStrength(getEffectStrength() * scale);
        }

        final Camera camera = this.camera;
        // Pushes the child away along z in proportion to distance, e.g. cameraZ 100 and scale 0.5
        // give 50.
        final float depth = scale * getCameraZ();
        camera.save();
        camera.translate(0, 0, depth);

        if (isRotationEnabled()) {
            // Signed angle, e.g. clamped -0.5 with a maximum of 60 gives -30, so children on
            // opposite sides turn opposite ways.
            final int angle = (int) (sign(clamped) * scale * getMaxRotationAngle());
            
            switch (rotationAxisMode) {
                case ROTATION_AXIS_MODE_EDGE: {    
                    // Shifting by half the width before the rotation and back after it moves the
                    // pivot to the side edge picked by the angle's sign.
                    float translateX = angle > 0.0f ? halfWidth : -halfWidth;
                    camera.translate(translateX, 0.0f, 0.0f);
                    camera.rotateY(angle);
                    camera.translate(-translateX, 0.0f, 0.0f);
                }
                break;
                case ROTATION_AXIS_MODE_CENTER:
                    camera.rotateY(angle);
                    break;
                default:
                    break;
            }
        }

        camera.getMatrix(matrix);
        camera.restore();

        // Camera transforms pivot at the origin, so these translations center them on the image
        // part of the child above its reflection.
        matrix.preTranslate(-halfWidth, -halfHeight);
        matrix.postTranslate(halfWidth, halfHeight);
    }

    protected int sign(float value) {
        // Zero maps to 1; the angle is still 0 there because scale is 0.
        return value < 0 ? -1 : 1;
    }

    int getCameraZ() {
        return cameraZ;
    }

    protected void setCameraZ(int cameraZ) {
        this.cameraZ = cameraZ;
    }

    public int getMaxRotationAngle() {
        return maxRotationAngle;
    }

    public void setMaxRotationAngle(int maxRotationAngle) {
        this.maxRotationAngle = maxRotationAngle;
    }

    boolean isRotationEnabled() {
        // A maximum angle of 0 skips rotation, leaving only depth and effect strength.
        return Math.abs(maxRotationAngle) > 0;
    }

    public void setEffectDistanceFactor(float effectDistanceFactor) {
        this.effectDistanceFactor = effectDistanceFactor;
    }

    public float getEffectDistanceFactor() {
        return effectDistanceFactor;
    }

    public void setRotationAxisMode(int mode) {
        this.rotationAxisMode = mode;
    }

    public int getRotationAxisMode() {
        return rotationAxisMode;
    }
}
