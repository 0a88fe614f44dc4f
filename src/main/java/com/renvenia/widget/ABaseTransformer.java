package com.renvenia.widget;

import android.support.v4.view.ViewPager;

/**
 * Base of the page animations MarqueeImage takes in setScrollerAnimation.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {
}
