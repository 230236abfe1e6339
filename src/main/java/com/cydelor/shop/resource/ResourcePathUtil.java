/*
 * Builds a downloaded sticker pack's folder path from the app context held by EditorState and the
 * package's save dir. That context has to be set before this is called.
 */
package com.cydelor.shop.resource;

import com.cydelor.shop.model.ResourcePackage;
import com.melnetor.faceeditor.EditorState;

/**
 * Where downloaded packages live on disk.
 */
public class ResourcePathUtil {

    /** The sticker pack's folder, files/.CandySelfie/stamp_EVENTNAME, where StampManager finds packs. */
    public static String getStampFolder(ResourcePackage rp) {
        return EditorState.getInstance().appContext.getFilesDir().getAbsolutePath()
                + "/.CandySelfie/stamp_" + rp.getSaveDir();
    }
}
