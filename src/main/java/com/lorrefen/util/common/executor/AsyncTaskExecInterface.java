package com.lorrefen.util.common.executor;

import android.os.AsyncTask;

/**
 * <p>Title: {@code AsyncTaskExecInterface}</p>
 * <p>Description: 执行AsyncTask异步任务的接口</p>
 */
public interface AsyncTaskExecInterface {

    <T> void execute(AsyncTask<T, ?, ?> task, T... params);

}
