/*
 * Counts Font.advance calls through CountingFont, so an answer served from the cache adds no
 * glyphs. JUnit makes a new test instance, and with it a new font, for each method, so counts
 * start at zero. Plain strings are cached up to 96 characters and character sequences up to 160.
 * Layouts are not cached at a width of 513 or for 13 lines.
 */
package com.selraro.potassium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.junit.jupiter.api.Test;

/** Job 16: Font answers from the text cache within its length, width and line limits. */
class TextCacheTest {
    private final CountingFont font = new CountingFont();

    @Test
    void aSecondWidthIsAnsweredFromTheCache() {
        // The first call measures all 11 glyphs; the repeat is answered from the cache.
        assertEquals(64, font.width("Hello world"));
        assertEquals(64, font.width("Hello world"));
        assertEquals(11, font.glyphs);
        // A different Font with advance 8 gets 88, that is 11 times 8, rather than the 64 cached
        // for the counting font.
        Font wider = new Font() {
            @Override
            protected int advance(int codePoint) {
                return 8;
            }
        };
        assertEquals(88, wider.width("Hello world"));
        // Measuring "Hi" adds 2 glyphs, making 13; the repeat adds none.
        assertEquals(12, font.width(FormattedCharSequence.forward("Hi", Style.EMPTY)));
        assertEquals(12, font.width(FormattedCharSequence.forward("Hi", Style.EMPTY)));
        assertEquals(13, font.glyphs);
    }

    @Test
    void textsPastTheLengthLimitsAreMeasuredEachTime() {
        String longText = "x".repeat(97);
        font.width(longText);
        font.width(longText);
        // Each 97-character string is measured in full both times, so 194 glyphs are counted; the
        // 161-character sequence adds 322 more.
        assertEquals(2 * 97, font.glyphs);
        FormattedCharSequence longLine = FormattedCharSequence.forward("y".repeat(161), Style.EMPTY);
        font.width(longLine);
        font.width(longLine);
        assertEquals(2 * 97 + 2 * 161, font.glyphs);
    }

    @Test
    void layoutsAreCachedWithinTheWidthAndLineLimits() {
        Component text = Component.literal("alpha beta gamma delta");
        // Width 70 wraps this text into two lines; the repeat measures no glyphs.
        assertEquals(18, font.wordWrapHeight(text, 70));
        int measured = font.glyphs;
        assertEquals(18, font.wordWrapHeight(text, 70));
        assertEquals(measured, font.glyphs);

        // The first split fills the cache; later calls return the same unmodifiable list.
        font.split(text, 70);
        List<FormattedCharSequence> cached = font.split(text, 70);
        assertSame(cached, font.split(text, 70));
        assertThrows(UnsupportedOperationException.class, () -> cached.add(FormattedCharSequence.forward("more", Style.EMPTY)));
        assertEquals(List.of("alpha beta", "gamma delta"), cached.stream().map(TextCacheTest::text).toList());

        // At width 513 each call returns a new list, and so does a split that produces 13 lines.
        font.split(text, 513);
        assertNotSame(font.split(text, 513), font.split(text, 513));
        Component thirteenLines = Component.literal("a b c d e f g h i j k l m");
        assertEquals(13, font.split(thirteenLines, 1).size());
        assertNotSame(font.split(thirteenLines, 1), font.split(thirteenLines, 1));
    }

    private static String text(FormattedCharSequence line) {
        StringBuilder text = new StringBuilder();
        // appendCodePoint returns the builder, which is never null, so accept keeps going to the
        // last code point.
        line.accept((position, style, codePoint) -> text.appendCodePoint(codePoint) != null);
        return text.toString();
    }

    /** Counts the glyphs it measures, so a cached answer measures none. */
    private static final class CountingFont extends Font {
        int glyphs;

        @Override
        protected int advance(int codePoint) {
            // Counts before delegating, so the base font's widths are unchanged.
            this.glyphs++;
            return super.advance(codePoint);
        }
    }
}
