// Working replacement written for this project: mancj SlideUp-Android is served by no registry.
// Slides a panel view down out of sight and hides it (animateOut), or shows it and slides it
// back up into place (animateIn).
package com.mancj.slideup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class SlideUp {
    private static final long DURATION = 300;
    private final View sliderView;

    public SlideUp(View sliderView) {
        this.sliderView = sliderView;
    }

    public void animateIn() {
        sliderView.animate().cancel();
        if (sliderView.getVisibility() != View.VISIBLE) {
            sliderView.setTranslationY(sliderView.getHeight());
            sliderView.setVisibility(View.VISIBLE);
        }
        sliderView.animate().translationY(0).setDuration(DURATION).setListener(null);
    }

    public void animateOut() {
        sliderView.animate().cancel();
        sliderView.animate().translationY(sliderView.getHeight()).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!cancelled) {
                            sliderView.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
