package com.bralavo.trial;

/**
 * Clamps a value into a closed range, with int and float overloads.
 */
public final class MathUtils {

    private MathUtils() { }

    public static int clamp(int value, int min, int max) {
        // When min exceeds max, min wins: clamp(5, 10, 0) gives 10.
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
