package com.selraro.potassium.mixin.client;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Caches Font.width for String and FormattedCharSequence, wordWrapHeight and split. HEAD returns a
 * stored value and RETURN stores a freshly computed one. Each Font keeps its own maps, as fonts
 * differ in their glyphs.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = Font.class, priority = 900)
public abstract class TextRendererMixin {

    /**
     * Size caps for the LRU maps, and length or width limits. Inputs above a limit are never
     * cached.
     */
    private static final int CACHE_MAX = 512;
    private static final int LAYOUT_CACHE_MAX = 128;
    private static final int MAX_CACHED_WIDTH_TEXT_LENGTH = 96;
    private static final int MAX_CACHED_LAYOUT_TEXT_LENGTH = 192;
    private static final int MAX_CACHED_WRAP_WIDTH = 512;
    private static final int MAX_CACHED_LINE_COUNT = 12;
    private static final int MAX_CACHED_SEQUENCE_TEXT_LENGTH = 160;

    /**
     * The map is in access order, so a hit in the HEAD injector refreshes the entry. Eviction
     * starts above CACHE_MAX.
     */
    @Unique private final Map<String, Integer> potassium$widthCache =
            new LinkedHashMap<>(CACHE_MAX, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
                    return size() > CACHE_MAX;
                }
            };

    @Unique private final Map<String, Integer> potassium$wrappedHeightCache =
            new LinkedHashMap<>(LAYOUT_CACHE_MAX, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
                    return size() > LAYOUT_CACHE_MAX;
                }
            };

    @Unique private final Map<String, Integer> potassium$sequenceWidthCache =
            new LinkedHashMap<>(CACHE_MAX, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
                    return size() > CACHE_MAX;
                }
            };

    @Unique private final Map<String, List<FormattedCharSequence>> potassium$wrappedLinesCache =
            new LinkedHashMap<>(LAYOUT_CACHE_MAX, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, List<FormattedCharSequence>> eldest) {
                    return size() > LAYOUT_CACHE_MAX;
                }
            };

    @Inject(method = "width(Ljava/lang/String;)I", at = @At("HEAD"), cancellable = true, require = 0, allow = 1)
    private void onWidthHead(String str, CallbackInfoReturnable<Integer> cir) {
        if (!potassium$shouldCacheWidth(str)) return;
        Integer cached = potassium$widthCache.get(str);
        if (cached != null) {
            cir.setReturnValue(cached);
        }
    }

    @Inject(method = "width(Ljava/lang/String;)I", at = @At("RETURN"), require = 0, allow = 1)
    private void onWidthReturn(String str, CallbackInfoReturnable<Integer> cir) {
        if (!potassium$shouldCacheWidth(str)) return;
        // Reached only when the original method ran. putIfAbsent keeps the first stored value.
        potassium$widthCache.putIfAbsent(str, cir.getReturnValue());
    }

    @Inject(method = "width(Lnet/minecraft/util/FormattedCharSequence;)I", at = @At("HEAD"), cancellable = true, require = 0, allow = 1)
    private void onSequenceWidthHead(FormattedCharSequence sequence, CallbackInfoReturnable<Integer> cir) {
        // A null key means the call is neither looked up nor stored.
        String key = potassium$sequenceKey(sequence);
        if (key == null) return;
        Integer cached = potassium$sequenceWidthCache.get(key);
        if (cached != null) cir.setReturnValue(cached);
    }

    @Inject(method = "width(Lnet/minecraft/util/FormattedCharSequence;)I", at = @At("RETURN"), require = 0, allow = 1)
    private void onSequenceWidthReturn(FormattedCharSequence sequence, CallbackInfoReturnable<Integer> cir) {
        String key = potassium$sequenceKey(sequence);
        if (key == null) return;
        potassium$sequenceWidthCache.putIfAbsent(key, cir.getReturnValue());
    }

    @Inject(method = "wordWrapHeight(Lnet/minecraft/network/chat/FormattedText;I)I", at = @At("HEAD"), cancellable = true, require = 0, allow = 1)
    private void onWrappedHeightHead(FormattedText text, int maxWidth, CallbackInfoReturnable<Integer> cir) {
        String key = potassium$layoutKey(text, maxWidth);
        if (key == null) return;
        Integer cached = potassium$wrappedHeightCache.get(key);
        if (cached != null) cir.setReturnValue(cached);
    }

    @Inject(method = "wordWrapHeight(Lnet/minecraft/network/chat/FormattedText;I)I", at = @At("RETURN"), require = 0, allow = 1)
    private void onWrappedHeightReturn(FormattedText text, int maxWidth, CallbackInfoReturnable<Integer> cir) {
        String key = potassium$layoutKey(text, maxWidth);
        if (key == null) return;
        potassium$wrappedHeightCache.putIfAbsent(key, cir.getReturnValue());
    }

    @Inject(method = "split(Lnet/minecraft/network/chat/FormattedText;I)Ljava/util/List;", at = @At("HEAD"), cancellable = true, require = 0, allow = 1)
    private void onSplitHead(FormattedText text, int maxWidth, CallbackInfoReturnable<List<FormattedCharSequence>> cir) {
        String key = potassium$layoutKey(text, maxWidth);
        if (key == null) return;
        List<FormattedCharSequence> cached = potassium$wrappedLinesCache.get(key);
        if (cached != null) cir.setReturnValue(cached);
    }

    @Inject(method = "split(Lnet/minecraft/network/chat/FormattedText;I)Ljava/util/List;", at = @At("RETURN"), require = 0, allow = 1)
    private void onSplitReturn(FormattedText text, int maxWidth, CallbackInfoReturnable<List<FormattedCharSequence>> cir) {
        String key = potassium$layoutKey(text, maxWidth);
        if (key == null) return;
        List<FormattedCharSequence> lines = cir.getReturnValue();
        // Results with more than 12 lines are not stored. List.copyOf stores an unmodifiable copy,
        // so a cache hit hands callers a list that throws on modification.
        if (lines == null || lines.size() > MAX_CACHED_LINE_COUNT) return;
        potassium$wrappedLinesCache.putIfAbsent(key, List.copyOf(lines));
    }

    @Unique
    private boolean potassium$shouldCacheWidth(String str) {
        // Null, empty and strings over 96 chars bypass the width cache.
        return str != null && !str.isEmpty() && str.length() <= MAX_CACHED_WIDTH_TEXT_LENGTH;
    }

    @Unique
    private String potassium$layoutKey(FormattedText text, int maxWidth) {
        // Only wrap widths from 1 to 512 are cached.
        if (text == null || maxWidth <= 0 || maxWidth > MAX_CACHED_WRAP_WIDTH) {
            return null;
        }
        // The key text is the FormattedText's String.valueOf form, limited to 1-192 chars.
        String snapshot = String.valueOf(text);
        if (snapshot.isEmpty() || snapshot.length() > MAX_CACHED_LAYOUT_TEXT_LENGTH) {
            return null;
        }
        // Width 200 and text "Hello" give "200|Hello". The width prefix keeps the same text at
        // different widths apart.
        return maxWidth + "|" + snapshot;
    }

    @Unique
    private String potassium$sequenceKey(FormattedCharSequence sequence) {
        if (sequence == null) return null;
        // The key is the sequence's text, each style run led by the style's string form, so the
        // same text in the same styles shares one entry. The walk stops once the key is too long.
        StringBuilder key = new StringBuilder();
        Style[] runStyle = {null};
        sequence.accept((position, style, codePoint) -> {
            if (!style.equals(runStyle[0])) {
                runStyle[0] = style;
                key.append('\u0000').append(style).append('\u0000');
            }
            key.appendCodePoint(codePoint);
            return key.length() <= MAX_CACHED_SEQUENCE_TEXT_LENGTH;
        });
        String snapshot = key.toString();
        if (snapshot.isEmpty() || snapshot.length() > MAX_CACHED_SEQUENCE_TEXT_LENGTH) {
            return null;
        }
        return snapshot;
    }
}
