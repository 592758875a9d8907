/*
 * Loads pictures into ImageViews with Glide. Avatars are center-cropped into circles, and other
 * images use the first address of a ';'-separated list. Both use high priority, full disk caching
 * and a default drawable while loading and on error.
 */
package com.soltetor.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.soltetor.R;

import java.util.ArrayList;
import java.util.List;

import lib.widget.glide.GlideCircleTransform;

public class ImageLoader {

    //加载圆形头像图片
    public static void loadAvatar(Context context, String imageUrl, ImageView imageView) {
        // A null context or view makes the call a no-op and never reaches Glide.
        if (context != null && imageView != null) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.avatar_default)
                    .error(R.drawable.avatar_default)
                    .priority(Priority.HIGH)
                    .transform(new GlideCircleTransform(context))
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // The address is used whole here, unlike in loadImage, which passes it through
            // filterImageUrls first.
            Glide.with(context).load(imageUrl).apply(options).into(imageView);
        }
    }

    //加载普通图片
    public static void loadImage(Context context, String imagesUrl, ImageView imageView) {
        if (context != null && imageView != null) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.common_default)
                    .error(R.drawable.common_default)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
             Glide.with(context).load(filterImageUrls(imagesUrl)).apply(options).into(imageView);
        }
    }

    // 多张图片以 ";" 分隔，只取第一张
    public static String filterImageUrls(String imagesUrls) {
        String imageUrl = "";
        // Null or empty input gives an empty string rather than null.
        if (TextUtils.isEmpty(imagesUrls)) {
            imageUrl = "";
        } else {
            // Example: "a.jpg;b.jpg" splits into [a.jpg, b.jpg] and the result is a.jpg, while
            // "a.jpg" without ';' is used as is.
            List<String> images = new ArrayList<>();
            if (imagesUrls.contains(";")) {
                // split drops trailing empty parts, so "a.jpg;" yields just [a.jpg], while a
                // leading ';' leaves an empty first entry and the result is "".
                String[] split = imagesUrls.split(";");
                if (split.length > 0) {
                    for (int i = 0; i < split.length; i++) {
                        images.add(i, split[i]);
                    }
                }
            } else {
                images.add(0, imagesUrls);
            }
            // Only separators, e.g. ";;", leave no address.
            imageUrl = images.isEmpty() ? "" : images.get(0);
        }
        return imageUrl;
    }

}
