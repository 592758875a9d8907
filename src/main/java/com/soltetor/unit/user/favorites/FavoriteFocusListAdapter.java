/*
 * Adapter for the favorites list. It owns a list that starts empty, grows through addLast and
 * empties through clear. FavoriteFocusListFragment calls those and then notifyDataSetChanged.
 * getView reuses convertView and fills in the image, title and create time. It also makes the
 * whole row open the item's jump url through UriJumper.
 */
package com.soltetor.unit.user.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.R;
import com.soltetor.app.utils.ImageLoader;
import com.soltetor.app.utils.ViewHolder;
import com.soltetor.app.utils.jump.UriJumper;

import java.util.ArrayList;
import java.util.List;

class FavoriteFocusListAdapter extends BaseAdapter {
    private List<FavoriteFocus> favoriteFocusList;
    private Context mContext;

    FavoriteFocusListAdapter(Context context) {
        mContext = context;
        favoriteFocusList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return null != favoriteFocusList ? favoriteFocusList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null != favoriteFocusList && i < favoriteFocusList.size() ?
                favoriteFocusList.get(i) : null;
    }

    @Override
    public long getItemId(int position) {
        // The item id is the row position, so ids change when rows are cleared or inserted.
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.favorites_focus_list_item, viewGroup, false);
        }

        // Skips binding for an index past the list or for a null item. A recycled view then keeps
        // whatever it showed before.
        if (i < favoriteFocusList.size()) {
            final FavoriteFocus favoriteFocus = favoriteFocusList.get(i);
            if (null != favoriteFocus) {
                ImageView picIv = ViewHolder.get(convertView, R.id.pic_iv);
                ImageLoader.loadImage(mContext, favoriteFocus.getImageUrl(), picIv);

                TextView titleTv = ViewHolder.get(convertView, R.id.title_tv);
                titleTv.setText(favoriteFocus.getTitle());

                TextView createTimeTv = ViewHolder.get(convertView, R.id.create_time_tv);
                createTimeTv.setText(favoriteFocus.getCreateTime());

                // The listener is set again on every bind, so a recycled row opens the item it
                // shows now, not the one it showed earlier.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UriJumper.handle(mContext, favoriteFocus.getJumpUrl());
                    }
                });
            }
        }

        return convertView;
    }

    public void addLast(List<FavoriteFocus> favoriteFocusList) {
        // The argument must not be null, because addAll throws a NullPointerException on a null
        // collection.
        this.favoriteFocusList.addAll(favoriteFocusList);
    }

    public void clear() {
        if (null != favoriteFocusList) {
            favoriteFocusList.clear();
        }
    }
}
