/*
 * Handles the user cancelling the export progress dialog. It asks the task to cancel with
 * interruption, ends the engine's singing session and finishes the activity.
 */
package com.valdara.karaoke.lib;

import android.content.DialogInterface;

class ExportCancelListener implements DialogInterface.OnCancelListener {
    final ExportTask owner;

    ExportCancelListener(ExportTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface p1) {
        owner.cancel(true);
        owner.owner.engine.endSinging();
        owner.owner.activity.finish();
    }
}
