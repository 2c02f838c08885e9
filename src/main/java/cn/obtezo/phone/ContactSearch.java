/*
 * Filters a contact list against a typed query in one of two modes and returns a new list. A query
 * starting with 0, 1 or + is matched as a substring of each contact's number or name, and every
 * match has its group set to that query. Any other query is treated as keypad digits and compared
 * with the digit strings that Contact derives from the name.
 */
package cn.obtezo.phone;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactSearch {

	public static ArrayList<Contact> search(String str, List<Contact> contacts) {
		ArrayList<Contact> resultList = new ArrayList<>();

		if (contacts == null || contacts.size() == 0) {
			return resultList;
		}else if (str.startsWith("0") || str.startsWith("1") || str.startsWith("+")) {
			// 按号码匹配
			for (Contact contact : contacts) {
				if (contact.getNumber() != null&&contact.getName()!=null) {
					if (contact.getNumber().contains(str) || contact.getName().contains(str)) {
						// This changes the shared Contact object, so the query stays stored as its
						// group after the search.
						contact.setGroup(str);
						resultList.add(contact);
					}
				}
			}
			return resultList;
		} else {
			for (Contact contact : contacts) {
				if (containsWithNumber(contact, str)) {
					resultList.add(contact);
				}
			}
		}
		return resultList;
	}

	public static boolean containsWithNumber(Contact bean, String str) {
		boolean result = false;
		if (TextUtils.isEmpty(bean.getName()) || TextUtils.isEmpty(str)) {
			return false;	
		}		
		
		// Queries shorter than six characters are tried against the initials first. For example,
		// "943" fails on a typical initials string and then falls through to the full pinyin
		// "94264...". Queries of six or more characters check only the full pinyin.
		if(str.length()<6){
			result = bean.getJianpinNumber().contains(str);	
		}
		if(!result){
			result = bean.getQuanpinNumber().contains(str);
		}		
		return result;
	}	
	
	/**
	 * Uses the same letter-to-digit mapping as Contact.strTo9Number, but without the early return
	 * for null input. An empty string produces "" through the loop.
	 */
	public static String strTo9Number(String strLeter) {
		StringBuilder result = new StringBuilder();

		for (int i = 0; i < strLeter.length(); ++i) {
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
