/*
 * An empty final class that declares no members.
 */
package com.cynotro.recorder;

public final class RecorderConstants {}
