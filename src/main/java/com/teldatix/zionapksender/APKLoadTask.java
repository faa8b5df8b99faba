/*
 * Loads the installed package list off the UI thread and hands it to ZionAPKActivity. The
 * constructor builds a horizontal, non-cancelable progress dialog, and onPreExecute shows it.
 * doInBackground reports a percentage for each package. onPostExecute stores the list on the
 * activity, wraps it in a new ApkAdapter, sets that adapter on the activity's list view and closes
 * the dialog.
 */
package com.teldatix.zionapksender;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class APKLoadTask extends AsyncTask<String, String, String> {
    private ProgressDialog dialog;
    private ZionAPKActivity activity;
    private Context context;
    /**
     * Filled in doInBackground and read in onPostExecute, which the framework runs in that order.
     */
    List<PackageInfo> packageListTmp;

    public APKLoadTask(ZionAPKActivity activity) {
        this.activity = activity;
        context = activity;
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(false);
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.setTitle("Please Wait..");
        dialog.setMessage("Loading...");
        dialog.setProgress(0);
        dialog.show();
    }

    @Override
    protected String doInBackground(final String... params) {
        int i = 0;
        List<PackageInfo> packageList = activity.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        packageListTmp = new ArrayList<>();
        for (PackageInfo pi : packageList) {
            packageListTmp.add(pi);
            // Progress is the share done before this package: with 200 packages, i = 50 gives 25
            // and the last one gives 99. An empty list skips the loop, so the division never sees
            // zero.
            publishProgress("" + ((i * 100) / packageList.size()));
            i++;
        }
        return null;

    }

    @Override
    protected void onProgressUpdate(String... progress) {
        dialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(final String unused) {
        activity.packageListTmp = packageListTmp;
        ApkAdapter apkAdapter = new ApkAdapter(activity, packageListTmp, activity.packageManager);
        activity.apkAdapter = apkAdapter;
        activity.apkList.setAdapter(apkAdapter);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
