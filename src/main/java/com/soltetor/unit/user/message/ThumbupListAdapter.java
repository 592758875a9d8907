/*
 * Backs the thumbs-up message list with an in-memory list of Message rows. ThumbupListFragment
 * empties it with clear() on a refresh, appends each fetched batch with addLast(), then calls
 * notifyDataSetChanged itself. getView fills each row and sets two click targets: the avatar opens
 * UserCenterActivity with the sender's uid, and the digest passes the message's original URL to
 * UriJumper.
 */
package com.soltetor.unit.user.message;

import android.content.Context;
import android.os.Bundle;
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
import com.soltetor.unit.user.profile.ucenter.UserCenterActivity;

import java.util.ArrayList;
import java.util.List;

import lib.utils.ActivityUtils;
import lib.utils.Finder;

class ThumbupListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Created empty in the constructor, so the null checks below only matter if it is cleared out
     * from outside.
     */
    private List<Message> messageList;

    ThumbupListAdapter(Context context) {
        mContext = context;
        messageList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return messageList != null ? messageList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing, so callers must check the
        // result.
        return messageList != null && position < messageList.size() ? messageList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row only when the ListView has no recycled view to pass in; a recycled
        // row is rebound below.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.message_thumbup_list_item, parent, false);

        // A position past the end of the list, or a null message, returns the view as it is, which
        // may still show the data of another row.
        if (position >= messageList.size())
            return convertView;

        final Message message = messageList.get(position);

        if (message == null)
            return convertView;

        TextView nicknameText = ViewHolder.get(convertView, R.id.nickname_tv);
        TextView typeText = ViewHolder.get(convertView, R.id.type_tv);
        TextView createTimeText = ViewHolder.get(convertView, R.id.create_time_tv);
        TextView originalDigestText = ViewHolder.get(convertView, R.id.original_digest_tv);
        ImageView avatarImage = ViewHolder.get(convertView, R.id.avatar_iv);

        nicknameText.setText(message.getNickname());
        typeText.setText(Finder.findString(R.string.message_type_thumpup));
        createTimeText.setText(message.getCreateTime());
        originalDigestText.setText(message.getOriginalDigest());

        ImageLoader.loadAvatar(mContext, message.getAvatarUrl(), avatarImage);

        // Both listeners capture this row's final message, so a recycled row's clicks follow the
        // message it was last bound to.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("uid", message.getUid());
                ActivityUtils.launchActivity(mContext, UserCenterActivity.class, bundle);
            }
        });
        originalDigestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UriJumper.handle(mContext, message.getOriginalUrl());
            }
        });

        return convertView;
    }

    /**
     * Adds no data-changed call; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void addLast(List<Message> messageList) {
        this.messageList.addAll(messageList);
    }

    public void clear() {
        if (messageList != null)
            messageList.clear();
    }

}
