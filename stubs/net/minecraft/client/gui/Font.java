// Stand-in for the game's Font: measures text with a fixed advance per character (4 for a space, 6
// for anything else) and word-wraps it to a width, a line being 9 pixels high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return measure(text);
    }

    public int width(FormattedCharSequence text) {
        int[] width = {0};
        text.accept((position, style, codePoint) -> {
            width[0] += advance(codePoint);
            return true;
        });
        return width[0];
    }

    public int wordWrapHeight(FormattedText text, int maxWidth) {
        return split(text, maxWidth).size() * this.lineHeight;
    }

    /** Breaks between words; a word wider than maxWidth stands alone on its line. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = null;
        for (String word : text.getString().split(" ")) {
            String candidate = line == null ? word : line + " " + word;
            if (line != null && measure(candidate) > maxWidth) {
                lines.add(FormattedCharSequence.forward(line, Style.EMPTY));
                candidate = word;
            }
            line = candidate;
        }
        lines.add(FormattedCharSequence.forward(line, Style.EMPTY));
        return lines;
    }

    private int measure(String text) {
        return text.codePoints().map(this::advance).sum();
    }

    protected int advance(int codePoint) {
        return codePoint == ' ' ? 4 : 6;
    }
}
