/*
 * Backs a list of DataModel rows, each showing a name, a description and a bitmap, plus a button
 * that zips the row's APK path and shares it. Rows come only from upDateEntries, which swaps the
 * list and refreshes the view. getView reuses recycled row views and rebinds every field and
 * listener each time.
 */
package com.teldatix.zionapksender;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {
    private static final String TAG = CustomAdapter.class.getSimpleName();
    /**
     * Starts empty, so the list shows no rows until upDateEntries is called.
     */
    ArrayList<DataModel> listArray;
    ZionAPKActivity zionAPKActivity;

    public CustomAdapter(ZionAPKActivity zionAPKActivity) {
        this.zionAPKActivity = zionAPKActivity;
        listArray = new ArrayList<>();

    }

    public int getCount() {
        return listArray.size();
    }

    public Object getItem(int i) {
        return listArray.get(i);
    }

    public long getItemId(int i) {
        // The row position doubles as the id, so ids change when the list is replaced.
        return i;
    }

    public View getView(int index, View view, final ViewGroup parent) {
        // A view is inflated only when none is recycled; a reused view still gets every field set
        // below.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_list_item, parent, false);
        }

        final DataModel dataModel = listArray.get(index);
        TextView textView = view.findViewById(R.id.title);
        textView.setText(dataModel.getName());
        TextView textViewDesc = view.findViewById(R.id.desc);
        textViewDesc.setText(dataModel.getDesc());

        ImageButton button = view.findViewById(R.id.btn_number_data);
        ImageView imageView = view.findViewById(R.id.imageView1);
        imageView.setImageBitmap(dataModel.getImage());

        // Captures this row's dataModel, so each button sends the APK of the row it was bound
        // with.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Context context = zionAPKActivity.getApplicationContext();
                File apkDirFile = new File("/mnt/sdcard/ZionAPKSender/tmp/");
                if (!apkDirFile.exists()) {
                    apkDirFile.mkdirs();
                }

                // Same naming as in APKSenderTask: "A/B" becomes tmp/A_B.zip with the entry
                // A_B.apk, so sending the same app again overwrites the earlier zip.
                String filename = "/mnt/sdcard/ZionAPKSender/tmp/" + dataModel.getName().replaceAll("/", "_") + ".zip";
                try {

                    String[] files = {dataModel.getPath()};
                    String[] filesNames = {dataModel.getName().replaceAll("/", "_") + ".apk"};
                    ZipUtils.zip(files, filesNames, filename);

                    File srcFile = new File(filename);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(srcFile));
                    sendIntent.setType("application/zip");
                    // The application context is not an Activity, so NEW_TASK is needed for
                    // startActivity. If no app can take the zip, the click does nothing.
                    if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(sendIntent);
                    }
                } catch (Exception e) {
                    Toast.makeText(parent.getContext(), "Send failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        return view;
    }

    public void upDateEntries(ArrayList<DataModel> listArray) {
        // The caller's list is kept as given, not copied.
        this.listArray = listArray;
        notifyDataSetChanged();
    }
}
