/*
 * Exercises the sticker and overlay tabs and the sticker bar's move, scale, flip, delete, paint
 * and erase actions in EditActivity and CollageActivity under Robolectric with native graphics.
 * Screens are opened through openEdit and openCollage, content is added through addSticker, and
 * gestures are built as MotionEvents dispatched straight to the editor's main layout. Paint and
 * erase go through roundTrip, which checks that the editor stores the sticker bitmap in internal
 * storage, starts the child screen for a result, and puts the returned bitmap back only when Done
 * was pressed. The package-visible helpers are reused by TextTest.
 */
package com.telrania.treepiccollagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.squareup.picasso.PicassoProvider;
import com.telrania.treepiccollagemaker.utils.MyUtils;
import com.telrania.treepiccollagemaker.view.NewStickerView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Stickers, overlays and the sticker bar (with its paint and erase screens) in both editors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersTest {

    @Test
    public void stickerAndOverlayTabsAddTheTappedItemAndOfflineOnlyToast() {
        EditActivity edit = openEdit(true);
        RecyclerView cats = edit.findViewById(R.id.rv_sticker);
        // The added sticker's bitmap is 160 px wide, the category grid has three columns, and
        // after an item is added both the category and item lists are hidden again.
        assertEquals(160, addSticker(edit, R.id.ll_sticker, 3, 1).getBitmap().getWidth());
        assertEquals(3, ((GridLayoutManager) cats.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, cats.getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.rv_sub_sticker).getVisibility());
        addSticker(edit, R.id.ll_overlay, 2, 2);

        // Going offline only after the categories are shown checks that tapping a category itself
        // looks at the connection.
        edit.findViewById(R.id.ll_sticker).performClick();
        AppHost.waitFor(() -> cats.findViewHolderForAdapterPosition(0) != null);
        goOffline();
        cats.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_sticker_item).performClick();
        assertEquals(edit.getString(R.string.enable_internet), ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion can only see a toast raised by the overlay tab.
        ShadowToast.reset();
        // The panel is hidden first so the overlay tab opens fresh; offline it must toast and
        // leave both lists hidden.
        edit.findViewById(R.id.ib_hide).performClick();
        edit.findViewById(R.id.ll_overlay).performClick();
        // Gives any posted work time to run before asserting the lists stay hidden.
        AppHost.run(500);
        assertEquals(edit.getString(R.string.enable_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, cats.getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.rv_sub_sticker).getVisibility());
    }

    @Test
    public void aTouchedStickerIsCurrentMovesScalesFlipsAndDeleteTakesTheTopmost() {
        EditActivity edit = openEdit(true);
        View main = edit.findViewById(R.id.rl_main_edit);
        ViewGroup layer = edit.findViewById(R.id.fl_sticker);
        NewStickerView first = addSticker(edit, R.id.ll_sticker, 3, 0);
        NewStickerView second = addSticker(edit, R.id.ll_sticker, 3, 1);
        // Touches at (80, 80) and moves 150 px on each axis; the second sticker, added last and on
        // top there, takes the drag and ends with translation 150.
        drag(main, 80, 80, 150, 150);
        assertEquals(150f, second.getTranslationX(), 0.5f);
        View bar = edit.findViewById(R.id.ll_stickerbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A tap at (40, 40) makes the first sticker current: its white border shows at pixel (1,
        // 1) while the second now draws nothing there.
        tap(main, 40, 40, 0);
        assertEquals(Color.WHITE, draw(first).getPixel(1, 1));
        assertEquals(0, draw(second).getPixel(1, 1));
        // One finger stays at (10, 10) while the other moves from (140, 140) to (250, 250),
        // widening the gap so the current sticker scales past 1.2.
        pinch(main, 10, 10, 140, 140, 250, 250);
        assertTrue(first.getScaleX() > 1.2f);

        // A 40 × 20 bitmap, red on the left half and blue on the right, so a horizontal flip swaps
        // the colours at x = 0 and x = 39.
        Bitmap halves = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) halves.setPixel(x, y, Color.RED);
        first.setBitmap(halves);
        edit.findViewById(R.id.ll_sticker_flip).performClick();
        assertEquals(Color.BLUE, first.getBitmap().getPixel(0, 0));
        assertEquals(Color.RED, first.getBitmap().getPixel(39, 0));
        // Delete removes the topmost sticker, the second, even though the first is current, and
        // hides the bar.
        edit.findViewById(R.id.ll_sticker_delete).performClick();
        assertEquals(1, layer.getChildCount());
        assertEquals(first, layer.getChildAt(0));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void paintAndEraseRoundTripsPutTheStoredBitmapBackOnTheCurrentSticker() {
        EditActivity edit = openEdit(true);
        NewStickerView sticker = addSticker(edit, R.id.ll_sticker, 3, 0);
        // The tap makes the sticker current, so the bar's paint and erase buttons act on it.
        tap(edit.findViewById(R.id.rl_main_edit), 80, 80, 0);
        roundTrip(edit, sticker, true);
        roundTrip(edit, sticker, false);
    }

    @Test
    public void collageDeletesFromTheLayerOfTheCurrentStickerAndColoursItsBorder() throws IOException {
        // Two 90 px solid images become the two children of fl_collage, the layer the sticker bar
        // acts on for images.
        CollageActivity collage = openCollage(image("a.png", Color.GREEN), image("b.png", Color.YELLOW));
        View main = collage.findViewById(R.id.rl_main_edit);
        ViewGroup images = collage.findViewById(R.id.fl_collage);
        ViewGroup stickers = collage.findViewById(R.id.fl_sticker);
        assertEquals(2, images.getChildCount());
        NewStickerView a = (NewStickerView) images.getChildAt(0);
        // The tap lands 10 px inside image a, making it current.
        tap(main, a.getX() + 10, a.getY() + 10, 0);
        collage.findViewById(R.id.ll_border).performClick();
        RecyclerView colours = collage.findViewById(R.id.rv_sticker_color);
        // Swatch 9 starts off screen, so the list scrolls and the test waits for its holder to
        // bind; it draws the border red.
        colours.scrollToPosition(9);
        AppHost.waitFor(() -> colours.findViewHolderForAdapterPosition(9) != null);
        colours.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.item_cimg).performClick();
        assertEquals(Color.RED, draw(a).getPixel(1, 1));
        roundTrip(collage, a, true);
        // Delete acts on the layer holding the current view and, as in the editor, removes its
        // topmost child, b, leaving a.
        collage.findViewById(R.id.ll_sticker_delete).performClick();
        assertEquals(1, images.getChildCount());
        assertEquals(a, images.getChildAt(0));
        assertEquals(View.GONE, collage.findViewById(R.id.ll_stickerbar).getVisibility());

        // openCollage does not wait for content, so the sticker list file must exist before the
        // tab is used.
        AppHost.waitFor(() -> collage.getFileStreamPath("stickers.json").exists());
        addSticker(collage, R.id.ll_sticker, 3, 0);
        assertEquals(View.GONE, collage.findViewById(R.id.rv_sub_sticker).getVisibility());
        // The tap at (80, 80) picks the new sticker; delete then empties the sticker layer and
        // leaves image a in place.
        tap(main, 80, 80, 0);
        collage.findViewById(R.id.ll_sticker_delete).performClick();
        assertEquals(0, stickers.getChildCount());
        assertEquals(a, images.getChildAt(0));
        // Offline, the overlay tab toasts and keeps its category list hidden.
        goOffline();
        collage.findViewById(R.id.ll_overlay).performClick();
        assertEquals(collage.getString(R.string.enable_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, collage.findViewById(R.id.rv_sticker).getVisibility());
    }

    /** Opens the paint or erase screen twice with the stored bitmap, strokes across its middle: back, then Done. */
    private static void roundTrip(Activity editor, NewStickerView sticker, boolean paint) {
        // Paint uses request code 1 and the paint-image storage name, erase uses 2 and the
        // crop-image name; the stroke should leave red when painting and transparent when erasing.
        Class<? extends Activity> screenClass = paint ? StickerPaintActivity.class : EraseCropActivity.class;
        int name = paint ? R.string.text_paintImage : R.string.text_cropImage;
        int colour = paint ? Color.RED : Color.TRANSPARENT;
        MyUtils utils = new MyUtils(editor);
        // The centre pixel, crossed by the stroke below, is the probe; it must differ from the
        // expected result or the check would prove nothing.
        int cx = sticker.getBitmap().getWidth() / 2;
        int cy = sticker.getBitmap().getHeight() / 2;
        int old = sticker.getBitmap().getPixel(cx, cy);
        assertTrue(old != colour);
        // The first pass backs out and must leave the sticker unchanged; the second presses Done
        // and must apply the stroke.
        for (boolean done : new boolean[]{false, true}) {
            editor.findViewById(paint ? R.id.ll_sticker_paint : R.id.ll_sticker_erase).performClick();
            IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(screenClass.getName(), started.intent.getComponent().getClassName());
            assertEquals(paint ? 1 : 2, started.requestCode);
            // Before starting the screen the editor saves the sticker bitmap under the screen's
            // name, and the screen must show that same bitmap.
            assertTrue(utils.loadBitmapFromInternalStorage(editor.getString(name)).sameAs(sticker.getBitmap()));
            Activity screen = Robolectric.buildActivity(screenClass, started.intent).setup().get();
            ImageView image = screen.findViewById(paint ? R.id.iv_sticker_paint : R.id.iv_erase_crop);
            assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(sticker.getBitmap()));
            // A 40 px horizontal stroke starting 20 px left of the image centre, so it crosses the
            // centre.
            drag(image, image.getWidth() / 2f - 20, image.getHeight() / 2f, 40, 0);
            if (done) {
                screen.findViewById(paint ? R.id.btn_done_paint : R.id.btn_done_erase).performClick();
                assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
                // Done overwrites the stored bitmap with the stroked one.
                assertEquals(colour, utils.loadBitmapFromInternalStorage(editor.getString(name)).getPixel(cx, cy));
            } else {
                screen.onBackPressed();
                assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
            }
            assertTrue(screen.isFinishing());
            // Separately built activities are not linked, so the result is delivered by hand; the
            // sticker takes the stroke only on RESULT_OK and keeps its old pixel on cancel.
            shadowOf(editor).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
            assertEquals(done ? colour : old, sticker.getBitmap().getPixel(cx, cy));
        }
        assertFalse(editor.isFinishing());
    }

    /** Starts the editor as FrameSelectActivity does; the user cancels the picker it opens. */
    static EditActivity openEdit(boolean waitForContent) {
        // Registers Picasso's provider under the app's authority so Picasso is initialised as it
        // would be in the running app.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.telrania.treepiccollagemaker.com.squareup.picasso");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("type", "tree").putExtra("position", 0);
        // The editor opens a picker for a result on start; cancelling it leaves the editor open
        // with no picked image.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // Both list files must exist before a test adds stickers or overlays.
        if (waitForContent) {
            AppHost.waitFor(() -> edit.getFileStreamPath("stickers.json").exists()
                    && edit.getFileStreamPath("overlays.json").exists());
        }
        return edit;
    }

    /**
     * Paths go in as a string-list extra; with none the collage opens without images, as TextTest
     * uses it.
     */
    static CollageActivity openCollage(String... paths) {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.telrania.treepiccollagemaker.com.squareup.picasso");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putStringArrayListExtra("paths", new ArrayList<>(Arrays.asList(paths)));
        return Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
    }

    private static String image(String name, int colour) throws IOException {
        // A 90 × 90 solid PNG in the cache directory, returned as a path for the collage intent.
        Bitmap bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Opens the tab, checks its category count, opens the first category and taps item index while memory is short. */
    static NewStickerView addSticker(Activity activity, int tab, int categories, int index) {
        ViewGroup layer = activity.findViewById(R.id.fl_sticker);
        // The new view will be the child at index before, so the count is read before the tap.
        int before = layer.getChildCount();
        RecyclerView cats = activity.findViewById(R.id.rv_sticker);
        RecyclerView items = activity.findViewById(R.id.rv_sub_sticker);
        activity.findViewById(tab).performClick();
        AppHost.waitFor(() -> cats.findViewHolderForAdapterPosition(0) != null);
        assertEquals(categories, cats.getAdapter().getItemCount());
        cats.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_sticker_item).performClick();
        // The item list turns visible once a category is tapped, and the item at index must be
        // bound before it can be tapped.
        AppHost.waitFor(() -> items.getVisibility() == View.VISIBLE && items.findViewHolderForAdapterPosition(index) != null);
        assertEquals(3, items.getAdapter().getItemCount());
        // Taps through AppHost while memory is reported low, so adding must still work in that
        // state.
        AppHost.tapLowOnMemory(items.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.item_simg));
        // A width above 0 means the new view is laid out, so callers can draw and measure it.
        AppHost.waitFor(() -> layer.getChildCount() == before + 1 && layer.getChildAt(before).getWidth() > 0);
        return (NewStickerView) layer.getChildAt(before);
    }

    static void goOffline() {
        // Clears the active network to null rather than setting a disconnected one.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static Bitmap draw(View view) {
        // Renders the view into a same-size ARGB bitmap; the view must already have a non-zero
        // width and height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void tap(View view, float x, float y, long time) {
        // Down and up 10 ms apart at one point; callers space taps through time so two close taps
        // read as a double tap and taps far apart do not.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void drag(View view, float x, float y, float dx, float dy) {
        // Down, four even moves, then up at (x + dx, y + dy); every event shares down time 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** One finger stays on (x0, y0); a second goes down on (x1, y1) and moves to (x2, y2). */
    private static void pinch(View view, float x0, float y0, float x1, float y1, float x2, float y2) {
        // Index 1 shifted into the action marks the second pointer for the pointer-down and
        // pointer-up events.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // i = 0 puts the second finger down at (x1, y1), i = 1 to 4 move it a quarter of the way
        // each, and i = 5 lifts it at (x2, y2) because f stays at 1.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : i == 5 ? MotionEvent.ACTION_POINTER_UP | second : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 4) / 4f;
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int p = 0; p < 2; p++) {
                props[p] = new MotionEvent.PointerProperties();
                props[p].id = p;
                props[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = p == 0 ? x0 : x1 + (x2 - x1) * f;
                coords[p].y = p == 0 ? y0 : y1 + (y2 - y1) * f;
                coords[p].pressure = 1;
            }
            // Two finger pointers in every event; the first never leaves (x0, y0).
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 + 10 * i, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The final up lifts the remaining first finger.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 70, MotionEvent.ACTION_UP, x0, y0, 0));
    }

}
