/*
 * Applies changes from the singing settings dialog to the sing fragment. It toggles the lyrics
 * language, passes the delay offset to the engine, slides the score box in or out, and switches
 * the microphone gain with the vocal setting.
 */
package com.valdara.karaoke.lib;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class SettingsDialogListener implements SingSettingsDialog.SettingsListener {
    final SingFragment owner;

    SettingsDialogListener(SingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLanguageClick() {
        
        owner.skiView.toggleLyricsLanguage();
    }

    @Override
    public void onDelayChanged(float delay) {
        
        owner.engine.setDelayOffset(delay);
    }

    @Override
    public void onScoreBoxToggled(boolean enabled) {
        
        // The flag is set before the animation starts, so it holds the new choice while the slide
        // plays. Enabling slides the box right and disabling slides it left.
        owner.scoreBoxShown = enabled;
        Animation slideLeft = AnimationUtils.loadAnimation(owner.activity, R.anim.score_box_slide_left);
        Animation slideRight = AnimationUtils.loadAnimation(owner.activity, R.anim.score_box_slide_right);
        
        if(enabled) {
            owner.scoreBoxContainer.startAnimation(slideRight);
        } else {
            owner.scoreBoxContainer.startAnimation(slideLeft);
        }
    }

    @Override
    public void onVocalToggled(boolean enabled) {
        
        // Gain follows the vocal switch: 100 when on, 0 when off.
        owner.vocalOn = enabled;
        owner.engine.setMicGain(enabled ? 100f : 0f);
    }
}
