/*
 * Feeds a list view with a flat sequence of wrapped rows of three kinds: section headers (type 0),
 * comments (type 1) and replies (type 2). getView picks the layout and holder by row type, reuses
 * a recycled row's holder from its tag, then fills it from the wrapped data. Rows only arrive
 * through addItemLast and leave through clear, both driven from outside, and the caller must call
 * notifyDataSetChanged afterwards. Tapping a comment's like or dislike count posts to the server
 * and, on success, edits the comment in place and redraws the list.
 */
package com.soltetor.unit.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.soltetor.R;
import com.soltetor.app.config.ProtoConfig;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.app.utils.ImageLoader;
import com.soltetor.unit.comment.CommentListBuilder.ItemWrap;
import com.soltetor.unit.user.profile.ucenter.UserCenterActivity;
import com.soltetor.unit.welcome.SignInActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.utils.ActivityUtils;
import lib.utils.Finder;
import lib.utils.ToastUtils;
import lib.widget.MultilineTextView;

class CommentListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Row order here is display order, and positions passed to getView index straight into it; the
     * list starts empty rather than null.
     */
    private List<ItemWrap> mDataList = new ArrayList<>();

    /**
     * The context must be an Activity, because the like listener casts it to one for its request.
     */
    CommentListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable once rows are cleared or inserted.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The wrapped row's type doubles as the view type, so it must stay within 0 to 2 to match
        // getViewTypeCount.
        return mDataList.get(position).itemType;
    }

    @Override
    public int getViewTypeCount() {
        // The list view keeps a separate recycle pool for each type, indexed 0 to count minus 1,
        // so a new kind of row needs this count raised as well.
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A type outside 0 to 2 skips all three branches, and convertView is returned as it was
        // passed in, which may be null.
        if (getItemViewType(position) == 0) { //tag view
            final TagViewHolder viewHolder;

            // The list view only passes back a recycled row of the same view type, which is why
            // the tag can be cast to this holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item_tag, parent, false);
                viewHolder = new TagViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TagViewHolder) convertView.getTag();
            }

            if (mDataList != null && position < mDataList.size()) {
                ItemWrap<CommentListTag> itemWrap = (ItemWrap<CommentListTag>) mDataList.get(position);
                CommentListTag tag = itemWrap.itemData;

                // Tag types other than 1 and 2 set nothing, so a recycled header keeps its
                // previous icon and text.
                if (tag.type == 1) {
                    viewHolder.tagIv.setImageResource(R.drawable.comment_hot_ic);
                    viewHolder.tagTv.setText(Finder.findString(R.string.comments_hot));
                } else if(tag.type == 2) {
                    viewHolder.tagIv.setImageResource(R.drawable.comment_all_ic);
                    viewHolder.tagTv.setText(Finder.findString(R.string.comments_latest));
                }
            }
        } else if (getItemViewType(position) == 1) {
            final CommentViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, parent, false);
                viewHolder = new CommentViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CommentViewHolder) convertView.getTag();
            }

            if (mDataList != null && position < mDataList.size()) {
                ItemWrap<Comment> itemWrap = (ItemWrap<Comment>) mDataList.get(position);
                Comment comment = itemWrap.itemData;

                viewHolder.createtimeTv.setText(comment.getCreateTime());
                viewHolder.contentTv.setText(comment.getContent());

                ImageLoader.loadAvatar(mContext, comment.getAvatarURL(), viewHolder.avatarIv);
                // The comment is captured by this click listener, and a new listener replaces the
                // old one on each bind, so a recycled row opens the profile of the comment it now
                // shows.
                viewHolder.avatarIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle params = new Bundle();
                        params.putString("uid", comment.getUid());
                        ActivityUtils.launchActivity(mContext, UserCenterActivity.class, params);
                    }
                });

                viewHolder.nicknameTv.setText(comment.getNickname());
                viewHolder.likesTv.setText(String.valueOf(comment.getLikes()));
                viewHolder.dislikesTv.setText(String.valueOf(comment.getDislikes()));

                // One listener serves both counters; onClick tells them apart by the id of the
                // tapped view.
                OnCommentLikeClickListener likeClickListener = new OnCommentLikeClickListener(comment, viewHolder.likesTv, viewHolder.dislikesTv);
                viewHolder.likesTv.setOnClickListener(likeClickListener);
                viewHolder.dislikesTv.setOnClickListener(likeClickListener);

                // The icons are reapplied on every bind because recycled rows still carry the
                // previous comment's highlight state.
                setLikeView(viewHolder.likesTv, comment.isLiked());
                setDislikeView(viewHolder.dislikesTv, comment.isDisliked());
            }
        } else if (getItemViewType(position) == 2) {
            final SubcommentViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item_subcomment, parent, false);
                viewHolder = new SubcommentViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SubcommentViewHolder) convertView.getTag();
            }

            if (mDataList != null && position < mDataList.size()) {
                ItemWrap<Subcomment> itemWrap = (ItemWrap<Subcomment>) mDataList.get(position);
                Subcomment subcomment = itemWrap.itemData;

                //A 回复 B，  B 就是被回复的人，就是 b_nickname
                //A 就是 a_nickname
                if (subcomment.getB_nickname() != null && !subcomment.getB_nickname().isEmpty()) {
                    // Names and text are HTML-escaped before they go into the HTML template, so a
                    // nickname like a<b shows literally instead of being read as markup; only the
                    // template's own tags are rendered.
                    viewHolder.subcommentTv.setMText(
                            Html.fromHtml(
                                    String.format(
                                            Finder.findString(R.string.a_reply_b),
                                            htmlEncode(subcomment.getA_nickname()),
                                            htmlEncode(subcomment.getB_nickname()),
                                            htmlEncode(subcomment.getContent()))));
                    viewHolder.subcommentTv.setUseDefault(true);
                } else {
                    // Without a reply target, the two-argument template is used, holding only the
                    // replier's name and the content.
                    viewHolder.subcommentTv.setMText(
                            Html.fromHtml(
                                    String.format(
                                            Finder.findString(R.string.a_reply),
                                            htmlEncode(subcomment.getA_nickname()),
                                            htmlEncode(subcomment.getContent()))));
                    viewHolder.subcommentTv.setUseDefault(true);
                }
            }
        }

        return convertView;
    }


    /**
     * Guards against null, which TextUtils.htmlEncode does not accept; the null then reaches
     * String.format unchanged.
     */
    private static String htmlEncode(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Null or empty batches are ignored. Otherwise the rows go after the existing ones in the
     * order given, with no duplicate check, and the list view is not notified here.
     */
    public void addItemLast(List<ItemWrap> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }

        mDataList.addAll(datas);
    }

    /**
     * Only empties the rows; the caller redraws the list.
     */
    public void clear() {
        mDataList.clear();
    }

    @Override
    public boolean isEmpty() {
        return mDataList.isEmpty();
    }

    /**
     * Puts the thumb-up icon on the right of the count, highlighted when the user has liked the
     * comment. setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
     * first set to its minimum size.
     */
    private void setLikeView(TextView textView, boolean selected) {
        if (textView != null) {
            Drawable drawable;
            if (selected) {
                drawable = Finder.findDrawable(R.drawable.comment_thumbup_ic_h);
            } else {
                drawable = Finder.findDrawable(R.drawable.comment_thumbup_ic);
            }

            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    /**
     * Mirrors setLikeView, but places the thumb-down icon on the left of the count.
     */
    private void setDislikeView(TextView textView, boolean selected) {
        if (textView != null) {
            Drawable drawable;
            if (selected) {
                drawable = Finder.findDrawable(R.drawable.comment_thumbdown_ic_h);
            } else {
                drawable = Finder.findDrawable(R.drawable.comment_thumbdown_ic);
            }

            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    class TagViewHolder {
        @BindView(R.id.tag_iv)
        ImageView tagIv;
        @BindView(R.id.tag_tv)
        TextView tagTv;

        /**
         * The constructor fills the annotated fields through the matching view-binding class, and
         * throws if a view is missing from the row.
         */
        TagViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    class CommentViewHolder {
        @BindView(R.id.avatar_iv)
        ImageView avatarIv;
        @BindView(R.id.nickname_tv)
        TextView nicknameTv;
        @BindView(R.id.createtime_tv)
        TextView createtimeTv;
        @BindView(R.id.likes_tv)
        TextView likesTv;
        @BindView(R.id.dislikes_tv)
        TextView dislikesTv;
        @BindView(R.id.like_group)
        LinearLayout likeGroup;
        @BindView(R.id.content_tv)
        TextView contentTv;

        CommentViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    class SubcommentViewHolder {
        @BindView(R.id.subcomment_tv)
        MultilineTextView subcommentTv;

        SubcommentViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Built for each bound comment, it acts on the same comment object the adapter row holds, so a
     * successful vote changes that shared object.
     */
    class OnCommentLikeClickListener implements View.OnClickListener {
        private Comment comment;
        private TextView thumbupText;
        private TextView thumbdownText;

        public OnCommentLikeClickListener(Comment comment, TextView thumbupText, TextView thumbdownText) {
            this.comment = comment;
            this.thumbupText = thumbupText;
            this.thumbdownText = thumbdownText;
        }

        @Override
        public void onClick(View v) {
            if (comment != null) {
                // Signed-out users are sent to the sign-in screen, and no request is made.
                if (!UserConfig.isSigninSuccess()) {
                    ActivityUtils.launchActivity(mContext, SignInActivity.class);
                } else {
                    if (v.getId() == R.id.likes_tv) {

                        // When the comment is already marked as liked, only a toast is shown and
                        // nothing is sent.
                        if (comment.isLiked()) {
                            ToastUtils.showToast(R.string.has_thumb_up);
                        } else {
                            // The request carries the comment id plus the signed-in user's uid and
                            // token; mContext is cast to Activity for the request call.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("comment_id", comment.getId());
                            params.put("uid", UserConfig.getUID());
                            params.put("token", UserConfig.getToken());
                            params.put("is_liked", ProtoConfig.Request.Value.TRUE);
                            VolleyClient.getInstance().doPost(Object.class, (Activity) mContext, true,
                                    "/comment/thumb_up", params, new OnResponseListener<Object>() {
                                        @Override
                                        public void onResponse(Object response) {
                                            // The row changes only after the server accepts. The
                                            // flag is set and the count is bumped locally, e.g. 12
                                            // likes become 13, without refetching. The rows bind
                                            // again: the tapped row may show another comment now.
                                            comment.setIsLiked(true);
                                            comment.setLikes(comment.getLikes() + 1);
                                            notifyDataSetChanged();
                                        }
                                    }, null);
                        }

                    } else if (v.getId() == R.id.dislikes_tv) {

                        // Dislikes follow their own path, separate from likes; neither flag clears
                        // the other, so a comment can end up both liked and disliked.
                        if (comment.isDisliked()) {
                            ToastUtils.showToast(R.string.has_thumb_down);
                        } else {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("comment_id", comment.getId());
                            params.put("uid", UserConfig.getUID());
                            params.put("token", UserConfig.getToken());
                            params.put("is_disliked", ProtoConfig.Request.Value.TRUE);
                            VolleyClient.getInstance().doPost(Object.class, (Activity) mContext, true,
                                    "/comment/thumb_down", params, new OnResponseListener<Object>() {
                                        @Override
                                        public void onResponse(Object response) {
                                            // On success the dislike flag and count change
                                            // locally, for example 3 dislikes become 4, and the
                                            // list binds again.
                                            comment.setIsDisliked(true);
                                            comment.setDislikes(comment.getDislikes() + 1);
                                            notifyDataSetChanged();
                                        }
                                    }, null);
                        }

                    }
                }
            }
        }
    }
}
