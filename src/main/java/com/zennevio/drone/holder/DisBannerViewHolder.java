/*
 * Holds the banner row of the discovery list, finding its dot indicator layout and auto-scrolling
 * pager at construction and keeping the context; bindItem currently does nothing.
 */
package com.zennevio.drone.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zennevio.drone.R;
import com.zennevio.drone.bean.DiscoveryItemBean;
import com.zennevio.drone.widgets.autoviewpager.AutoScrollViewPager;

public class DisBannerViewHolder extends DisCoveryBaseHolder {



    private Context context;
    private int currentIndex = 1;
    private AutoScrollViewPager bannerPager;

    private LinearLayout dotLayout;


    public DisBannerViewHolder(View itemView, Context context) {
        super(itemView,true);
        this.context = context;
        dotLayout = (LinearLayout) itemView.findViewById(R.id.layout_dot);
        bannerPager = (AutoScrollViewPager) itemView.findViewById(R.id.slideshowView);

    }

    @Override
    public void bindItem(DiscoveryItemBean group, int position) {

    }
}
