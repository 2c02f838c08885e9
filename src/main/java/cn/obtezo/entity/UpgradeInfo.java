/*
 * Details of the newest release. The constructor sets vcode to 0 and every string to empty, so no
 * string field starts null.
 */
package cn.obtezo.entity;

public class UpgradeInfo {
	public int		vcode;			//服务器最新版本号
	public String 	vname;			//服务器最新版本名称
	public String 	date;			//最新版本发布日期
	public String 	updateContent;	//最新版本更新内容
	public String 	md5;			//最新版本md5
	public String 	downloadUrl;	//最新版本下载地址
	
	public UpgradeInfo() {
		vcode = 0;			
		vname = "";			
		date = "";			
		updateContent = "";	
		md5 = "";			
		downloadUrl = "";	
	}
}
