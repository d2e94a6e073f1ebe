/*
 * Shows moving comments over the video in a FrameLayout. addDanmaku adds a TextView and slides it
 * with an 8-second linear animation, from one view width right of its place to one width left,
 * then removes it. Running animators are kept in a list, so pause, resume and release reach every
 * comment still on screen. The paused flag makes a comment added during a pause start paused too.
 */
package com.alnetix.kemizhibo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bullet comments over the video: each comment moves from the right edge across to the left and
 * is removed there.
 */
public class TCDanmuView extends FrameLayout {
    private final List<Animator> animators = new ArrayList<>();
    /**
     * prepared starts true and becomes false only in release; pause sets paused and resume clears
     * it.
     */
    private boolean prepared = true, paused;
    private int line;

    public TCDanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggle(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public void addDanmaku(String content, boolean withBorder) {
        final TextView textView = new TextView(getContext());
        textView.setText(content);
        textView.setTextColor(withBorder ? Color.YELLOW : Color.WHITE);
        textView.setShadowLayer(2, 1, 1, Color.BLACK);
        // Each row is 1.5 times the text size tall: with 30px text the rows sit at margins 0, 45,
        // 90 and 135, and the fifth comment returns to 0.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Four rows of comments, taken in turn.
        params.topMargin = (line++ % 4) * (int) (textView.getTextSize() * 1.5f);
        addView(textView, params);
        // Before the first layout getWidth is 0, so the screen width is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Moving from +width to -width makes a comment whose place is the left edge enter from the
        // right and leave past the left.
        ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "translationX", width, -width);
        animator.setDuration(8000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs after cancel, because cancel ends the animator; the view and its list
                // entry are removed either way.
                animators.remove(animation);
                removeView(textView);
            }
        });
        animators.add(animator);
        animator.start();
        // Started and then paused at once, so a comment added during a pause waits at its start
        // position.
        if (paused) {
            animator.pause();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
        for (Animator animator : animators) {
            animator.pause();
        }
    }

    public void resume() {
        paused = false;
        for (Animator animator : animators) {
            animator.resume();
        }
    }

    public void release() {
        prepared = false;
        // Loops over a copy, because each cancel fires onAnimationEnd, which removes entries from
        // animators.
        for (Animator animator : new ArrayList<>(animators)) {
            animator.cancel();
        }
        removeAllViews();
    }
}
