/*
 * Shows managed filter resources in a four-column grid whose thumbnails carry the filter's name.
 * Each thumbnail is the repository bitmap copied onto a new ARGB_8888 canvas, with a dark strip
 * drawn along its bottom edge and the label written in white over the strip. Selection changes
 * reach the empty-state listener the same way as in the collage variant.
 */
package com.cydelor.shop.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

import com.cydelor.shop.R;
import com.cydelor.shop.model.FilterResource;
import com.cydelor.shop.ui.adapter.ResourceManagerAdapter;
import com.melnetor.util.DensityUtil;

public class FilterResourceManagerFragment extends ResourceManagerFragment {

    @Override
    protected void setupRecyclerView() {
        if (adapter == null)
            adapter = new FilterResourceAdapter(getActivity().getApplicationContext(),
                    new ResourceManagerAdapter.SelectionListener() {
                        @Override
                        public void onSelectionChanged() {
                            if (listener != null)
                                listener.onSelectionStateChanged(true);
                        }
                    });

        recyclerView = (RecyclerView)getView().findViewById(R.id.rv_resource_manager);
        recyclerView.setLayoutManager(new NpaGridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(adapter);
        if (dataList != null)
            adapter.setItems(dataList);
    }
	
	private static class FilterResourceAdapter extends ResourceManagerAdapter {
        public FilterResourceAdapter(Context context, SelectionListener listener) {
			super(context, listener);
		}

		@Override
        protected Bitmap loadThumb(int position) {
            // Every item in this adapter must be a FilterResource, or the cast throws. The label
            // is its filter's name.
            return drawLabel(repository.loadBitmap(items.get(position)),
                    ((FilterResource)items.get(position)).getFilter().getName());
        }

        /**
         * Returns null when the source image is null, so a missing bitmap gives a missing
         * thumbnail rather than a blank labelled one. The result is always a new bitmap the same
         * size as the source.
         */
        private Bitmap drawLabel(Bitmap image, String label) {
            Bitmap bitmap = null;
            if (image != null) {
                int w = image.getWidth();
                int h = image.getHeight();
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
                // An identity Matrix and a null paint copy the source pixels unscaled to the
                // origin.
                canvas.drawBitmap(image, new Matrix(), null);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.parseColor("#4a4a4a"));
                // The strip is 20dp high and spans the full width, flush with the bottom edge.
                int rectHeight = DensityUtil.dip2px(context, 20);
                Rect rect = new Rect(0, h - rectHeight, w, h);
                canvas.drawRect(rect, paint);

                paint.setColor(Color.WHITE);
                paint.setTextSize(DensityUtil.dip2px(context, 11));
                paint.setTextAlign(Paint.Align.LEFT);
                Rect bounds = new Rect();
                paint.getTextBounds(label, 0, label.length(), bounds);
                // x centres the measured text. With w = 200 and a label 60 px wide, x = 100 - 30 =
                // 70. y is the text baseline, 5dp above the bottom, so the text sits inside the
                // 20dp strip.
                canvas.drawText(label, w / 2 - bounds.width() / 2, h - DensityUtil.dip2px(context, 5), paint);
            }

            return bitmap;
        }
    }
}
