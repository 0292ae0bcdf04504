/*
 * Five public int fields grouped together, with no behavior or checks.
 */
package com.cynotro.facear.render.model;

public class LandmarkRange {

    public int start;
	public int end;
	public int step;
	public int flags;
	public int count;

}
