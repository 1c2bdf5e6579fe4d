/*
 * Checks that HSImageView in circular mode crops the image to a centred circle and draws it on a
 * wider white disc. The circular and borderWidth fields are set by reflection, and
 * getCurrentBitmap is read pixel by pixel.
 */
package com.tormerio.libcommon.UI;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HSImageViewTest {

    @Test
    public void circularModeCropsAndFramesTheImage() {
        HSImageView view = new HSImageView(RuntimeEnvironment.getApplication(), null);
        ReflectionHelpers.setField(view, "circular", true);
        ReflectionHelpers.setField(view, "borderWidth", 4);
        Bitmap image = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        view.setImageBitmap(image);
        // a 60x60 circle from the centre on a white disc 4 px wider on each side
        Bitmap shown = view.getCurrentBitmap();
        // The circle's diameter is the image's shorter side, 60, and a 4 px border on each side
        // makes 60 + 8 = 68.
        assertEquals(68, shown.getWidth());
        assertEquals(68, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(34, 34));
        // inside the disc but outside the image's circle
        assertEquals(Color.WHITE, shown.getPixel(11, 11));
    }
}
