/*
 * A lazily created singleton that caches two avatar URLs: the store's own avatar and the current
 * chat customer's. Callers set them with cacheShopAvatar and cacheCustomAvatar before chat rows
 * bind. loadAvatar (Glide, circular crop) and setUserAvatar (Universal Image Loader) both pick a
 * URL through avatarUrl by isSelf. Both fall back to a default drawable chosen by defaultAvatar.
 * Cached URLs stay until they are overwritten, so a stale customer URL shows until the next
 * cacheCustomAvatar call.
 */
package com.fenbetor.egodrug.drugstore.ease.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.egodrug.drugstore.R;
import com.hyphenate.easeui.utils.GlideCircleTransform;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 聊天头像：打开聊天时缓存门店和顾客的头像地址，聊天行按发送方向显示门店（自己）或顾客的头像。
 */
public class AvatarLoader {
    private static AvatarLoader instance;

    private String shopAvatarUrl;
    private String customAvatarUrl;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AvatarLoader getInstance() {
        if (instance == null) {
            instance = new AvatarLoader();
        }
        return instance;
    }

    /**
     * 缓存门店（自己）的头像地址
     */
    public void cacheShopAvatar(String url) {
        shopAvatarUrl = url;
    }

    /**
     * 缓存当前聊天顾客的头像地址
     */
    public void cacheCustomAvatar(String url) {
        customAvatarUrl = url;
    }

    /**
     * 用Glide加载圆形头像，isSelf为true时是门店头像，否则是顾客头像
     */
    public void loadAvatar(Context context, ImageView imageView, boolean isSelf) {
        if (imageView == null) {
            return;
        }
        String url = avatarUrl(isSelf);
        int defaultRes = defaultAvatar(isSelf);
        // A null or empty URL shows the default image and starts no Glide request.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defaultRes);
            return;
        }
        // The same default drawable serves as the placeholder while loading and as the image on
        // error. DiskCacheStrategy.ALL caches both the source and the transformed image.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultRes)
                .error(defaultRes)
                .transform(new GlideCircleTransform(context))
                .into(imageView);
    }

    /**
     * 用ImageLoader显示头像，isSelf为true时是门店头像，否则是顾客头像
     */
    public void setUserAvatar(Context context, ImageView imageView, boolean isSelf) {
        if (imageView == null) {
            return;
        }
        String url = avatarUrl(isSelf);
        // The default is set first, so the view shows it while the image loads and keeps it when
        // the URL is empty.
        imageView.setImageResource(defaultAvatar(isSelf));
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, imageView);
        }
    }

    private String avatarUrl(boolean isSelf) {
        // The customer URL is returned as cached, possibly null, and the callers then show the
        // default avatar.
        if (!isSelf) {
            return customAvatarUrl;
        }
        // 没有指定门店头像时用当前门店的logo
        if (TextUtils.isEmpty(shopAvatarUrl)) {
            // With no shop avatar cached, the current store's logo from the UserInfo singleton is
            // used instead.
            return UserInfo.getInstance().getDrugstoreInfo().getLogoImg();
        }
        return shopAvatarUrl;
    }

    private int defaultAvatar(boolean isSelf) {
        // The store uses the shop icon and the customer the user icon. This choice is used both as
        // a placeholder and as a fallback.
        return isSelf ? R.drawable.default_shopicon : R.drawable.default_user;
    }
}
