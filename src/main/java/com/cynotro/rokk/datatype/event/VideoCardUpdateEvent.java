/*
 * Event carrying a video card URI that is supplied when the event is built.
 */
package com.cynotro.rokk.datatype.event;

public class VideoCardUpdateEvent {
    public String videoCardUri; // 这个要记得初始化传进来

    public VideoCardUpdateEvent(String uri) {
        videoCardUri = uri;
    }
}
