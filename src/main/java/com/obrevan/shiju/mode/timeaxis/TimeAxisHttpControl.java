/*
 * Declares an empty public class with no fields or methods.
 */
package com.obrevan.shiju.mode.timeaxis;

public class TimeAxisHttpControl {
}
