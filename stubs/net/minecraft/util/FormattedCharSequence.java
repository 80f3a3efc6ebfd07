// Stand-in for the game's FormattedCharSequence: one laid-out line of text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
    @Override
    public String toString() {
        return this.text;
    }
}
