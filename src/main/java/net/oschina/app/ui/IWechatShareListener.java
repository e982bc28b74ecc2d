/*
 * One call shares the image at url; IsTimeLine picks the share target.
 */
package net.oschina.app.ui;

public interface IWechatShareListener {
    void ShareImg(String url, boolean IsTimeLine);
}
