/*
 * Serializable share payload, sent by ShareActivity.launchActivity as an intent extra.
 */
package com.soltetor.unit.share;

import java.io.Serializable;

/**
 * 需要分享的内容.
 */
public class ShareContent implements Serializable {
    public String title;
    public String text;
    public String imageUrl;
    // 跳转页面.
    public String jumpUrl;
}
