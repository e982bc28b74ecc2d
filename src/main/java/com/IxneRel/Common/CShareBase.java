/*
 * A subclass supplies the title for screenshot shares and may set bmp. Every WeChat share ends in
 * Send, which checks that WeChat is installed, registers the app id, attaches a thumbnail 150 px
 * wide and sends the request. Shares built from URLs first call LoadBitmap, and its callback fires
 * once, after the download or its failure. Only then is the message sent, so these shares finish
 * asynchronously.
 */
package com.IxneRel.Common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.RaldaTo.CAutoApp;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import net.oschina.app.GlideApp;

/**
 * Shares to WeChat (to a chat, or to the moments timeline) through the WeChat SDK with the app's
 * WechatAppID; images named by URL are fetched with Glide first. ShareImage goes through Android's
 * share sheet instead.
 */
public abstract class CShareBase {
    final Context Cntxt;
    /**
     * Must be set before ShareWechat, which uses it as both the image and the thumbnail.
     */
    public Bitmap bmp;

    public CShareBase(Context context) {
        Cntxt = context;
    }

    //分享图片的标题
    public abstract String GetScreenShotName();

    interface IBitmapReady {
        void onReady(Bitmap b);
    }

    //取URL的图片，没有URL或取不到时为null
    void LoadBitmap(String url, final IBitmapReady Ready) {
        if (url == null || url.isEmpty()) {
            Ready.onReady(null);
            return;
        }
        // The application context ties the load to the app, not to an activity that may close
        // before the image arrives. Ready is called once, on success or on failure. A cleared load
        // calls nothing.
        GlideApp.with(Cntxt.getApplicationContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Ready.onReady(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                Ready.onReady(null);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    void Send(WXMediaMessage.IMediaObject Obj, String Title, String Text, Bitmap Thumb, boolean IsTimeline) {
        // A new API object is made for each send. The install check comes before registerApp, so
        // nothing is registered when WeChat is absent.
        IWXAPI api = WXAPIFactory.createWXAPI(Cntxt, CProjectConfig.WechatAppID, false);
        if (!api.isWXAppInstalled()) {
            CAutoApp.Tips("没有安装微信，无法分享");
            return;
        }
        api.registerApp(CProjectConfig.WechatAppID);
        WXMediaMessage msg = new WXMediaMessage(Obj);
        msg.title = Title;
        msg.description = Text;
        if (Thumb != null)
            msg.setThumbImage(Bitmap.createScaledBitmap(Thumb, 150, Math.max(1, 150 * Thumb.getHeight() / Thumb.getWidth()), true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current millisecond time serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = IsTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    //分享bmp
    public void ShareWechat(boolean IsTimeline) {
        // No description text is sent.
        Send(new WXImageObject(bmp), GetScreenShotName(), null, bmp, IsTimeline);
    }

    public void ShareWechatURL(String WebpageUrl, final String Title, final String Text, String ImgURL, final boolean IsTimeline) {
        final WXWebpageObject Obj = new WXWebpageObject(WebpageUrl);
        // The share is still sent when the image fails to load, just without a thumbnail.
        LoadBitmap(ImgURL, new IBitmapReady() {
            @Override
            public void onReady(Bitmap b) {
                Send(Obj, Title, Text, b, IsTimeline);
            }
        });
    }

    //分享图片：Img为null时先取ImgURL的图片；缩略图取自ThumbURL，没有时用图片本身
    public void ShareWechatImgURL(Bitmap Img, String ImgURL, final String Title, final String Text, final String ThumbURL, final boolean IsTimeline) {
        if (Img == null) {
            LoadBitmap(ImgURL, new IBitmapReady() {
                @Override
                public void onReady(Bitmap b) {
                    if (b == null)
                        CAutoApp.Tips("图片下载失败，无法分享");
                    else
                        ShareWechatImgURL(b, null, Title, Text, ThumbURL, IsTimeline);
                }
            });
            return;
        }
        final WXImageObject Obj = new WXImageObject(Img);
        final Bitmap Image = Img;
        LoadBitmap(ThumbURL, new IBitmapReady() {
            @Override
            public void onReady(Bitmap b) {
                // When ThumbURL is empty or fails to load, Send scales the full image down to
                // serve as the thumbnail.
                Send(Obj, Title, Text, b != null ? b : Image, IsTimeline);
            }
        });
    }

    //分享小程序（只能分享到会话）；旧版微信打开Path
    public void ShareWechatMP(String WxAppId, String Path, String OrigID, final String Title, final String Text, String ImgURL) {
        final WXMiniProgramObject Obj = new WXMiniProgramObject();
        // OrigID goes into userName.
        Obj.userName = OrigID;
        Obj.path = Path;
        Obj.webpageUrl = Path;
        LoadBitmap(ImgURL, new IBitmapReady() {
            @Override
            public void onReady(Bitmap b) {
                Send(Obj, Title, Text, b, false);
            }
        });
    }

    //通过系统的分享界面分享图片文件
    public static void ShareImage(Context c, File f) {
        Uri uri = Uri.fromFile(f);
        try {
            // insertImage copies the file into the media store and gives a content URI that other
            // apps can read.
            uri = Uri.parse(MediaStore.Images.Media.insertImage(c.getContentResolver(), f.getAbsolutePath(), f.getName(), null));
        } catch (Exception e) {
            // no media store here: the file itself is shared
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open a content URI. FLAG_ACTIVITY_NEW_TASK on the
        // chooser lets a Context that is not an activity start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(chooser);
    }
}
