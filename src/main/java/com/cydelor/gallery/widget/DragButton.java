/*
 * A FrameLayout that inflates a label and an arrow image from layout_drag_button. setText writes
 * the label, and rotate(goUp) turns the arrow with a short animation.
 */
package com.cydelor.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.gallery.R;

/**
 * 带文字和可旋转箭头的按钮
 */
public class DragButton extends FrameLayout {

    private TextView textView = null;
    private ImageView imageView = null;

    public DragButton(Context context) {
        super(context);
        initViews();
    }

    public DragButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children to the button, so the two
        // lookups below find them; without those ids, setText and rotate would hit null.
        inflate(getContext(), R.layout.layout_drag_button, this);
        textView = (TextView) findViewById(R.id.textview);
        imageView = (ImageView) findViewById(R.id.imageview);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 设置button文本
     */
    public void setText(String txt) {
        textView.setText(txt);
    }

    /**
     * 旋转按钮
     */
    public void rotate(boolean goUp) {
        animateArrow(goUp);
    }

    /**
     * 动画显示箭头的转动
     */
    private void animateArrow(boolean shouldDecreaseSize) {
        // Cancelling a rotation that is still running lets a quick second call start cleanly.
        Animation animation = imageView.getAnimation();
        if (animation != null) {
            animation.cancel();
        }

        // true turns the arrow from 0 to 180 degrees, and false turns it from 180 to 360, so it
        // looks upright again; both pivot on the image centre.
        final float endDegree = shouldDecreaseSize ? 180f : 360f;
        RotateAnimation rotateAnimation = shouldDecreaseSize
                ? new RotateAnimation(0, endDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                : new RotateAnimation(180f, endDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(200);
        // Fill-after keeps the final angle once the 200 ms run ends, instead of snapping back to
        // the start.
        rotateAnimation.setFillAfter(true);

        imageView.startAnimation(rotateAnimation);
    }
}
