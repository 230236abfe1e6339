/*
 * A resource fixed to the "collage/emojis" asset folder and read through the codec.
 */
package com.cydelor.collage2;

import android.content.Context;

public class EmojiSource extends BufferedResource {


    private String[] emojis = null;

    public EmojiSource(Context context) {
        super(context, "collage/emojis");
    }
}
