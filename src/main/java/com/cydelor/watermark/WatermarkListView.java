/*
 * A panel that inflates its own layout, lists every catalog watermark in a horizontal
 * RecyclerView, and exposes the adapter's selection through its own setters. The host wires a
 * close listener, a selection listener and the initial index. The adapter is created in initViews
 * during construction, so the setters rely on a constructor having run first.
 */
package com.cydelor.watermark;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class WatermarkListView extends RelativeLayout {

    private RecyclerView recyclerView;

    private ImageView  downIcon;
    private RelativeLayout  downLayout;

    private WatermarkAdapter adapter;

    public WatermarkListView(Context context) {
        super(context);
        initViews();
    }

    public WatermarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {

        // Inflated with this view as parent and attached, so the lookups below search the inflated
        // children.
        inflate(getContext(), R.layout.watermark_select_rl, this);

        downLayout = (RelativeLayout) findViewById(R.id.rl_down);
        downIcon = (ImageView) findViewById(R.id.iv_down);
        recyclerView = (RecyclerView) findViewById(R.id.rv_watermark);

        LinearLayoutManager linearManager = new LinearLayoutManager(getContext());
        linearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearManager);

        adapter = new WatermarkAdapter(getContext(),WatermarkCatalog.getWatermarks());
        recyclerView.setAdapter(adapter);

        //拦截点击事件
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch that reaches the panel itself keeps taps on its empty
                // areas from passing to views behind it.
                return true;
            }
        });

    }

    /**
     * 设置关闭监听
     *
     * @param listener
     */
    public void setDownClickListener(OnClickListener listener) {
        // The same listener goes on the icon and on its surrounding layout, so a tap on either one
        // triggers it.
        downIcon.setOnClickListener(listener);
        downLayout.setOnClickListener(listener);
    }

    /**
     * 设置选择监听
     *
     * @param listener
     */
    public void setOnWaterSelectedListener(WatermarkAdapter.OnWatermarkSelectedListener listener){
        adapter.setOnWatermarkSelectedListener(listener);
    }

    /**
     * 设置当前索引
     *
     * @param index
     */
    public void setCurrentIndex(int index) {
        adapter.setSelectedIndex(index);
        // For every index except 1 the list scrolls so the selected row comes into view; index 1
        // only moves the mark.
        if(1!=index){
            recyclerView.scrollToPosition(index);
        }
    }
}
