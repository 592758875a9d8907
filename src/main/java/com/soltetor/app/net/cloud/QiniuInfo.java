/*
 * Gson model of Qiniu upload settings: the upload token and the bucket domain, read-only once
 * parsed.
 */
package com.soltetor.app.net.cloud;

import com.google.gson.annotations.SerializedName;

public class QiniuInfo {
    @SerializedName("upload_token")
    private String uploadToken;

    @SerializedName("bucket_domain")
    private String bucketDomain;

    public String getUploadToken() {
        return uploadToken;
    }

    public String getBucketDomain() {
        return bucketDomain;
    }
}
