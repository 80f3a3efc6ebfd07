/*
 * Builds a client-side settings screen whose buttons each cycle one option on the config from
 * PotassiumConfig.get() and then call refreshButtons, which relabels every button from that same
 * config. init lays out a full-width selector row with a two-column grid beneath it.
 * extractRenderState draws the title and several word-wrapped info lines below the grid on each
 * call, reading fresh text from the config each time. Closing returns to the screen that opened
 * this one.
 */
package com.selraro.potassium.settings;

import com.selraro.potassium.optimise.render.superresolution.NativeSuperResolutionBridge;
import com.selraro.potassium.optimise.render.superresolution.SuperResolutionAlgorithm;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Settings GUI.
 */
@Environment(EnvType.CLIENT)
public final class PotassiumConfigScreen extends Screen {
    /**
     * Layout sizes in GUI pixels; two BUTTON_WIDTH columns plus COLUMN_GAP give the 360-pixel
     * width of the top selector row.
     */
    private static final int BUTTON_WIDTH = 176;
    private static final int BUTTON_HEIGHT = 20;
    private static final int COLUMN_GAP = 8;
    private static final int START_Y = 34;

    /**
     * Screen that onClose switches back to.
     */
    private final Screen parent;
    /**
     * Fetched once at construction; every button both changes and reads this one object.
     */
    private final PotassiumConfig config;
    /**
     * Kept as fields so refreshButtons can relabel them after any click; null until init has run.
     */
    private Button upscalerModeButton;
    private Button fsr1QualityButton;
    private Button fsr3FrameGenerationButton;
    private Button shaderCacheModeButton;
    private Button shaderCacheSizeButton;

    public PotassiumConfigScreen(Screen parent) {
        super(Component.literal("Potassium Settings"));
        this.parent = parent;
        this.config = PotassiumConfig.get();
    }

    @Override
    protected void init() {
        int totalWidth = BUTTON_WIDTH * 2 + COLUMN_GAP;
        // With width 400, totalWidth is 360 and startX is (400 - 360) / 2 = 20; below width 384
        // the centred offset falls under 12, so the left margin is clamped to 12.
        int startX = Math.max(12, (this.width - totalWidth) / 2);

        this.upscalerModeButton = Button.builder(Component.literal(this.config.superResolutionSelectorLabel()), button -> {
            this.config.cycleSuperResolution();
            refreshButtons();
        }).bounds(startX, START_Y, totalWidth, BUTTON_HEIGHT).build();
        addRenderableWidget(this.upscalerModeButton);

        // Grid rows sit at lowerY, lowerY + 24 and lowerY + 48, that is y = 62, 86 and 110,
        // leaving 4 pixels between 20-pixel buttons and 8 below the selector row that ends at 54.
        int lowerY = lowerButtonY();
        this.fsr1QualityButton = Button.builder(Component.literal(this.config.fsr1QualityButtonLabel()), button -> {
            this.config.cycleFsr1Quality();
            refreshButtons();
        }).bounds(startX, lowerY, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        addRenderableWidget(this.fsr1QualityButton);

        // Right column begins at startX + 184.
        this.shaderCacheModeButton = Button.builder(Component.literal(this.config.shaderCacheModeButtonLabel()), button -> {
            this.config.cycleShaderCacheMode();
            refreshButtons();
        }).bounds(startX + BUTTON_WIDTH + COLUMN_GAP, lowerY, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        addRenderableWidget(this.shaderCacheModeButton);

        this.fsr3FrameGenerationButton = Button.builder(Component.literal(this.config.fsr3FrameGenerationButtonLabel()), button -> {
            this.config.cycleFsr3FrameGeneration();
            refreshButtons();
        }).bounds(startX, lowerY + 24, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        addRenderableWidget(this.fsr3FrameGenerationButton);

        this.shaderCacheSizeButton = Button.builder(Component.literal(this.config.shaderCacheSizeButtonLabel()), button -> {
            this.config.cycleShaderCacheSize();
            refreshButtons();
        }).bounds(startX + BUTTON_WIDTH + COLUMN_GAP, lowerY + 24, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        addRenderableWidget(this.shaderCacheSizeButton);

        // Done sits alone in the right column of the third row.
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(startX + BUTTON_WIDTH + COLUMN_GAP, lowerY + 48, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
        // Runs once so the new buttons go through the same labelling and active-flag path used
        // after each click.
        refreshButtons();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        // Text block is 372 pixels wide and centred; below width 404 it shrinks to keep 16 pixels
        // clear on each side.
        int textX = Math.max(16, this.width / 2 - 186);
        int textWidth = Math.min(372, this.width - 32);
        // infoY is 62 + 78 = 140, ten pixels below the bottom of the Done button; the following
        // lines use fixed offsets from it.
        int infoY = lowerButtonY() + 78;
        graphics.centeredText(this.font, this.title, this.width / 2, 18, 0xffffff);
        graphics.textWithWordWrap(this.font, Component.literal(this.config.superResolutionDescriptionLine()), textX, infoY, textWidth, 0xd8d8d8);
        graphics.textWithWordWrap(this.font, Component.literal(this.config.superResolutionStatusLine()), textX, infoY + 34, textWidth, 0xafc7ff);
        graphics.textWithWordWrap(this.font, Component.literal(this.config.superResolutionHelpLine()), textX, infoY + 64, textWidth, 0xcfcfcf);
        // Shows the native bridge status for the selected algorithm.
        SuperResolutionAlgorithm selected = this.config.selectedSuperResolutionAlgorithm();
        // With no selected algorithm the native bridge line is not drawn and its space stays
        // empty.
        if (selected != null) {
            graphics.textWithWordWrap(this.font, Component.literal("Native bridge: " + NativeSuperResolutionBridge.statusLine(selected)), textX, infoY + 92, textWidth, 0xa7d3a7);
        }
        // Cache status and description are joined with a space into one wrapped line.
        graphics.textWithWordWrap(this.font, Component.literal(this.config.shaderCacheStatusLine() + " " + this.config.shaderCacheDescriptionLine()), textX, infoY + 118, textWidth, 0xf0d58a);
    }

    @Override
    public void onClose() {
        // Without a client reference closing does nothing.
        if (this.minecraft != null) {
            this.minecraft.setScreenAndShow(this.parent);
        }
    }
    /**
     * Relabels every button from the config because any cycle may change the text of other
     * buttons; the null checks allow a call before init creates them. The selector button is the
     * only one whose active flag is left as it is.
     */
    private void refreshButtons() {
        if (this.upscalerModeButton != null) {
            this.upscalerModeButton.setMessage(Component.literal(this.config.superResolutionSelectorLabel()));
        }
        if (this.fsr1QualityButton != null) {
            this.fsr1QualityButton.active = true;
            this.fsr1QualityButton.setMessage(Component.literal(this.config.fsr1QualityButtonLabel()));
        }
        if (this.fsr3FrameGenerationButton != null) {
            this.fsr3FrameGenerationButton.active = true;
            this.fsr3FrameGenerationButton.setMessage(Component.literal(this.config.fsr3FrameGenerationButtonLabel()));
        }
        if (this.shaderCacheModeButton != null) {
            this.shaderCacheModeButton.active = true;
            this.shaderCacheModeButton.setMessage(Component.literal(this.config.shaderCacheModeButtonLabel()));
        }
        if (this.shaderCacheSizeButton != null) {
            this.shaderCacheSizeButton.active = true;
            this.shaderCacheSizeButton.setMessage(Component.literal(this.config.shaderCacheSizeButtonLabel()));
        }
    }

    /**
     * Shared by init and extractRenderState so the info text stays positioned relative to the
     * button grid.
     */
    private static int lowerButtonY() {
        return START_Y + 28;
    }
}
