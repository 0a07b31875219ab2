// Working replacement written for this project: Android-SpinKit is served by no registry.
// Two see-through circles on one centre that grow and shrink in turn, half a cycle apart.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class DoubleBounce extends Sprite {

    public DoubleBounce() {
        super(2000);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        paint.setAlpha(alpha * 6 / 10);
        drawCircle(canvas, bounds, radius * pulse(fraction));
        drawCircle(canvas, bounds, radius * pulse(fraction + 0.5f));
    }

    // 0 at the start of a cycle, 1 half way, back to 0 at the end.
    private static float pulse(float t) {
        return (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * t));
    }

    private void drawCircle(Canvas canvas, Rect bounds, float radius) {
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }
}
