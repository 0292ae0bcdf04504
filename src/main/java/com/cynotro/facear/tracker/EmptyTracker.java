/*
 * An empty public class in the tracker package, with no fields or methods.
 */
package com.cynotro.facear.tracker;

public class EmptyTracker {
}
