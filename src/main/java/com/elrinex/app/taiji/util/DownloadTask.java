/*
 * Runs an APK download as an AsyncTask. onPreExecute shows a horizontal progress dialog that
 * cannot be cancelled. doInBackground streams the first URL argument into update.apk and publishes
 * percentages. onPostExecute closes the dialog and either shows a failure toast or starts the
 * installer through a FileProvider uri. A null file is the only failure signal; both a non-200
 * response and any IOException produce it.
 */
package com.elrinex.app.taiji.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.elrinex.app.taiji.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK at the given URL with a progress dialog, then hands it to the package
 * installer.
 */
public class DownloadTask extends AsyncTask<String, Integer, File> {

    private static final String APK_NAME = "update.apk";

    private Context mContext;

    private ProgressDialog mProgressDialog;

    public DownloadTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getString(R.string.shell_downloading_apk));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 100 matches the percentages that doInBackground publishes.
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected File doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Any status other than 200, including redirects, returns null and leads to the
            // failure toast.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // -1 when the server sends no length; in that case no progress is published and the
            // bar stays at 0.
            int length = connection.getContentLength();
            File dir = mContext.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is unavailable, so the app's
            // internal cache is used instead.
            if (dir == null) {
                dir = mContext.getCacheDir();
            }
            // The same name is used on every run, so a new download overwrites the previous file.
            File file = new File(dir, APK_NAME);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    total += count;
                    if (length > 0) {
                        // total is a long, so total * 100 cannot overflow for large files. For
                        // example, 5,000,000 of 20,000,000 bytes gives 25.
                        publishProgress((int) (total * 100 / length));
                    }
                }
            } finally {
                // Both streams close even when a read or write fails; the IOException then reaches
                // the catch below.
                out.close();
                in.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (file == null) {
            Toast.makeText(mContext, mContext.getString(R.string.shell_download_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must equal that of a FileProvider declared for this package with the
        // ".fileprovider" suffix, and the file's folder must be one that the provider exposes.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer; GRANT_READ lets the installer
        // open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
