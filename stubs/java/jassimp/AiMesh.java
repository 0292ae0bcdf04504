// Stand-in for jassimp.AiMesh (the Java binding of Assimp, not served). MeshData only uses it as a
// field type, so it is an empty type.
package jassimp;

public class AiMesh {
}
