/*
 * String and path helpers: a whitespace-aware emptiness test, '/'-separated path splitting, and
 * letter-and-digit keys built from pinyin names.
 */
package cn.obtezo.mediaplayer.util;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

	 public static boolean isEmpty(String str) {
	        // Null, "" or only spaces, tabs, CR and LF count as empty, so " \t" gives true.
	        if (str == null || "".equals(str))
	            return true;
	        for (int i = 0; i < str.length(); i++) {
	            char c = str.charAt(i);
	            if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
	                return false;
	        }
	        return true;
	    }
	 
	 public static boolean isDirectory(String path){
		 	boolean isdirectory = true;
		 	if((path==null) || (path.equals(""))){
		 		isdirectory = true;
		 	}else{
		 		File file = new File(path);
		 		// Null, empty and non-existent paths all count as directories, since only an
		 		// existing regular file gives false.
		 		isdirectory = !file.isFile();
		 	}
		 	return isdirectory;
	 }
	    
	    public static String getParent(String str){
	    	// Expects at least one '/' in str: "/a/b.mp3" gives "/a".
	    	return isEmpty(str)? null : str.substring(0,str.lastIndexOf("/"));
	    }
	    
	    public static String getPinyinString(String string) {
			String str = filterString(PinyinUtils.getPinyinName(string))
					.toLowerCase(Locale.getDefault());
			// An empty filtered result becomes "|".
			return str.equals("") ? "|" : str;
		}
	
		public static String getSimplePinyinString(String string) {
			String str = filterString(PinyinUtils.getSimplePinyinName(string)
					.toLowerCase(Locale.getDefault()));
			return str.equals("") ? "|" : str;
		}
		
		public static String filterString(String str) {
			// Inside the brackets '|' is literal, so letters, digits and '|' survive: "a b-c|1"
			// becomes "abc|1". Both cases are kept, so lowercasing before or after filtering gives
			// the same result.
			String regEx = "[^a-z|A-Z|0-9]";
			Pattern p = Pattern.compile(regEx);
			return p.matcher(str).replaceAll("").trim();
		}
		
		public static String getFileName(String path){
			// A path with no '/' is returned whole.
			return isEmpty(path)? null : path.substring(path.lastIndexOf("/")+1, path.length());
		}
		
		public static String getFileParentPath(String path){
			return isEmpty(path)? null : path.substring(0, path.lastIndexOf("/"));
		}

		/**
		 * File name without its extension: "/sdcard/Music/a.b.mp3" gives "a.b"; a name without a
		 * dot is returned whole.
		 */
		public static String getPathName(String path){
			String name = getFileName(path);
			// Indices of 0 or below also keep dot-leading names such as ".nomedia" whole.
			if(name == null || name.lastIndexOf(".") <= 0){
				return name;
			}
			return name.substring(0, name.lastIndexOf("."));
		}
}
