/*
 * Shows and hides an overlay image view that plays a looping frame animation.
 * showLocationViewLayout makes the view visible and makes it consume every touch. It then fades
 * the view in over 100 ms and starts a Handler loop that swaps in one of 18 images every 70 ms.
 * hideLocationViewLayout fades out over 100 ms, and only when that fade ends does it stop the loop
 * and set GONE. The handler and runnable fields double as the flag that the loop is running.
 */
package com.renralia.joshige.ouji2.util;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.renralia.joshige.ouji2.R;

public class LocationViewHelper {

    private Handler handler;
    private Runnable runnable;
    private ImageView layout;

    // フレームアニメーション用の画像リスト
    private final int images[] = {
        R.drawable.location_01,
        R.drawable.location_02,
        R.drawable.location_03,
        R.drawable.location_04,
        R.drawable.location_05,
        R.drawable.location_06,
        R.drawable.location_07,
        R.drawable.location_08,
        R.drawable.location_09,
        R.drawable.location_10,
        R.drawable.location_11,
        R.drawable.location_12,
        R.drawable.location_13,
        R.drawable.location_14,
        R.drawable.location_15,
        R.drawable.location_16,
        R.drawable.location_17,
        R.drawable.location_18
    };

    public LocationViewHelper(Activity context) {
        // The view must exist in the activity's current layout; this single reference is used for
        // the helper's whole life.
        layout = context.findViewById(R.id.locationMaskLayout);
    }

    public void showLocationViewLayout() {
        // A call while the view is VISIBLE, including during a fade-out, returns early, so the
        // fade-in and loop are not restarted.
        if(isLocationViewVisible()) {
            return;
        }
        layout.setVisibility(View.VISIBLE);

        // 表示中は背面へのタッチを遮断する
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        final AlphaAnimation blinkAnimation = new AlphaAnimation(0, 1);
        blinkAnimation.setDuration(100);
        layout.startAnimation(blinkAnimation);
        startFrameAnimation();
    }

    public void hideLocationViewLayout() {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                stopFrameAnimation();
                layout.setVisibility(View.GONE);
            }
        });
        layout.startAnimation(animation);
    }

    public boolean isLocationViewVisible() {
        return layout.getVisibility() == View.VISIBLE;
    }

    private void startFrameAnimation() {
        if(handler != null || runnable != null) {
            return;
        }

        // new Handler() binds to the calling thread's Looper, so every frame change is posted back
        // to that thread.
        handler = new Handler();
        runnable = new Runnable() {
            // Index of the last frame, 17. After showing frame 17, count becomes 18, exceeds it
            // and wraps to 0, so one full cycle takes 18 × 70 ms = 1260 ms.
            final int imagesSize = images.length - 1;
            int count = 0;

            @Override
            public void run() {
                layout.setImageResource(images[count]);
                // The next frame is scheduled before count advances; the runnable keeps reposting
                // itself until stopFrameAnimation removes it.
                handler.postDelayed(this, 70);
                count++;

                if(imagesSize < count) {
                    // 最後まで到達したら最初からに戻す
                    count = 0;
                }
            }
        };
        handler.post(runnable);
    }

    private void stopFrameAnimation() {
        if(handler == null || runnable == null) {
            return;
        }

        handler.removeCallbacks(runnable);
        handler = null;
        runnable = null;
    }
}
