/*
 * Maps a key from 1 to 5 to the matching choose_position string; any other key gives an empty
 * string.
 */
package com.soltetor.app.utils;

import com.soltetor.R;

import lib.utils.Finder;

public class PositionUtils {
    public static String getName(int key){
        String positionName = "";
        if(key <= 5 && key >= 1){
            positionName = Finder.findStringArray(R.array.choose_position)[key - 1];
        }
        return positionName;
    }
}
