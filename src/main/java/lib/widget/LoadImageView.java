package lib.widget;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * An ImageView that loads its picture from a URL through Glide.
 */
public class LoadImageView extends ImageView {

    public LoadImageView(Context context) {
        super(context);
    }

    public void load(String url) {
        Glide.with(getContext()).load(url).into(this);
    }
}
