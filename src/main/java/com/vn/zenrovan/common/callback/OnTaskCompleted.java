package com.vn.zenrovan.common.callback;

/**
 * Receives a finished task's result text together with the type its caller gave the task.
 */
public interface OnTaskCompleted {

    void onTaskCompleted(final String result, int type);
}
