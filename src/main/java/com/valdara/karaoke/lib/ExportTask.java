/*
 * Runs the post-singing export on a background thread in stages: the engine mix, the user mix into
 * outputFile, metadata, conversion to decoded audio, and then either muxing with the camera video
 * or encoding alone into the final mix file. Codec listeners report progress through postProgress
 * into a horizontal dialog that onPreExecute creates. The background step returns an integer code,
 * 0 for success, 1 for cancelled and 2 to 6 for particular failures, and handleResult turns that
 * code into the score screen or an error dialog. Cancellation is polled between stages, and
 * handleCancelled clears owner.postSingTask and deletes the output file.
 */
package com.valdara.karaoke.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;

import java.io.IOException;

class ExportTask extends AsyncTask<Void, Double, Integer> {

    /**
     * Created on the UI thread in onPreExecute; updateProgress and handleResult rely on it already
     * existing.
     */
    private ProgressDialog progressDialog;
    /**
     * Supplies the engine, the activity and outputFile; its postSingTask is cleared whenever the
     * task ends.
     */
    final SingFragment owner;

    ExportTask(SingFragment owner) {
        super();
        this.owner = owner;
    }

    /**
     * Both the OK button and cancelling finish the activity, so any error shown here ends the
     * screen.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        builder.setTitle("Error");
        builder.setMessage(message);
        builder.setPositiveButton("OK", new ErrorOkListener(this));
        builder.setOnCancelListener(new ErrorCancelListener(this));
        builder.show();
    }

    /**
     * Lets the progress listeners publish progress from outside the task.
     */
    void postProgress(Double value) {
        // publishProgress is protected in AsyncTask, so the listeners can only reach it through
        // this method; the values arrive on the UI thread in onProgressUpdate.
        publishProgress(value);
    }

    /**
     * Runs on the background thread through doInBackground. Each stage returns its error code as
     * soon as it fails, so a later stage runs only when every earlier stage succeeded.
     */
    protected Integer doExport(Void... p1) {

        int result;
        try {
            AudioManager audioManager = (AudioManager)owner.activity.getSystemService(Context.AUDIO_SERVICE);

            @SuppressWarnings("deprecation")
            boolean inUse = audioManager.isWiredHeadsetOn();
            try {
                // Any nonzero result ends the export here, and its bit flags choose the code that
                // is returned.
                result = owner.engine.generateMix(inUse);
                if(result!=0) {
                    // With flag 0x800 set, the low byte becomes the remark: 0x823 gives the remark
                    // 35. The raw audio is then converted into the final mix file, and the code is
                    // 2.
                    if((result & 0x800)!=0) {
                        owner.activity.setCheatingRemark(""+(result&0xff));
                        owner.activity.setResultStatus(SingActivity.RESULT_CODE_CHEATING, owner.activity.getResources().getString(R.string.cheating_detected)+" - "+(result&0xff));
                        owner.activity.setTimeoutMs(6000);
                        AudioCodec.convertWithProgress(Storage.getRawAudioFile().getAbsolutePath(), Storage.getFinalMixFile().getAbsolutePath(), new EncodeProgressListener(this));
                        owner.activity.setTimeoutMs(7000);

                        result = 2;
                    } else if((result & 0x8000)!=0) {
                        owner.activity.setResultStatus(SingActivity.RESULT_CODE_INSUFFICIENT_SINGING, owner.activity.getResources().getString(R.string.not_enough_singing));
                        result = 6;
                    } else
                        result = 2;

                    // On this early path the user mix and the singing session are both ended
                    // before the code is returned.
                    owner.engine.endUserMix();
                    owner.engine.endSinging();
                    return result;
                } else {
                    // Zero means the mix is ready, so the user mix is written to outputFile.
                    owner.engine.doUserMix(owner.outputFile.getAbsolutePath(), 0, 100, false);
                    owner.engine.endUserMix();
                }
            } catch (Exception e) {
                // Any exception from the mix stage becomes the generic code 2.
                result = 2;
                return result;
            }

            // Returning 1 here leads AsyncTask to call onCancelled instead of onPostExecute, so
            // handleResult never sees code 1.
            if(isCancelled())
                return 1;

            try {
                owner.engine.writeRecordingMetadata(Storage.getRecordingMetadataFile().getAbsolutePath());
            } catch (Exception e) {
                result =  2;
                return result;
            }

            if(isCancelled())
                return 1;

            try {
                // Decodes outputFile into the decoded audio file while reporting progress. A
                // MediaFormatException gives code 5 and any other failure gives code 2.
                AudioCodec.convertWithProgress(owner.outputFile.getAbsolutePath(), Storage.getDecodedAudioFile().getAbsolutePath(), new DecodeProgressListener(this));
            } catch(IOException e){
                result =  2;
                return result;
            } catch(MediaFormatException e){
                result =  5;
                return result;
            } catch (Exception e) {
                result =  2;
                return result;
            }

            owner.activity.setTimeoutMs(7000);

            if(isCancelled())
                return 1;

            if(owner.activity.withVideoRecording) {
                try {
                    // An ArrayIndexOutOfBoundsException while muxing gives code 3. handleResult
                    // treats that code as unsupported video and turns off camera recording in the
                    // preferences.
                    AudioCodec.mixFiles(Storage.getCameraVideoFile().getAbsolutePath(), Storage.getDecodedAudioFile().getAbsolutePath(), Storage.getFinalMixFile().getAbsolutePath());
                } catch(IOException e){
                    result =  2;
                    return result;
                } catch(ArrayIndexOutOfBoundsException e){
                    result =  3;
                    return result;
                } catch(Exception e){
                    result =  2;
                    return result;
                }
            } else {
                try {
                    // In audio-only mode, an IOException while encoding gives code 4.
                    AudioCodec.encodeFile(Storage.getDecodedAudioFile().getAbsolutePath(), Storage.getFinalMixFile().getAbsolutePath());
                } catch(IOException e){
                    result = 4 ;
                    return result;
                } catch(Exception e){
                    result =  2;
                    return result;
                }
            }
        }
        catch (Exception e) {
            // Catches failures that no inner block handles, such as the AudioManager lookup, and
            // reports them as code 2.
            e.printStackTrace();
            return 2;
        }

        // Checked once more so that a cancel during the last stage is still reported as cancelled.
        if(isCancelled())
            return 1;

        result =  0;
        return result;
    }

    /**
     * Runs on the UI thread after cancellation. Clearing postSingTask lets PendingStartRunnable
     * start a new export, and the partial output file is deleted.
     */
    protected void handleCancelled(Integer result) {
        super.onCancelled(result);
        owner.postSingTask = null;
        owner.outputFile.delete();
    }

    /**
     * Only values[0] is used, and it is squared before scaling: 0.5 shows as 25 percent and 0.9 as
     * 81. The first update also takes the dialog out of indeterminate mode.
     */
    protected void updateProgress(Double... values) {
        super.onProgressUpdate(values);

        double realval = values[0];
        int percent = (int)(realval * realval * 100);

        progressDialog.setProgress(percent);
        progressDialog.setIndeterminate(false);
    }

    /**
     * Called only when the task was not cancelled. Code 0 shows the score, codes 2 to 6 show error
     * dialogs, and any other code only dismisses the dialog.
     */
    protected void handleResult(Integer result) {
        super.onPostExecute(result);

        owner.postSingTask = null;
        progressDialog.dismiss();

        switch(result) {
            case 0:
                owner.showPostSingScore();
                break;
            case 2:
                showErrorDialog("Sorry. Error occurred.");
                break;
            case 3:
                // commit writes the flag synchronously, so it is saved before the error dialog can
                // finish the activity.
                SharedPreferences.Editor editor = owner.getActivity().getPreferences(Context.MODE_PRIVATE).edit();
                editor.putBoolean("isCameraRecordingSupported", false);
                editor.commit();
                showErrorDialog("Unsupported video recording format. Disabling video mode.");
                break;
            case 4:
                showErrorDialog("Unsupported audio recording format. Disabling video mode.");
                break;
            case 5:
                showErrorDialog("Sorry. Media format error.");
                break;
            case 6:
                showErrorDialog("Insufficient recording.");
                break;
        }
    }

    @Override
    protected Integer doInBackground(Void... p1) {
        return doExport(p1);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog stays indeterminate until the first progress update. Back cancels it but a
        // touch outside does not, and cancelling runs ExportCancelListener.
        progressDialog = new ProgressDialog(owner.activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(owner.activity.getResources().getString(R.string.please_wait));

        progressDialog.setOnCancelListener(new ExportCancelListener(this));

        progressDialog.show();
    }

    @Override
    protected void onCancelled(Integer result) {
        handleCancelled(result);
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        updateProgress(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }
}
