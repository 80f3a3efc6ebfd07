/*
 * Skips repeated HUD effect extraction within one frame. The HEAD hook on extractEffects remembers
 * the extractor, game tick and effect signature from the last call it let through, and cancels a
 * call when all three match. With no player or no active effects, it clears that memory and lets
 * the call run.
 */
package com.selraro.potassium.mixin.client;

import java.util.Collection;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reduces HUD effect extraction overhead by reusing work when effect state is unchanged.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = Gui.class, priority = 900)
public abstract class GuiMixin {

    /**
     * Long.MIN_VALUE marks that nothing is recorded, so the first call can't match a real game
     * time.
     */
    @Unique private long potassium$lastEffectsTick = Long.MIN_VALUE;
    @Unique private int potassium$lastEffectsSignature = 0;
    /** The game builds a new extractor for each frame, so it tells one frame from the next. */
    @Unique private GuiGraphicsExtractor potassium$lastEffectsGraphics;

    /**
     * Extraction is skipped only when the frame's extractor, the game tick and the effect signature
     * all match the last extracting call. The first call in each frame extracts.
     */
    @Inject(
        method = "extractEffects",
        at = @At("HEAD"),
        cancellable = true,
        require = 0,
        allow = 1
    )
    private void potassium$throttleEffectExtraction(
        GuiGraphicsExtractor graphics,
        DeltaTracker deltaTracker,
        CallbackInfo ci
    ) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Resetting here means the first call after a player or effects appear always extracts,
        // since the stored extractor is null.
        if (player == null) {
            potassium$resetEffectsCache();
            return;
        }

        Collection<MobEffectInstance> effects = player.getActiveEffects();
        if (effects.isEmpty()) {
            potassium$resetEffectsCache();
            return;
        }

        long currentTick = player.level().getGameTime();
        int signature = potassium$computeEffectSignature(effects);
        if (graphics == potassium$lastEffectsGraphics
            && currentTick == potassium$lastEffectsTick
            && signature == potassium$lastEffectsSignature) {
            ci.cancel();
            return;
        }

        // Recorded only on calls that go on to extract, so a cancelled call never changes the
        // state it was matched against.
        potassium$lastEffectsGraphics = graphics;
        potassium$lastEffectsTick = currentTick;
        potassium$lastEffectsSignature = signature;
    }

    @Unique
    private void potassium$resetEffectsCache() {
        potassium$lastEffectsTick = Long.MIN_VALUE;
        potassium$lastEffectsSignature = 0;
        potassium$lastEffectsGraphics = null;
    }

    /**
     * The sum ignores order, while each entry hash is rotated by its index (0 to 15 bits, via
     * count & 15), so reordered effects change rotatedXor; count adds the list size. Arithmetic
     * wraps silently on overflow.
     */
    @Unique
    private int potassium$computeEffectSignature(Collection<MobEffectInstance> effects) {
        int count = 0;
        int sum = 1;
        int rotatedXor = 0;

        for (MobEffectInstance effect : effects) {
            int entryHash = 17;
            entryHash = 31 * entryHash + effect.getEffect().hashCode();
            entryHash = 31 * entryHash + effect.getAmplifier();
            entryHash = 31 * entryHash + effect.getDuration();
            entryHash = 31 * entryHash + (effect.isAmbient() ? 1 : 0);
            entryHash = 31 * entryHash + (effect.showIcon() ? 1 : 0);

            sum += entryHash;
            rotatedXor ^= Integer.rotateLeft(entryHash, count & 15);
            count++;
        }

        // Example: one effect with entry hash h gives count 1, sum 1 + h and rotatedXor h, so the
        // result is 31 * (32 + h) + h = 992 + 32h.
        int signature = 31 * count + sum;
        return 31 * signature + rotatedXor;
    }
}
