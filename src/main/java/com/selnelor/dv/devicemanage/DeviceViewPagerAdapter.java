/*
 * Pager adapter over a caller-supplied list of views that forwards page taps to a registered
 * listener, passing the page's position. Each view is its own page key. The listener has to be set
 * through setPagerItemClickListner before any page is tapped.
 */
package com.selnelor.dv.devicemanage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class DeviceViewPagerAdapter extends PagerAdapter {
    private List<View> datas;
    PagerItemClickListner listner;

    public DeviceViewPagerAdapter(List<View> datas) {
        this.datas = datas;
    }


    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        container.removeView(datas.get(position));
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        container.addView(datas.get(position));
        // The tap reports the position captured when this page was instantiated.
        datas.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listner.click(position);
            }
        });
        return datas.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
    /**
     * Callback for page taps; the argument is the page's index in the view list.
     */
    interface PagerItemClickListner {
        void click(int postion);
    }

    public void setPagerItemClickListner(PagerItemClickListner listner) {
        this.listner = listner;
    }

}
