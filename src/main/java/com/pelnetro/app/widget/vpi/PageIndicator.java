/*
 * Declares a page indicator that is also a page-change listener, bound to a ViewPager and
 * refreshed by item selection or data-change notices.
 */
package com.pelnetro.app.widget.vpi;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
	void setViewPager(ViewPager view);
	
	void setViewPager(ViewPager view, int initialPosition);
	
	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	void notifyDataSetChanged();

}
