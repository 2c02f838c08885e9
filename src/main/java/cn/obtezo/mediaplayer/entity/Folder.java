/*
 * Setter-filled holder that keeps its count as text. Name and path are set separately and never
 * checked against each other, and every field is null until set; toString prints all three.
 */
package cn.obtezo.mediaplayer.entity;

/**
 * 文件夹：名称、完整路径及其中的歌曲数
 */
public class Folder {
	private String name;
	private String path;
	private String childCount;

	public Folder() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getChildCount() {
		return childCount;
	}

	public void setChildCount(String childCount) {
		this.childCount = childCount;
	}

	@Override
	public String toString() {
		return "Folder [name=" + name + ", path=" + path + ", childCount=" + childCount + "]";
	}
}
