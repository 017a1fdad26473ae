// Stand-in for the QQ open SDK's Tencent: accepts the privacy grant; QQ sign-in goes through the UMShareAPI stand-in.
package com.tencent.tauth;

public class Tencent {
    public static void setIsPermissionGranted(boolean granted) {
    }
}
