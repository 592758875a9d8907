package com.soltetor.app.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every server reply: code 200 means success and data holds the payload.
 */
public class Response<T> {
    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
