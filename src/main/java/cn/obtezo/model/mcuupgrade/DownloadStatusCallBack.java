/*
 * Callbacks that MCUFetchHex calls from its worker threads to report server file details, update
 * notes, up-to-date state and verified downloads.
 */
package cn.obtezo.model.mcuupgrade;

public interface DownloadStatusCallBack {
    void downloadServiceFileInfo(String fileName, String md5, String url, int fileLength);
    void downloadUpdateContent(String fileName, String updateContent, int versionCode);
    void downloadLocalIsNew(String fileName);
    void downloadReloadFile(String fileName);
  }
