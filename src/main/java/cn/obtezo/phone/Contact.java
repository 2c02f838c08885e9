/*
 * Holds a contact's name, number and group, and derives two keypad-digit strings from the name so
 * the contact can be found by typing on a phone keypad. setName converts the name to pinyin
 * initials and to full pinyin, lowercases both, and maps each through strTo9Number. No other
 * setter recomputes them, so a contact whose name was never set returns null from both getters.
 * The sort-key, photo-id and lookup-key setters drop their values.
 */
package cn.obtezo.phone;

import cn.obtezo.utils.ChineseToEnglish;

public class Contact {
	private String name;
	private String number;
	private String group;
	private String jianpinNumber; //简拼号码
	private String quanpinNumber; //全拼号码

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// Lowercasing is required because strTo9Number maps only the letters a to z, and any
		// uppercase letter would simply vanish from the digit string.
		String initials = ChineseToEnglish.getPinYinFirstLetters(name).toLowerCase();//首字母全拼(小写)
	    jianpinNumber = strTo9Number(initials);

	    String fullPinyin = ChineseToEnglish.getPingYin(name).toLowerCase();//全拼(小写)
	    quanpinNumber = strTo9Number(fullPinyin);
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setSortKey(String string) {
	}

	public void setPhotoId(Long photoId) {
	}

	public void setLookUpKey(String string) {
	}
	
	public String getJianpinNumber() {
		return jianpinNumber;
	}

	public void setJianpinNumber(String jianpinNumber) {
		this.jianpinNumber = jianpinNumber;
	}

	public String getQuanpinNumber() {
		return quanpinNumber;
	}

	public void setQuanpinNumber(String quanpinNumber) {
		this.quanpinNumber = quanpinNumber;
	}
	
	/**
	 * Each lowercase letter becomes its keypad digit, and every other character is dropped, so the
	 * result can be shorter than the input. For example, "zhang" becomes z→9, h→4, a→2, n→6, g→4,
	 * giving "94264". A null or empty input returns "".
	 */
	public static String strTo9Number(String strLeter) {
	    if (strLeter == null) {
	      return "";
	    }
	    if (strLeter.isEmpty()) {
	      return "";
	    }
	    int len = strLeter.length();
	    StringBuilder result = new StringBuilder();
	    
	    for (int i = 0; i < len; ++i) {
	      char chr = strLeter.charAt(i);
	      
	      switch (chr) {
	      case 'a':
	      case 'b':
	      case 'c':
	        result.append("2");
	        break;
	      case 'd':
	      case 'e':
	      case 'f':
	        result.append("3");
	        break;
	      case 'g':
	      case 'h':
	      case 'i':
	        result.append("4");
	        break;
	      case 'j':
	      case 'k':
	      case 'l':
	        result.append("5");
	        break;
	      case 'm':
	      case 'n':
	      case 'o':
	        result.append("6");
	        break;
	      case 'p':
	      case 'q':
	      case 'r':
	      case 's':
	        result.append("7");
	        break;
	      case 't':
	      case 'u':
	      case 'v':
	        result.append("8");
	        break;
	      case 'w':
	      case 'x':
	      case 'y':
	      case 'z':
	        result.append("9");
	        break;
	      }
	    }
	    
	    return result.toString();
	  }
}
