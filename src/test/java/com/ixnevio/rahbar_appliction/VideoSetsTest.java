/*
 * Tests the video-set screens against a local HTTP server started for each test. serveVideos()
 * fills VIDEO with a known byte pattern and serves it whole under /videos/, and under /slow/ in
 * two halves held apart by the slow latch. video() seeds a Videos document whose url points at
 * that server, and openSet() taps a dashboard tile and builds the screen it starts. tapVideo()
 * taps a grid tile and polls for the snackbar, and stored() names the file a download should
 * write. The Wi-Fi and connectivity shadows decide whether a download may start and whether the
 * store runs offline.
 */
package com.ixnevio.rahbar_appliction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixnevio.rahbar_appliction.Adapter.Custom;
import com.ixnevio.rahbar_appliction.CustomClass.Item;
import com.ixnevio.rahbar_appliction.CustomClass.Item2;
import com.ixnevio.rahbar_appliction.DashboardActivities.Emergency_Resp_Activity;
import com.ixnevio.rahbar_appliction.VideoPlayActivities.ActVideoPlay_ER;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

public class VideoSetsTest extends AppTest {

    /**
     * VIDEO is refilled before each test. At 20000 bytes, a /slow/ response stops at exactly
     * 10000, which the cancel test expects the download dialog to show as progress 50.
     */
    static final byte[] VIDEO = new byte[20000];
    HttpServer server;
    /**
     * A cached pool lets a /slow/ handler block on the latch without holding up other requests.
     */
    ExecutorService serverThreads = Executors.newCachedThreadPool();
    String videos;
    /** Holds back the second half of each video under /slow/ until counted down. */
    volatile CountDownLatch slow = new CountDownLatch(1);

    /** A web server on this machine that serves VIDEO under /videos/ and /slow/ and nothing else. */
    @Before
    public void serveVideos() throws Exception {
        for (int i = 0; i < VIDEO.length; i++) {
            // The cast keeps the low eight bits of the index, giving a repeating pattern (index
            // 300 holds 44), so a shifted or truncated copy fails assertArrayEquals.
            VIDEO[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean found = path.startsWith("/videos/") || path.startsWith("/slow/");
            // Unknown paths get 404 with length -1, meaning no body. Known paths announce the full
            // VIDEO length even when it is sent in two parts.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? VIDEO.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                // For /slow/, the first 10000 bytes are sent and flushed, then the handler waits
                // up to 10 seconds for the latch before sending the rest. The timeout keeps a
                // missed countDown from hanging the request.
                int half = path.startsWith("/slow/") ? VIDEO.length / 2 : 0;
                if (half > 0) {
                    out.write(VIDEO, 0, half);
                    out.flush();
                    try {
                        slow.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // shutdownNow interrupts a handler still waiting on the latch, and this
                        // IOException ends that exchange.
                        throw new IOException(e);
                    }
                }
                if (found) {
                    out.write(VIDEO, half, VIDEO.length - half);
                }
            }
        });
        server.setExecutor(serverThreads);
        server.start();
        videos = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // stop(0) closes at once without waiting for open exchanges, and shutdownNow interrupts
        // handler threads still blocked.
        server.stop(0);
        serverThreads.shutdownNow();
    }

    /**
     * The screens read the connection's SSID and supplicant state. The staff network name with
     * COMPLETED allows downloads, and the tests use other names or states to reach the refusals.
     */
    static void wifi(String ssid, SupplicantState state) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(state);
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    void video(String id, String category, String name, String path) {
        // The url uses this test's server port, and the grid title is Video followed by the id.
        put("Videos", id, "category", category, "video_name", name, "url", videos + path, "title", "Video " + id);
    }

    static File stored(String category, String name) {
        // A download is expected at RahbarApp/category/video_name in external storage, named after
        // video_name rather than the link's file name.
        return new File(Environment.getExternalStorageDirectory(), "RahbarApp/" + category + "/" + name);
    }

    static List<String> titles(Activity activity) {
        GridView grid = activity.findViewById(R.id.gridView1);
        List<String> titles = new ArrayList<>();
        // A missing grid or adapter gives an empty list instead of an exception.
        for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            titles.add(((Item) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Opens a set's screen from its dashboard tile. */
    static Activity openSet(int tile) {
        Dashboard_Activity dashboard = DashboardTest.dashboard();
        dashboard.findViewById(tile).performClick();
        // The wait covers the tile's work before it starts the set's screen.
        idle(1600);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        return screen(intent);
    }

    static Activity screen(Intent intent) {
        // The screen is built from the started intent itself, so any extras put in by the
        // dashboard or a reload reach the new activity.
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        idle(100);
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Turning the checked exception into an AssertionError keeps callers free of a throws
            // clause and fails the test with the cause.
            throw new AssertionError(e);
        }
    }

    /** Taps the grid's tile and, for a download, waits until the screen has answered. */
    static String tapVideo(Activity activity, int position) throws Exception {
        GridView grid = activity.findViewById(R.id.gridView1);
        // performItemClick with a null view runs the grid's item listener for that position
        // directly.
        grid.performItemClick(null, position, position);
        String message = null;
        // Polls up to 300 times, sleeping 10 ms and advancing the looper 16 ms each round. A
        // download on another thread therefore has about 3 seconds of real time to post its
        // snackbar, and null means no message appeared.
        for (int i = 0; i < 300 && message == null; i++) {
            Thread.sleep(10);
            idle(16);
            message = snackbar(activity);
        }
        // The later wait lets work that follows the message, such as a screen restart, be started.
        idle(1200);
        return message;
    }

    /** A video not yet stored is downloaded on the staff Wi-Fi, recorded, and then played. */
    @Test
    public void videoIsDownloadedThenPlayed() throws Exception {
        DashboardTest.registered(3);
        // the link's file name differs from the video's: the video is stored under its own name
        video("v1", Utils.folder_2, "cpr.mp4", "videos/cpr-hd.mp4");
        video("v2", Utils.folder_1, "intro.mp4", "videos/intro.mp4");
        wifi("FACULTY/STAFF", SupplicantState.COMPLETED);
        Activity activity = openSet(R.id.relative_ER);
        // Only v1 belongs to this set's folder, so v2 is not listed here.
        assertEquals(List.of("Video v1"), titles(activity));

        assertEquals("Video Download Successfully.", tapVideo(activity, 0));
        // The stored bytes must equal VIDEO exactly, so the whole response was written under
        // video_name.
        assertArrayEquals(VIDEO, Files.readAllBytes(stored(Utils.folder_2, "cpr.mp4").toPath()));
        DocumentSnapshot record = FirebaseFirestore.getInstance().collection("Video_Download")
                .whereEqualTo("user_phone", PHONE).get().getResult().getDocuments().get(0);
        assertEquals(Utils.folder_2, record.getString("category"));
        assertEquals("cpr.mp4", record.getString("video_name"));
        // After the download the screen starts itself again, so the rebuilt grid sees the stored
        // file.
        Intent reload = shadowOf(activity).getNextStartedActivity();
        assertEquals(Emergency_Resp_Activity.class.getName(), reload.getComponent().getClassName());

        Activity reloaded = screen(reload);
        ((GridView) reloaded.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        Intent play = shadowOf(reloaded).getNextStartedActivity();
        assertEquals(ActVideoPlay_ER.class.getName(), play.getComponent().getClassName());
        ShadowVideoView video = shadowOf((VideoView) screen(play).findViewById(R.id.videoView));
        assertEquals(stored(Utils.folder_2, "cpr.mp4").getPath(), video.getVideoPath());
        // START shows the player was told to play after its path was set.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    /** Download and playback for the four sets whose screens and players share the first two's code. */
    @Test
    public void otherSetsListTheirVideosAndPlayThem() throws Exception {
        DashboardTest.registered(20);
        wifi("FACULTY/STAFF", SupplicantState.COMPLETED);
        // Each row is tile, category folder and player class name, and the name also serves as the
        // video's id and file name.
        Object[][] sets = {
                {R.id.relative_ITS, Utils.folder_1, "ActVideoPlay_ITS"},
                {R.id.relative_RS, Utils.folder_3, "ActVideoPlay_RS"},
                {R.id.relative_Med, Utils.folder_5, "ActVideoPlay_Med"},
                {R.id.relative_SP, Utils.folder_6, "ActVideoPlay_SP"},
        };
        for (Object[] set : sets) {
            String category = (String) set[1];
            video("v_" + set[2], category, set[2] + ".mp4", "videos/" + set[2] + ".mp4");
            Activity activity = openSet((Integer) set[0]);
            assertEquals(List.of("Video v_" + set[2]), titles(activity));
            assertEquals("Video Download Successfully.", tapVideo(activity, 0));
            assertTrue(stored(category, set[2] + ".mp4").exists());
            Activity reloaded = screen(shadowOf(activity).getNextStartedActivity());
            ((GridView) reloaded.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
            Activity player = screen(shadowOf(reloaded).getNextStartedActivity());
            assertEquals(set[2], player.getClass().getSimpleName());
            assertEquals(stored(category, set[2] + ".mp4").getPath(),
                    shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
            // The long wait keeps one set's pending work apart from the next.
            idle(3000);
        }
    }

    @Test
    public void downloadsNeedTheStaffWifiAndAWorkingLink() throws Exception {
        DashboardTest.registered(3);
        // The link lies outside /videos/ and /slow/, so the server answers 404.
        video("v1", Utils.folder_4, "missing.mp4", "missing.mp4");
        Activity activity = openSet(R.id.relative_SSL);

        wifi("Home", SupplicantState.COMPLETED);
        // The network name is checked first: a non-staff network is refused even while connected.
        assertEquals("Please connect to AKU network.", tapVideo(activity, 0));
        idle(2000);
        wifi("FACULTY/STAFF", SupplicantState.DISCONNECTED);
        // On the staff network name but disconnected, the screen reports no connection.
        assertEquals("There is no Internet Connection.", tapVideo(activity, 0));
        idle(2000);
        wifi("FACULTY/STAFF", SupplicantState.COMPLETED);
        // On the working staff network the 404 gives the hotline message, and nothing is stored,
        // recorded or started.
        assertEquals("Please contact hotline number.", tapVideo(activity, 0));
        assertFalse(stored(Utils.folder_4, "missing.mp4").exists());
        assertTrue(FirebaseFirestore.getInstance().collection("Video_Download").get().getResult().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelledDownloadIsNeitherKeptNorRecorded() throws Exception {
        DashboardTest.registered(3);
        wifi("FACULTY/STAFF", SupplicantState.COMPLETED);
        for (Object[] set : new Object[][] {{R.id.relative_ER, Utils.folder_2}, {R.id.relative_SSL, Utils.folder_4}}) {
            String category = (String) set[1];
            // Each round needs its own latch because the previous one was already counted down,
            // and the field is volatile so the server thread sees the new one.
            slow = new CountDownLatch(1);
            video("v " + category, category, "talk.mp4", "slow/talk.mp4");
            Activity activity = openSet((Integer) set[0]);
            ((GridView) activity.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            // Waits until the dialog shows 50, meaning the first half has arrived and the server
            // is holding back the rest.
            for (int i = 0; i < 300 && dialog.getProgress() < 50; i++) {
                Thread.sleep(10);
                idle(16);
            }
            assertEquals(50, dialog.getProgress());
            // The cancel is pressed while the server still holds the second half, and the latch is
            // released only afterwards, so the remaining bytes arrive after the cancel.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(100);
            slow.countDown();
            // Waits, up to 300 rounds, for any partial file to disappear.
            for (int i = 0; i < 300 && stored(category, "talk.mp4").exists(); i++) {
                Thread.sleep(10);
                idle(16);
            }
            idle(1200);
            // A cancelled download leaves no file, closes its dialog and does not restart the
            // screen.
            assertFalse(stored(category, "talk.mp4").exists());
            assertFalse(dialog.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        assertTrue(FirebaseFirestore.getInstance().collection("Video_Download").get().getResult().isEmpty());
    }

    @Test
    public void unreadableStoredVideoKeepsItsTile() throws Exception {
        DashboardTest.registered(3);
        for (Object[] set : new Object[][] {{R.id.relative_ER, Utils.folder_2}, {R.id.relative_SSL, Utils.folder_4}}) {
            String category = (String) set[1];
            video("a " + category, category, "broken.mp4", "videos/broken.mp4");
            video("b " + category, category, "new.mp4", "videos/new.mp4");
            // A file already stored as broken.mp4 is made to fail in the metadata retriever. The
            // grid must still list both videos in order rather than drop the failing one.
            File broken = stored(category, "broken.mp4");
            broken.getParentFile().mkdirs();
            Files.write(broken.toPath(), new byte[10]);
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()),
                    new IllegalArgumentException("unreadable"));
            Activity activity = openSet((Integer) set[0]);
            assertEquals(List.of("Video a " + category, "Video b " + category), titles(activity));
        }
    }

    @Test
    public void emptySetSaysSo() {
        DashboardTest.registered(3);
        Activity activity = openSet(R.id.relative_ITS);
        // With no Videos documents for its folder, the loading text reads No Video Collection.
        assertEquals("No Video Collection", ((TextView) activity.findViewById(R.id.txt_loading)).getText().toString());
    }

    /** Offline, the store's network is switched off and the screens show what it holds. */
    @Test
    public void offlineScreensAnswerFromTheStore() throws Exception {
        DashboardTest.registered(3);
        video("v1", Utils.folder_2, "cpr.mp4", "videos/cpr.mp4");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Both mobile and Wi-Fi are reported disconnected, so the screen's network check finds
            // nothing.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }

        ActivityController<Emergency_Resp_Activity> controller = Robolectric.buildActivity(Emergency_Resp_Activity.class).setup();
        idle(100);
        // storeField reads fields of the store instance: the screen must have switched the network
        // off while keeping persistence on, and the stored v1 still fills the grid.
        assertEquals(false, storeField("networkEnabled"));
        Object settings = storeField("settings");
        // Reflection reads the settings' private persistence flag.
        java.lang.reflect.Field persistence = settings.getClass().getDeclaredField("persistenceEnabled");
        persistence.setAccessible(true);
        assertEquals(true, persistence.get(settings));
        assertEquals(List.of("Video v1"), titles(controller.get()));

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // Once Wi-Fi is connected again, opening the dashboard switches the store's network back
        // on.
        DashboardTest.dashboard();
        assertEquals(true, storeField("networkEnabled"));
    }

    /** Custom binds each Item2's title, name and image into a row of row_grid. */
    @Test
    public void customBindsItemRows() {
        // MainActivity only supplies a Context for inflating the row.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ArrayList<Item2> items = new ArrayList<>();
        items.add(new Item2("Exercise", "Dr. Ali", image));
        Custom adapter = new Custom(activity, R.layout.row_grid, items);
        // A null convertView makes the adapter inflate a fresh row from row_grid, and the
        // LinearLayout serves only as its parent.
        View row = adapter.getView(0, null, new LinearLayout(activity));
        assertEquals("Exercise", ((TextView) row.findViewById(R.id.item_text)).getText().toString());
        assertEquals("Dr. Ali", ((TextView) row.findViewById(R.id.item)).getText().toString());
        // The image view must hold a BitmapDrawable wrapping the given bitmap.
        assertEquals(image, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_image)).getDrawable()).getBitmap());
    }
}
