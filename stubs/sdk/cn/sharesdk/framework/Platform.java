// Stand-in for ShareSDK's Platform (QQ, WeChat, Weibo): a plain sign-in with no outside app.
// showUser authorises at once and completes with ACTION_USER_INFOR and a user of the platform in
// getDb(); share keeps the parameters and completes.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db;
    private PlatformActionListener listener;
    private boolean authorized;
    private ShareParams lastShareParams;

    Platform(String name) {
        db = new PlatformDb(name);
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return authorized;
    }

    public void removeAccount(boolean removeCookie) {
        authorized = false;
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The listener runs on the calling thread before showUser returns and gets an empty map,
     * whereas ShareSDK puts the user's fields in that map.
     */
    public void showUser(String account) {
        authorized = true;
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
        }
    }

    public void share(ShareParams params) {
        lastShareParams = params;
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public void setTitle(String title) { params.put("title", title); }
        public void setTitleUrl(String titleUrl) { params.put("titleUrl", titleUrl); }
        public void setText(String text) { params.put("text", text); }
        public void setImageUrl(String imageUrl) { params.put("imageUrl", imageUrl); }
        public void setSite(String site) { params.put("site", site); }
        public void setSiteUrl(String siteUrl) { params.put("siteUrl", siteUrl); }
        public void setUrl(String url) { params.put("url", url); }
        public void setShareType(int shareType) { params.put("shareType", shareType); }
    }
}
