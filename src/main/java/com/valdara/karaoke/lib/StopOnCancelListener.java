/*
 * When the pause dialog is cancelled, singing resumes and the fragment's pauseDialog reference is
 * cleared.
 */
package com.valdara.karaoke.lib;

import android.content.DialogInterface;

class StopOnCancelListener implements DialogInterface.OnCancelListener {
    
    final SingFragment owner;
    

    StopOnCancelListener(SingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface p1) {
        owner.resumeSinging();
        owner.pauseDialog = null;
    }
}
