package com.bralavo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Lays a view out at an exact size and draws it into a new bitmap of that size.
 */
public final class Drawing {

    private Drawing() {
    }

    public static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
