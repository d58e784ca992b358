/*
 * Shows only the sign-up title string in a text view built in code, with no layout file and no
 * input.
 */
package com.zennevio.drone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zennevio.drone.R;

/**
 * 手机号注册（登录页的链接）：只有标题，注册流程不在本项目的文件中
 */
public class SignUpPhoneNumberActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.sign_up);
        setContentView(title);
    }
}
