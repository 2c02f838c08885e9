/*
 * Measures how alike strings are: getSimilarity turns the edit distance into a score divided by
 * the longer length, and isSimilarString compares strings after head and tail replacement,
 * accepting equality or containment.
 */
package cn.obtezo.utils;

public class SimilarityUtil {
    /**
     * distance[i][j] holds the edits needed to turn the first i characters of x into the first j
     * of y. For "kitten" and "sitting" the distance is 3 and the longer length is 7, so 1 - 3/7 ≈
     * 0.571; two empty strings give 0/0, which is NaN.
     */
    public static  float getSimilarity(String x,String y) {
        int[][] distance = new int[x.length() + 1][y.length() + 1];

        for (int i = 0; i <= x.length(); i++) {
            distance[i][0] = i;
        }
        for (int j = 0; j <= y.length(); j++) {
            distance[0][j] = j;
        }

        for (int i = 1; i <= x.length(); i++) {
            for (int j = 1; j <= y.length(); j++) {
                // The three choices are substitution (free when the characters match), deletion
                // from x and insertion into y.
                distance[i][j] = min(distance[i - 1][j - 1] + (x.charAt(i - 1) == y.charAt(j - 1) ? 0 : 1),
                        distance[i - 1][j] + 1,
                        distance[i][j - 1] + 1);
            }
        }
        System.out.println("" + x + "" + y + "");
        System.out.println("" + distance[x.length()][y.length()]);
        float similartity = 1.0f - (float) distance[x.length()][y.length()] / Math.max(x.length(), y.length());
        System.out.println("" + similartity);
        return similartity;
    }
    private static int min(int... is) {
        int min = Integer.MAX_VALUE;
        for (int i : is) {
            if (min > i){
                min = i;
            }
        }
        return min;
    }

    /**
     * Null or empty input is never similar; containment counts only when the contained string has
     * more than four characters, so short fragments do not match.
     */
    public static boolean isSimilarString(String strA,String strB) {
        if (strA == null || strA.isEmpty() || strB == null || strB.isEmpty())
            return false;
        String str1 = replaceHeadAndTailString(strA);
        String str2 = replaceHeadAndTailString(strB);

        if (str1.equals(str2))
            return true;

        if (str1.contains(str2) && str2.length() > 4)
            return true;

        if (str2.contains(str1) && str1.length() > 4)
            return true;

        return false;
    }

    private static String replaceHeadAndTailString(String strA) {
        String str = replaceHeadString(strA);
        return replaceTailString(str);
    }

    private static String replaceHeadString(String head) {
        //去掉头部
        if (head.contains(""))
            return head.replaceAll("", "");
        else if (head.contains(""))
            return head.replaceAll("", "");
        else if (head.contains(""))
            return head.replaceAll("", "");
        else if (head.contains(""))
            return head.replaceAll("", "");
        return head;
    }
    private static String replaceTailString(String tail) {
        //去掉尾部
        if (tail.contains(""))
            return tail.replaceAll("", "");
        else if (tail.contains(""))
            return tail.replaceAll("", "");
        else if (tail.contains(""))
            return tail.replaceAll("", "");
        return tail;
    }
}
