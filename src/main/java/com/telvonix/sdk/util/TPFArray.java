/*
 * Linear search for an element equal to value; a null array or null value yields false, and null
 * elements never match because equals is called on value.
 */
package com.telvonix.sdk.util;

public class TPFArray {

    public static boolean contain(String[] array, String value) {
        if (array == null || value == null) {
            return false;
        }
        for (String item : array) {
            if (value.equals(item)) {
                return true;
            }
        }
        return false;
    }
}
