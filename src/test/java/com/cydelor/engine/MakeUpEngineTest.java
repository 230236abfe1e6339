/*
 * Drives MakeUpEngine directly and through RecordingMakeUpEngine's call log, and parses FaceEle
 * from JSON strings. Each engine is built on the Robolectric application and released at the end.
 */
package com.cydelor.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The rules that the makeup camera rests on: the 3:4 crop around the face, the part groups of a
 * pack, and how a pack's part reads.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeUpEngineTest {

    @Test
    public void theCropIs3by4AroundTheFaceKeptInsideThePictureAndMappedOntoItsFullSize() {
        MakeUpEngine engine = new MakeUpEngine(RuntimeEnvironment.getApplication());
        // A 300x600 picture is taller than 3:4, so the crop keeps the full width of 300 and a
        // height of 300*4/3 = 400.
        engine.setSourceBitmap(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888));
        // left, top, bottom, right: near the bottom the 400 high window ends at the bottom
        engine.faceRect = new int[] {100, 500, 600, 200};
        // The face reaches 600, so the 400-high window runs from 200 to 600.
        assertEquals(new RectF(0, 200, 300, 600), engine.computeCropRect(false));
        // near the top it starts at the top
        engine.faceRect = new int[] {100, 0, 100, 200};
        assertEquals(new RectF(0, 0, 300, 400), engine.computeCropRect(false));
        engine.targetWidth = 600;
        engine.targetHeight = 1200;
        // With true, the rect is scaled onto the target size. The factor is 600/300 = 2 on both
        // axes, so (0,0,300,400) becomes (0,0,600,800).
        assertEquals(new RectF(0, 0, 600, 800), engine.computeCropRect(true));
        // a target with one side of the picture's is taken as the picture's own size
        engine.targetWidth = 300;
        assertEquals(new RectF(0, 0, 300, 400), engine.computeCropRect(true));
        engine.release();

        engine.setSourceBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        // For a picture already at 3:4 (300x400) the engine gives null.
        assertNull(engine.computeCropRect(false));
        engine.release();
    }

    @Test
    public void aPartGroupSwitchedOffIsLeftOutOfTheFacePartsAndGoesWithoutItsImageAmongTheNoFilterParts() {
        RecordingMakeUpEngine engine = new RecordingMakeUpEngine(RuntimeEnvironment.getApplication());
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        engine.setSourceBitmap(picture);
        // Detection runs first, and its logged calls are cleared so that only the pack's native
        // calls are checked.
        engine.detectAndBeautify(engine.enabledMode);
        engine.calls.clear();
        engine.applyMakeUpPack("makeup_v2/smoky", 0, 0, 1f, picture.copy(Bitmap.Config.ARGB_8888, true));
        // the first part of a group switches it on; parts outside every group always apply
        assertEquals(Arrays.asList("5", "101", "75,106,109,110,111"), engine.tracker.statesById.get("smoky").order);
        assertEquals(1, engine.tracker.getPartCount("smoky", "5"));
        assertEquals(6, engine.calls.size());

        // Group 5 is switched off and group 101 is given a count of 2 before the pack is applied
        // again.
        engine.tracker.setPartCount("smoky", "5", 0);
        engine.tracker.setPartCount("smoky", "101", 2);
        engine.calls.clear();
        engine.applyMakeUpPack("makeup_v2/smoky", 0, 0, 1f, picture.copy(Bitmap.Config.ARGB_8888, true));
        // Images are logged by the hex of their first pixel. Parts 57 and 101 are sent with no
        // image, and only part 75 draws into the destination bitmap.
        assertEquals(Arrays.asList("first none",
                "part 57 none [20, 0, 0, 0, 0] [0, 0, 0, 0]",
                "last ffd0d0d8",
                "part 101 none [90, 16, 16, 16, 255] [2, 6, 28, 8]",
                "part 75 ff202030 [100, 32, 32, 48, 255] [2, 4, 28, 6] to dst"), engine.calls);
        // another pack's groups are its own
        assertTrue(engine.tracker.checkAndMarkPart("rose", "5"));
        engine.release();
    }

    @Test
    public void aPartScalesItsFirstValueUnlessABubbleAndAWarpReadsOnlyItsMesh() {
        FaceEle lips = FaceEle.createByJson("{\"MakeUp\":2,\"Filter\":1,\"SCName\":\"rose/lips.png\","
                + "\"ORGBA\":\"75,192,32,80,255,9,\",\"Rect\":\"10,20,40,16,\"}", 1.5f);
        assertEquals("rose/lips.png", lips.scImg);
        // The first ORGBA value is scaled by 1.5, so 75 becomes 112 (112.5 truncated), and the
        // value past the fifth, 9, is dropped.
        assertArrayEquals(new int[] {112, 192, 32, 80, 255}, lips.orga);
        assertArrayEquals(new int[] {10, 20, 40, 16}, lips.scSize);
        assertEquals(1, lips.filterType);

        FaceEle bubble = FaceEle.createByJson("{\"MakeUp\":3,\"SCName\":\"bubble.png\",\"ORGBA\":\"75,1,\"}", 1.5f);
        // Type 3 keeps 75 unscaled, and the missing values are filled with 0.
        assertArrayEquals(new int[] {75, 1, 0, 0, 0}, bubble.orga);

        FaceEle warp = FaceEle.createByJson("{\"MakeUp\":94,\"Filter\":2,\"FaceMeshParameter\":30,"
                + "\"SCName\":\"x.png\",\"ORGBA\":\"75,\"}", 1.5f);
        assertTrue(warp.isWarp);
        assertNull(warp.scImg);
        // For type 94 with a mesh parameter, the first value comes from FaceMeshParameter (30)
        // instead of ORGBA, and no image is kept.
        assertArrayEquals(new int[] {30, 0, 0, 0, 0}, warp.orga);

        // Malformed JSON gives null rather than an exception.
        assertNull(FaceEle.createByJson("{", 1f));
    }
}
