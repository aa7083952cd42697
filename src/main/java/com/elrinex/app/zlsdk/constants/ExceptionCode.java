package com.elrinex.app.zlsdk.constants;

/**
 * Messages for the status codes a failed answer carries; an unknown code has none.
 */
public class ExceptionCode {

    public static String getMessage(int code) {
        switch (code) {
            case 400:
                return "请求有误，请检查后重试";
            case 401:
                return "登录已失效，请重新登录";
            case 500:
                return "系统错误，请稍后再试";
            default:
                return "";
        }
    }
}
