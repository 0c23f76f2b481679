/*
 * Robolectric tests that drive the collage screen the way a user would. Each test builds
 * solid-colour PNG files in the app's cache directory, opens the screen through AppHost.launch or
 * the open helpers below, and answers the system picker through ShadowActivity's recorded
 * requests. Rows of RecyclerViews are tapped through their view holders, so time has to pass
 * first: AppHost.run or waitFor idles the main looper until layout and content-server loads are
 * done. Results are read back from views, toasts, dialogs, drawn pixels and the image the app
 * stores under "myImage".
 */
package com.telrania.treepiccollagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.squareup.picasso.PicassoProvider;
import com.telrania.treepiccollagemaker.textSticker.TextStickerView;
import com.telrania.treepiccollagemaker.utils.MyUtils;
import com.telrania.treepiccollagemaker.view.NewStickerView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The mdpi qualifier makes one dp one pixel, so the screen is 360 x 640 px; the sizes and
 * positions asserted below depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CollageTest {

    // On a 360 x 640 screen a 300 x 200 picture is resized to a third of the width, 120 x 80, and
    // a 200 x 400 one to a third of the height, 106 x 213.
    @Test
    public void collageButtonPicksUpToFourImagesAndCascadesThem() throws IOException {
        MainActivity main = AppHost.launch(MainActivity.class);
        main.findViewById(R.id.btn_collage).performClick();
        // Robolectric only records a started activity, so the test takes the intent and builds the
        // next screen itself.
        Intent toPreview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup().get();
        // Five files are offered, and d.png is tall (200 x 400); only four paths reach the collage
        // screen.
        pick(preview, image("a.png", Color.RED), image("b.png", Color.GREEN), image("c.png", Color.BLUE),
                image("d.png", Color.YELLOW, 200, 400), image("e.png", Color.CYAN));
        Intent toCollage = shadowOf(preview).getNextStartedActivity();
        // The preview screen closes itself once it hands the paths on.
        assertTrue(preview.isFinishing());
        assertEquals(4, toCollage.getStringArrayListExtra("paths").size());

        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, toCollage).setup().get();
        ViewGroup fl = collage.findViewById(R.id.fl_collage);
        assertEquals(4, fl.getChildCount());
        // 50, 150, then 250 + 120 would pass 360: back to 50, then 150 again.
        float[] at = {50, 150, 50, 150};
        // The first three are 300 x 200 sources (120 x 80 each); the fourth is d.png (106 x 213).
        // Each image sits at the same x and y.
        for (int i = 0; i < 4; i++) {
            NewStickerView v = (NewStickerView) fl.getChildAt(i);
            assertEquals(i < 3 ? 120 : 106, v.getBitmap().getWidth());
            assertEquals(i < 3 ? 80 : 213, v.getBitmap().getHeight());
            assertEquals(at[i], v.getX(), 0f);
            assertEquals(at[i], v.getY(), 0f);
        }
        // (60, 40) is the centre of a 120 x 80 image; green there shows that the second child is
        // b.png, so the picking order is kept.
        assertEquals(Color.GREEN, ((NewStickerView) fl.getChildAt(1)).getBitmap().getPixel(60, 40));
    }

    @Test
    public void extrasWithoutPathsShowTheToast() {
        // The extras hold "start" but no "paths" key, which is the case that shows this toast and
        // adds no image.
        CollageActivity collage = open(new Intent().putExtra("start", "collage"));
        assertEquals("Please Select Images Again unknonw error", ShadowToast.getTextOfLatestToast());
        assertEquals(0, collage.<ViewGroup>findViewById(R.id.fl_collage).getChildCount());
    }

    @Test
    public void backgroundTabLoadsACategoryAndNoneMakesItWhite() throws IOException {
        CollageActivity collage = open(image("a.png", Color.RED));
        collage.findViewById(R.id.ll_background).performClick();
        RecyclerView categories = collage.findViewById(R.id.rv_background_categories);
        assertEquals(View.VISIBLE, categories.getVisibility());
        // There are 14 category rows; the short run lets them be laid out so that item() finds
        // their holders.
        assertEquals(14, categories.getAdapter().getItemCount());
        AppHost.run(100);
        assertEquals("None", this.<TextView>item(categories, 0, R.id.tv_bg).getText().toString());
        assertEquals("Animal", this.<TextView>item(categories, 1, R.id.tv_bg).getText().toString());

        // Tapping "Animal" fills a two-column grid from the content server, so the test waits
        // until both items are loaded and the second row is bound.
        item(categories, 1, R.id.ll_bg).performClick();
        RecyclerView backgrounds = collage.findViewById(R.id.rv_background);
        assertEquals(View.VISIBLE, backgrounds.getVisibility());
        assertEquals(2, ((GridLayoutManager) backgrounds.getLayoutManager()).getSpanCount());
        AppHost.waitFor(() -> backgrounds.getAdapter().getItemCount() == 2
                && backgrounds.findViewHolderForAdapterPosition(1) != null);

        // Choosing a background hides the grid, and the picture loads later, so the test polls the
        // main background's drawable.
        item(backgrounds, 1, R.id.iv_bg).performClick();
        assertEquals(View.GONE, backgrounds.getVisibility());
        ImageView main = collage.findViewById(R.id.iv_main_background_collage);
        // The server's backgrounds are 256 px squares.
        AppHost.waitFor(() -> main.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) main.getDrawable()).getBitmap().getWidth() == 256);

        // The "None" row replaces the picture with a plain white ColorDrawable.
        item(categories, 0, R.id.ll_bg).performClick();
        assertEquals(Color.WHITE, ((ColorDrawable) main.getDrawable()).getColor());
    }

    @Test
    public void backgroundTabAndCategoriesAskForInternetOffline() throws IOException {
        CollageActivity collage = open(image("a.png", Color.RED));
        collage.findViewById(R.id.ll_background).performClick();
        AppHost.run(100);
        RecyclerView categories = collage.findViewById(R.id.rv_background_categories);
        // A null active network makes the app see no connection, while the categories loaded
        // earlier stay on screen.
        shadowOf(collage.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        item(categories, 1, R.id.ll_bg).performClick();
        String enable = collage.getString(R.string.enable_internet);
        assertEquals(enable, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, collage.findViewById(R.id.rv_background).getVisibility());

        // The toast record is cleared so that the next assertion can only pass on a new toast.
        ShadowToast.reset();
        collage.findViewById(R.id.ll_background).performClick();
        assertEquals(enable, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void borderColourNeedsATouchedCollageImage() throws IOException {
        CollageActivity collage = open(image("a.png", Color.BLUE));
        collage.findViewById(R.id.ll_border).performClick();
        RecyclerView colours = collage.findViewById(R.id.rv_sticker_color);
        assertEquals(View.VISIBLE, colours.getVisibility());
        AppHost.run(100);
        // Row 4 of the colour list, chosen while no collage image has been touched, only gives the
        // toast.
        item(colours, 4, R.id.item_cimg).performClick();
        assertEquals("Please Select a Collage Image", ShadowToast.getTextOfLatestToast());

        ViewGroup main = collage.findViewById(R.id.rl_main_edit);
        // (100, 90) aims inside the first image, which covers 50..170 by 50..130 in collage
        // coordinates; the touch selects it and shows the sticker bar.
        tap(main, 100, 90);
        assertEquals(View.VISIBLE, collage.findViewById(R.id.ll_stickerbar).getVisibility());
        NewStickerView image = (NewStickerView) collage.<ViewGroup>findViewById(R.id.fl_collage).getChildAt(0);
        assertEquals(Color.WHITE, drawn(image).getPixel(2, 2));
        ShadowToast.reset();
        item(colours, 4, R.id.item_cimg).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        Bitmap drawn = drawn(image);
        // After the colour is chosen, the corner pixel takes the pink of the border while the
        // centre (60, 40) keeps the image's blue.
        assertEquals(collage.getColor(R.color.color_05_Pink), drawn.getPixel(2, 2));
        assertEquals(Color.BLUE, drawn.getPixel(60, 40));
    }

    @Test
    public void galleryWithPermissionAddsOnlyImages() throws IOException {
        // The permission is granted before the screen opens, so the gallery tab goes straight to
        // the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        CollageActivity collage = open(image("a.png", Color.RED));
        collage.findViewById(R.id.ll_gallery).performClick();
        File notes = new File(collage.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not an image".getBytes());
        }
        // A text file is picked along with b.png; the count of 2 (a.png plus b.png) shows that it
        // was skipped.
        pick(collage, image("b.png", Color.GREEN), notes);
        assertEquals(2, collage.<ViewGroup>findViewById(R.id.fl_collage).getChildCount());
    }

    @Test
    public void galleryWithoutPermissionAsksAndAGrantOpensThePicker() throws IOException {
        CollageActivity collage = open(image("a.png", Color.RED));
        collage.findViewById(R.id.ll_gallery).performClick();
        ShadowActivity shadow = shadowOf(collage);
        // The permission request, not the picker.
        assertFalse(Intent.ACTION_GET_CONTENT.equals(shadow.getNextStartedActivityForResult().intent.getAction()));
        assertNull(shadow.getNextStartedActivityForResult());
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);

        // Robolectric does not answer permission requests, so the test grants the permission and
        // calls the result callback itself with request code 3; after that the picker is open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        collage.onRequestPermissionsResult(3, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        pick(collage, image("b.png", Color.GREEN));
        assertEquals(2, collage.<ViewGroup>findViewById(R.id.fl_collage).getChildCount());
    }

    @Test
    public void saveHidesPanelsAndBordersCapturesAndOpensTheFinalScreen() throws IOException {
        CollageActivity collage = open(image("a.png", Color.BLUE));
        // A sticker from the server, touched so that its border shows.
        RecyclerView stickers = collage.findViewById(R.id.rv_sticker);
        // The sticker categories come from the content server, so the test waits for them before
        // opening the tab.
        AppHost.waitFor(() -> stickers.getAdapter().getItemCount() > 0);
        collage.findViewById(R.id.ll_sticker).performClick();
        AppHost.run(100);
        item(stickers, 0, R.id.iv_sticker_item).performClick();
        RecyclerView subStickers = collage.findViewById(R.id.rv_sub_sticker);
        AppHost.waitFor(() -> subStickers.findViewHolderForAdapterPosition(0) != null);
        item(subStickers, 0, R.id.item_simg).performClick();
        ViewGroup flSticker = collage.findViewById(R.id.fl_sticker);
        AppHost.waitFor(() -> flSticker.getChildCount() == 1);
        collage.findViewById(R.id.ll_border).performClick();
        ViewGroup main = collage.findViewById(R.id.rl_main_edit);
        AppHost.run(100);
        // The tap at (2, 2) touches the sticker just added, which shows its white border there
        // while the border panel is open.
        tap(main, 2, 2);
        NewStickerView sticker = (NewStickerView) flSticker.getChildAt(0);
        assertEquals(Color.WHITE, drawn(sticker).getPixel(2, 2));
        assertEquals(View.VISIBLE, collage.findViewById(R.id.ll_stickerbar).getVisibility());

        collage.findViewById(R.id.ib_save).performClick();
        // Saving finishes the screen only after the capture, so the test polls isFinishing.
        AppHost.waitFor(collage::isFinishing);
        assertEquals(View.GONE, collage.findViewById(R.id.rv_sticker_color).getVisibility());
        assertEquals(View.GONE, collage.findViewById(R.id.ll_stickerbar).getVisibility());
        assertTrue(collage.<TextStickerView>findViewById(R.id.tsv_edit).isLocked());
        // A transparent corner shows that the sticker's border was hidden before the capture.
        assertEquals(0, Color.alpha(drawn(sticker).getPixel(2, 2)));
        Bitmap saved = new MyUtils(collage).loadBitmapFromInternalStorage("myImage");
        assertEquals(main.getWidth(), saved.getWidth());
        assertEquals(main.getHeight(), saved.getHeight());
        // (160, 125) lies inside the first image's area (50..170 by 50..130), so the stored
        // capture shows its blue.
        assertEquals(Color.BLUE, saved.getPixel(160, 125));
        assertEquals(FinalActivity.class.getName(),
                shadowOf(collage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeClosing() throws IOException {
        CollageActivity collage = open(image("a.png", Color.RED));
        pressBack(collage);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to exit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The short run lets the dialog's dismissal take effect before isShowing is checked.
        AppHost.run(100);
        assertFalse(dialog.isShowing());
        assertFalse(collage.isFinishing());

        pressBack(collage);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        assertTrue(collage.isFinishing());
    }

    private static CollageActivity open(File... images) {
        ArrayList<String> paths = new ArrayList<>();
        for (File f : images) paths.add(f.getPath());
        // The files' paths go under the "paths" key, which the collage screen reads.
        return open(new Intent().putStringArrayListExtra("paths", paths));
    }

    private static CollageActivity open(Intent intent) {
        // The Picasso provider is registered here, as AppHost.launch does, because these tests
        // build CollageActivity directly.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.telrania.treepiccollagemaker.com.squareup.picasso");
        intent.setClass(RuntimeEnvironment.getApplication(), CollageActivity.class);
        return Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
    }

    private static File image(String name, int color) throws IOException {
        // Each default picture is 300 x 200, which the collage screen resizes to 120 x 80.
        return image(name, color, 300, 200);
    }

    private static File image(String name, int color, int width, int height) throws IOException {
        // Files go to the application's cache directory, and a repeated name overwrites the
        // earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the system picker the activity opened with these files. */
    private static void pick(Activity activity, File... files) {
        // Taking the request removes it from the record, so each call answers the latest picker
        // once; at least one file is needed, since files[0] starts the clip.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        ClipData clip = ClipData.newRawUri("picked", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    private <T extends View> T item(RecyclerView list, int position, int id) {
        // This returns null and throws if the row is not laid out yet, hence the run or waitFor
        // calls before each use.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, in the view's own coordinates, so the view
        // sees a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static Bitmap drawn(View view) {
        // The view must already be laid out; a zero width or height makes Bitmap.createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

}
