/*
 * List adapter over a list of PackageInfo. Each row shows the app's label, package name and icon
 * from the PackageManager, and its button starts a new APKSenderTask for that package.
 * upDateEntries swaps in a new list and asks the ListView to redraw. getCount, getItem and getView
 * all read that current list.
 */
package com.teldatix.zionapksender;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows installed packages. Each row's button zips that package's APK and shares it through
 * APKSenderTask.
 */
public class ApkAdapter extends BaseAdapter {
    List<PackageInfo> packageList;
    Activity context;
    PackageManager packageManager;

    public ApkAdapter(Activity context, List<PackageInfo> packageList, PackageManager packageManager) {
        this.context = context;
        this.packageList = packageList;
        this.packageManager = packageManager;
    }

    public int getCount() {
        return packageList.size();
    }

    public Object getItem(int i) {
        return packageList.get(i);
    }

    /**
     * The id is just the position, so it does not follow a package when upDateEntries changes the
     * list.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int index, View view, ViewGroup parent) {
        // Rows are recycled, so every field and listener below is set again for this index.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_list_item, parent, false);
        }

        final PackageInfo packageInfo = packageList.get(index);
        final String appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
        TextView textView = view.findViewById(R.id.title);
        textView.setText(appName);
        TextView textViewDesc = view.findViewById(R.id.desc);
        textViewDesc.setText(packageInfo.packageName);
        ImageView imageView = view.findViewById(R.id.imageView1);
        imageView.setImageDrawable(packageManager.getApplicationIcon(packageInfo.applicationInfo));

        ImageButton button = view.findViewById(R.id.btn_number_data);
        // The listener captures this row's packageInfo and appName, so a recycled row's new
        // listener replaces the old one and sends the right app. A fresh task is built per click,
        // since an AsyncTask instance can run only once.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new APKSenderTask(context, packageInfo, appName).execute();
            }
        });

        return view;
    }

    /**
     * Keeps the given list itself, without copying it.
     */
    public void upDateEntries(List<PackageInfo> packageList) {
        this.packageList = packageList;
        notifyDataSetChanged();
    }
}
