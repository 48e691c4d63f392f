package com.example.xingfenqi.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {
	// 1：登录/注册页只显示当前页，隐藏切换按钮；RadioButtonActivity 关闭时复位为 0
	public static int loginandregester = 0;
	// 回到 HomeActivity 时要选中的标签：1 首页，2 我的；HomeActivity 处理后复位为 0
	public static int homenum = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// 各页面用 ImageLoader.getInstance().displayImage(...) 加载图片，须先初始化
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			// 同一进程里再次创建 Application 时（如测试），换成新的 Context 的配置
			imageLoader.destroy();
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}
}
