// Stand-in for Agora's AgoraYuvEnhancer (io.agora.videoprp), which is not served. The app only
// declares a field of this type and never uses it.
package io.agora.videoprp;

public class AgoraYuvEnhancer {
}
