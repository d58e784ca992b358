/*
 * FrameLayout subclass with only the code and XML-inflation constructors; all of its layout
 * behaviour comes from FrameLayout.
 */
package com.zennevio.common.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 内容/加载/空/错误 多状态容器
 */
public class MultiStateView extends FrameLayout {
    public MultiStateView(Context context) {
        super(context);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
