// Stand-in for com.tbuonomo:dotsindicator (class com.tbuonomo.viewpagerdotsindicator.DotsIndicator),
// which no registry here serves. Draws one round dot per ViewPager page and highlights the current
// page's dot.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots that follows a ViewPager: the selected page's dot is opaque, the others faded.
 */
public class DotsIndicator extends LinearLayout {

    private static final float UNSELECTED_ALPHA = 0.35f;

    private ViewPager viewPager;
    private int pointsColor = Color.DKGRAY;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshDots();
        }
    };

    public DotsIndicator(Context context) {
        this(context, null);
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Binds to the pager, whose adapter should already be set: one dot per page, kept in step
     * with page changes and adapter changes.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }
        });
        refreshDots();
    }

    /**
     * Colour of the dots; the current one is drawn opaque, the others faded.
     */
    public void setPointsColor(int color) {
        pointsColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(color);
        }
    }

    private void refreshDots() {
        removeAllViews();
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        int size = dp(8);
        int margin = dp(4);
        for (int i = 0; i < count; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(pointsColor);
            View dot = new View(getContext());
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(dot, params);
        }
        highlight(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    private void highlight(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            dot.setAlpha(i == position ? 1f : UNSELECTED_ALPHA);
            dot.setSelected(i == position);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
