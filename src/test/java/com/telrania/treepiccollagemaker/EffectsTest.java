/*
 * Robolectric tests for the effects, editor and border screens, which hand a picture to one
 * another through the image MyUtils stores under "myImage". storeImage or the editor's Next writes
 * that image; the effects and border screens read it when they open, and the border screen writes
 * it again on save. Every screen opens through open(), which reports a GL ES 3.2 device before
 * onCreate. Private state is read by reflection: the screen's GPUImage and its filter's curve
 * points, and the sticker's border flag. The border screen's layers are found by child index under
 * rl_container.
 */
package com.telrania.treepiccollagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.squareup.picasso.PicassoProvider;
import com.telrania.treepiccollagemaker.pojos.TreeFramePOJO;
import com.telrania.treepiccollagemaker.textSticker.TextStickerView;
import com.telrania.treepiccollagemaker.utils.GPUImageFilterTools;
import com.telrania.treepiccollagemaker.utils.MyUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Effects, saving the frame and the border screen (issue 6), and the border screen's save behind
 * the ad gate (issue 9). GL never renders here: the GPUImage preview and Done's filtered bitmap
 * need a device GPU, so these tests cover everything else on those screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {

    @Test
    public void effectsListHandsTheScreenNoneOrTheTypesOwnCurve() throws IOException {
        storeImage();
        EffectActivity activity = open(EffectActivity.class, new Intent());
        // The stored 90 x 60 image reaches the screen's GPUImage at its own width of 90.
        assertEquals(90, ((Bitmap) ReflectionHelpers.getField(gpuImage(activity), "mCurrentBitmap")).getWidth());
        RecyclerView list = activity.findViewById(R.id.effectsrecycler);
        // There are 25 rows; the test then waits until the first rows are laid out so it can tap
        // them.
        assertEquals(25, list.getAdapter().getItemCount());
        AppHost.waitFor(() -> list.getChildCount() > 2);
        assertEquals("None", ((TextView) list.getChildAt(0).findViewById(R.id.item_effect_tv)).getText().toString());

        // Row 0, "None", leaves a plain GPUImageFilter; the rows after it hold tone curves equal
        // to the .acv asset of the same name.
        assertSame(GPUImageFilter.class, tap(activity, list, 0).getClass());
        List<Object> aimei = curves(tap(activity, list, 1));
        assertEquals(curves(fromAsset("aimei.acv")), aimei);
        List<Object> danhuang = curves(tap(activity, list, 2));
        assertEquals(curves(fromAsset("danhuang.acv")), danhuang);
        assertNotEquals(aimei, danhuang);

        Set<List<Object>> all = new HashSet<>();
        // A set keeps only unequal lists, so a size of 24 means the filter types give 24 different
        // curve sets.
        for (GPUImageFilterTools.FilterType type : GPUImageFilterTools.FilterType.values()) {
            all.add(curves(GPUImageFilterTools.createFilterForType(activity, type)));
        }
        assertEquals(24, all.size());
    }

    @Test
    public void effectScreenClosesWithoutAStoredImage() {
        RuntimeEnvironment.getApplication().deleteFile("myImage");
        // With no stored image, the screen finishes during setup.
        assertTrue(open(EffectActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void nextInTheEditorStoresTheFrameAndOpensBorderEffects() throws IOException {
        // A null serverList with type "tree" and position 0 is enough to open the editor, which
        // starts the picker at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("type", "tree").putExtra("position", 0)
                .putParcelableArrayListExtra("serverList", (ArrayList<TreeFramePOJO>) null);
        EditActivity edit = open(EditActivity.class, intent);
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(photo(edit, "a.png", Color.RED)));
        clip.addItem(new ClipData.Item(Uri.fromFile(photo(edit, "b.png", Color.GREEN))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, picked);
        // addSticker is private, so reflection adds a 20 x 20 sticker to the editor.
        ReflectionHelpers.callInstanceMethod(edit, "addSticker",
                ClassParameter.from(Bitmap.class, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        edit.findViewById(R.id.ll_frame).performClick();
        AppHost.run(300);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rv_frame).getVisibility());
        View sticker = ((ViewGroup) edit.findViewById(R.id.fl_sticker)).getChildAt(0);
        // A touch down at (5, 5) selects the sticker and turns its border on.
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(ReflectionHelpers.<Boolean>getField(sticker, "mBorderVisible"));

        edit.findViewById(R.id.ll_next).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, because started()
        // consumes each intent it reads.
        AppHost.waitFor(() -> (next[0] = started(edit, BorderEffectActivity.class)) != null);
        assertTrue(edit.isFinishing());
        assertEquals(View.GONE, edit.findViewById(R.id.rv_frame).getVisibility());
        // Next hides the frame list and the sticker's border and locks the text sticker before the
        // capture, which has the size of rl_main_edit.
        assertFalse(ReflectionHelpers.<Boolean>getField(sticker, "mBorderVisible"));
        assertTrue(((TextStickerView) edit.findViewById(R.id.tsv_edit)).isLocked());
        View main = edit.findViewById(R.id.rl_main_edit);
        Bitmap saved = new MyUtils(edit).loadBitmapFromInternalStorage("myImage");
        assertEquals(main.getWidth(), saved.getWidth());
        assertEquals(main.getHeight(), saved.getHeight());

        BorderEffectActivity border = open(BorderEffectActivity.class, next[0]);
        int width = border.getResources().getDisplayMetrics().widthPixels;
        // The border screen's square takes the screen's full width in both directions, and its
        // photo layer shows the stored capture at its stored width.
        ViewGroup.LayoutParams square = layer(border, -1).getLayoutParams();
        assertEquals(width, square.width);
        assertEquals(width, square.height);
        assertEquals(saved.getWidth(), ((BitmapDrawable) ((ImageView) layer(border, 0)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void borderBokehAndLightingFillTheGridAndATapSetsTheirLayer() throws IOException {
        storeImage();
        BorderEffectActivity activity = open(BorderEffectActivity.class, new Intent());
        // The effects panel shows first, with the same 25 rows as the effects screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_effect_layout).getVisibility());
        assertEquals(25, ((RecyclerView) activity.findViewById(R.id.effectsrecycler)).getAdapter().getItemCount());

        assertNotNull(pick(activity, R.id.ll_border, () -> border(activity)));
        // The blend button is hidden for a border and shown once an overlay such as bokeh is set.
        assertEquals(View.GONE, activity.findViewById(R.id.ib_blend).getVisibility());
        Bitmap bokeh = pick(activity, R.id.ll_bokeh, () -> overlay(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_blend).getVisibility());
        // The supplier returns null while the overlay still holds the bokeh bitmap, so waitFor
        // lasts until the lighting picture replaces it; the overlay layer still has one child.
        Bitmap lighting = pick(activity, R.id.ll_space, () -> overlay(activity) == bokeh ? null : overlay(activity));
        assertEquals(1, ((ViewGroup) layer(activity, 2)).getChildCount());
        assertNotEquals(bokeh.getPixel(128, 128), lighting.getPixel(128, 128));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, the border tab only shows its toast, and after a second the grid still
        // has no items.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.ll_border).performClick();
        assertEquals("please enable internet", ShadowToast.getTextOfLatestToast());
        AppHost.run(1000);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_frame)).getAdapter().getItemCount());
    }

    @Test
    public void blendSetsTheOverlayAlphaAndDeleteClearsOnlyTheActiveTabsLayer() throws IOException {
        storeImage();
        BorderEffectActivity activity = open(BorderEffectActivity.class, new Intent());
        pick(activity, R.id.ll_border, () -> border(activity));
        pick(activity, R.id.ll_bokeh, () -> overlay(activity));

        activity.findViewById(R.id.ib_blend).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_seek_bar).getVisibility());
        ((SeekBar) activity.findViewById(R.id.sb_blend)).setProgress(100);
        assertEquals(100, ((ImageView) ((ViewGroup) layer(activity, 2)).getChildAt(0)).getImageAlpha());

        openGrid(activity, R.id.ll_bokeh);
        // Delete on the bokeh tab empties only the overlay layer; the border stays until delete is
        // pressed on the border tab.
        activity.findViewById(R.id.ib_delete).performClick();
        assertEquals(0, ((ViewGroup) layer(activity, 2)).getChildCount());
        assertNotNull(border(activity));
        openGrid(activity, R.id.ll_border);
        activity.findViewById(R.id.ib_delete).performClick();
        assertNull(border(activity));
    }

    @Test
    public void saveGoesPastTheUnfilledAdToFinalWithTheLayersStored() throws IOException {
        storeImage();
        BorderEffectActivity activity = open(BorderEffectActivity.class, new Intent());
        pick(activity, R.id.ll_border, () -> border(activity));
        // Save goes on to FinalActivity and stores the square layers at screen width, with the
        // blue photo at their centre.
        activity.findViewById(R.id.ib_save_frames).performClick();
        AppHost.waitFor(() -> started(activity, FinalActivity.class) != null);
        assertTrue(activity.isFinishing());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        Bitmap saved = new MyUtils(activity).loadBitmapFromInternalStorage("myImage");
        assertEquals(width, saved.getWidth());
        assertEquals(width, saved.getHeight());
        assertEquals(Color.BLUE, saved.getPixel(width / 2, width / 2));
    }

    /** Opens a screen on a host that reports OpenGL ES 3.2, as a phone does (GPUImage asks). */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.telrania.treepiccollagemaker.com.squareup.picasso");
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x30002 holds major version 3 in the upper 16 bits and minor version 2 in the lower
        // ones. It is set on the controller's activity before setup() so that onCreate already
        // finds it.
        gl.reqGlEsVersion = 0x30002;
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        T activity = controller.setup().get();
        AppHost.run(100);
        return activity;
    }


    /** The next started activity of that class, skipping others; null if none was started. */
    private static Intent started(Activity activity, Class<?> screen) {
        // Intents that do not match are consumed and lost, so a later call cannot find them.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** The square holding the layers (-1), or one of its layers: 0 photo, 1 border, 2 overlay. */
    private static View layer(BorderEffectActivity activity, int index) {
        // The square is rl_container's first child, and its children in order are the photo, the
        // border and the overlay.
        ViewGroup square = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.rl_container)).getChildAt(0);
        return index < 0 ? square : square.getChildAt(index);
    }

    private static Bitmap border(BorderEffectActivity activity) {
        // This returns null until the layer's first child is an ImageView with a BitmapDrawable,
        // so waitFor can poll it while the picture loads.
        return image(((ViewGroup) layer(activity, 1)).getChildAt(0));
    }

    private static Bitmap overlay(BorderEffectActivity activity) {
        return image(((ViewGroup) layer(activity, 2)).getChildAt(0));
    }

    private static Bitmap image(View view) {
        return view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() : null;
    }

    private static RecyclerView openGrid(BorderEffectActivity activity, int tab) {
        activity.findViewById(tab).performClick();
        RecyclerView grid = activity.findViewById(R.id.rv_frame);
        // Each tab's grid loads three pictures from the content server; the test waits for them
        // and for a laid-out row, then checks that the delete button shows with the grid open.
        AppHost.waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_delete).getVisibility());
        return grid;
    }

    /** Opens a tab's grid, taps its first picture while memory is short and waits until the layer shows it. */
    private static Bitmap pick(BorderEffectActivity activity, int tab, Supplier<Bitmap> layer) {
        RecyclerView grid = openGrid(activity, tab);
        // The tap clears Picasso's memory cache and forces garbage collection, so nothing already
        // in memory can fill the layer. The grid then hides once the picture is set.
        AppHost.tapLowOnMemory(grid.getChildAt(0).findViewById(R.id.itemserver));
        AppHost.waitFor(() -> layer.get() != null);
        assertEquals(View.GONE, grid.getVisibility());
        return layer.get();
    }

    /** Taps an effects row and returns the filter the screen's GPUImage then holds. */
    private static GPUImageFilter tap(Activity activity, RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_effect_iv).performClick();
        // The run lets the tap's work finish before the filter is read from the screen's private
        // GPUImage.
        AppHost.run(200);
        return ReflectionHelpers.getField(gpuImage(activity), "mFilter");
    }

    private static Object gpuImage(Activity activity) {
        return ReflectionHelpers.getField(activity, "mGPUImage");
    }

    private static GPUImageToneCurveFilter fromAsset(String name) throws IOException {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        // A fresh tone curve filter loaded from the named asset serves as the expected curve.
        filter.setFromCurveFileInputStream(RuntimeEnvironment.getApplication().getAssets().open(name));
        return filter;
    }

    private static List<Object> curves(GPUImageFilter filter) {
        List<Object> curves = new ArrayList<>();
        for (String name : Arrays.asList("mRgbComposite", "mRed", "mGreen", "mBlue")) {
            // The composite, red, green and blue control points are read by reflection; the lists
            // compare by PointF equality, point by point.
            curves.add(Arrays.asList(ReflectionHelpers.<PointF[]>getField(filter, name + "ControlPoints")));
        }
        return curves;
    }

    /** A blue 90x60 image stored as "myImage", as the editor leaves it. */
    private static void storeImage() {
        Bitmap bitmap = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The blue 90 x 60 bitmap is stored under "myImage", the name the effects and border
        // screens read.
        new MyUtils(RuntimeEnvironment.getApplication()).saveImageToInternalStorage(bitmap, "myImage");
    }

    private static File photo(Context context, String name, int color) throws IOException {
        // Each photo is a solid 120 x 80 PNG in the context's cache directory, and a repeated name
        // overwrites the earlier file.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
