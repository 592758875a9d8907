/*
 * Gson model for a response's boolean is_fav field, exposed through a getter and setter.
 */
package com.soltetor.unit.moments;

import com.google.gson.annotations.SerializedName;

public class IsFav {
    @SerializedName("is_fav")
    private boolean isFav;

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }
}
