/*
 * Callback pair for BaseAsyncTask: a worker-thread post-processing step and a main-thread
 * completion step.
 */
package com.norbelor.dmoshop.network;

public interface AsyncTaskCompleteListener<ClsResponse> {
    public void onTaskComplete(ClsResponse result);

    public ClsResponse doBackGround(ClsResponse result);
}
