/*
 * The caller decides when the dot shows through setNewTagVisible. It also gives the preference key
 * and value through setNewTagSp, and markClicked writes that pair. The dot is drawn after the text
 * in onDraw, near the top-right corner.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.SpUtil;

/**
 * A category tab: its name, and a dot while the category has packages the user hasn't seen.
 * Tapping it stores the new packages' titles under the tab's key, so the dot stays off until
 * other new packages come.
 */
public class ShopCategoryButton extends TextView {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean newTagVisible = false;
    /**
     * Null until setNewTagSp, and markClicked does nothing while it is null.
     */
    private String spKey = null;
    private String spValue = null;

    public ShopCategoryButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColorStateList(R.color.shop_tab_text));
        dotPaint.setColor(Color.RED);
    }

    public void setNewTagSp(String spKey, String value) {
        this.spKey = spKey;
        this.spValue = value;
    }

    public void markClicked() {
        if (spKey != null) {
            SpUtil.put(getContext(), spKey, spValue);
        }
    }

    public void setNewTagVisible(boolean visible) {
        newTagVisible = visible;
        // Redraws so a dot change shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (newTagVisible) {
            // The radius is 3dp in whole pixels. At density 2 it is 6, so the dot's centre is 24px
            // left of the right edge and 18px down from the top.
            int radius = DensityUtil.dpToPx(getContext(), 3f);
            canvas.drawCircle(getWidth() - 4 * radius, 3 * radius, radius, dotPaint);
        }
    }
}
