package com.weldatra.paysdk.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The no-account screen opened from the login dialog: a transparent screen with a short text.
 */
public class MCHTransparencyActivity extends MCHBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("请使用手机号验证码登录");
        setContentView(text);
    }
}
