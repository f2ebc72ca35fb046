/*
 * Maps result codes to user-facing Chinese text: -3, -2, -1 and 1 have messages, and any other
 * code, including 0, gives an empty string.
 */
package com.quaralia.frame.app;

public class ResultMessages {

    public static String getResultMessage(int resultCode) {
        switch (resultCode) {
            case -3:
                return "请求失败";
            case -2:
                return "接口请求错误";
            case -1:
                return "网络超时";
            case 1:
                return "成功";
        }
        return "";
    }
}
