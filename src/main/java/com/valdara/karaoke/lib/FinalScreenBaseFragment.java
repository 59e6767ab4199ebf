/*
 * Runs the take's end screen as an abstract fragment, built from the hosting SingActivity, and
 * wires play/pause, close and save clicks plus a seek bar. A playing flag, a Handler and one
 * progress Runnable move together: startPlayback posts the Runnable, while stopPlayback,
 * completion and pause cancel it. onCreate must run before onCreateView, because the view code
 * reads the activity, singer list and handler it sets. Subclasses supply getPlaybackPosition and
 * the seek-bar callbacks. With more than one singer, the first two singers' ratings are shown.
 * Otherwise a solo box with reward text and points is shown.
 */
package com.valdara.karaoke.lib;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Base class for the final screen: plays back the take, drives the seek bar, and shows solo or
 * duet scores. Subclasses supply the playback position.
 */
abstract class FinalScreenBaseFragment extends Fragment implements MediaPlayer.OnCompletionListener, View.OnClickListener , SeekBar.OnSeekBarChangeListener {

    protected SingActivity singActivity;
    Handler handler;
    SeekBar seekBar;
    /**
     * True from startPlayback until stopPlayback; onClick and onPause read it to choose which of
     * the two to call.
     */
    private boolean playing;
    private ImageView playPauseButton;
    private ArrayList<NameValuePair> singers;
    /**
     * Maximum progress of the seek bar
     */
    protected long maxProgress;
    protected long duration;
    TextView currentTimeView;
    /**
     * One instance built with the fragment, so the same object that is posted is the one
     * removeCallbacks later cancels.
     */
    Runnable progressUpdater = new PlaybackProgressUpdater(this);


    /**
     * Only clears the flag, cancels pending updater runs and swaps to the play icon; no
     * MediaPlayer is touched here. It needs handler from setUpFields and the button from
     * onCreateView.
     */
    protected void stopPlayback() {
        playing = false;
        handler.removeCallbacks(progressUpdater);
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_36dp);

    }

    /**
     * Posts the updater once to the handler's looper and shows the pause icon; no media call is
     * made in this method.
     */
    protected void startPlayback() {
        playing = true;
        handler.post(progressUpdater);
        playPauseButton.setImageResource(R.drawable.ic_pause_white_36dp);

    }

    protected void setUpFields() {
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        singActivity = (SingActivity) getActivity();
        singers = singActivity.getSingers();
        // Created in onCreate on the main thread, so the updater runs on the UI thread and may
        // touch views.
        handler = new Handler();
    }

    /**
     * Supplied by each subclass from its own player.
     */
    abstract long getPlaybackPosition();

    @Override
    public void onClick(View v) {

        final int id = v.getId();
        if(id == R.id.iv__frag_sing_final_screen__play_pause) {
            // Toggles on the flag, not on the player's own state.
            if (playing) {
                stopPlayback();
            } else {
                startPlayback();
            }

        } else if(id == R.id.iv_frag_sing_final_screen_close) {
            singActivity.finish();

        } else if (id == R.id.iv_frag_sing_final_screen_save) {
            // The mix goes to the video or the audio path, as video was recorded or not.
            boolean moved;
            // renameTo reports failure by returning false rather than throwing, which is what the
            // check below relies on.
            if (singActivity.withVideoRecording) {
                moved = Storage.getFinalMixFile().renameTo(new File(singActivity.getUserVideoMixPath()));
            } else {
                moved = Storage.getFinalMixFile().renameTo(new File(singActivity.getUserAudioMixPath()));
            }
            // Metadata is moved after the mix, and the activity only finishes after both moves
            // succeed; otherwise the user is told and the screen stays.
            if (moved && Storage.getRecordingMetadataFile().renameTo(new File(singActivity.getUserMetadataPath()))) {
                singActivity.setSkiState(SingActivity.SKI_STATE_MIX_SAVE_COMPLETE);
                singActivity.finish();
            } else {
                Toast.makeText(singActivity, "An error occurred while saving your recording", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
        // Rewinds the bar to its start so the next play begins from zero on screen.
        seekBar.setProgress(0);
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done here, before onCreateView, so singers and singActivity are ready when the score
        // views are built.
        setUpFields();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragView = (ViewGroup) inflater.inflate(R.layout.fragment_sing_final_screen, container, false);
        fragView.findViewById(R.id.iv_frag_sing_final_screen_close).setOnClickListener(this);
        fragView.findViewById(R.id.iv_frag_sing_final_screen_save).setOnClickListener(this);


        playPauseButton = (ImageView) fragView.findViewById(R.id.iv__frag_sing_final_screen__play_pause);
        playPauseButton.setOnClickListener(this);

        seekBar = (SeekBar) fragView.findViewById(R.id.sb_frag_sing_final_screen_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Captured from the layout so subclasses can map a position to this range, e.g. a max of
        // 1000 and half the duration gives 500.
        maxProgress = seekBar.getMax();

        currentTimeView = (TextView) fragView.findViewById(R.id.tv__frag_sing_final_screen__current_time);
        currentTimeView.setTypeface(FontLoader.getTypeface(singActivity));

        TextView songTitle = (TextView) fragView.findViewById(R.id.tv_frag_sing_final_song_title);
        songTitle.setText(singActivity.getSongTitle());
        songTitle.setTypeface(FontLoader.getTypeface(singActivity));
        if(singActivity.withVideoRecording)
            songTitle.setTextColor(getResources().getColor(R.color.color_pepsi_blue));
        else
            songTitle.setTextColor(Color.WHITE);

        final Score score = singActivity.getCurrentScore();

        // A singer count above one picks the duet layout; only indexes 0 and 1 are read, so a
        // third singer gets no ratings.
        if (1 < singers.size()) {
            // Passing fragView as root attaches the duet box directly to it, so its views are then
            // found through fragView.
            inflater.inflate(R.layout.inc_duet_score_box, fragView);

            //duet score view
            Score scores = (Score) singActivity.getScoresByIndex().get(0);
            RatingBar ratingBar = (RatingBar) fragView.findViewById(R.id.rb__frag_sing_final_screen__sur_rating);
            // Score parts scale by the star count, e.g. a sur score of 0.6 on a 5-star bar gives
            // 3.0 stars.
            ratingBar.setRating(ratingBar.getNumStars() * scores.getSurScore());
            ratingBar = (RatingBar) fragView.findViewById(R.id.rb__frag_sing_final_screen__modulation_rating);
            ratingBar.setRating(ratingBar.getNumStars() * scores.getExpressionScore());
            ratingBar = (RatingBar) fragView.findViewById(R.id.rb__frag_sing_final_screen__bonus_rating);
            ratingBar.setRating(ratingBar.getNumStars() * scores.getBonusScore());

            //singer_2's scores
            scores = (Score) singActivity.getScoresByIndex().get(1);
            ratingBar = (RatingBar) fragView.findViewById(R.id.rb__frag_sing_final_screen__sur_rating__singer_2);
            ratingBar.setRating(ratingBar.getNumStars() * scores.getSurScore());
            ratingBar = (RatingBar) fragView.findViewById(R.id.rb__frag_sing_final_screen__modulation_rating__singer_2);
            ratingBar.setRating(ratingBar.getNumStars() * scores.getExpressionScore());
            ratingBar = (RatingBar) fragView.findViewById(R.id.rb__frag_sing_final_screen__bonus_rating__singer_2);
            ratingBar.setRating(ratingBar.getNumStars() * scores.getBonusScore());



            TextView scoreTV = (TextView) fragView.findViewById(R.id.tv__frag_final_screen__singer_one_name);
            scoreTV.setText(singers.get(0).name);

            scoreTV = (TextView) fragView.findViewById(R.id.tv__frag_final_screen__singer_two_name);
            scoreTV.setText(singers.get(1).name);

            scoreTV = (TextView) fragView.findViewById(R.id.tv__frag_final_screen__final_score);
            // Zero-padded to width 4 with one decimal and in the default locale, e.g. 0.735 gives
            // "73.5" and 0.05 gives "05.0".
            scoreTV.setText(String.format ("%04.1f", score.getTotalScore()*100));

        } else {
            //Solo score view
            RelativeLayout relativeLayout = (RelativeLayout) fragView.findViewById(R.id.rl__frag_sing_final_screen__score_root_container);
            // The solo box is attached inside the score container instead of the fragment root.
            inflater.inflate(R.layout.inc_solo_score_box, relativeLayout);
            if(singActivity.withVideoRecording) {
                LinearLayout scoreContainer = (LinearLayout) fragView.findViewById(R.id.v__frag_final_screen__scores_container);
                // The alpha is applied to the background drawable already on the container, then
                // set back on it.
                Drawable d = scoreContainer.getBackground();
                // roughly 25% opaque background
                d.setAlpha(64);
                scoreContainer.setBackground(d);
            }

            RatingBar ratingBar = (RatingBar) fragView.findViewById(R.id.rb__frag_sing_final_screen__sur_rating);
            ratingBar.setRating(ratingBar.getNumStars() * score.getSurScore());
            ratingBar = (RatingBar) fragView.findViewById(R.id.rb__frag_sing_final_screen__modulation_rating);
            ratingBar.setRating(ratingBar.getNumStars() * score.getExpressionScore());
            ratingBar = (RatingBar) fragView.findViewById(R.id.rb__frag_sing_final_screen__bonus_rating);
            ratingBar.setRating(ratingBar.getNumStars() * score.getBonusScore());

            Typeface typeface = FontLoader.getTypeface(singActivity);

            TextView scoreTV = (TextView) fragView.findViewById(R.id.tv__frag_final_screen__final_score);
            // The cast truncates, e.g. a total of 0.879 becomes 87.9 and shows as "87".
            scoreTV.setText(String.valueOf((int)(score.getTotalScore() * 100)));
            scoreTV.setTypeface(typeface);


            // Reward comment and points are shown only in the solo layout.
            final SingActivity.RewardResult result = singActivity.buildRewardResult();

            TextView praiseMessage = (TextView) fragView.findViewById(R.id.tv__frag_final_screen__praise_message);
            // The comment is rendered as HTML, so markup in it becomes styled text.
            praiseMessage.setText(Html.fromHtml(result.comment));
            praiseMessage.setTypeface(typeface);
            TextView pointsTV = (TextView) fragView.findViewById(R.id.tv__frag_final_screen__pepsi_point);
            pointsTV.setText(String.valueOf(result.points));
            pointsTV.setTypeface(typeface);

            ((TextView)fragView.findViewById(R.id.tv__frag_final_screen__pepsi_point_label)).setTypeface(typeface);
            ((TextView)fragView.findViewById(R.id.tv__frag_final_screen__modulation)).setTypeface(typeface);
            ((TextView)fragView.findViewById(R.id.tv__frag_final_screen__tune)).setTypeface(typeface);
            ((TextView)fragView.findViewById(R.id.tv__frag_final_screen__bonus)).setTypeface(typeface);
        }
        return fragView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the updater when the fragment leaves the foreground, so it does not keep posting
        // while hidden.
        if(playing) stopPlayback();
    }
}
