/*
 * Runs one download on a background thread and mirrors it in a notification. onPreExecute creates
 * the notification on the UI thread, and doInBackground streams the response into the file and
 * publishes percentages. onProgressUpdate forwards those to the notification, and onPostExecute
 * closes it and opens the file only when the download succeeded. The URL first passes through
 * VolleySingleton.rewriteUrl, so placeholder hosts reach the configured server, and every run
 * overwrites the same file.
 */
package com.privarix.lodggapp.base.asynctasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.privarix.lodggapp.NotificationHelper;
import com.privarix.lodggapp.VolleySingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a contract PDF to contract.pdf at the root of external storage, showing the progress
 * in a notification, and opens it in a PDF viewer once it is downloaded.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

    private final Context mContext;
    private final String url;
    /**
     * Created in onPreExecute, so it exists before any progress or completion callback uses it.
     */
    private NotificationHelper notificationHelper;

    public DownloadTask(Context context, String url) {
        mContext = context;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        notificationHelper = new NotificationHelper(mContext);
        notificationHelper.createNotification();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(VolleySingleton.rewriteUrl(mContext, url)).openConnection();
            // Any status other than 200, redirects included, counts as failure before the file is
            // touched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no length, and then no progress is published.
            int length = conn.getContentLength();
            File file = new File(Environment.getExternalStorageDirectory() + "/contract.pdf");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buff = new byte[4096];
            long total = 0;
            int read;
            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
                total += read;
                if (length > 0) {
                    // Multiplying before dividing keeps the percentage exact in long arithmetic:
                    // 1,500 of 6,000 bytes gives 150,000 / 6,000 = 25.
                    publishProgress((int) (total * 100 / length));
                }
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            // Any exception turns into false, so the notification still completes and no viewer is
            // opened.
            Log.d("DownloadTask", "download failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        notificationHelper.progressUpdate(progress[0]);
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        // Completion is shown for both outcomes, before the optional viewer launch.
        notificationHelper.completed();
        if (downloaded)
            showPdf();
    }

    private void showPdf() {
        // The viewer is pointed at contract.pdf at the root of external storage, opened as a file
        // URI.
        File file = new File(Environment.getExternalStorageDirectory() + "/contract.pdf");
        PackageManager packageManager = mContext.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        // The probe intent has a type but no data, and it checks that some activity accepts PDFs.
        // If none does, a toast is shown and nothing is launched.
        if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            Toast.makeText(mContext, "No app to open PDF files is installed", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/pdf");
        mContext.startActivity(intent);
    }
}
