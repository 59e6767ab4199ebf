/*
 * Finishes the hosting activity when the export error dialog is cancelled, so cancelling ends the
 * screen the same way as pressing OK.
 */
package com.valdara.karaoke.lib;

import android.content.DialogInterface;

class ErrorCancelListener implements DialogInterface.OnCancelListener {
    final ExportTask owner;

    ErrorCancelListener(ExportTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface p1) {
        owner.owner.activity.finish();
    }
}
