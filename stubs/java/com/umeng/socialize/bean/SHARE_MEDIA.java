/*
 * Stand-in for the Umeng share SDK (a third-party sign-in service, not rebuilt): the platforms the
 * app signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA
}
