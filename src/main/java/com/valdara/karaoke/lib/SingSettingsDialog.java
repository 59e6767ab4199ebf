package com.valdara.karaoke.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

/**
 * Settings dialog for the singing screen. Every event is forwarded to the listener, and events are
 * dropped if it is null.
 */
public class SingSettingsDialog extends DialogFragment implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {

    interface SettingsListener {

        void onLanguageClick();
        void onDelayChanged(float delay);
        void onScoreBoxToggled(boolean enabled);
        void onVocalToggled(boolean enabled);
    }

    private CheckBox scoreBoxCheck;
    private LinearLayout languageLayout;
    private Switch vocalSwitch;
    private LinearLayout vocalSliderContainer;
    private SeekBar delaySlider;

    private View dialogView;

    private SettingsListener listener;
    private boolean showScoreBox;
    private int mode;
    private float delay;
    private boolean vocalOn;

    /**
     * Lets the system restore the dialog after the activity is recreated; SingActivity then
     * finishes, so the dialog is not shown again.
     */
    public SingSettingsDialog() {
    }

    /**
     * Constructs the settings dialog for the singing screen.
     * 
     * @param listener the listener object that listens to events that occur in the dialog.
     * @param showScoreBox whether or not to display the score box
     * @param mode the operation mode, which decides whether the vocal switch is shown
     * @param delay the current delay offset
     * @param vocalOn the initial state of the vocal switch
     */
    public SingSettingsDialog(SettingsListener listener,
                              boolean showScoreBox,
                              int mode, 
                              float delay, 
                              boolean vocalOn)
    {
        this.listener = listener;

        this.showScoreBox = showScoreBox;
        this.mode = mode;
        this.delay = delay;
        this.vocalOn = vocalOn;
    }

    /**
     * Converts the progress value in the seekbar to delay parameter value.
     * @return the delay parameter value.
     */
    private float progressToDelay(int val) {
        // Progress 50 gives 0 ms, 100 gives 250 ms and 0 gives -250 ms.
        float frac = (val - 50)*0.01f; // linear interpolation
        
        return frac * 0.5f * 1000.0f;
    }


    /**
     * Converts delay parameter value to the progress value in the seekbar
     * @return the progress value of the seekbar
     */
    private int delayToProgress(float delay) {
        // This is the inverse of progressToDelay, e.g. 250 gives 100 and -100 gives 30. The cast
        // truncates toward zero.
        return (int)(delay / 500.0 * 100 + 50);
    }

    /**
     * Tries to put the dialog to bottom right of the window.
     */
    private void applyWindowLayout() {
        // dialogView is set in onCreateDialog. Before that, the layout is left alone.
        if (dialogView != null) {
            int[] pos = new int[2];
            dialogView.getLocationOnScreen(pos);
            int x = pos[0];
            int y = pos[1];

            Window window = getDialog().getWindow();

            window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

            WindowManager.LayoutParams layout = window.getAttributes();
            // The width comes from a dimension resource. The height is left to the dialog.
            layout.width = (int)getActivity().getResources().getDimension(R.dimen.dialog_sing_setting_width);

            window.setAttributes(layout);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean enabled) {
        int id = box.getId();
        if(id == R.id.sw__dialog_sing_settings__vocal_switch) {
            if (listener != null) listener.onVocalToggled(enabled);
        } else if (id == R.id.cb__dialog_sing_settings__show_score_box) {
            // The current check state is read from the box, which matches enabled.
            if (listener != null) listener.onScoreBoxToggled(scoreBoxCheck.isChecked());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll__dialog_sing_settings__language) {
            if (listener != null) {
                listener.onLanguageClick();
            }
        } 
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_sing_settings, null);

        // This view is kept so applyWindowLayout can run later from onResume.
        dialogView = view;

        scoreBoxCheck = (CheckBox) view.findViewById(R.id.cb__dialog_sing_settings__show_score_box);
        scoreBoxCheck.setChecked(showScoreBox);
        scoreBoxCheck.setOnCheckedChangeListener(this);

        languageLayout = (LinearLayout) view.findViewById(R.id.ll__dialog_sing_settings__language);
        languageLayout.setOnClickListener(this);

        delaySlider = (SeekBar) view.findViewById(R.id.sb__dialog_sing_settgins__delay_slider);
        delaySlider.setProgress(delayToProgress(delay));
        delaySlider.setOnSeekBarChangeListener(this);

        vocalSwitch = (Switch) view.findViewById(R.id.sw__dialog_sing_settings__vocal_switch);
        vocalSwitch.setChecked(vocalOn);
        vocalSwitch.setOnCheckedChangeListener(this);

        vocalSliderContainer = (LinearLayout) view.findViewById(R.id.ll__dialog_sing_settings__vocalslider_container);

        builder.setView(view);

        Dialog dialog = builder.create();
        // Touching outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true);


        // Odd modes show the vocal controls and even modes hide them, the same split
        // RecordingStarter uses. Other modes keep the layout default.
        switch (mode) {
            case 1:
            case 3:
            case 5:
            case 7:
                vocalSliderContainer.setVisibility(View.VISIBLE);
                break;

            case 2:
            case 4:
            case 6:
            case 8:
                vocalSliderContainer.setVisibility(View.GONE);
                break;
        }

        return dialog;
    }

    @Override
    public void onProgressChanged(SeekBar slider, int value, boolean byUser) {

        // Only user drags are reported. The setProgress call in onCreateDialog arrives with byUser
        // false and does not change the engine delay.
        if (byUser) {

            if (slider.getId() == R.id.sb__dialog_sing_settgins__delay_slider) {
                if (listener != null) listener.onDelayChanged(progressToDelay(value));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar slider) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar slider) {

    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();

        WindowManager.LayoutParams windowParams = window.getAttributes();
        // A dim amount of 0 keeps the singing screen behind the dialog undimmed.
        windowParams.dimAmount = 0.0f;
        window.setAttributes(windowParams);

        // The layout is applied here because the dialog window exists only after onCreateDialog.
        applyWindowLayout();
    }
}
