/*
 * Lays out a sticker pack folder on disk, runs StampManager.downloadStamps against the test server
 * and waits for the thumb list callback. It then checks the pack as read back and which files the
 * download removed or wrote.
 */
package com.cydelor.shop.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydelor.ad.AdTestSupport;
import com.cydelor.ad.ServerTestBase;
import com.cydelor.shop.resource.ThumbDownloader;
import com.cydelor.stamp.StampPack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StampManagerTest extends ServerTestBase {

    /** The pack's folder as the shop's thumb list names its stickers; a sticker whose image changed loses the old one. */
    @Test
    public void aPacksStickerListIsWrittenWhereThePackReadsItAndAChangedStickerGoes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), ".CandySelfie/stamp_hearts");
        // Folder 000 holds old.png under url while the list names sticker_1.png, so its stamp.png
        // is removed. Folder 001 already has sticker_2.png, so its stamp.png stays.
        for (String sticker : new String[] {"000/url/old.png", "000/stamp.png", "001/url/sticker_2.png", "001/stamp.png"}) {
            new File(folder, sticker).getParentFile().mkdirs();
            new File(folder, sticker).createNewFile();
        }
        StampPack pack = new StampPack(app, folder.getPath());
        pack.setIndex(701);
        pack.setName("hearts");
        List<String> urls = new ArrayList<>();

        StampManager.getInstance().downloadStamps(app, pack, new ThumbDownloader.ThumbListCallback() {
            @Override
            public void onLoaded(List<String> loaded) {
                urls.addAll(loaded);
            }

            @Override
            public void onFailed() {
            }
        });
        AdTestSupport.waitFor(() -> !urls.isEmpty());

        // The name from the server, "Hearts", replaces the "hearts" set above.
        assertEquals("Hearts", pack.getName());
        assertEquals(6, pack.getStamps().size());
        // The sixth sticker's URL is the sixth URL in the loaded list.
        assertEquals(urls.get(5), pack.getUrlFor(pack.getStamps().get(5)));
        assertFalse(new File(folder, "000/stamp.png").exists());
        assertTrue(new File(folder, "000/url/sticker_1.png").exists());
        assertTrue(new File(folder, "001/stamp.png").exists());
    }
}
