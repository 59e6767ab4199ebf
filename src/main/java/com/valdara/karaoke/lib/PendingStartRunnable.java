/*
 * Starts the post-singing export through the fragment only when postSingTask currently holds no
 * export task.
 */
package com.valdara.karaoke.lib;

class PendingStartRunnable implements Runnable {
    final SingFragment owner;

    PendingStartRunnable(SingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.postSingTask == null) {
            owner.startPostSing();
        }
    }
}
