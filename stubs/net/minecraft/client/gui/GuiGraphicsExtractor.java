// Stand-in for the game's GuiGraphicsExtractor: instead of drawing, it keeps the text extracted for
// the frame, one entry a line, word-wrapped through Font.split as the game's text drawing does.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    private final List<String> lines = new ArrayList<>();

    public void centeredText(Font font, Component text, int x, int y, int color) {
        this.lines.add(text.getString());
    }

    public void textWithWordWrap(Font font, FormattedText text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            StringBuilder lineText = new StringBuilder();
            line.accept((position, style, codePoint) -> {
                lineText.appendCodePoint(codePoint);
                return true;
            });
            this.lines.add(lineText.toString());
        }
    }

    public List<String> lines() {
        return this.lines;
    }
}
