/*
 * Serializable province with a name and city list, passed in extras.
 */
package com.soltetor.unit.area;

import java.io.Serializable;
import java.util.List;

public class Province implements Serializable {
    public String name;
    public List<City> cities;
}
