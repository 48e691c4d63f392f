/*
 * Global, process-wide state kept in public static fields that any class reads and writes
 * directly, with no accessors or persistence. Fields are grouped by the screen or flow that uses
 * them. The values last only as long as the class is loaded. Most string fields start as "" and
 * the JSON arrays start as null, except pinpaiList. CommomTools reads userid, title and
 * cookiestore from here and writes cookiestore after a successful login.
 */
package com.example.xingfenqi.app;

import android.widget.TextView;

import com.example.xingfenqi.entry.FenleiList;

import java.util.ArrayList;

import org.apache.http.client.CookieStore;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppStore {

	/**
	 * Null until CommomTools' login succeeds; that callback then replaces it with the HTTP
	 * client's cookie store, and each later Login hands the current value to configCookieStore.
	 */
	public static CookieStore cookiestore=null;
	public static String customContentString=null; //自定义内容
	/**
	 * Read by CommomTools.onlyforcelogin: if it is non-null when a login response arrives, the
	 * title decides which activity is opened.
	 */
	public static String title=null; //通知栏标题
	
	public static String ShouHuoName="";//收货人姓名
	public static String ShouHuoPhone="";//收货人电话
	public static String ShouHuoEmail="";//收货人邮箱
	public static String ShouHuoAddress="";//收货人地址
	public static String LiJiFenqi_Url="";//立即分期链接地址
	public static String GoodsName="";//信用分期名称
	public static String dingdan_zongjia="";//商品总价
	public static String dingdan_shoufu="";//商品首付价格
	public static String dingdan_yuegong="";//商品月供价格
	public static String dingdan_yueshu="";//商品分期期数
	
	public static TextView edittextLink;
	/**
	 * A double, so it starts at 0.0 rather than "" like the other order values.
	 */
	public static double dingdan_fuwufei;
	public static JSONObject ImageUrl;
/////////////////////
	////全网购数据
	public static JSONArray pinpaiList=new JSONArray() ;
    public static JSONArray provinceArray;
	public static JSONArray cityArray;
	//////////
	////学校和姓名/
	public static JSONArray schoolArray;
	public static String schoolId="";
	public static TextView schoolView=null;
	public static String qwg_yueshuId="";
    ///////////////////
	
	public static String good_typeId="";//商品的分类id
	public static String temai_typeId="";//特卖的分类id
	public static String shuaxin_state="";//是否开启刷新服务state
	public static String Login_State="";	//登录状态判断
	public static String telphoneverify="";//手机号验证结果
	public static String emailverify="";//邮箱验证结果
	public static String messageCount="";//系统消息未读条数
	public static String usertel="";//用户手机号
	public static String usercode="";//验证码
	public static String goodId="";//商品id
	//推送的二级链接，图片
	public static String second_link="";
	public static String second_tu="";
	///分类页面
	public static String typeid="";
	/**
	 * One shared list instance, so every reader sees any add or clear done through this reference.
	 */
	public static ArrayList<FenleiList>fenleiRightList=new ArrayList<FenleiList>();
	public static String lvyou_shuaxin="";//旅游页面判断是否大网页刷新
	public static int keyWord=-1;//侧滑菜单判断
	/**
	 * "-1" is the logged-out default; onlyforcelogin sends an automatic login only while this
	 * still equals "-1" (compared ignoring case).
	 */
	public static String userid="-1";//用户id
	public static String username="";//用户名

}
