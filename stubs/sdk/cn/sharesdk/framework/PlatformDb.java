// Stand-in for ShareSDK's PlatformDb: the signed-in user of a platform (a fixed user per platform).
package cn.sharesdk.framework;

public class PlatformDb {
    private final String name;

    PlatformDb(String name) {
        this.name = name;
    }

    public String getPlatformNname() {
        return name;
    }

    public int getPlatformVersion() {
        return 1;
    }

    public String getUserId() {
        return name + "_user";
    }

    public String getUserName() {
        return name + "用户";
    }

    public String getUserIcon() {
        return "";
    }

    public String getUserGender() {
        return "m";
    }

    public String getToken() {
        return name + "_token";
    }
}
