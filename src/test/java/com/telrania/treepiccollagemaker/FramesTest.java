/*
 * Robolectric tests walk the frame flow from PreviewActivity's tree or love button to
 * FrameSelectActivity's grid to EditActivity, answer the editor's image picker with solid-colour
 * PNG files, and check where each photo lands. Slot positions are checked in 612-pixel frame units
 * scaled to the editor's square width, and photos are identified by their centre pixel colour.
 * Network state is set through the shadow ConnectivityManager; when online, the grid and the
 * editor's frame tab gain server frames after the bundled ones, and the helpers wait for them
 * before tapping. Every launch first registers Picasso's content provider.
 */
package com.telrania.treepiccollagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.squareup.picasso.PicassoProvider;
import com.telrania.treepiccollagemaker.utils.MyUtils;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Tree and love frames: PreviewActivity -> FrameSelectActivity -> EditActivity with picked photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesTest {
    /**
     * Four distinct colours, so the photo in each slot can be told apart by its centre pixel.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    @Test
    public void previewOpensTreeAndLoveGridsWithServerFramesAfterTheBundledOnes() {
        FrameSelectActivity tree = openGrid("tree");
        FrameSelectActivity love = openGrid("love");
        // 15 bundled + 3 server frames of code 1399; 9 bundled + 2 of code 1398.
        AppHost.waitFor(() -> grid(tree).getAdapter().getItemCount() == 18 && grid(love).getAdapter().getItemCount() == 11);
        assertEquals("Love Frames", love.<TextView>findViewById(R.id.tv_title).getText().toString());

        // Position 10 is the second of the two love server frames, which follow the nine bundled
        // ones at positions 0 to 8.
        Intent edit = tapGrid(love, 10);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("love", edit.getStringExtra("type"));
        assertEquals(10, edit.getIntExtra("position", -1));
        assertEquals(2, edit.getParcelableArrayListExtra("serverList").size());
        assertTrue(love.isFinishing());
    }

    @Test
    public void bundledFrameAsksForItsSlotCountAndPlacesThePickedPhotos() {
        // Position 1 is the second bundled tree frame, image_tree_frame02, which has three slots.
        EditActivity edit = openEditor("tree", 1);
        assertTrue(ShadowToast.showedToast("please select upto 3 images"));
        // The first picker must allow several images because the frame has more than one slot.
        assertTrue(pick(edit, COLORS).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // image_tree_frame02's slots: width, height, left, top in 612-px units.
        int[][] slots = {{145, 158, 10, 45}, {163, 165, 196, 156}, {199, 207, 411, 63}};
        ViewGroup slotViews = slots(edit);
        assertEquals(3, slotViews.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertPlaced(edit, slotViews.getChildAt(i), slots[i]);
            // Each photo is scaled to half the editor width, e.g. 540 px wide when the editor is
            // 1080 px.
            assertEquals(screen(edit) / 2, photo(slotViews, i).getWidth());
            assertEquals(COLORS[i], center(photo(slotViews, i)));
        }
        assertFrame(edit, R.drawable.image_tree_frame02);
    }

    @Test
    public void serverFrameIsLaidFromItsCoordinatesUnderItsForeground() {
        // Position 9 is the first love server frame, laid from coordinates sent with the frame
        // rather than bundled ones.
        EditActivity edit = openEditor("love", 9);
        assertTrue(ShadowToast.showedToast("please select upto 2 images"));
        pick(edit, COLORS[0], COLORS[1]);
        assertEquals(2, slots(edit).getChildCount());
        assertPlaced(edit, slots(edit).getChildAt(0), new int[] {250, 250, 40, 150});
        assertPlaced(edit, slots(edit).getChildAt(1), new int[] {250, 250, 322, 150});
        View frame = edit.findViewById(R.id.rl_frame_edit);
        // The server frame's image arrives asynchronously, so the test waits until the background
        // becomes a BitmapDrawable.
        AppHost.waitFor(() -> frame.getBackground() instanceof BitmapDrawable);
        // The server frame is 612 px wide, the same unit its slot coordinates use.
        assertEquals(612, frame(edit).getWidth());
    }

    @Test
    public void frameTabSwitchesFramesKeepingThePhotos() {
        EditActivity edit = openEditor("tree", 0);
        pick(edit, COLORS);
        edit.findViewById(R.id.ll_frame).performClick();
        RecyclerView frames = edit.findViewById(R.id.rv_frame);
        assertEquals(View.VISIBLE, frames.getVisibility());
        // 15 bundled tree frames plus the 3 server frames loaded while online.
        assertEquals(18, frames.getAdapter().getItemCount());

        // Item 2 is image_tree_frame03, which has four slots; picking it also hides the list.
        holder(frames, 2).performClick();
        assertEquals(View.GONE, frames.getVisibility());
        assertEquals(4, slots(edit).getChildCount());
        assertPlaced(edit, slots(edit).getChildAt(3), new int[] {118, 118, 357, 200});
        // Photos keep their order across the switch, and the fourth slot, new in this frame, gets
        // the fourth picked colour.
        for (int i = 0; i < 4; i++) assertEquals(COLORS[i], center(photo(slots(edit), i)));
        assertFrame(edit, R.drawable.image_tree_frame03);
    }

    @Test
    public void slotMenuOpensTheEditorPicksOnePhotoOrCancels() {
        EditActivity edit = openEditor("tree", 0);
        pick(edit, COLORS[0], COLORS[1]);
        // Drops the started picker so later checks see only activities the slot menu starts.
        shadowOf(edit).clearNextStartedActivities();
        ViewGroup slots = slots(edit);

        // A slot still holding the default picture has nothing to edit.
        Dialog menu = tapSlot(slots, 2);
        // The menu has three items: 0 opens the effect editor, 1 picks a photo for this slot, 2
        // cancels.
        assertEquals(3, ((AlertDialog) menu).getListView().getCount());
        choose(menu, 0);
        assertEquals("please Choose Photo First", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivityForResult());

        choose(tapSlot(slots, 1), 0);
        IntentForResult effect = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(EffectActivity.class.getName(), effect.intent.getComponent().getClassName());
        assertEquals(3, effect.requestCode);
        MyUtils utils = new MyUtils(edit);
        String name = edit.getString(R.string.text_myImage);
        // Before EffectActivity starts, the slot's photo is stored under text_myImage; reading it
        // back shows it is the second colour.
        assertEquals(COLORS[1], center(utils.loadBitmapFromInternalStorage(name)));
        // EffectActivity's Done (GPUImage needs OpenGL, which Robolectric lacks) saves the filtered
        // image under the same name and returns RESULT_OK.
        utils.saveImageToInternalStorage(solid(Color.MAGENTA), name);
        // Returning RESULT_OK makes the editor reload the stored image into slot 1.
        shadowOf(edit).receiveResult(effect.intent, Activity.RESULT_OK, null);
        assertEquals(Color.MAGENTA, center(photo(slots, 1)));

        // "Choose Photos" picks one image for this slot only.
        choose(tapSlot(slots, 3), 1);
        // A pick for one slot must not allow several images.
        assertFalse(pick(edit, COLORS[2]).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals(COLORS[2], center(photo(slots, 3)));
        // Slot 0 still holds its first photo after slot 3 was replaced.
        assertEquals(COLORS[0], center(photo(slots, 0)));

        Dialog cancel = tapSlot(slots, 0);
        choose(cancel, 2);
        assertFalse(cancel.isShowing());
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
    }

    @Test
    public void everyBundledFrameLeavesItsPhotoSlotsOpen() {
        for (String type : new String[] {"tree", "love"}) {
            EditActivity edit = openEditor(type, 0);
            pick(edit, COLORS[0]);
            ViewGroup slots = slots(edit);
            // 15 bundled tree frames and 9 bundled love frames; server frames are skipped.
            for (int f = 0; f < (type.equals("tree") ? 15 : 9); f++) {
                // Calls onFrameClick directly instead of tapping the list.
                edit.onFrameClick(f);
                Bitmap frame = frame(edit);
                for (int i = 0; i < slots.getChildCount(); i++) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slots.getChildAt(i).getLayoutParams();
                    // Maps the slot's centre from screen to frame pixels, leaving out the 30 px
                    // the app adds; e.g. leftMargin 16, width 267, frame width 612 and editor
                    // width 1080 give (16 + 118) * 612 / 1080 = 75.
                    int x = (lp.leftMargin + (lp.width - 30) / 2) * frame.getWidth() / screen(edit);
                    int y = (lp.topMargin + (lp.height - 30) / 2) * frame.getHeight() / screen(edit);
                    // The frame must be fully transparent at each slot's centre so the photo
                    // beneath shows through.
                    assertEquals(type + " frame " + f + " slot " + i, 0, Color.alpha(frame.getPixel(x, y)));
                }
            }
        }
    }

    @Test
    public void offlineGridHasOnlyBundledFramesAndTheFrameTabLoadsServerFramesOnceOnline() {
        setOnline(false);
        EditActivity edit = openEditor("tree", 3);
        // Offline, the grid sends no serverList extra.
        assertNull(edit.getIntent().getParcelableArrayListExtra("serverList"));
        pick(edit, COLORS);
        edit.findViewById(R.id.ll_frame).performClick();
        RecyclerView frames = edit.findViewById(R.id.rv_frame);
        // Offline, the frame tab lists only the 15 bundled frames.
        assertEquals(15, frames.getAdapter().getItemCount());

        setOnline(true);
        edit.findViewById(R.id.ll_frame).performClick();
        // Tapping the tab again once online fetches the 3 server frames into the same list.
        AppHost.waitFor(() -> frames.getAdapter().getItemCount() == 18);
        assertEquals("Please Select A Frame", ShadowToast.getTextOfLatestToast());
        // Item 17 is the third server frame, with four slots.
        holder(frames, 17).performClick();
        assertEquals(4, slots(edit).getChildCount());
        assertPlaced(edit, slots(edit).getChildAt(3), new int[] {250, 250, 322, 322});
        assertEquals(COLORS[3], center(photo(slots(edit), 3)));
    }

    @Test
    public void serverFrameWithoutNetworkReopensTheFrameList() {
        FrameSelectActivity grid = openGrid("tree");
        AppHost.waitFor(() -> grid(grid).getAdapter().getItemCount() == 18);
        // Position 16 is the second tree server frame, tapped while online; the network then drops
        // before the editor starts.
        Intent serverFrame = tapGrid(grid, 16);
        setOnline(false);
        EditActivity edit = launch(EditActivity.class, serverFrame);
        pick(edit, COLORS[0]);
        assertEquals("Internet not vaialble Please choose any offline frame", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rv_frame).getVisibility());
        // No slots are laid and the frame list is shown again, so another frame can be chosen.
        assertEquals(0, slots(edit).getChildCount());
    }

    @Test
    public void cancelledPickLeavesTheFrameWithDefaultPictures() {
        EditActivity edit = openEditor("love", 5);
        // The picker the editor starts on launch.
        IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // Love frame 5's two slots remain with their default pictures after the cancel.
        assertEquals(2, slots(edit).getChildCount());
        assertFalse(edit.isFinishing());
        choose(tapSlot(slots(edit), 0), 0);
        assertEquals("please Choose Photo First", ShadowToast.getTextOfLatestToast());
    }

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Picasso's provider is registered under the authority built from the app id before each
        // activity is built.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.telrania.treepiccollagemaker.com.squareup.picasso");
        // setup moves the activity through create, start and resume, so its views and first starts
        // exist on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static FrameSelectActivity openGrid(String type) {
        PreviewActivity preview = launch(PreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("start", "tree"));
        preview.findViewById(type.equals("tree") ? R.id.btn_tree_preview : R.id.btn_love_preview).performClick();
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(FrameSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getStringExtra("type"));
        return launch(FrameSelectActivity.class, next);
    }

    /** Through the grid, once it shows the server frames when online. */
    private static EditActivity openEditor(String type, int position) {
        FrameSelectActivity grid = openGrid(type);
        int bundled = type.equals("tree") ? 15 : 9;
        // Offline the grid never grows past the bundled frames, so waiting is skipped.
        if (new MyUtils(grid).isNetworkAvailable()) AppHost.waitFor(() -> grid(grid).getAdapter().getItemCount() > bundled);
        return launch(EditActivity.class, tapGrid(grid, position));
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.rv_frame);
    }

    private static Intent tapGrid(Activity activity, int position) {
        holder(grid(activity), position).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Scrolls the list as a finger would until the item at position is laid out. */
    private static View holder(RecyclerView rv, int position) {
        // Each round returns true once the item is laid out; otherwise it scrolls half the list
        // height toward it, e.g. down when the first visible item is 4 and position is 10.
        AppHost.waitFor(() -> {
            if (rv.findViewHolderForAdapterPosition(position) != null) return true;
            int first = rv.getChildCount() == 0 ? 0 : rv.getChildAdapterPosition(rv.getChildAt(0));
            rv.scrollBy(0, (position < first ? -1 : 1) * rv.getHeight() / 2);
            return false;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Answers the picker the activity started with image files of the given colours. */
    private static Intent pick(Activity activity, int... colors) {
        // The most recent start for result must be the ACTION_GET_CONTENT picker being answered.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        ClipData clip = null;
        for (int color : colors) {
            // File names come from the colour's hex value, so picking the same colour again
            // rewrites the same file.
            File file = new File(activity.getCacheDir(), "photo_" + Integer.toHexString(color) + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                solid(color).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            if (clip == null) clip = new ClipData("photos", new String[] {"image/png"}, item);
            else clip.addItem(item);
        }
        // One picked image comes back as the data uri, several as clip data.
        Intent result = new Intent();
        if (colors.length == 1) result.setData(clip.getItemAt(0).getUri());
        else result.setClipData(clip);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        return started.intent;
    }

    private static Bitmap solid(int color) {
        // Every photo is 200 by 200, smaller than any slot, so scaling is what the width check
        // sees.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Dialog tapSlot(ViewGroup slots, int slot) {
        slots.getChildAt(slot).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        return menu;
    }

    private static void choose(Dialog menu, int item) {
        ListView list = ((AlertDialog) menu).getListView();
        // Clicking with a freshly built row view triggers the dialog's list listener;
        // AppHost.run(0) then lets its follow-up work run.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        AppHost.run(0);
    }

    private static ViewGroup slots(Activity edit) {
        return edit.findViewById(R.id.rl_container_edit);
    }

    private static Bitmap photo(ViewGroup slots, int slot) {
        return ((BitmapDrawable) ((ImageView) slots.getChildAt(slot)).getDrawable()).getBitmap();
    }

    private static int center(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Bitmap frame(Activity edit) {
        return ((BitmapDrawable) edit.findViewById(R.id.rl_frame_edit).getBackground()).getBitmap();
    }

    private static void assertFrame(Activity edit, int drawable) {
        assertTrue(frame(edit).sameAs(BitmapFactory.decodeResource(edit.getResources(), drawable)));
    }

    private static int screen(Activity edit) {
        // The editor's square width, read from rl_main_edit's layout width, is the scale for all
        // slot checks.
        return edit.findViewById(R.id.rl_main_edit).getLayoutParams().width;
    }

    /** slot: width, height, left, top in 612-px frame units; the app makes each slot 30 px larger. */
    private static void assertPlaced(Activity edit, View view, int[] slot) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int w = screen(edit);
        // E.g. slot width 145 in an editor 1080 px wide gives 145 * 1080 / 612 = 255, plus 30
        // makes 285.
        assertEquals(slot[0] * w / 612 + 30, lp.width);
        assertEquals(slot[1] * w / 612 + 30, lp.height);
        assertEquals(slot[2] * w / 612, lp.leftMargin);
        assertEquals(slot[3] * w / 612, lp.topMargin);
    }

    private static void setOnline(boolean online) {
        // A Wi-Fi network info that is connected or disconnected by the flag, installed as the
        // active network.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                        online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

}
