/*
 * Robolectric tests that drive ZionAPKActivity end to end. setUp installs two fake packages whose
 * APKs are small text files, turns the network off and wipes the app's folder on the sdcard, so
 * each test starts clean. Loading, sharing and update checks run as AsyncTasks, so tests call
 * finishTasks after each action before checking dialogs, toasts, rows or started intents. Update
 * tests point the update_url preference at a local HttpServer whose served file and request count
 * live in fields shared with its handler.
 */
package com.teldatix.zionapksender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZionAPKActivityTest {
    /**
     * Folder where shared zips are written and which the clear menu item empties.
     */
    private static final String TMP = "/mnt/sdcard/ZionAPKSender/tmp/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private HttpServer server;
    /**
     * Requests the local server has seen since the last serve call; the server thread increments
     * it and the test thread reads it.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * The file the server returns; reassigning it changes the next response without restarting the
     * server.
     */
    private File served;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Removes zips and downloads left by earlier tests, since this folder lives outside the
        // temporary folder.
        FileUtils.deleteQuietly(new File("/mnt/sdcard/ZionAPKSender"));
        // Offline by default, so start() makes no update request unless a test turns the network
        // on.
        setConnected(false);
        installApp("Alpha Notes", "com.example.alpha", apk("alpha bytes"));
        // The slash in this label checks that it becomes an underscore in the zip and entry names.
        installApp("Beta/Camera", "com.example.beta", apk("beta bytes"));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void startShowsProgressThenOneRowPerInstalledApp() throws Exception {
        // Occupies the serial executor until released, so the activity's loading task waits in the
        // queue and its progress dialog can be seen still showing.
        CountDownLatch release = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
            }
        });
        ZionAPKActivity activity = Robolectric.buildActivity(ZionAPKActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Lets the loading task run; finishTasks then waits for it and for what it posts to the
        // main thread.
        release.countDown();
        finishTasks();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<String> titles = titles(activity);
        // Counts every package the PackageManager reports, not just the two installed here.
        assertEquals(application.getPackageManager().getInstalledPackages(0).size(), titles.size());
        assertTrue(titles.containsAll(Arrays.asList("Alpha Notes", "Beta/Camera")));
        View alpha = row(activity, "Alpha Notes");
        assertEquals("com.example.alpha", text(alpha, R.id.desc));
        assertNotNull(((ImageView) alpha.findViewById(R.id.imageView1)).getDrawable());
        assertEquals(View.VISIBLE, alpha.findViewById(R.id.btn_number_data).getVisibility());
    }

    @Test
    public void searchKeepsLabelsContainingTextIgnoringCase() throws Exception {
        ZionAPKActivity activity = start();
        // setup() has created the options menu, so the search item's action view exists.
        SearchView searchView = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // An upper-case query against "Beta/Camera" shows the match ignores case and finds the
        // text anywhere in the label.
        searchView.setQuery("CAM", false);
        // Runs the filtering work posted to the main looper before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Beta/Camera"), titles(activity));

        searchView.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(application.getPackageManager().getInstalledPackages(0).size(), titles(activity).size());
    }

    @Test
    public void shareZipsTheApkAndStartsASend() throws Exception {
        // Gives the zip ACTION_SEND an activity to resolve to.
        acceptZips();
        ZionAPKActivity activity = start();
        row(activity, "Beta/Camera").findViewById(R.id.btn_number_data).performClick();
        // Waits for the share task that the click queued.
        finishTasks();

        // Expected name: the label with "/" replaced by "_", in TMP, holding the package's
        // publicSourceDir file under the same name with .apk.
        File zip = new File(TMP + "Beta_Camera.zip");
        assertEquals("beta bytes", unzip(zip, "Beta_Camera.apk"));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        assertEquals(Uri.fromFile(zip), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareOfAnUnreadableApkShowsSendFailed() throws Exception {
        // Its publicSourceDir names a file that doesn't exist, so reading the APK fails.
        installApp("Gone", "com.example.gone", new File(folder.getRoot(), "missing.apk"));
        ZionAPKActivity activity = start();
        row(activity, "Gone").findViewById(R.id.btn_number_data).performClick();
        finishTasks();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Send failed: "));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clearDeletesTheTmpFolderContents() throws Exception {
        // A nested folder and a top-level file check that clearing removes contents recursively.
        new File(TMP + "old/inner").mkdirs();
        Files.write(new File(TMP + "old/inner/a.zip").toPath(), new byte[] {1});
        Files.write(new File(TMP + "b.zip").toPath(), new byte[] {2});
        ZionAPKActivity activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.clear));
        assertEquals(0, new File(TMP).list().length);
        assertEquals("Application cache cleared", ShadowToast.getTextOfLatestToast());

        // A tmp path that exists but can't be listed: start and clear still work.
        FileUtils.deleteDirectory(new File(TMP));
        // TMP is now a plain file, on which File.list returns null.
        Files.write(new File(TMP).toPath(), new byte[] {3});
        activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.clear));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aboutShowsTitleAndBothTexts() throws Exception {
        ZionAPKActivity activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog);
        assertEquals("Zion APK Sender", shadowOf(about).getTitle());
        // Each check reads only a fragment of its raw text, so edits elsewhere in those resources
        // keep the test passing.
        assertTrue(text(about.getWindow().getDecorView(), R.id.info_text).contains("installed"));
        assertTrue(text(about.getWindow().getDecorView(), R.id.legal_text).startsWith("Terms of use"));
    }

    @Test
    public void startInstallsANewerApkFromTheUpdateUrl() throws Exception {
        // A prebuilt APK whose versionCode the last assertion expects to be 2.
        serve(new File("target/newer/ZionAPKSender.apk"));
        setConnected(true);
        ZionAPKActivity activity = start();
        // The next started activity is the installer intent.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's file URI points at the downloaded copy, which is read back to confirm it is
        // the served APK.
        File downloaded = new File(install.getData().getPath());
        assertEquals(2, application.getPackageManager().getPackageArchiveInfo(downloaded.getPath(), 0).versionCode);
    }

    @Test
    public void startInstallsNothingWithoutANewerApk() throws Exception {
        // One APK only is served: Robolectric caches an APK's contents by its path for the whole run.
        serve(new File("target/newer/ZionAPKSender.apk"));
        // Raises the installed versionCode to match the served one, so equal codes mean no
        // install.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).versionCode = 2;
        setConnected(true);
        assertNull(shadowOf(start()).getNextStartedActivity());
        // One request shows the check ran and was declined, not skipped.
        assertEquals(1, requests.get());

        // Now the server answers 404, so the download itself fails.
        served = new File(folder.getRoot(), "absent.apk");
        assertNull(shadowOf(start()).getNextStartedActivity());

        // No server at all: the connection fails, yet the list still loads.
        server.stop(0);
        ZionAPKActivity activity = start();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(titles(activity).contains("Alpha Notes"));

        // Offline: a fresh server and a reset count then show that start() sends no request.
        setConnected(false);
        serve(new File("target/newer/ZionAPKSender.apk"));
        start();
        assertEquals(0, requests.get());
    }

    @Test
    public void customAdapterShowsRowsAndSendsTheFileAtTheRowPath() throws Exception {
        acceptZips();
        ZionAPKActivity activity = start();
        // Kept to compare by identity with the bitmap shown in the row.
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        CustomAdapter adapter = new CustomAdapter(activity);
        // The second row's path is under TMP/none, which doesn't exist.
        adapter.upDateEntries(new ArrayList<>(Arrays.asList(
                new DataModel("Files/One", "first", image, apk("one bytes").getPath()),
                new DataModel("Broken", "second", image, TMP + "none/x.apk"))));
        // Replaces the activity's adapter directly; idling then lays out the new rows.
        activity.apkList.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Files/One", "Broken"), titles(activity));
        View one = row(activity, "Files/One");
        assertEquals("first", text(one, R.id.desc));
        assertEquals(image, ((BitmapDrawable) ((ImageView) one.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
        // No finishTasks here: the zip and the send are checked right after the click, so this
        // adapter's send must finish within the click.
        one.findViewById(R.id.btn_number_data).performClick();
        File zip = new File(TMP + "Files_One.zip");
        assertEquals("one bytes", unzip(zip, "Files_One.apk"));
        // The send is recorded on the application's shadow rather than the activity's.
        Intent send = shadowOf(application).getNextStartedActivity();
        assertEquals("application/zip", send.getType());
        assertEquals(Uri.fromFile(zip), send.getParcelableExtra(Intent.EXTRA_STREAM));

        row(activity, "Broken").findViewById(R.id.btn_number_data).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Send failed: "));
    }

    /**
     * setup() creates, starts and resumes the activity; finishTasks then lets its queued tasks and
     * their main-thread callbacks finish.
     */
    private ZionAPKActivity start() throws Exception {
        ZionAPKActivity activity = Robolectric.buildActivity(ZionAPKActivity.class).setup().get();
        finishTasks();
        return activity;
    }

    /** Waits for every AsyncTask queued so far, then runs what they posted to the main thread. */
    private static void finishTasks() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the marker runs only after
        // everything queued before it; tasks on another executor aren't covered. The wait is
        // bounded at 20 s so a stuck task fails the test.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setConnected(boolean connected) {
        // A null active network is what the app reads as offline.
        ConnectivityManager connectivity = application.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private File apk(String content) throws Exception {
        // Not a real APK: only its bytes are compared after unzipping.
        File file = folder.newFile();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    private void installApp(String label, String packageName, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel supplies the row title and publicSourceDir the file the share zips, as
        // shareZipsTheApkAndStartsASend shows.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(application.getPackageManager()).installPackage(info);
    }

    private void acceptZips() throws Exception {
        // A made-up component registered with a filter for ACTION_SEND of application/zip in the
        // default category.
        ComponentName receiver = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(receiver);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("application/zip");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(receiver, filter);
    }

    private void serve(File file) throws Exception {
        served = file;
        requests.set(0);
        // Port 0 lets the system pick a free port, read back below for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A missing file answers 404 with no body (length -1).
            if (served.exists()) {
                byte[] body = Files.readAllBytes(served.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        // commit() writes synchronously, so the activity started next reads this update_url.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString("update_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/ZionAPKSender.apk").commit();
    }

    private static String unzip(File zip, String entry) throws Exception {
        try (ZipFile zipFile = new ZipFile(zip)) {
            return new String(zipFile.getInputStream(zipFile.getEntry(entry)).readAllBytes());
        }
    }

    private static List<String> titles(ZionAPKActivity activity) {
        List<String> titles = new ArrayList<>();
        ListView list = activity.apkList;
        // Reads only the rows the ListView has laid out as children.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.title));
        }
        return titles;
    }

    private static View row(ZionAPKActivity activity, String title) {
        // Finds the row by its index among the laid-out titles.
        return activity.apkList.getChildAt(titles(activity).indexOf(title));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
