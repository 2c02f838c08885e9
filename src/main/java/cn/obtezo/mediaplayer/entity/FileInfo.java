/*
 * Holds a file path and the path of its folder as two separate strings that nothing keeps
 * consistent; both are null until set. toString prints both for logs.
 */
package cn.obtezo.mediaplayer.entity;

/**
 * 文件信息：文件路径及其所在文件夹的路径，播放列表只保存这些信息
 */
public class FileInfo {
	private String filePath;
	private String fileParentPath;

	public FileInfo() {
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileParentPath() {
		return fileParentPath;
	}

	public void setFileParentPath(String fileParentPath) {
		this.fileParentPath = fileParentPath;
	}

	@Override
	public String toString() {
		return "FileInfo [filePath=" + filePath + ", fileParentPath=" + fileParentPath + "]";
	}
}
