package com.example.xingfenqi.activity;

import android.app.TabActivity;

/**
 * 以 TabHost 承载子页面（内容为 Intent）的页面基类：HomeActivity、RadioButtonActivity。
 */
@SuppressWarnings("deprecation")
public class TabBaseActivity extends TabActivity {
}
