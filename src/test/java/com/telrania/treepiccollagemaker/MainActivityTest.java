package com.telrania.treepiccollagemaker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import com.telrania.treepiccollagemaker.utils.MyApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchesThroughTheManifestAndShowsItsButtons() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MainActivity activity = AppHost.launch(MainActivity.class);
        assertNotNull(activity.<ImageView>findViewById(R.id.btn_start));
        assertNotNull(activity.<ImageView>findViewById(R.id.btn_collage));
        assertNotNull(activity.<ImageView>findViewById(R.id.btn_promo));
    }
}
