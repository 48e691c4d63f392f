/*
 * Saves and reads the user id string under the key "uid" in a private preferences file named
 * "CCGO"; readUid returns "" when no id has been stored.
 */
package com.example.xingfenqi.app;

import android.content.Context;
import android.content.SharedPreferences;

public class Shareprefence {
	//创建一个文件名字为CCGO，单独写一个类；
    private SharedPreferences sharedPreferences;  
    /**
     * Differs in case from the "ccgo" name used by CCGOSharedPreferences, so the two classes work
     * on separate preferences files.
     */
    private String CCGO = "CCGO";
    private String uidString = "uid";
    
    public Shareprefence(Context context) { 
        sharedPreferences = context.getSharedPreferences(CCGO, Context.MODE_PRIVATE);
    }
    /*
     * 存uid
     */
    public void saveUid(String uid){
    	sharedPreferences.edit().putString(uidString,uid).commit();//返回布尔值，true保存成功，false保存失败
    }
    /*
     * 取uid
     */
    public String readUid(){
    	return sharedPreferences.getString(uidString, "");//返回字符串
    }
    
}
