/*
 * Streams an HTTP download into update.apk in the app's external files directory and drives a
 * ProgressDialog as bytes arrive. The dialog's maximum is the reported content length, and its
 * progress is the running byte count.
 */
package ixnozo.org.evaluationsystem.plapp.utils;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ixnozo.org.evaluationsystem.plapp.application.ApplicationController;

/**
 * Downloads the update package; call it on a worker thread.
 */
public class DownLoadManager {

    /**
     * 下载 url 到应用的外部文件目录, 同时更新进度条; 失败时抛出异常
     */
    public static File getFileFromServer(String url, ProgressDialog pd) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        // Any final status other than 200 throws before the target file is opened.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        pd.setMax(conn.getContentLength());
        // Always the same name, so each download overwrites the previous package.
        File file = new File(ApplicationController.getInstance().getExternalFilesDir(null), "update.apk");
        InputStream is = conn.getInputStream();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int len;
            int total = 0;
            // Progress is the running total: with the 4096-byte buffer, a 10000-byte body reports
            // 4096, 8192 and then 10000, though a read may return fewer bytes.
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                pd.setProgress(total);
            }
        } finally {
            // The finally block closes the file, the stream and the connection even when a read or
            // write throws.
            fos.close();
            is.close();
            conn.disconnect();
        }
        return file;
    }
}
