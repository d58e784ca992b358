/*
 * A scroll view that fills its inner LinearLayout with pairs of text rows, a smaller label above a
 * larger value, followed by a fixed spacer. Heights and margins are given in dp and turned into
 * pixels with the screen density read in the constructor.
 */
package com.selnelor.dv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.res.AppResource;

import java.util.ArrayList;

public class HiwifiInfoScrollView extends ScrollView {
    
    /**
     * Sizes are in dp, and each is multiplied by density and truncated to whole pixels. At density
     * 2.0 a label row is 40 px high and a value row 50 px, with a 60 px left indent and a 40 px
     * gap above each label.
     */
    private static final int TEXT_SIZE_KEY_HEIGHT = 20;
    private static final int TEXT_SIZE_CODE_HEIGHT = 25;
    private static final int TOP_BOTTOM_MARGIN = 20;
    private static final int LEFT_MARGIN = 30;
    
    private LinearLayout linLayout;
    private DisplayMetrics mDispalyMetrix;
    
    public HiwifiInfoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (mDispalyMetrix == null) {
            mDispalyMetrix = new DisplayMetrics();
        }
        mDispalyMetrix = context.getResources().getDisplayMetrics();
    }
    
    /**
     * The spacer height of 40 is in raw pixels and is not scaled by density.
     */
    private void addBottomMargin() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, 40);
        ImageView v = new ImageView(getContext());
        v.setLayoutParams(lp);
        linLayout.addView(v);
    }
    
    private void addWifiDevice(String k, String c) {
        LinearLayout.LayoutParams lpk = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(TEXT_SIZE_KEY_HEIGHT*mDispalyMetrix.density));
        
        LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(TEXT_SIZE_CODE_HEIGHT*mDispalyMetrix.density));
        
        lpk.leftMargin = (int)(mDispalyMetrix.density*LEFT_MARGIN);
        lpk.topMargin = (int)(mDispalyMetrix.density*TOP_BOTTOM_MARGIN);
        TextView tk = new TextView(getContext());
        tk.setLayoutParams(lpk);
        // setTextSize with a bare number uses sp, so labels are 16 sp and values 18 sp.
        tk.setTextSize(16);
        tk.setText(k);
        
        TextView tc = new TextView(getContext());
        lpc.leftMargin = (int)(mDispalyMetrix.density*LEFT_MARGIN);
        tc.setLayoutParams(lpc);
        tc.setTextSize(18);
        tc.setText(c);
        
        linLayout.addView(tk);
        linLayout.addView(tc);
    }
    
    /**
     * Keys and codes are paired by index, so codes needs at least as many entries as keys. Each
     * call appends rows and another spacer without removing earlier ones, and a null list adds
     * nothing. The inner layout is looked up on first use, so the view's content must contain
     * device_info_option by then.
     */
    public void setKeyAndCode(ArrayList<String> keys, ArrayList<String> codes) {
        if (linLayout == null) {
            linLayout = (LinearLayout) findViewById(AppResource.Id.device_info_option);
        }
        
        if (keys == null || codes == null) {
            return;
        }
        
        for (int i = 0; i < keys.size(); i++) {
            addWifiDevice(keys.get(i), codes.get(i));
        }
        
        addBottomMargin();
    }
}
