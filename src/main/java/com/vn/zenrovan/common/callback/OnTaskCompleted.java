package com.vn.zenrovan.common.callback;

/**
 * Receives a finished task's result text together with its status code.
 */
public interface OnTaskCompleted {

    void onTaskCompleted(final String result, int statusCode);
}
