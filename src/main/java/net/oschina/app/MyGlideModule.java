package net.oschina.app;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

//Glide的注解处理器据此生成net.oschina.app.GlideApp
@GlideModule
public final class MyGlideModule extends AppGlideModule {
}
