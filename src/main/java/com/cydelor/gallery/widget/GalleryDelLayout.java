/*
 * A horizontal RecyclerView of photos. Its item size comes from its own layout_height attribute,
 * or else from the screen width split into spanCount parts. setListener must come before setData,
 * because setData builds a new PhotoAdapter with the listener held at that moment.
 * setLayoutParams() copies the same size into the view height so the strip fits one row.
 */
package com.cydelor.gallery.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.melnetor.util.DensityUtil;
import com.cydelor.gallery.PhotoAdapter;
import com.cydelor.gallery.utils.GalleryUtil;

import java.util.List;

/**
 * 横向滑动的图片列表
 *
 */
public class GalleryDelLayout extends RecyclerView {

    public static final String TAG = GalleryDelLayout.class.getName();

    /**
     * Static, so a change affects every instance built afterwards, since only the constructor
     * reads it.
     */
    public static int spanCount = 5;
    public int photoItemWidth;

    // 各种界面引用
    private Context context = null;
    private Activity activity = null;

    // 列表
    private PhotoAdapter adapter = null;

    // 事件监听器
    private PhotoAdapter.PhotoActionListener listener = null;

    public GalleryDelLayout(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        this.context = context;
        readLayoutHeight(null);
    }

    public GalleryDelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryDelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (Activity) context;
        this.context = context;
        readLayoutHeight(attrs);
    }

    private void readLayoutHeight(AttributeSet attrs) {
        // This is the default size: a 1080 px wide screen with spanCount 5 gives 216 px. It stays
        // when the attribute is absent or can't be parsed.
        photoItemWidth = getResources().getDisplayMetrics().widthPixels / spanCount;
        setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false));

        // Parse failures such as "12.5px", where Integer.valueOf throws, are swallowed by the
        // catches below and leave the default.
        try {
            // dp -> px
            if (attrs != null) {
                // Reads the raw XML string: "90dp" splits to "90" and goes through
                // DensityUtil.dip2px, and "120px" gives 120. Values like match_parent or a
                // resource reference match no branch and keep the default.
                String val = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");
                if (val != null) {
                    if (val.contains("dp")) {
                        String[] segs = val.split("dp");
                        if (segs != null && segs[0] != null) {
                            photoItemWidth = DensityUtil.dip2px(getContext(), Float.valueOf(segs[0]).floatValue());
                        }
                    } else if(val.contains("dip")) {
                        String[] segs = val.split("dip");
                        if (segs != null && segs[0] != null) {
                            photoItemWidth = DensityUtil.dip2px(getContext(), Float.valueOf(segs[0]).floatValue());
                        }
                    } else if (val.contains("px")) {
                        String[] segs = val.split("px");
                        if (segs != null && segs[0] != null) {
                            photoItemWidth = Integer.valueOf(segs[0]);
                        }
                    }
                }
            }
        }
        catch(NumberFormatException ex) {
        }
        catch(NullPointerException ex) {
        }
        catch(Exception ex) {
        }
    }

    public void setLayoutParams() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // getLayoutParams() is null until the view has layout params, from inflation or addView,
        // so call this only after that.
        lp.height = photoItemWidth;
        setLayoutParams(lp);
    }

    public int getPhotoItemWidth() {
        return photoItemWidth;
    }

    /**
     * 设置数据监听对象
     */
    public void setListener(Object obj) {
        // An object that is not a PhotoActionListener is ignored, and the previous listener is
        // kept.
        if (obj instanceof PhotoAdapter.PhotoActionListener) {
            listener = (PhotoAdapter.PhotoActionListener)obj;
        }
    }

    /**
     * 设置图片数据
     */
    public void setData(List<GalleryUtil.PhotoInfo> list) {
        if (list != null) {
            // A null list is ignored; each non-null list replaces the adapter with a fresh one.
            adapter = new PhotoAdapter(activity, list, photoItemWidth, 2, listener);
            setAdapter(adapter);
        }
    }

    /**
     * 清除监听
     */
    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

}
