/*
 * Plain event carrying a third-party authorization result through EventBus.
 */
package com.soltetor.unit.welcome;

import java.util.HashMap;

/**
 *
 * @类描述：第三方授权 登陆事件
 */

public class OathEvent {

    public HashMap<String, String> param;

    public String  account;

    public int     accountType;

    /**
     * 1 success, 2 error, 3 cancel; only success fills the other fields.
     */
    public int     action;

}
