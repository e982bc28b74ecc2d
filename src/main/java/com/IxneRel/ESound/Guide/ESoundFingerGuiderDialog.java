/*
 * Full-screen finger guide with an OK button. CreateNew stores a completion callback and hands a
 * new instance to the host screen. Init starts a looping hint animation and wires the button,
 * which closes the screen and then runs the stored callback. Destroying the screen cancels the
 * animation.
 */
package com.IxneRel.ESound.Guide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.R;

import java.util.ArrayList;
import java.util.List;

public class ESoundFingerGuiderDialog implements ActivityFullScreenCommonFunc {

    ObjectAnimator YMoveAnim,alphaAnim;
    ImageView guide_finger;

    AnimatorSet set =new AnimatorSet();

    public void Play(final ImageView img){
        try {

            // Same slide as CGuideFinger, but alpha only drops to 0.3, so the finger stays faintly
            // visible at the top of each 1500 ms cycle; both animators go into the one set this
            // instance owns.
            YMoveAnim = ObjectAnimator.ofFloat(img, "translationY", 400f, 100f);

            alphaAnim = ObjectAnimator.ofFloat(img, "alpha", 1.0f, 0.3f);

            YMoveAnim.setRepeatCount(ValueAnimator.INFINITE);
            YMoveAnim.setRepeatMode(ValueAnimator.RESTART);

            alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnim.setRepeatMode(ValueAnimator.RESTART);

            List<Animator> animatorList = new ArrayList<>();
            animatorList.add(YMoveAnim);
            animatorList.add(alphaAnim);

            set.playTogether(animatorList);
            set.setDuration(1500);
            set.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so the OK button runs the callback from the most recent CreateNew, not necessarily
     * the one in place when this screen opened.
     */
    private static Runnable callback;

    public ESoundFingerGuiderDialog(){
    }

    public static void CreateNew(Runnable callback) {
        ESoundFingerGuiderDialog.callback = callback;
        ActivityFullScreenCommon.CreateNew(new ESoundFingerGuiderDialog());
    }

    @Override
    public int GetLayoutId() {
        return R.layout.ad_esound_finger_guider;
    }

    @Override
    public void Init(final ActivityFullScreenCommon that) {

        guide_finger = (ImageView) that.findViewById(R.id.guide_finger);

        that.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen is finished before the callback runs, so whatever the callback opens
                // comes after this screen closes.
                that.finish();
                callback.run();
            }
        });

        Play(guide_finger);
    }

    @Override
    public void onDestroy() {
        set.cancel();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

}
