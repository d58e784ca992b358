/*
 * Turns a numeric speech recognition error code into a Chinese message for display; codes 1 to 9
 * each have their own text.
 */
package com.zennevio.drone.speech.error;

public class SpeechErrorMessages {

    public static String getErrorMessage(int errorCode){
        switch (errorCode) {
            case 1:
                return "连接超时";
            case 2:
                return "网络问题";
            case 3:
                return "音频问题";
            case 4:
                return "服务端错误";
            case 5:
                return "其它客户端错误";
            case 6:
                return "没有语音输入";
            case 7:
                return "没有匹配的识别结果";
            case 8:
                return "引擎忙";
            case 9:
                return "权限不足";
        }
        // Codes outside 1 to 9 get a generic message with the code appended, so 12 becomes
        // "未知错误:12".
        return "未知错误:" + errorCode;
    }
}
