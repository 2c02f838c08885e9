/*
 * Holds display data for one app entry: name, package, icon, launch intent and a kind flag.
 * Strings start empty while icon and intent start null, so only those two need null checks.
 */
package cn.obtezo.entity;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class AppInfo {
	public final static String OBTEZO_APP_CONTROL = "cn.obtezo.appname.control";
	
	public String appName = "";
	public String packageName = "";
	public Drawable appIcon = null;
	public Intent appIntent = null;
	
	/** 0:未指定xml里具体app; */
	public final static int FLAG_NONE = 0;
	/** 1:内部app */
	public final static int FLAG_INNER_APP = 1;
	/** 2:外部app */
	public final static int FLAG_THIRD_APP = 2;

	/** 3:“+”,点击后跳转至选择页面 */
	public final static int FLAG_ADD = 3;

  	public int appFlag = FLAG_NONE;
}
