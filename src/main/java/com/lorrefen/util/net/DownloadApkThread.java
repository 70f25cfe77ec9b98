/*
 * On its own thread, downloads a URL into a "download" folder on external storage and reports to
 * an optional DownloadInterface. run first asks whether downloading is allowed, then streams the
 * body to the file in 1024-byte chunks, reporting a percentage after each chunk. After everything
 * is closed it calls processing(100) and install with the file path on success, or error with the
 * file name on failure. All callbacks run on this thread.
 */
package com.lorrefen.util.net;

import android.os.Environment;

import com.lorrefen.constants.DownloadInterface;
import com.lorrefen.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadApkThread extends Thread {

    private final static String TAG = DownloadApkThread.class.getSimpleName();

    private String mUrl = "";
    private String mApkName;
    /**
     * May be null; every use is guarded, so without it the download still runs but nothing is
     * told.
     */
    private DownloadInterface mDownloadInterface = null;

    public DownloadApkThread(String url, String apkName, DownloadInterface downloadInterface) {
        mUrl = url;
        mApkName = apkName;
        mDownloadInterface = downloadInterface;
    }

    @Override
    public void run() {
        Logger.d(TAG, "DownloadApkThread: run $$$$$$$$$");

        // Starts true and is cleared only when storage is not mounted or a URL or I/O exception is
        // caught.
        boolean isSuccessed = true;
        String apkPath = "";
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            // A refusal returns before any connection is made, and since the callbacks come after
            // the try block, none of them fire.
            if (null != mDownloadInterface && !mDownloadInterface.isCanDownload()) {
                return;
            }

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                String sdpath = Environment.getExternalStorageDirectory() + "/";
                String SavePath = sdpath + "download";
                // A malformed mUrl throws MalformedURLException here and counts as a failed
                // download.
                URL url = new URL(mUrl);
                // 创建连接
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // 获取文件大小
                int length = conn.getContentLength();
                // 创建输入流
                is = conn.getInputStream();
                File file = new File(SavePath);

                // 判断文件目录是否存在
                if (!file.exists()) {
                    file.mkdir();
                }

                // FileOutputStream truncates any existing file of the same name, so an earlier
                // download is overwritten.
                File apkFile = new File(SavePath, mApkName);
                apkPath = apkFile.getAbsolutePath();
                fos = new FileOutputStream(apkFile);
                int count = 0;
                // 缓存
                byte buf[] = new byte[1024];
                // 写入到文件中
                int percent = 0;
                int numread;
                do {
                    numread = is.read(buf);

                    if (numread <= 0) {
                        // 下载完成
                        break;
                    }

                    // The float cast in the percent calculation avoids integer division, which
                    // would report 0 until the end: with a length of 2,000,000 and 1,000,000 bytes
                    // read, the percent is 50.
                    count += numread;

                    // 计算进度条位置 (没有文件大小时无从计算, 保持0)
                    percent = length > 0 ? (int) (((float) count / length) * 100) : 0;
                    if (null != mDownloadInterface) {
                        mDownloadInterface.processing(percent);
                        Logger.d(TAG, "Download progress ..." + percent + "%");
                    }

                    // 写入文件
                    fos.write(buf, 0, numread);
                } while (numread > 0);

                fos.close();
                is.close();
            } else {
                isSuccessed = false;
            }
        } catch (MalformedURLException e) {
            isSuccessed = false;
            e.printStackTrace();
        } catch (IOException e) {
            isSuccessed = false;
            e.printStackTrace();
        } finally {
            // The streams and the connection are freed on every path, also after a failed read or write.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Reached only after the finally block, so install gets the path of a file that is already
        // closed.
        if (null != mDownloadInterface) {
            if (isSuccessed) {
                mDownloadInterface.processing(100);
                mDownloadInterface.install(apkPath);
            } else {
                mDownloadInterface.error(mApkName);
            }
        }
    }


}
