/*
 * Holds one url string in a Serializable object.
 */
package com.soltetor.app.pojo;

import java.io.Serializable;

public class WebParams implements Serializable{
    public String url;
}
