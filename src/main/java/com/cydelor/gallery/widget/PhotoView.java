/*
 * An ImageView that paints its own drawable inside an inset rectangle and adds one overlay chosen
 * by type. For type 1 when selected, that is a boundColor fill and a checked badge near the
 * bottom-right. For any other type, it is a delete icon at the top-right. Colour and badge come
 * from styled attributes read once at construction; onDraw recomputes the inset from type on each
 * pass.
 */
package com.cydelor.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnetor.util.DensityUtil;
import com.cydelor.gallery.R;

/**
 * 用于展示每张图片的控件
 *
 */
public class PhotoView extends ImageView {

    /**
     * Static, so all instances share these; each construction rewrites innerPaddingSmall with the
     * same 5 dp value.
     */
    private static int innerPaddingSmall = 0;
    private static int innerPaddingLarge = 0;

    // 类型1显示选中状态，类型2显示删除图标
    private int type = 1;

    // 符合选择条件时的边框颜色
    private int boundColor = Color.RED;

    // 符合选中条件时覆盖的图片，用于标识已选中
    private Drawable checkedDrawable = null;

    // 当前展示的图片
    private Drawable drawable = null;

    // 替补的图片，当前展示的图片未加载出来展示
    private Drawable fallbackDrawable = null;

    // 右上角展示的删除图标
    private Drawable delDrawable = null;

    // 在缩略图内容偏移量
    private float inset = 0;

    // 缩略图绘制边框画笔
    private Paint paint = null;

    // 是否选中
    private boolean selected = false;

    // 图片选中的标志位距离底部的距离
    private int checkedMarginBottom = 0;

    // 图片选中的标志位距离最右侧的距离
    private int checkedMarginEnd = 0;

    public PhotoView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 初始化状态
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        //dp转px
        innerPaddingSmall = DensityUtil.dip2px(getContext(), 5.0f);

        checkedMarginBottom = DensityUtil.dip2px(getContext(), 10.0f);
        checkedMarginEnd = DensityUtil.dip2px(getContext(), 12.5f);

        // Null attrs are allowed and yield the defaults, which is how the one-argument constructor
        // gets through.
        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.PhotoView, defStyle, 0);

        boundColor = typedArray.getColor(R.styleable.PhotoView_boundColor, boundColor);

        if (typedArray.hasValue(R.styleable.PhotoView_checkedDrawable)) {
            checkedDrawable = typedArray.getDrawable(R.styleable.PhotoView_checkedDrawable);
            // The callback lets the drawable ask this view to redraw.
            checkedDrawable.setCallback(this);
        }
        typedArray.recycle();

        // 初始化几个缩略图会用到的部分
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(inset * 2.0f);
        paint.setColor(boundColor);
        paint.setAntiAlias(true);
    }

    /**
     * 绘制图片
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The last non-null drawable stays in the field, so a later null getDrawable() does not
        // clear it; fallbackDrawable is painted only while that field is unset.
        if (getDrawable() != null) {
            drawable = getDrawable();
        }


        // A type other than 1 or 2 keeps the inset from the previous draw.
        switch (type) {
            case 1:
                inset = innerPaddingLarge;
                break;
            case 2:
                inset = innerPaddingSmall;
                break;
            default:
                break;
        }

        // 展示图片在列表中的宽度
        int drawableWidth = (int) (getWidth() - inset - inset);
        int drawableHeight = (int) (getHeight() - inset - inset);

        // 按内边距绘制图片
        if (drawable != null) {
            // super.onDraw is never called, so the scale type has no effect and the drawable is
            // stretched to this rectangle: a 200 x 200 view with inset 15 gets 15,15 to 185,185.
            drawable.setBounds((int) inset, (int) inset,
                    (int) inset + drawableWidth, (int) inset + drawableHeight);
            drawable.draw(canvas);
        } else if (fallbackDrawable != null) {
            fallbackDrawable.setBounds((int) inset, (int) inset,
                    (int) inset + drawableWidth, (int) inset + drawableHeight);
            fallbackDrawable.draw(canvas);
        }

        if(type == 1){
            if (selected) {
                // 绘制选中时的覆盖色块
                canvas.drawRect(inset, inset, (inset + drawableWidth), (inset + drawableHeight), paint);

                // 绘制选中标识，一般情况下位于图片右下角
                if (checkedDrawable != null) {
                    // The badge's right and bottom edges sit checkedMarginEnd and
                    // checkedMarginBottom inside the image corner, and its intrinsic size extends
                    // left and up. For corner 185,185, margins 36 and 30 and a 40 px badge give
                    // 109,115 to 149,155.
                    checkedDrawable.setBounds((int) inset + drawableWidth
                                    - checkedDrawable.getIntrinsicWidth() - checkedMarginEnd,
                            (int) inset + drawableHeight
                                    - checkedDrawable.getIntrinsicHeight() - checkedMarginBottom,
                            (int) inset + drawableWidth - checkedMarginEnd,
                            (int) inset + drawableHeight - checkedMarginBottom);

                    checkedDrawable.draw(canvas);
                }
            }
        }else{
            if(delDrawable != null) {
                // drawableWidth + 2 * inset equals the view width, so the icon touches the view's
                // top-right corner, outside the inset. With width 200 and a 30 px icon it spans x
                // 170 to 200.
                delDrawable.setBounds((int)(drawableWidth - delDrawable.getIntrinsicWidth() + inset * 2.0f), 0,
                        (int)(drawableWidth + inset * 2.0f), delDrawable.getIntrinsicHeight());
                delDrawable.draw(canvas);
            }
        }
    }

    public int getBoundColor() {
        return boundColor;
    }

    public void setBoundColor(int boundColor) {
        this.boundColor = boundColor;
        // The paint changes at once, but no redraw is requested, so the new colour shows on the
        // next draw.
        paint.setColor(this.boundColor);
    }

    public Drawable getCheckedDrawable() {
        return checkedDrawable;
    }

    public void setCheckedDrawable(Drawable mCheckedDrawable) {
        this.checkedDrawable = mCheckedDrawable;
    }

    public void setDelDrawable(Drawable drawable){
        delDrawable = drawable;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    public void setSelect(boolean flag) {
        // invalidate schedules onDraw so the overlay appears or disappears; setType and the
        // drawable setters don't request a redraw.
        selected = flag;
        invalidate();
    }

    // 设置文件路径
    private String path;
    public void setPath(String path) {
        this.path = path;
    }
}
