/*
 * Drives MainActivity under Robolectric against a running content server, checking the rotating
 * promo button, the more-apps grid, the back dialogs, offline toasts, the start button, and the
 * JsonFetching cache that keeps a downloaded JSON file beside a tag file. Screen tests launch the
 * activity through AppHost and advance or poll the main looper with AppHost.run and
 * AppHost.waitFor, then read started intents and toasts from Robolectric shadows. The cache test
 * edits the server's promo row through its REST API and puts the tag back in a finally block, so
 * later tests see the row unchanged. Tests share the application's private files by name, so a
 * test that needs a particular saved JSON writes it itself after a fetch.
 */
package com.telrania.treepiccollagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.telrania.treepiccollagemaker.model.JsonFetching;
import com.telrania.treepiccollagemaker.model.LoadMoreApps;
import com.telrania.treepiccollagemaker.pojos.MoreAppPOJO;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs and the JSON cache rule, against the running content server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * Prefix that every opened store link must carry; the expected package name is appended after
     * id=.
     */
    private static final String STORE = "market://details?id=";

    @Test
    public void promoButtonCyclesEveryThreeSecondsAndOpensTheCurrentLink() {
        MainActivity activity = AppHost.launch(MainActivity.class);
        ImageView promo = activity.findViewById(R.id.btn_promo);
        // Reference time for the turn schedule, read once after launch, so each wait is measured
        // from here and not from the previous wait.
        long start = SystemClock.uptimeMillis();
        // The cycle turns at 3, 6, 9 and 12 s; each turn loads its icon and points the tap at its entry.
        String[] links = {"promo1", "promo2", "promo3", "promo1"};
        // Slot 0 holds the icon shown at launch and slots 1 to 4 the icon after each turn, so
        // icons[4] is the first entry seen again on the second round.
        Bitmap[] icons = new Bitmap[links.length + 1];
        icons[0] = icon(promo);
        for (int i = 1; i <= links.length; i++) {
            // Runs the looper to 100 ms past the next 3 s mark; for i = 2 that is start + 6100
            // minus the current uptime, however long the earlier steps took.
            AppHost.run(start + 3000L * i + 100 - SystemClock.uptimeMillis());
            Bitmap before = icons[i - 1];
            // The previous bitmap is copied into a final local for the lambda; waiting for a
            // different bitmap instance shows the turn actually reloaded the icon.
            AppHost.waitFor(() -> icon(promo) != null && icon(promo) != before);
            icons[i] = icon(promo);
            // A tap must open the entry of the turn just shown, so the expected link lags the loop
            // index by one.
            promo.performClick();
            assertEquals(STORE + "com.example." + links[i - 1], openedLink(activity));
        }
        // Neighbouring icons differ and the fourth turn repeats the first, so the list of three
        // wraps around.
        assertFalse(icons[1].sameAs(icons[2]));
        assertFalse(icons[2].sameAs(icons[3]));
        assertTrue(icons[4].sameAs(icons[1]));

        // With the active network disconnected, a tap toasts and starts no view intent.
        goOffline(activity);
        promo.performClick();
        assertEquals("Please Enable Internet", ShadowToast.getTextOfLatestToast());
        assertNoLinkOpened(activity);
    }

    @Test
    public void promoButtonWithNoListToastsEnableInternet() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Fetching first stores the current server tag, so the file written below counts as a
        // saved copy that is still valid and is reused instead of downloaded.
        fetch(580, "playstoreitems");
        // The saved promo JSON, reused while the tag holds, now has no entries.
        try (OutputStream out = app.openFileOutput("playstoreitems.json", Context.MODE_PRIVATE)) {
            // An empty promoAds2 array leaves the button with no entry to open.
            out.write("{\"iconUrl\":\"\",\"appUrl\":\"\",\"promoAds2\":[]}".getBytes(StandardCharsets.UTF_8));
        }
        MainActivity activity = AppHost.launch(MainActivity.class);
        // 3.5 s passes the first 3 s turn, so the button has had its chance to take an entry
        // before the tap.
        AppHost.run(3500);
        activity.findViewById(R.id.btn_promo).performClick();
        assertEquals("Please Enable Internet", ShadowToast.getTextOfLatestToast());
        assertNoLinkOpened(activity);
    }

    @Test
    public void moreAppsGridLeavesOutThisAppAndOpensTheTappedEntry() {
        MainActivity activity = AppHost.launch(MainActivity.class);
        RecyclerView grid = activity.findViewById(R.id.rv_banner_main);
        // Four bound children mean the grid has shown every entry it is given; the test name's
        // rule is that this app's own entry is not among them.
        AppHost.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        for (int i = 0; i < 4; i++) {
            String name = ((TextView) grid.getChildAt(i).findViewById(R.id.apptext)).getText().toString();
            assertEquals("Sample more app " + (i + 1), name);
        }
        // Child 2 is the third entry, so its link ends in more3.
        grid.getChildAt(2).performClick();
        assertEquals(STORE + "com.example.more3", openedLink(activity));
    }

    @Test
    public void loadMoreAppsLeavesOutThisAppsOwnPackage() {
        List<MoreAppPOJO> got = new ArrayList<>();
        int[] code = {0};
        // LoadMoreApps starts work when constructed; its callback hands over the list and echoes
        // the request code, so a non-zero code marks completion.
        new LoadMoreApps(RuntimeEnvironment.getApplication(), 1401, (list, refCode) -> {
            got.addAll(list);
            code[0] = refCode;
        });
        // code[0] starts at 0, so the wait ends only after the callback has run; the one-slot
        // array lets the lambda write to it.
        AppHost.waitFor(() -> code[0] != 0);
        assertEquals(1401, code[0]);
        assertEquals(3, got.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("Sample exit app " + (i + 1), got.get(i).getAppName());
            assertEquals(STORE + "com.example.exit" + (i + 1), got.get(i).getAppId());
            // Only the path suffix of each icon address is checked, leaving the server's host part
            // out of the assertion.
            assertTrue(got.get(i).getAppiconImage().endsWith("/images/icons/exit_" + (i + 1) + ".png"));
        }
    }

    @Test
    public void backWithTheExitListShowsItsGridCancelStaysOkFinishes() {
        MainActivity activity = AppHost.launch(MainActivity.class);
        // The back dialog needs the exit list, which nothing on screen reveals, so the test polls
        // the private field through exitListSize.
        AppHost.waitFor(() -> exitListSize(activity) > 0);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView grid = dialog.findViewById(R.id.rv_exit);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());

        // Cancel hides the dialog without finishing the activity.
        dialog.findViewById(R.id.bt_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The dialog is not fetched again: the second back shows the same dialog object kept from
        // the first.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOfflineAsksToExitNoStaysYesFinishes() {
        MainActivity activity = AppHost.launch(MainActivity.class);
        AppHost.waitFor(() -> exitListSize(activity) > 0);
        // With the exit list loaded but no connection, back shows a plain Exit alert instead of
        // the grid.
        goOffline(activity);
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissal passes through the main looper, so it runs 100 ms before the dialog and
        // finishing state are checked.
        AppHost.run(100);
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineStartToastsEnableInternet() {
        // Going offline before launch makes the toast come from startup itself.
        goOffline(RuntimeEnvironment.getApplication());
        MainActivity activity = AppHost.launch(MainActivity.class);
        assertEquals(activity.getString(R.string.enable_internet), ShadowToast.getTextOfLatestToast());
        // Four seconds covers the first promo turn; the activity must still be open afterwards.
        AppHost.run(4000);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startReachesThePreviewWithTreeThoughNoAdFills() {
        MainActivity activity = AppHost.launch(MainActivity.class);
        activity.findViewById(R.id.btn_start).performClick();
        // The preview is not started straight away, so the test polls the started-intent queue
        // until an explicit intent is waiting.
        AppHost.waitFor(() -> {
            Intent last = shadowOf(activity).peekNextStartedActivity();
            return last != null && last.getComponent() != null;
        });
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("tree", started.getStringExtra("start"));
    }

    @Test
    public void savedJsonServesWhileTheTagHoldsAndIsFetchedAgainWhenItChanges() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The row is read before anything changes so its original tag can be restored in the
        // finally block.
        JSONObject row = promoRow();
        String tag = row.getString("jsonChangeTag");
        // The first fetch under the name cachetest downloads the JSON and stores cachetest.tag
        // equal to the server row's tag.
        assertTrue(fetch(580, "cachetest").has("promoAds2"));
        assertEquals(tag, read(app.openFileInput("cachetest.tag")));

        // Same tag: the saved JSON comes back, nothing is downloaded.
        try (OutputStream out = app.openFileOutput("cachetest.json", Context.MODE_PRIVATE)) {
            // A body the server never sends, so getting it back proves the saved file was served
            // and nothing was downloaded.
            out.write("{\"saved\":true}".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(fetch(580, "cachetest").has("saved"));

        // Changed tag: downloaded and saved again, with the new tag.
        String changed = tag + "-changed";
        // Changing the server's tag makes the stored tag stale, which must force a fresh download.
        setPromoTag(row, changed);
        try {
            assertTrue(fetch(580, "cachetest").has("promoAds2"));
            assertEquals(changed, read(app.openFileInput("cachetest.tag")));
            assertTrue(new JSONObject(read(app.openFileInput("cachetest.json"))).has("promoAds2"));
        } finally {
            // Restores the original tag even when an assertion fails, so the server row is left as
            // it was found.
            setPromoTag(row, tag);
        }
    }

    /**
     * Constructing JsonFetching starts the fetch and the callback delivers the JSON; a one-slot
     * array carries it out of the lambda, with null meaning not yet delivered.
     */
    private static JSONObject fetch(int refCode, String fileName) {
        JSONObject[] got = {null};
        new JsonFetching(RuntimeEnvironment.getApplication(), refCode, fileName, json -> got[0] = json);
        AppHost.waitFor(() -> got[0] != null);
        return got[0];
    }

    /** The content server's AppXML row of the promo list, through its REST API as the maintainer. */
    private static JSONObject promoRow() throws Exception {
        // The where filter selects the row by refCode 580, the same code fetch uses for the promo
        // list; only the first result is used.
        String where = URLEncoder.encode("{\"refCode\":580}", "UTF-8");
        HttpURLConnection c = server("/classes/AppXML?where=" + where, "GET");
        return new JSONObject(read(c.getInputStream())).getJSONArray("results").getJSONObject(0);
    }

    private static void setPromoTag(JSONObject row, String tag) throws Exception {
        // Updates only jsonChangeTag on the row named by its objectId, and fails unless the server
        // answers 200.
        HttpURLConnection c = server("/classes/AppXML/" + row.getString("objectId"), "PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("jsonChangeTag", tag).toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    private static HttpURLConnection server(String route, String method) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The master key is taken from the environment when set, otherwise from the local default
        // below.
        String key = System.getenv("CONTENT_MASTER_KEY");
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.parse_server_url)
                + route.substring(1)).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", app.getString(R.string.parse_application_id));
        // The master key of stubs/content-server/config.js.
        c.setRequestProperty("X-Parse-Master-Key", key != null ? key : "treepiccollagemaker-master-local");
        c.setRequestProperty("Content-Type", "application/json");
        return c;
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            // Closes the stream it is handed, so callers pass connection and file streams without
            // closing them.
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String openedLink(MainActivity activity) {
        // Consumes the next started intent, so each call checks a newly started one; it fails if
        // nothing was started or the start is not a view action.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static Bitmap icon(ImageView view) {
        // Null until a drawable is set; any drawable that is set is cast to BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void assertNoLinkOpened(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Passes when nothing was started or the next start is something other than a view action.
        assertTrue(intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()));
    }

    private static void goOffline(Context context) {
        // The active network is present but disconnected, unlike StickersTest.goOffline, which
        // clears it to null.
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(off);
    }

    /** The exit list MainActivity keeps for its back dialog; nothing on screen shows it before back. */
    private static int exitListSize(MainActivity activity) {
        try {
            // Reads the field by name, so renaming it in MainActivity makes this helper throw
            // AssertionError.
            java.lang.reflect.Field field = MainActivity.class.getDeclaredField("mAlMoreAppsExit");
            field.setAccessible(true);
            return ((List<?>) field.get(activity)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

}
