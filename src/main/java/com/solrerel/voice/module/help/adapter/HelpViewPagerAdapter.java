/*
 * Feeds a ViewPager one full-screen ImageView per drawable resource id in the list. Each view is
 * tagged with its id, so getItemPosition can find its current index after the list changes.
 */
package com.solrerel.voice.module.help.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class HelpViewPagerAdapter extends PagerAdapter {
    public List imageResIds;

    public HelpViewPagerAdapter(List imageResIds) {
        this.imageResIds = imageResIds;
    }

    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((View) object);
    }

    public int getCount() {
        List imageResIds = this.imageResIds;
        // A null list counts as zero pages rather than failing.
        return imageResIds == null ? 0 : imageResIds.size();
    }

    public int getItemPosition(Object object) {
        Object resId = ((View) object).getTag();
        int iIndexOf = this.imageResIds.indexOf(resId);
        // A view's page is found by its tagged id; an id no longer in the list returns
        // POSITION_NONE, so the pager drops that page.
        return iIndexOf >= 0 ? iIndexOf : POSITION_NONE;
    }

    public CharSequence getPageTitle(int position) {
        return String.valueOf(this.imageResIds.get(position));
    }

    public Object instantiateItem(ViewGroup viewGroup, int position) {
        ImageView imageView = new ImageView(viewGroup.getContext());
        // The cast requires every list entry to be an Integer resource id.
        imageView.setImageResource((Integer) this.imageResIds.get(position));
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // getItemPosition reads this tag later.
        imageView.setTag(this.imageResIds.get(position));
        viewGroup.addView(imageView);
        return imageView;
    }

    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough.
        return view == object;
    }
}
