package com.example.xingfenqi.activity;

import android.app.Activity;

/**
 * 购物相关页面（首页、分类、商品列表、商品详情、特卖、全网购）的基类。
 */
public class BaseActivity extends Activity {
}
