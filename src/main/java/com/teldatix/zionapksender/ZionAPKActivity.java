/*
 * Main screen: lists installed apps, filters them by search text, and offers menu items that clear
 * the temp zip folder or show an about dialog. onCreate starts APKLoadTask, which later fills
 * packageListTmp and apkAdapter. onQueryTextChange reads both, so filtering depends on that load
 * having finished. When ConnectionDetector reports a connection, onCreate also starts an UpdateApp
 * task.
 */
package com.teldatix.zionapksender;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ZionAPKActivity extends Activity implements SearchView.OnQueryTextListener {
    PackageManager packageManager;
    ListView apkList;
    ApkAdapter apkAdapter;
    APKLoadTask apkLoadTask;
    /**
     * The full unfiltered package list. The search filter always starts from it, so clearing the
     * text brings back every app.
     */
    List<PackageInfo> packageListTmp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        packageManager = getPackageManager();
        apkList = findViewById(R.id.list_data);
        apkLoadTask = new APKLoadTask(this);
        apkLoadTask.execute();
        // Leftover zips from earlier sends are only marked here: deleteOnExit removes them when
        // the VM exits, and it covers only top-level entries.
        File outputFolder = new File("/mnt/sdcard/ZionAPKSender/tmp/");
        if (outputFolder.exists()) {
            File[] files = outputFolder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].deleteOnExit();
            }
        }
        Boolean isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            UpdateApp atualizaApp = new UpdateApp();
            atualizaApp.setContext(getApplicationContext(), this);
            atualizaApp.execute();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_actions, menu);
        // Filter the list as the search text changes
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.clear:
                File outputFolder = new File("/mnt/sdcard/ZionAPKSender/tmp/");
                if (outputFolder.exists()) {
                    File[] files = outputFolder.listFiles();
                    // Each entry is force-deleted on its own. An IOException is swallowed so one
                    // failure doesn't stop the rest, and the toast shows either way.
                    for (int i = 0; files != null && i < files.length; i++) {
                        try {
                            FileUtils.forceDelete(files[i]);
                        } catch (IOException e) {
                        }
                    }
                }
                Toast.makeText(getApplicationContext(), "Application cache cleared", Toast.LENGTH_LONG).show();
                return true;
            case R.id.about:
                AboutDialog about = new AboutDialog(this);
                about.setTitle("Zion APK Sender");
                about.show();
                return true;
            case R.id.action_search:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra, because filtering already happened as the text changed.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Case-insensitive substring match on the app label: "cam" keeps "Camera", and an empty
        // query keeps every app, since contains("") is true.
        List<PackageInfo> listArrayNew = new ArrayList<>();
        for (PackageInfo packageInfo : packageListTmp) {
            String appName = this.packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
            if (appName.toLowerCase().contains(newText.toLowerCase())) {
                listArrayNew.add(packageInfo);
            }
        }

        apkAdapter.upDateEntries(listArrayNew);
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }
}
