/*
 * Server message: whether this heartbeat carried a face, an ignore flag, and a type code that can
 * be compared with the constants below.
 */
package com.cynotro.rokk.videochat;

import com.cynotro.common.datacenter.network.BaseType;

// --------------------------------------------
// 服务器发送的流信息
// --------------------------------------------
public class ChatStreamMessage extends BaseType {

    static final public int TYPE_FACE = 123;

    static final public int TYPE_FACE_IGNORE = 124;

    // 此次心跳中是否含有人脸信息
    public boolean hasFace;

    public boolean ignore;

    public int type;

    String xxx;
}
