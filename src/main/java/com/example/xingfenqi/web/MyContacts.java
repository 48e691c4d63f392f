/*
 * Builds each server endpoint as a public static String by appending a path to Mian_URL. The base
 * comes from the system property xingfenqi.server, read once when the class initializes. The
 * derived URLs are fixed at that point, so changing the property later or reassigning Mian_URL
 * does not update them.
 */
package com.example.xingfenqi.web;

public class MyContacts {
	/**
	 * Static fields initialize in declaration order, so this must stay above every URL built from
	 * it; moved below them, those URLs would be built from null and begin with "null".
	 */
	public static String Mian_URL=System.getProperty("xingfenqi.server", "http://www.mall.example/");//设置xingfenqi.server可指向替代服务器
	
	/**
	 * Most constants end in "?", so callers append key=value pairs directly, as onlyforcelogin
	 * does with Login_Url+"dd="+n. Constants ending in "=" expect only the value, e.g.
	 * DingDanQueRen_Url+orderId.
	 */
	public static String Shouye_URL=Mian_URL+"appGoodsAction!app_index.do?";//首页
	public static String Fenlei_URL=Mian_URL+"appGoodsAction!app_menu.do?";//分类
	public static String Sousuo_URL=Mian_URL+"appGoodsAction!app_search.do?";//搜索
	//商品规格及专场介绍URL
	public static String Good_Xiangqing_URL=Mian_URL+"appGoodsAction!app_goods.do?";
	//商品详情URL	 
	public static String Xiangqing_URL=Mian_URL+"appGoodsAction!app_goodsXq.do?";
	//商品参数URL
	public static String Canshu_URL=Mian_URL+"appGoodsAction!app_goodsCs.do?";
	
	//分类查询请求
	public static String Fenlei_Chaxun_URL=Mian_URL+"appGoodsAction!app_find.do?";
	
	//我的个人中心URL
	public static String GeRen_Url=Mian_URL+"personCenter!app_personCenter.do?";
	//个人中心安全中心URL
	public static String AnQuan_Url=Mian_URL+"personCenter!app_safeCenterInit.do?";
	//修改密码
	public static String upPwd_Url=Mian_URL+"personCenter!app_updatePassword.do?";
	//找回登录密码验证用户名页面（找回密码第一页）
	public static String ZhaoHui_Pwd_Url=Mian_URL+"appUser!app_findPassword.do?&username=";
	//找回密码第二页
	public static String ZhaoHui_Pwd_Second_Url=Mian_URL+"appUser!app_resetPassword.do?username=";
	
	
	
	
	//我的订单URL
	public static String DingDan_Url=Mian_URL+"personCenter!app_myOrderInit.do";
	//我的订单页面确认收货
	public static String DingDanQueRen_Url=Mian_URL+"personCenter!app_receiveGoods.do?id=";
	
	//我的账单URL
	public static String ZhangDan_Url=Mian_URL+"personCenter!app_myBillInit.do";
	//我的账单详情URL
	public static String ZhangDanXq_Url=Mian_URL+"personCenter!app_myBill.do?id=";
	
	
	
	//我的预定URL
	public static String YuDing_Url=Mian_URL+"personCenter!app_myReserve.do";
	//删除预定商品信息{ID预定商品的ID}
	public static String DeleteYuDing_Url=Mian_URL+"personCenter!app_deleteReserve.do?id=";//删除预定
	
	
	
	//我的收藏URL
	public static String ShouCang_Url=Mian_URL+"personCenter!app_myFavorites.do";
	//删除商品信息{GoodID商品的ID}
	public static String DeleteShouCang_Url=Mian_URL+"appGoodsAction!app_noCollect.do?goodId=";//删除收藏
	
	
	
	
	//系统消息URL
	public static String SysMessage_Url=Mian_URL+"personCenter!app_sysMessageinit.do";
	//系统消息详情URL
	public static String SysMessage_XQ_Url=Mian_URL+"personCenter!app_sysMessage.do?id=";
	//删除系统消息{message ID消息ID}
	public static String DeleteSysMessage_Url=Mian_URL+"personCenter!app_delMessage.do?id=";
	
	
	
	//个人信息更新
	public static String UpData_Url=Mian_URL+"personCenter!app_updateUserInit.do";
	//提交个人信息更新
	public static String TijiaoUpData_Url=Mian_URL+"personCenter!app_updateUser.do?";
	

	
	//登录提交
	public static String Login_Url=Mian_URL+"appUser!app_login.action?";
	
	//注册页面验证码发送URL
	public static String RegistYanZheng_Url=Mian_URL+"appUser!app_sendMsg.do?tel=";
	//注册请求第一页
	public static String RegistFirst_Url=Mian_URL+"appUser!app_registe.action?";
	//注册请求
	public static String RegistSecond_Url=Mian_URL+"appUser!app_finishRegist.action?";
	
	
	
	
	//帮助中心（关于我们）
	public static String HelperWT_Url=Mian_URL+"appGoodsAction!helpCenterInit.do?typeId=";
	/**
	 * Takes a question id appended after "id=", whereas HelperWT_Url and HelperGY_Url take a
	 * typeId.
	 */
	public static String HelperWT_XQ_Url=Mian_URL+"appGoodsAction!questions.do?id=";
	public static String HelperGY_Url=Mian_URL+"appGoodsAction!app_aboutUs.do?typeId=";
	
	//全网购
	
	//全网购分期信息保存
	public static String QWG_Tj_Url=Mian_URL+"appGoodsAction!app_quanwanggou.do?";
	
	/**
	 * The init endpoint, as opposed to QWG_Tj_Url, which the comment above marks as saving the
	 * installment details.
	 */
	public static String QWG_Url=Mian_URL+"appGoodsAction!app_quanwanggouInit.do?";
	//立即购买/同意分期申请
	public static String GOOD_BUY=Mian_URL+"appGoodsAction!app_buy.do?";//分期申请表
	
	//普通商品收藏URL
	public static String GOOD_COLLECT=Mian_URL+"appGoodsAction!app_collect.do?";//商品收藏
	
	//同步更新appid
	public static String USER_UPDATEAPPID=Mian_URL+"appUser!updateAppId.do?";
}
