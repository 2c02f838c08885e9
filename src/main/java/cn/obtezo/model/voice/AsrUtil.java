/*
 * Supplies the assistant's replies, picked at random from fixed phrase lists, and maps input
 * containing fixed text to a display phrase and an intent name.
 */
package cn.obtezo.model.voice;

import java.util.Random;

public class AsrUtil {

    public static String getUnknowWhatToDoText() {
        String[] defHintArr = {
                "抱歉，我听不懂您的问题",
                "抱歉，我不会执行此指令",
                "您的问题对我来说有点难",
                "听不懂，您可以换个说法"
        };

        Random random = new Random();
        // Each call builds a new Random, and nextInt(length) picks an index from 0 to length - 1.
        int index = random.nextInt(defHintArr.length);
        if (index >= 0 && index < defHintArr.length) {
            return defHintArr[index];
        }

        return "抱歉，我没理解";
    }

    public static String getSayHelloText() {
        String[] helloArr = {
                "在呐",
                "来了",
                "请说",
                "你好"
        };

        Random random = new Random();
        int index = random.nextInt(helloArr.length);
        if (index >= 0 && index < helloArr.length) {
            return helloArr[index];
        }

        return "请吩咐";
    }

    /**
     * Returns {phrase, intent name} for the first listed substring that str contains, or null when
     * none match; str must not be null.
     */
    public static String[] getIntentByString(String str) {
        if (str.contains("查看太阳")) {
            return new String[] {"查看胎压", "view_tpms"};
        } else if (str.contains("我要回佳")) {
            return new String[] {"我要回家", "go_home"};
        }else if (str.contains("返回主页")) {
            return new String[] {"返回主页", "main_page"};
        }

        return null;
    }

}
