/*
 * A TextView whose top compound drawable steps through four selector drawables on each click.
 * After each step it reports the new index to an optional OnBoundChangedListener. It starts at
 * index 1, and reset returns it there without notifying the listener.
 */
package com.cydelor.gallery.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cydelor.gallery.R;

public class BounderTextView extends TextView{
    /**
     * The array order defines the state indices 0 to 3 that are passed to onBoundChanged.
     */
    private int[] drawables = {
            R.drawable.ic_collage_nobound_selector,
            R.drawable.ic_collage_bound_small_selector,
            R.drawable.ic_collage_bound_middle_selector,
            R.drawable.ic_collage_bound_large_selector,
    };

    public interface OnBoundChangedListener{
        public void onBoundChanged(int state);
    }

    /**
     * The initial state, shown by init and restored by reset.
     */
    private int stateIndex = 1;
    private OnBoundChangedListener listener = null;

    public BounderTextView(Context context) {
        super(context);
        init();
    }

    public BounderTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BounderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(drawables[stateIndex]),
                null,
                null);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps around after the last drawable: index 3 steps to 0.
                stateIndex = (stateIndex + 1) % drawables.length;
                setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(drawables[stateIndex]),
                        null,
                        null);
                if (listener != null){
                    listener.onBoundChanged(stateIndex);
                }
            }
        });
    }

    /**
     * Restores state 1 and its drawable without calling the listener.
     */
    public void reset(){
        stateIndex = 1;
        setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(drawables[stateIndex]),
                null,
                null);
    }

    /**
     * An argument that does not implement OnBoundChangedListener is ignored, and any earlier
     * listener is kept.
     */
    public void setListener(Object obj) {
        if (obj instanceof OnBoundChangedListener) {
            listener = (OnBoundChangedListener) obj;
        }
    }

}
