package com.tormerio.libcommon.UI;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HSImageViewTest {

    @Test
    public void circularModeCropsAndFramesTheImage() {
        HSImageView view = new HSImageView(RuntimeEnvironment.getApplication(), null);
        ReflectionHelpers.setField(view, "circular", true);
        ReflectionHelpers.setField(view, "borderWidth", 4);
        view.setImageBitmap(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888));
        // a 60x60 circle from the centre on a white disc 4 px wider on each side
        assertEquals(68, view.getCurrentBitmap().getWidth());
        assertEquals(68, view.getCurrentBitmap().getHeight());
    }
}
