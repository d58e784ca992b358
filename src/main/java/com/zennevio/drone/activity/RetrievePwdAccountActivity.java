/*
 * Shows only the retrieve-password title string in a text view built in code, with no layout file
 * and no input.
 */
package com.zennevio.drone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zennevio.drone.R;

/**
 * 找回密码（登录页的链接）：只有标题，找回流程不在本项目的文件中
 */
public class RetrievePwdAccountActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.retrieve_pwd);
        setContentView(title);
    }
}
