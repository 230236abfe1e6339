/*
 * Reads the front frames from FrameLibrary and checks the index mappers of entries 1, 2 and 3,
 * which are a quarter turn, an x flip and a y flip, on indexes packed as the class comment
 * describes.
 */
package com.melnetor.frame;

import static org.junit.Assert.assertEquals;

import com.melnetor.frame.IndexedFrame.IndexMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The front frames' index mappers: bits 0-3 count quarter turns, bit 4 flips x, bit 5 flips y.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameLibraryTest {

    @Test
    public void aTurnKeepsTheFlipsAndAFlipFollowsTheTurnedAxes() {
        List<FrameItem> front = FrameLibrary.getFrontFrames(RuntimeEnvironment.getApplication());
        IndexMapper turn = ((IndexedFrame) front.get(1)).getIndexMapper();
        IndexMapper flipX = ((IndexedFrame) front.get(2)).getIndexMapper();
        IndexMapper flipY = ((IndexedFrame) front.get(3)).getIndexMapper();

        // A turn adds one to the turn count: 0 becomes 1, 3 wraps to 0, and 0x31 (both flips, one
        // turn) becomes 0x32 with its flip bits kept.
        assertEquals(1, turn.mapIndex(0));
        assertEquals(0, turn.mapIndex(3));
        assertEquals(0x32, turn.mapIndex(0x31));

        // a quarter turn swaps the axes that the picture's x and y lie on
        assertEquals(0x10, flipX.mapIndex(0));
        // With one turn, flipping the picture's x sets the y bit, so 0x01 becomes 0x21. With two
        // turns the axes are back in place, so 0x12 loses its x bit and becomes 0x02.
        assertEquals(0x21, flipX.mapIndex(1));
        assertEquals(0x02, flipX.mapIndex(0x12));
        assertEquals(0x20, flipY.mapIndex(0));
        // flipY mirrors this: with one turn it toggles the x bit (1 becomes 0x11), and with none
        // it toggles the y bit (0x10 becomes 0x30).
        assertEquals(0x11, flipY.mapIndex(1));
        assertEquals(0x30, flipY.mapIndex(0x10));
    }
}
