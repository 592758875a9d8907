/*
 * Empty type; its simple name keys the mode integer in launch extras.
 */
package com.soltetor.unit.welcome;

public interface Mode {
}
