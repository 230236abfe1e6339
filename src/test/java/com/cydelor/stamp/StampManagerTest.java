/*
 * Checks how StampManager builds its sticker-pack list from pack folders that pack() writes under
 * ".CandySelfie" in the app's files folder. The test checks the list's order and which folders it
 * filters out. It also checks caching: getPacks keeps handing back the same list object until
 * clear() is called, so the test clears first and then writes its folders.
 */
package com.cydelor.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class StampManagerTest {

    @Test
    public void theBundledPackComesFirstThenDownloadedPacksOfMoreThanFiveStickers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing first means a list cached by an earlier test in the same process cannot hide
        // the folders written below.
        StampManager.clear();
        File dir = new File(app.getFilesDir(), ".CandySelfie");
        // Three candidates: five stickers under a stamp_ name, six under a stamp_ name, and six
        // under a plain name. Only stamp_six is expected after the bundled pack, so both the
        // sticker count and the folder name decide.
        pack(new File(dir, "stamp_five"), 5);
        pack(new File(dir, "stamp_six"), 6);
        pack(new File(dir, "six"), 6);

        List<StampPack> packs = StampManager.getPacks(app);
        assertEquals(2, packs.size());
        assertEquals("Emojis", packs.get(0).getName());
        assertEquals("stamp_six", packs.get(1).getName());
        // the thumbnails from the asset and from the file
        assertNotNull(packs.get(0).getThumbnail());
        assertNotNull(packs.get(1).getThumbnail());

        // the list stays until a download clears it
        pack(new File(dir, "stamp_seven"), 7);
        // The same list object comes back, so stamp_seven, written after the first call, is not
        // seen yet.
        assertSame(packs, StampManager.getPacks(app));
        StampManager.clear();
        // After clear() the folders are read again: Emojis, stamp_six and stamp_seven.
        assertEquals(3, StampManager.getPacks(app).size());
    }

    /** A pack as the shop leaves it: config.json naming its stickers, each with its image, and a thumbnail. */
    public static void pack(File folder, int stickers) throws Exception {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < stickers; i++) {
            // Sticker folders are named by zero-padded index: 000, 001, 002 and so on.
            String name = String.format("%03d", i);
            new File(folder, name).mkdirs();
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(folder, name + "/stamp.png"));
            // Only the first entry goes without a leading comma, so three stickers give
            // "000","001","002".
            list.append(i == 0 ? "\"" : ",\"").append(name).append('"');
        }
        Files.write(new File(folder, "config.json").toPath(),
                ("{\"name\":\"" + folder.getName() + "\",\"list\":[" + list + "]}").getBytes("UTF-8"));
        // The pack's own thumbnail sits beside config.json, and getThumbnail on a downloaded pack
        // is expected to find it.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "thumb.png"));
    }
}
