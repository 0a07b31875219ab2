package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/**
 * STAND-IN for Android-SpinKit's DoubleBounce (the library is not served): two half-transparent
 * circles that grow and shrink in turn.
 */
public class DoubleBounce extends Sprite {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoubleBounce() {
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        paint.setAlpha(getAlpha() * 6 / 10);
        for (int i = 0; i < 2; i++) {
            float phase = (fraction + i * 0.5f) % 1f;
            float scale = phase < 0.5f ? phase * 2 : (1 - phase) * 2;
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * scale, paint);
        }
    }
}
