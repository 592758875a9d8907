/*
 * Carries a chosen province and city, posted through EventBus.
 */
package com.soltetor.unit.area;

public class AreaEvent {
    public Province province;
    public City city;
}
