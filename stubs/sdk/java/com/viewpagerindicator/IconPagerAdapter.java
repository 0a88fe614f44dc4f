// Stand-in for com.viewpagerindicator.IconPagerAdapter of Jake Wharton's ViewPagerIndicator, which no registry serves
// as a jar (only as a source apklib).
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /** The drawable the indicator shows for the page. */
    int getIconResId(int index);

    int getCount();
}
