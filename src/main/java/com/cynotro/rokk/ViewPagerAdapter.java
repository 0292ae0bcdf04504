/*
 * Shows a list of views as ViewPager pages. Each view is both the page and its key.
 * instantiateItem adds the view to the container, destroyItem removes it, and isViewFromObject
 * compares the two by identity.
 */
package com.cynotro.rokk;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero pages.
        if (views != null && views.size() != 0)
            return views.size();
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position is taken modulo the list size, so with 3 views position 4 maps to index 1.
        View view = views.get(position % views.size());
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View someView, Object someObject) {
        return someView == someObject;
    }
}
