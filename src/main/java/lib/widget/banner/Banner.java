/*
 * Gson maps the JSON keys title, image_url and jump_url onto the three fields, which have getters
 * only. Serializable lets a banner be passed as a whole object.
 */
package lib.widget.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * imageUrl may hold several addresses separated by ';'.
 */
public class Banner implements Serializable {
    @SerializedName("title")
    private String title;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("jump_url")
    private String jumpUrl;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
