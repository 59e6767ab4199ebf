/*
 * Finishes the hosting activity when OK is pressed on the export error dialog, so every export
 * error ends the screen.
 */
package com.valdara.karaoke.lib;

import android.content.DialogInterface;

class ErrorOkListener implements DialogInterface.OnClickListener {
    final ExportTask owner;

    ErrorOkListener(ExportTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface p1, int p2) {
        owner.owner.activity.finish();
    }
}
