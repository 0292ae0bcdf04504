/*
 * Holds one process-wide mutable string in a public static field.
 */
package com.cynotro.rokk;

public class SharedState {
    public static String sharedValue;

}
