/*
 * Robolectric tests for the static helpers in util. NV21 frames are turned and reordered, and a
 * bitmap is converted to NV21. The preview size is chosen by aspect. Copying from a content URI
 * gives null when nothing can be read. Page values are read with defaults, and bitmaps get rounded
 * corners.
 */
package io.dcloud.uniplugin.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /** A 4x2 NV21 frame: Y 0..7, then the V/U pairs of its two 2x2 blocks. */
    static final byte[] FRAME = {0, 1, 2, 3, 4, 5, 6, 7, 100, 101, 102, 103};

    @Test
    public void nv21FramesTurnAndConvert() {
        // At 90 degrees, column x is read bottom to top: column 0 gives 4, 0. The one V/U row
        // keeps its pairs in order in the 2-wide, 4-high output.
        assertArrayEquals(new byte[]{4, 0, 5, 1, 6, 2, 7, 3, 100, 101, 102, 103},
                SYUtils.rotateYUV420Degree90(FRAME, new byte[12], 4, 2));
        // At 270 degrees, columns run from the right, top to bottom: 3, 7 first, and the second
        // V/U pair comes first.
        assertArrayEquals(new byte[]{3, 7, 2, 6, 1, 5, 0, 4, 102, 103, 100, 101},
                SYUtils.rotateYUV420Degree270(FRAME, new byte[12], 4, 2));
        // Y is copied unchanged and each V/U pair is swapped to U/V.
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 101, 100, 103, 102},
                SYUtils.NV21toI420SemiPlanar(FRAME, new byte[12], 4, 2));

        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // For pure red, Y = (66 * 255 + 128 >> 8) + 16 = 82 and V = (28688 >> 8) + 128 = 240. U =
        // (-9562 >> 8) + 128 = -38 + 128 = 90, and the single 2x2 block gives one pair.
        assertArrayEquals(new byte[]{82, 82, 82, 82, (byte) 240, 90},
                SYUtils.bitmapToNv21(red, 2, 2, new byte[6], new int[4]));
    }

    @Test
    public void sizesKeepTheTargetsAspectAndAFailedCopyGivesNull() throws Exception {
        Camera.Parameters params = Camera.open(0).getParameters();
        shadowOf(params).initSupportedPreviewSizes();
        shadowOf(params).addSupportedPreviewSize(800, 500);
        shadowOf(params).addSupportedPreviewSize(640, 480);
        // The target 1440x1080 is 4:3. 640x480 matches that while 800x500 is 16:10, so the smaller
        // size wins.
        assertEquals(640, Utils.getOptimalSizeByBest(params, 1440, 1080).width);

        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://photos/1");
        // No provider answers this URI, so there is no cursor and the result is null.
        assertNull(Utils.uriToFileApiQ(context, uri)); // no provider: no cursor
        shadowOf(context.getContentResolver()).setCursor(uri, new BaseCursor() { // one row: photo.jpg
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return "photo.jpg";
            }

            @Override
            public void close() {
            }
        });
        // The name resolves, but reading the stream throws, so the copy fails and gives null.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("gone");
            }
        });
        assertNull(Utils.uriToFileApiQ(context, uri));
    }

    @Test
    public void pageValuesFallBackToTheirDefaults() {
        Map<String, Object> data = new HashMap<>();
        data.put("none", null);
        data.put("int", 5);
        data.put("decimal", new BigDecimal("12.7"));
        data.put("long", 3L);
        data.put("text", " 42 ");
        data.put("word", "abc");
        assertNull(DataUtil.getStringValue(data, "missing"));
        // A key present with a null value falls back to the default.
        assertEquals("d", DataUtil.getStringValue(data, "none", "d"));
        assertEquals("5", DataUtil.getStringValue(data, "int", "d"));
        // 12.7 becomes 12: the decimal is truncated, not rounded.
        assertEquals(12, DataUtil.getIntValue(data, "decimal", 0));
        assertEquals(3, DataUtil.getIntValue(data, "long", 0));
        // Surrounding spaces are trimmed before parsing.
        assertEquals(42, DataUtil.getIntValue(data, "text", 0));
        // Text that is not a number gives the default, as a missing key does.
        assertEquals(-1, DataUtil.getIntValue(data, "word", -1));
        assertEquals(-1, DataUtil.getIntValue(data, "missing", -1));
    }

    @Test
    public void filletRoundsTheFlaggedCornersAtTheGivenTransparency() {
        Bitmap src = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        // Radius 10 with only the first corner flag set, and transparency 0, cuts only the
        // top-left corner.
        Bitmap out = BitmapUtil.fillet(src, 10, 1, 0, 0, 0, 0);
        assertEquals(40, out.getWidth());
        assertEquals(0, Color.alpha(out.getPixel(0, 0)));
        assertEquals(255, Color.alpha(out.getPixel(39, 0)));
        assertEquals(255, Color.alpha(out.getPixel(0, 39)));
        assertEquals(Color.RED, out.getPixel(20, 20));
        // Transparency 50 leaves alpha 127, about half of 255, on every pixel.
        assertEquals(127, Color.alpha(BitmapUtil.fillet(src, 10, 1, 1, 1, 1, 50).getPixel(20, 20)));
    }
}
