package cn.obtezo.entity;

/**
 * One row describing an OBD item or fault code; every field is public and has no default, so
 * Strings start as null.
 */
public class MyObdItemData {
	public int m_id;                //存储自增
	public String m_strCarName;     //车系机型
	public String m_strCategory;    //检测项目分类
	public String m_strCode;        //故障代码
	public String m_strType;        //数据类型
	public String m_strEnglishName; //英文名称
	public String m_strChineseName; //中文名称
	public String m_strDiscription; //描述信息
}
