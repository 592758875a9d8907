/*
 * Serializable city entry with only a name, carried inside Province.
 */
package com.soltetor.unit.area;

import java.io.Serializable;

public class City implements Serializable {
    public String name;
}
