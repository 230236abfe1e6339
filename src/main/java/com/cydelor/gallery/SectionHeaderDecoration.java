/*
 * Draws section headers over a RecyclerView, taking each adapter position's section text from a
 * SectionTextProvider. getItemOffsets reserves headerHeight above the first item of each section
 * and itemOffset above the other items. onDrawOver walks the visible children and draws a header
 * band, a rounded pill and the text for the first visible child of each section. That header stays
 * pinned to the top until the next section's item pushes it up. Instances come from Builder.create
 * (or a subclass), whose setters change the paints and fields in place.
 */
package com.cydelor.gallery;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

public class SectionHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * When this is null, getSectionText returns null for every position, so no offsets are
     * reserved and no headers are drawn.
     */
    protected SectionTextProvider textProvider;

    protected int textColor = Color.WHITE;
    /**
     * Horizontal gap from the left padding. Builder.setTextOffset stores twice its argument, and
     * onDrawOver flips the sign for right alignment.
     */
    protected int textOffset = 10;
    protected int textSize = 40;
    /**
     * Widens the pill by this many pixels on both its left and right edges.
     */
    protected float bgPadding = 0.0f;
    protected TextPaint textPaint = null;
    protected Paint pillPaint = null;

    protected Paint headerPaint = null;
    protected int headerColor = Color.parseColor("#00000000");
    protected float headerHeight = 45;
    protected boolean alignLeft = true;

    protected int dividerColor = Color.parseColor("#CCCCCC");
    /**
     * Gap above items that do not start a section. When it is nonzero, onDrawOver fills that gap
     * with a divider rect.
     */
    protected float itemOffset = 0;
    /**
     * Set in the constructor from the default headerHeight. setHeaderHeight does not recompute it,
     * so use setPillHeight to match a new header height.
     */
    protected float pillHeight = 0;

    protected Paint dividerPaint = null;

    protected SectionHeaderDecoration(SectionTextProvider textProvider) {
        this.textProvider = textProvider;

        headerPaint = new Paint();
        headerPaint.setColor(headerColor);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.LEFT);

        pillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pillPaint.setColor(Color.WHITE);
        pillPaint.setStyle(Paint.Style.FILL);

        // With the default headerHeight of 45 this gives 30, leaving 7.5 px above and below the
        // pill.
        pillHeight = headerHeight * 2 / 3;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // For a view that is no longer in the adapter this is RecyclerView.NO_POSITION (-1), and
        // that value is passed to the provider as is.
        int pos = parent.getChildAdapterPosition(view);

        if (getSectionText(pos) != null) {
            if (pos == 0 || isFirstInSection(pos)) {
                outRect.top = (int) headerHeight;
            } else {
                outRect.top = (int) itemOffset;
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int itemCount = state.getItemCount();
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Holds the previous child's section text, so only the first visible child of each section
        // gets a header.
        String preSectionText = null;
        // top view possibly has a "stuck" sticky header
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            String sectionText = getSectionText(position);
            // A child gets no header when it has no section or shares the previous child's
            // section. It may still get a divider.
            if (sectionText == null || TextUtils.equals(sectionText, preSectionText)) {
                preSectionText = sectionText;
                // draw a divider for non-sticky item.
                if (itemOffset != 0) {
                    int top = child.getTop();
                    // Skips the divider while the child's top lies inside the band where a pinned
                    // header is drawn.
                    if (top < headerHeight) continue;
                    c.drawRect(left, top - itemOffset, right, top, dividerPaint);
                }
                continue;
            }
            preSectionText = sectionText;
            // Pins the header: if the section's first visible child has scrolled up to top -20,
            // bottom becomes 45 and the header stays fully visible at the top.
            float bottom = Math.max(headerHeight, child.getTop());
            // If next view is new group, shift headerRect
            int nextPosition = position + 1;
            if (nextPosition < itemCount) {
                String nextSection = getSectionText(nextPosition);
                int childBottom = child.getBottom();
                // If the next adapter item starts another section and this child ends above the
                // pinned bottom, the header follows the child's bottom. With childBottom 30 it
                // spans -15..30, so the next header appears to push it out.
                if (!sectionText.equals(nextSection) && childBottom < bottom) {
                    bottom = childBottom;
                }
            }
            // draw the header
            c.drawRect(left, bottom - headerHeight, right, bottom, headerPaint);
            // draw the text
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Centres the text's full line height (bottom minus top metrics) vertically in the
            // header band, then converts that to a baseline by subtracting fontMetrics.bottom.
            float baseline = bottom - (headerHeight - (fontMetrics.bottom - fontMetrics.top)) / 2 - fontMetrics.bottom;
            // draw the pill
            float xOffset = textPaint.measureText(sectionText);
            // Left alignment starts at left + textOffset. Otherwise the start is right -
            // textWidth, shifted left by the negated textOffset.
            if (alignLeft) {
                xOffset = 0.0f;
            }else {
                xOffset = right - xOffset;

            }

            // The abs comes first so that repeated frames with alignLeft false do not keep
            // toggling the sign of this shared field.
            textOffset = Math.abs(textOffset);

            textOffset = alignLeft? textOffset: -textOffset;

            float radius = pillHeight / 2;
            // The pill runs from 5 px inside the text's start to 5 px inside its end, widened by
            // bgPadding each side. It is centred vertically: with header 45 and pill 30 it spans
            // bottom-37.5 to bottom-7.5.
            c.drawRoundRect(new RectF(left+xOffset + textOffset + 5 - bgPadding, bottom - headerHeight + (headerHeight - pillHeight) / 2, xOffset + left + textOffset + textPaint.measureText(sectionText) -5 + bgPadding, bottom - (headerHeight - pillHeight) / 2), radius, radius, pillPaint);

            // draw the text

            xOffset = textPaint.measureText(sectionText);
            if (alignLeft) {
                xOffset = 0.0f;
            }else {
                xOffset = right - xOffset;
            }

            // Uses the same x start as the pill, so the text sits over it.
            c.drawText(sectionText, xOffset + (left + textOffset), baseline, textPaint);
        }

    }

    protected boolean isFirstInSection(int pos) {
        // TextUtils.equals treats two nulls as equal, so an item following an unsectioned item
        // with no text is not counted as a section start.
        return pos == 0 || !TextUtils.equals(getSectionText(pos - 1), getSectionText(pos));
    }

    /**
     * Returns null for every position when no provider was given.
     */
    String getSectionText(int position) {
        return textProvider != null ? textProvider.getText(position) : null;
    }

    public interface SectionTextProvider {
        String getText(int position);
    }

    /**
     * Wraps a single decoration instance. Each setter mutates it directly and build returns that
     * same object, so setter calls made after build still affect the decoration.
     */
    public static class Builder {
        protected SectionHeaderDecoration decoration;

        protected Builder(SectionTextProvider textProvider) {
            decoration = new SectionHeaderDecoration(textProvider);
        }

        public static Builder create(SectionTextProvider textProvider) {
            return new Builder(textProvider);
        }

        public Builder setHeaderColor(int color) {
            decoration.headerColor = color;
            decoration.headerPaint.setColor(decoration.headerColor);
            return this;
        }

        public Builder setTextSize(int size) {
            decoration.textSize = size;
            decoration.textPaint.setTextSize(decoration.textSize);
            return this;
        }

        /**
         * Only sets the field and leaves pillHeight as it was.
         */
        public Builder setHeaderHeight(int height) {
            decoration.headerHeight = height;
            return this;
        }

        public Builder setTextColor(int color) {
            decoration.textColor = color;
            decoration.textPaint.setColor(decoration.textColor);
            return this;
        }

        public Builder setTextOffset(float offset) {
            // Stores double the argument, truncated to int: 7.5 becomes 15.
            decoration.textOffset = (int) (offset * 2);
            return this;
        }

        public Builder setBgPadding(float padding) {
            decoration.bgPadding = padding;
            return this;
        }

        public Builder setAlignLeft(boolean isLeft) {
            decoration.alignLeft = isLeft;
            return this;
        }

        public Builder setPillHeight(float mPillHeight) {
            decoration.pillHeight = mPillHeight;
            return this;
        }

        public SectionHeaderDecoration build() {
            return decoration;
        }
    }
}
