/*
 * Pairs an image URL with the platform it belongs to. Each Platform constant carries a display
 * label and a drawable resource id that serves as its flag background. Both fields of
 * PlatformImage can be replaced through setters, and either may be null.
 */
package com.bratelin.model2;

import com.bratelin.R;

import java.io.Serializable;

/**
 * 显示图片的平台
 */

public class PlatformImage implements Serializable {

    private Platform platform;
    private String imageUrl;

    public PlatformImage(Platform platform, String imageUrl) {
        this.platform = platform;
        this.imageUrl = imageUrl;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Three constants. getName returns the label passed to the constructor, not the enum's own
     * name(). getBackground returns the R.drawable id that was fixed when the constant was
     * declared.
     */
    public enum Platform {
        // 平台名称
        IOS("iOS", R.drawable.bg_form_gallery_flag_ios),
        ANDROID("Android", R.drawable.bg_form_gallery_flag_android),
        WEB("Web", R.drawable.bg_form_gallery_flag_web);


        private final String name;

        public String getName() {
            return name;
        }

        public int getBackground() {
            return background;
        }

        private final int background;

        Platform(String name, int background) {
            this.name = name;
            this.background = background;
        }
    }
}
