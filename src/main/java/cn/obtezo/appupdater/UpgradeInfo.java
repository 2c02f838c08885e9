package cn.obtezo.appupdater;

/**
 * the definition of update information object
 */
public class UpgradeInfo {
    /**
     * Compared with the installed versionCode; a higher value means an update is offered.
     */
    public int vcode = 0;       //version code
    public String vname = "";   //version name
    public String date = "";    //updated date
    public String updateContent = ""; //updated content description
    public String md5 = "";     //new version apk file md5 info
    public String downloadUrl = ""; //url to download new apk file
}
