/*
 * Base for discovery list view holders; subclasses draw an item and its position in bindItem, and
 * the span flag is fixed once in the constructor.
 */
package com.zennevio.drone.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennevio.drone.bean.DiscoveryItemBean;

/**
 * 发现页列表条目的基类；fullSpan 表示条目占满一行（如横幅）
 */
public abstract class DisCoveryBaseHolder extends RecyclerView.ViewHolder {
    protected final boolean fullSpan;

    public DisCoveryBaseHolder(View itemView, boolean fullSpan) {
        super(itemView);
        this.fullSpan = fullSpan;
    }

    public abstract void bindItem(DiscoveryItemBean item, int position);
}
