// Stand-in for the PackerNg channel reader: packages built here carry no channel, so the default.
package com.mcxiaoke.packer.helper;

import android.content.Context;

public class PackerNg {

    public static String getMarket(Context context, String defaultMarket) {
        return defaultMarket;
    }
}
