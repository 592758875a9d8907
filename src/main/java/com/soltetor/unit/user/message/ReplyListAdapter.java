/*
 * Adapter for reply messages. It owns a list that starts empty, grows through addLast and empties
 * through clear, and ReplyListFragment calls these before notifyDataSetChanged. getView reuses
 * convertView and fills in the nickname, a fixed type label, the reply, the time, the original
 * digest and the avatar. Tapping the avatar opens the sender's user center, and tapping the digest
 * opens the original content's url.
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

class ReplyListAdapter extends BaseAdapter {
    private List<Message> messageList;
    private Context mContext;

    ReplyListAdapter(Context context) {
        mContext = context;
        messageList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return null != messageList ? messageList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null != messageList && position < messageList.size() ?
                messageList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The item id is the row position, not the message id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.message_reply_list_item, viewGroup, false);
        }

        // Skips binding for an index past the list or for a null message. A recycled view then
        // keeps its old content.
        if (position < messageList.size()) {
            final Message message = messageList.get(position);
            if (null != message) {
                TextView nicknameText = ViewHolder.get(convertView, R.id.nickname_tv);
                TextView typeText = ViewHolder.get(convertView, R.id.type_tv);
                TextView replyText = ViewHolder.get(convertView, R.id.reply_tv);
                TextView createTimeText = ViewHolder.get(convertView, R.id.create_time_tv);
                TextView originalDigestText = ViewHolder.get(convertView, R.id.original_digest_tv);
                ImageView avatarImage = ViewHolder.get(convertView, R.id.avatar_iv);

                nicknameText.setText(message.getNickname());
                // The type label is the same string for every row, not a value read from the
                // message.
                typeText.setText(Finder.findString(R.string.message_type_reply));
                replyText.setText(message.getReply());
                createTimeText.setText(message.getCreateTime());
                originalDigestText.setText(message.getOriginalDigest());

                ImageLoader.loadAvatar(mContext, message.getAvatarUrl(), avatarImage);
                // Both listeners are set again on each bind, so a recycled row acts on the message
                // it now shows.
                avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // The user center reads the sender's id under the "uid" key.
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
            }
        }

        return convertView;
    }

    public void addLast(List<Message> messageList) {
        // The argument must not be null, because addAll throws a NullPointerException on a null
        // collection.
        this.messageList.addAll(messageList);
    }

    public void clear() {
        if (null != messageList) {
            messageList.clear();
        }
    }
}
