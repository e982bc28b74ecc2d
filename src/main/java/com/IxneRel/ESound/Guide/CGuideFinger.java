/*
 * Plays a looping hint on a guide finger image, sliding it upward while it fades out, through one
 * shared instance so that only one set of these animations is owned here. Play shows the view and
 * replaces the running set, and Stop hides the given view and ends the current set.
 */
package com.IxneRel.ESound.Guide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class CGuideFinger {

    private static class SingletonHolder {
        private static CGuideFinger instance= new CGuideFinger();
    }

    public static CGuideFinger get(){
        return SingletonHolder.instance;
    }

    AnimatorSet set =new AnimatorSet();

    /**
     * Hides whichever view it is given, even if that is not the view being animated, then ends the
     * shared set.
     */
    public void Stop(ImageView img){
        img.setVisibility(View.GONE);
        set.end();
    }

    public void Play(ImageView img){

        img.setVisibility(View.VISIBLE);

        try {

            // Each 1500 ms cycle moves the image from 400 to 100 pixels below its laid-out
            // position while alpha falls from opaque to invisible, then both restart together.
            final ObjectAnimator MoveAnim = ObjectAnimator.ofFloat(img, "translationY", 400f, 100f);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(img, "alpha", 1.0f, 0f);

            MoveAnim.setRepeatCount(ValueAnimator.INFINITE);
            MoveAnim.setRepeatMode(ValueAnimator.RESTART);

            alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnim.setRepeatMode(ValueAnimator.RESTART);

            List<Animator> animatorList = new ArrayList<>();
            animatorList.add(MoveAnim);
            animatorList.add(alphaAnim);

            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                }
            });

            // a fresh set each Play: the earlier Play's animators are cancelled, not left running
            set.cancel();
            set = new AnimatorSet();
            set.playTogether(animatorList);
            set.setDuration(1500);
            set.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
