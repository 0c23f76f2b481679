/*
 * Robolectric tests drive the final screen after a picture is stored in internal storage: most
 * tests save a solid blue image through MyUtils, launch FinalActivity, then check what it wrote to
 * the fake MediaStore provider, which toasts and dialogs it showed, and which intents it started.
 * The Gallery provider is registered under MediaStore's authority before each test, so inserts the
 * activity makes land in its rows and files lists, and the first saved image gets id 1, which
 * savedUri rebuilds. Installed apps are faked through the shadow package manager so the share
 * buttons either find or miss their target.
 */
package com.telrania.treepiccollagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.telrania.treepiccollagemaker.dialogs.RatingDialog;
import com.telrania.treepiccollagemaker.utils.MyUtils;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalTest {
    /**
     * W and H size the test image; BLUE fills it, so any pixel of another colour in the saved file
     * must come from the mark the activity draws.
     */
    private static final int W = 300, H = 200, BLUE = 0xFF2040C0;
    /**
     * Package names the tests register as installed apps, or leave absent to see the not-installed
     * toasts.
     */
    private static final String FACEBOOK = "com.facebook.katana", INSTAGRAM = "com.instagram.android";
    private final Application app = RuntimeEnvironment.getApplication();
    private Gallery gallery;

    /**
     * Stands in for the device's MediaStore, which Robolectric lacks: keeps each inserted row and its file's bytes.
     * The file goes out as a stream registered for the row's uri, not through openFile: Robolectric's file
     * descriptors cannot be closed on this JVM (java.io is not opened to them).
     */
    public static class Gallery extends ContentProvider {
        /**
         * rows and files stay index-aligned: the n-th insert's values and stream share index n-1,
         * and its uri ends in id n.
         */
        final List<ContentValues> rows = new ArrayList<>();
        final List<ByteArrayOutputStream> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            rows.add(values);
            files.add(file);
            // rows.size() is read after the add, so ids start at 1; savedUri relies on the first
            // insert getting id 1.
            Uri row = ContentUris.withAppendedId(uri, rows.size());
            // Whatever the activity writes through openOutputStream on the returned uri lands in
            // file, which the tests read back as the saved image bytes.
            shadowOf(getContext().getContentResolver()).registerOutputStream(row, file);
            return row;
        }

        /**
         * The remaining operations are inert: query and getType return null, delete and update
         * report zero rows.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Installs a fresh provider for each test, so rows and files never carry over between
        // tests.
        gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /**
     * Stores the blue image under the app's text_myImage name before launching, so the activity
     * has a picture to save and share; calling this twice stores it again and launches a second
     * activity.
     */
    private FinalActivity openOnImage() {
        Bitmap image = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        image.eraseColor(BLUE);
        new MyUtils(app).saveImageToInternalStorage(image, app.getString(R.string.text_myImage));
        return AppHost.launch(FinalActivity.class);
    }

    /**
     * Uri of the first row the Gallery hands out under the external images uri, which is the one
     * the share intents must carry.
     */
    private static Uri savedUri() {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
    }

    private void install(String pkg) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        pm.addIntentFilterForActivity(main, send);
    }

    @Test
    public void savesTheWatermarkedImageAsAPngInTheGallery() throws Exception {
        openOnImage();
        assertEquals("Image Saved In Gallery!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, gallery.rows.size());
        ContentValues row = gallery.rows.get(0);
        assertEquals("image/png", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // The first four bytes must be the start of the PNG signature, the byte 0x89 followed by
        // the letters PNG.
        byte[] png = gallery.files.get(0).toByteArray();
        assertEquals("\u0089PNG", new String(png, 0, 4, StandardCharsets.ISO_8859_1));
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(W, saved.getWidth());
        assertEquals(H, saved.getHeight());
        // Counts pixels that differ from BLUE; each must lie in the bottom-right 100 by 40 corner,
        // so with 300 by 200 only x from 200 to 299 and y from 160 to 199 may change.
        int changed = 0;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                if (saved.getPixel(x, y) != BLUE) {
                    assertTrue("mark outside the corner at " + x + "," + y, x >= W - 100 && y >= H - 40);
                    changed++;
                }
            }
        }
        // Fails if no pixel changed at all, i.e. the saved image carries no mark.
        assertTrue(changed > 0);
    }

    @Test
    public void withNoStoredImageTheScreenCloses() {
        // Launched without storing an image first, so the activity has nothing to load.
        FinalActivity activity = AppHost.launch(FinalActivity.class);
        assertEquals("Unknown Error Please try Again", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(gallery.rows.isEmpty());
    }

    @Test
    public void ratingShowsOnTheFirstOpenOnly() {
        FinalActivity activity = openOnImage();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog);
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.btn_rate_rating).performClick();
        assertFalse(rating.isShowing());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getData());
        // A second launch must not show another rating dialog: the shown-dialogs list still holds
        // only the first one.
        openOnImage();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void facebookSendsTheSavedImageToTheApp() throws Exception {
        install(FACEBOOK);
        FinalActivity activity = openOnImage();
        // The photo also goes to the real share SDK, which answers "not signed in" to no callback; the send follows it.
        activity.findViewById(R.id.ll_fb_final).performClick();
        // The send intent must target the Facebook package directly and carry the gallery uri, not
        // a file path.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(FACEBOOK, sent.getPackage());
        assertEquals(savedUri(), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void instagramSendsTheSavedImageToTheApp() throws Exception {
        install(INSTAGRAM);
        FinalActivity activity = openOnImage();
        activity.findViewById(R.id.ll_insta_final).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(INSTAGRAM, sent.getPackage());
        assertEquals(savedUri(), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareOffersTheSavedImageInAChooser() {
        FinalActivity activity = openOnImage();
        activity.findViewById(R.id.ll_Share_final).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals(savedUri(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharesToAppsNotInstalledSayWhich() {
        FinalActivity activity = openOnImage();
        activity.findViewById(R.id.ll_fb_final).performClick();
        // Each missing app has its own toast text, checked right after its tap.
        assertEquals("Facebook not installed", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ll_insta_final).performClick();
        assertEquals("Instagram has not been installed", ShadowToast.getTextOfLatestToast());
        // Neither tap may start an activity when its package is absent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineFacebookAndInstagramAskForInternet() throws Exception {
        install(FACEBOOK);
        install(INSTAGRAM);
        FinalActivity activity = openOnImage();
        // Clearing the active network after launch makes the taps see no connection while both
        // packages stay installed.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int id : new int[] {R.id.ll_fb_final, R.id.ll_insta_final}) {
            // Toasts are reset each round so the Instagram check cannot pass on the toast left by
            // Facebook.
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            assertEquals("Please enable Internet", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playStoreOpensTheDeveloperPageAndGalleryCloses() {
        FinalActivity activity = openOnImage();
        activity.findViewById(R.id.ll_playStore).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
        // Opening the store page leaves the activity running; only the gallery button closes it.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.ll_gallery).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreAppsGridShowsTheListOfCode1402() {
        FinalActivity activity = openOnImage();
        RecyclerView grid = activity.findViewById(R.id.rv_banner_final);
        // The adapter is set some time after launch, so the loop keeps calling AppHost.run(100)
        // for at most 300 rounds until one appears.
        for (int i = 0; i < 300 && grid.getAdapter() == null; i++) AppHost.run(100);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Measuring and laying out by hand at 1080 by 1920 creates the child views that getChildAt
        // reads.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        TextView first = grid.getChildAt(0).findViewById(R.id.apptext);
        assertEquals("Sample final app 1", first.getText().toString());
    }

    @Test
    public void backAsksBeforeClosing() {
        FinalActivity activity = openOnImage();
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to exit?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks are delivered through the main looper, so it is idled before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
