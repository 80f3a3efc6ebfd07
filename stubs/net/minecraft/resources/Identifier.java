// Stand-in for the game's Identifier: a namespaced path.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /**
     * Accepts any characters; the game's version throws on invalid ones.
     */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    public Identifier withPath(String path) {
        return new Identifier(this.namespace, path);
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }
}
