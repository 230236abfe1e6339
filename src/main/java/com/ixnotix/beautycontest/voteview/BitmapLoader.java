/*
 * Static helpers that decode file uris by their path, either at full size or bounded by half the
 * screen width. A third helper draws the pass text onto a new transparent bitmap.
 */
package com.ixnotix.beautycontest.voteview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.ixnotix.selfie.R;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.DensityUtil;

/**
 * Decodes the vote cards' photos from their file uris and draws the pass message.
 */
public class BitmapLoader {

	public static Bitmap loadBitmap(Uri uri){
		// Only the uri's path is used, so a content uri won't decode here.
		return BitmapFactory.decodeFile(uri.getPath());
	}

	/**
	 * The photo sampled down while it stays at least half the screen width.
	 */
	public static Bitmap loadThumbnail(Context context, Uri uri){
		// On a screen 1080 pixels wide the bound is 540 by 540.
		int size = context.getResources().getDisplayMetrics().widthPixels / 2;
		return BitmapUtil.decodeBitmap(uri.getPath(), size, size);
	}

	/**
	 * The pass message centred on a transparent bitmap of the photo's size.
	 */
	public static Bitmap loadMessageBitmap(Context context, int width, int height){
		// An ARGB_8888 bitmap starts fully transparent, so only the drawn text has colour.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(DensityUtil.dipToPx(context, 26));
		// With centre alignment, x marks the text's middle and y its baseline. For a 720x960
		// bitmap the text is centred at 360 with its baseline at 480, sitting just above the
		// middle.
		new Canvas(bitmap).drawText(context.getString(R.string.beautyct_vote_pass), width / 2, height / 2, paint);
		return bitmap;
	}
}
