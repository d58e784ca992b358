/*
 * Base settings page. onCreateView inflates the shared layout, sets the title, stores the item
 * container and only then calls addItems. The add helpers append plain views in call order and
 * rely on that container, so they work only from addItems onward.
 */
package com.zennevio.drone.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennevio.drone.R;
import com.zennevio.drone.activity.DeviceSettingsActivity;

/**
 * 设置页的公共外观：标题加一列条目（文字、按钮、输入框），由各页在 addItems 中加入。
 */
public abstract class SettingsPageFragment extends Fragment {

    /**
     * Null until onCreateView runs; the add helpers fail if called earlier.
     */
    protected LinearLayout items;

    protected abstract int getTitleRes();

    protected abstract void addItems();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_page, container, false);
        ((TextView) view.findViewById(R.id.tv_page_title)).setText(getTitleRes());
        items = (LinearLayout) view.findViewById(R.id.ll_page_items);
        addItems();
        return view;
    }

    /**
     * Cast fails if the fragment is hosted by any other activity, and returns null when detached.
     */
    protected DeviceSettingsActivity getSettingsActivity() {
        return (DeviceSettingsActivity) getActivity();
    }

    protected TextView addText(CharSequence text) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        // Text is hard-coded white, regardless of theme.
        textView.setTextColor(0xFFFFFFFF);
        textView.setPadding(8, 8, 8, 8);
        items.addView(textView);
        return textView;
    }

    protected Button addButton(int textRes, View.OnClickListener listener) {
        // getString needs the fragment to be attached.
        return addButton(getString(textRes), listener);
    }

    protected Button addButton(CharSequence text, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(listener);
        items.addView(button);
        return button;
    }

    protected EditText addEdit(int hintRes) {
        EditText editText = new EditText(getActivity());
        editText.setHint(hintRes);
        editText.setTextColor(0xFFFFFFFF);
        // Views are appended in call order, so the order of calls in addItems sets the on-screen
        // order.
        items.addView(editText);
        return editText;
    }
}
