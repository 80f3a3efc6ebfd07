// Stand-in for the game's Style: only the empty style, which plain text carries.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {}
}
