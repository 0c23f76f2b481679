/*
 * Checks text stickers in EditActivity and CollageActivity: adding through the text dialog,
 * selecting and moving with touches, editing on double tap, and the tool row's style, colour, font
 * and slider controls, judged by the sticker's own getters and by pixel differences in what
 * TextStickerView draws. Touches go to the editor's main layout through StickersTest's tap and
 * drag, whose timestamps decide what reads as a double tap. addText is the only way new text is
 * added; textToolsChangeTheCurrentText runs the same checks against both editors, and with nothing
 * current each tool toasts instead of acting.
 */
package com.telrania.treepiccollagemaker;

import static com.telrania.treepiccollagemaker.StickersTest.drag;
import static com.telrania.treepiccollagemaker.StickersTest.draw;
import static com.telrania.treepiccollagemaker.StickersTest.tap;
import static com.telrania.treepiccollagemaker.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import androidx.recyclerview.widget.RecyclerView;
import com.telrania.treepiccollagemaker.textSticker.TextSticker;
import com.telrania.treepiccollagemaker.textSticker.TextStickerView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Text stickers: the dialog, the text tools and the textSticker view, in both editors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

    @Test
    public void dragTapAndDoubleTapOnTextAndPleaseAddTextStickerWithNoneCurrent() {
        EditActivity edit = StickersTest.openEdit(false);
        View main = edit.findViewById(R.id.rl_main_edit);
        SeekBar size = edit.findViewById(R.id.sb_text_size);
        SeekBar shadow = edit.findViewById(R.id.sb_text_shadow);
        TextSticker first = addText(edit, R.id.ll_text, "One");
        // Slider values set here belong to the first text; selecting it again later must restore
        // them.
        size.setProgress(60);
        shadow.setProgress(24);
        PointF start = first.getMappedCenterPoint();
        // Dragging 1000 px down from the centre overshoots, and the text stops with its bound
        // flush with the main layout's bottom, within 1 px.
        drag(main, start.x, start.y, 0, 1000);
        RectF moved = first.getMappedBound();
        assertEquals(main.getHeight(), moved.bottom, 1);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_text_layout).getVisibility());

        // The second text, added from the tool row's own add button, starts with size 32 and
        // shadow 0.
        TextSticker second = addText(edit, R.id.iv_add_text, "Two");
        PointF centre = second.getMappedCenterPoint();
        // Taps are 1000 ms apart so none pairs into a double tap; each loads the tapped text's
        // values into the sliders.
        tap(main, centre.x, centre.y, 1000);
        assertEquals(32, size.getProgress());
        assertEquals(0, shadow.getProgress());
        tap(main, moved.centerX(), moved.centerY(), 2000);
        assertEquals(60, size.getProgress());
        assertEquals(24, shadow.getProgress());
        // Two taps 100 ms apart on the same text read as a double tap and open the dialog filled
        // with its text.
        tap(main, centre.x, centre.y, 3000);
        tap(main, centre.x, centre.y, 3100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.dialogEditText);
        assertEquals("Two", field.getText().toString());
        field.setText("Three");
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals("Three", second.getText());
        assertFalse(dialog.isShowing());

        // A tap on empty space at (5, 5) leaves no text current.
        tap(main, 5, 5, 4000);
        assertNull(edit.<TextStickerView>findViewById(R.id.tsv_edit).getCurrentSticker());
        RecyclerView colours = edit.findViewById(R.id.rv_text_color);
        RecyclerView fonts = edit.findViewById(R.id.rv_text_font);
        waitFor(() -> colours.findViewHolderForAdapterPosition(0) != null && fonts.findViewHolderForAdapterPosition(0) != null);
        // With nothing current, the three style buttons, one colour and one font each toast once,
        // five toasts in all.
        int shown = ShadowToast.shownToastCount();
        for (int id : new int[]{R.id.iv_bold_text, R.id.iv_italic_text, R.id.iv_underline_text}) {
            edit.findViewById(id).performClick();
        }
        colours.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_iv_color).performClick();
        fonts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_tv_font).performClick();
        assertEquals(shown + 5, ShadowToast.shownToastCount());
        assertEquals("please add text sticker", ShadowToast.getTextOfLatestToast());
        // Moving the size slider with nothing current leaves the last text at 32.
        size.setProgress(10);
        assertEquals(32, second.getTextsize());
    }

    @Test
    public void styleColourFontAndBarsChangeWhatTheCurrentTextDraws() {
        textToolsChangeTheCurrentText(StickersTest.openEdit(false));
    }

    @Test
    public void collageTextToolsChangeWhatTheCurrentTextDraws() {
        textToolsChangeTheCurrentText(StickersTest.openCollage());
    }

    @Test
    public void textToolsHideAndSaveShowAWholePictureEachThatTellsThemApart() {
        // Buttons whose pictures must all differ; the collage adds its save button.
        int[] tools = {R.id.iv_add_text, R.id.iv_bold_text, R.id.iv_italic_text, R.id.iv_underline_text,
                R.id.iv_close_textlayout, R.id.ib_hide};
        assertDistinctPictures(StickersTest.openEdit(false), tools);
        int[] collageTools = Arrays.copyOf(tools, tools.length + 1);
        collageTools[tools.length] = R.id.ib_save;
        assertDistinctPictures(StickersTest.openCollage(), collageTools);
    }

    /**
     * Lays each button out at its declared size, so the layout params must hold fixed pixel sizes;
     * the picture mapped through the image matrix must fit inside, and no two buttons may show
     * equal bitmaps.
     */
    private static void assertDistinctPictures(Activity screen, int... ids) {
        List<Bitmap> seen = new ArrayList<>();
        for (int id : ids) {
            ImageView view = screen.findViewById(id);
            Bitmap picture = ((BitmapDrawable) view.getDrawable()).getBitmap();
            ViewGroup.LayoutParams size = view.getLayoutParams();
            view.layout(0, 0, size.width, size.height);
            RectF shown = new RectF(0, 0, picture.getWidth(), picture.getHeight());
            view.getImageMatrix().mapRect(shown);
            assertTrue(shown.width() <= size.width && shown.height() <= size.height);
            for (Bitmap other : seen) assertFalse(picture.sameAs(other));
            seen.add(picture);
        }
    }

    @Test
    public void cornerIconsFlipZoomAndDeleteAndALockedViewDrawsNoHandles() {
        EditActivity edit = StickersTest.openEdit(false);
        View main = edit.findViewById(R.id.rl_main_edit);
        TextStickerView view = edit.findViewById(R.id.tsv_edit);
        TextSticker sticker = addText(edit, R.id.ll_text, "Icons");
        // Four corners as x, y pairs (0–1, 2–3, 4–5, 6–7); the taps below show they hold
        // horizontal flip, delete, vertical flip and zoom.
        float[] p = sticker.getMappedBoundPoints();
        Bitmap handles = draw(view);
        // A new text is current, so its handles are drawn and the pixel under corner (p[2], p[3])
        // has this exact colour.
        assertEquals(0xFFE53935, handles.getPixel((int) p[2], (int) p[3]));
        // Locked, the view refuses the first down and draws without handles.
        view.setLocked(true);
        Bitmap locked = draw(view);
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[2], p[3], 0)));
        view.setLocked(false);
        // After unlocking, clearing the selection gives the same picture as locked, so locking
        // removes only the handles.
        tap(main, 5, 5, 1000);
        assertTrue(locked.sameAs(draw(view)));
        assertFalse(locked.sameAs(handles));

        PointF centre = sticker.getMappedCenterPoint();
        // The text is selected again by its centre, since the tap at (5, 5) cleared it.
        tap(main, centre.x, centre.y, 2000);
        tap(main, p[0], p[1], 3000);
        assertTrue(sticker.isFlippedHorizontally());
        tap(main, p[4], p[5], 4000);
        assertTrue(sticker.isFlippedVertically());
        float width = sticker.getMappedBound().width();
        // Dragging the zoom corner 30 px outward on each axis must grow the width by more than 20.
        drag(main, p[6], p[7], 30, 30);
        assertTrue(sticker.getMappedBound().width() > width + 20);
        // The corners moved with the zoom, so they are read again before delete is tapped.
        p = sticker.getMappedBoundPoints();
        tap(main, p[2], p[3], 5000);
        assertNull(view.getCurrentSticker());
        assertEquals(View.GONE, edit.findViewById(R.id.ll_text_layout).getVisibility());
        // After delete the view draws a fully transparent picture of its own size.
        assertTrue(draw(view).sameAs(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Adds a text through the text tab (white, centred), taps it to open the tools, and checks
     * that each control changes the text and what the view draws.
     */
    private static void textToolsChangeTheCurrentText(Activity activity) {
        TextStickerView view = activity.findViewById(R.id.tsv_edit);
        // A new text is white and centred in the view, and a hint toast explains how to edit it.
        TextSticker sticker = addText(activity, R.id.ll_text, "Style");
        assertEquals("Double tap text to edit text", ShadowToast.getTextOfLatestToast());
        PointF centre = sticker.getMappedCenterPoint();
        assertEquals(view.getWidth() / 2f, centre.x, 1);
        assertEquals(view.getHeight() / 2f, centre.y, 1);
        // More than 20 white pixels inside the inset bound show that the glyphs themselves are
        // drawn, not only the frame.
        assertTrue(count(draw(view), Color.WHITE, sticker) > 20);

        // Tapping the centre selects the text, filling the colour and font lists.
        tap(activity.findViewById(R.id.rl_main_edit), centre.x, centre.y, 1000);
        RecyclerView colours = activity.findViewById(R.id.rv_text_color);
        RecyclerView fonts = activity.findViewById(R.id.rv_text_font);
        // Colour 9 starts off screen, so the list scrolls and the test waits for its holder; font
        // 1 is the second of five.
        colours.scrollToPosition(9);
        waitFor(() -> colours.findViewHolderForAdapterPosition(9) != null && fonts.findViewHolderForAdapterPosition(1) != null);
        assertEquals(40, colours.getAdapter().getItemCount());
        assertEquals(5, fonts.getAdapter().getItemCount());
        Bitmap last = draw(view);
        // Every click must change the drawing; bold is pressed twice and still redraws, which
        // shows it toggles.
        for (int id : new int[]{R.id.iv_bold_text, R.id.iv_italic_text, R.id.iv_underline_text, R.id.iv_bold_text}) {
            activity.findViewById(id).performClick();
            last = redrawn(view, last);
        }
        assertEquals("bold toggled twice, italic and underline once", "false true true",
                sticker.isBold() + " " + sticker.isItalic() + " " + sticker.isUnderline());
        // Colour 9 paints the text red.
        colours.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.item_iv_color).performClick();
        assertTrue(count(draw(view), Color.RED, sticker) > 20);
        last = redrawn(view, last);
        fonts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_tv_font).performClick();
        last = redrawn(view, last);
        activity.<SeekBar>findViewById(R.id.sb_text_size).setProgress(50);
        last = redrawn(view, last);
        activity.<SeekBar>findViewById(R.id.sb_text_shadow).setProgress(40);
        last = redrawn(view, last);
        activity.<SeekBar>findViewById(R.id.sb_text_opacity).setProgress(120);
        redrawn(view, last);
        // The shadow slider's 40 reads back as 5 and the opacity slider's 120 as alpha 100, so
        // these bars are not copied straight across, while size is.
        assertEquals("size, shadow, alpha", "50 5 100",
                sticker.getTextsize() + " " + sticker.getShadow() + " " + sticker.getAlpha());
        // Clearing the selection makes each style button toast instead of acting.
        tap(activity.findViewById(R.id.rl_main_edit), 5, 5, 2000);
        int shown = ShadowToast.shownToastCount();
        for (int id : new int[]{R.id.iv_bold_text, R.id.iv_italic_text, R.id.iv_underline_text}) {
            activity.findViewById(id).performClick();
        }
        assertEquals(shown + 3, ShadowToast.shownToastCount());
        assertEquals("please add text sticker", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the text dialog with the button; OK with no text changes nothing, then OK with text. */
    private static TextSticker addText(Activity activity, int button, String text) {
        TextStickerView view = activity.findViewById(R.id.tsv_edit);
        // An OK with an empty field must keep the dialog up and leave the current sticker as it
        // was.
        Object before = view.getCurrentSticker();
        activity.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(before, view.getCurrentSticker());
        // A second OK with text closes the dialog and makes the new text current.
        dialog.<EditText>findViewById(R.id.dialogEditText).setText(text);
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        return (TextSticker) view.getCurrentSticker();
    }

    /**
     * Fails if the view draws exactly as before; returns the new picture for the next comparison.
     */
    private static Bitmap redrawn(View view, Bitmap last) {
        Bitmap now = draw(view);
        assertFalse(now.sameAs(last));
        return now;
    }

    /** Pixels of exactly this colour inside the sticker's text area. */
    private static int count(Bitmap bitmap, int colour, TextSticker sticker) {
        RectF area = sticker.getMappedBound();
        // Counting only inside a 14 px inset keeps pixels near the bound's edge, where the frame
        // and corner icons are drawn, out of the count.
        area.inset(14, 14);
        int n = 0;
        for (int x = (int) area.left; x < area.right; x++) {
            for (int y = (int) area.top; y < area.bottom; y++) {
                if (bitmap.getPixel(x, y) == colour) n++;
            }
        }
        return n;
    }
}
