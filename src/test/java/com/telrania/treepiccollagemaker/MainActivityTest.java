package com.telrania.treepiccollagemaker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import com.telrania.treepiccollagemaker.utils.MyApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchesThroughTheManifestAndShowsItsButtons() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.<ImageView>findViewById(R.id.btn_start));
        assertNotNull(activity.<ImageView>findViewById(R.id.btn_collage));
        assertNotNull(activity.<ImageView>findViewById(R.id.btn_promo));
    }
}
