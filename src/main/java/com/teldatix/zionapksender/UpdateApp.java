/*
 * Background update check. doInBackground downloads the APK, compares version codes and returns
 * the file only when it is newer. onPostExecute then opens it with ACTION_VIEW on the main thread.
 * setContext must be called before execute, since both steps use the stored context and activity.
 */
package com.teldatix.zionapksender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;

/**
 * Downloads the latest APK from the update URL into /mnt/sdcard/ZionAPKSender/ and, when its
 * versionCode is higher than the installed app's, starts the installer on it. A failed download
 * or check ends with a log line and nothing else. The result is the APK to install, or null.
 */
public class UpdateApp extends AsyncTask<String, Void, File> {
    private static final String TAG = UpdateApp.class.getSimpleName();
    private Context context;
    private Activity activity;

    public void setContext(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected File doInBackground(String... params) {
        try {
            // The default preferences' update_url, when set, takes the place of the built-in one.
            String url = PreferenceManager.getDefaultSharedPreferences(context).getString("update_url", BuildConfig.UPDATE_URL);
            URLConnection connection = new URL(url).openConnection();
            // Connecting waits at most 5 s and each read at most 10 s, so an unreachable server
            // ends the check instead of hanging the task.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            File apkFile = new File("/mnt/sdcard/ZionAPKSender/ZionAPKSender.apk");
            // Overwrites any earlier download at the same path; commons-io creates missing parent
            // directories and closes the stream.
            FileUtils.copyInputStreamToFile(connection.getInputStream(), apkFile);

            PackageManager packageManager = context.getPackageManager();
            // A file that isn't a parseable package gives null here, and the NullPointerException
            // that follows is caught below like any download error.
            int latest = packageManager.getPackageArchiveInfo(apkFile.getPath(), 0).versionCode;
            int installed = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
            // Equal codes count as not newer: installed 2 and downloaded 2 gives null.
            return latest > installed ? apkFile : null;
        } catch (Exception e) {
            Log.w(TAG, "Update check failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File apkFile) {
        if (apkFile != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
    }
}
