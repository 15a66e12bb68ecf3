/*
 * Runs an AsyncTask on the shared thread pool, so several tasks can run at once.
 */
package com.renralia.joshige.ouji2.task;

import android.os.AsyncTask;

public class TaskExecutor {
    public static <Param,Progress,Result> void execute(AsyncTask<Param, Progress, Result> task, Param... params){
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
