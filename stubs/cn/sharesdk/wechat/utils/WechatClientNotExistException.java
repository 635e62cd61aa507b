/*
 * Stand-in for ShareSDK's WechatClientNotExistException (cn.sharesdk.wechat.utils), which is not served:
 * reported when no WeChat account is set. It has no message, so toString() is its class name.
 */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
