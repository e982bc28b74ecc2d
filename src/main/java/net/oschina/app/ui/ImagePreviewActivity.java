/*
 * Only holds a static share listener, which stays null until something assigns it.
 */
package net.oschina.app.ui;

//图片预览分享到微信时调用的监听（由MainActivity设置）
public class ImagePreviewActivity {
    public static IWechatShareListener WechatShareListener;
}
