package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services OnCompleteListener: told when its Task is complete.
 */
public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
