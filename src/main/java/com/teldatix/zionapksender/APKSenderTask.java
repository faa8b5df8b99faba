/*
 * Zips one installed app's APK into a temp folder on external storage and offers it through a
 * share intent. The task shows a non-cancelable dialog before the work starts. doInBackground
 * builds and sends the zip. onPostExecute closes the dialog and shows any error text that
 * doInBackground returned.
 */
package com.teldatix.zionapksender;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class APKSenderTask extends AsyncTask<String, String, String> {
    private ProgressDialog dialog;
    private Context context;
    ArrayList<DataModel> listArray;
    String appName;
    PackageInfo packageInfo;

    public APKSenderTask(Context context, PackageInfo packageInfo, String appName) {
        this.context = context;
        this.appName = appName;
        this.packageInfo = packageInfo;
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.setTitle("Preparing APK File");
        dialog.setMessage("Please wait...");
        dialog.show();
    }

    // Returns an error message on failure, null otherwise
    @Override
    protected String doInBackground(final String... params) {
        // Created on demand so the zip has a folder to land in; if mkdirs fails, the zip step
        // throws and the error text is returned.
        File apkDirFile = new File("/mnt/sdcard/ZionAPKSender/tmp/");
        if (!apkDirFile.exists()) {
            apkDirFile.mkdirs();
        }

        // Slashes in the label become underscores so the name stays a single file: "A/B" gives
        // tmp/A_B.zip holding the entry A_B.apk.
        String filename = "/mnt/sdcard/ZionAPKSender/tmp/" + appName.replaceAll("/", "_") + ".zip";
        try {

            String[] files = {packageInfo.applicationInfo.publicSourceDir};
            String[] filesNames = {appName.replaceAll("/", "_") + ".apk"};
            ZipUtils.zip(files, filesNames, filename);

            File srcFile = new File(filename);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(srcFile));
            sendIntent.setType("application/zip");
            // If no app accepts a zip share, nothing is sent and null is still returned, so no
            // toast appears. NEW_TASK is set because startActivity is called on a context that may
            // not be an Activity.
            if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(sendIntent);
            }

        } catch (Exception e) {
            return "Send failed: " + e.getMessage();
        }
        return null;

    }

    @Override
    protected void onProgressUpdate(String... progress) {
        dialog.setMessage(progress[1]);
        dialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(final String result) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Toasts have to be shown on the UI thread
        if (result != null) {
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
        }
    }
}
