/*
 * Keeps the settings screen's choices in one shared instance, read from a properties file in the
 * loader's config directory on the first get() and written back after every cycle call. Each cycle
 * method moves one setting forward and saves. The two shader cache cycles also push the new mode
 * and size into ShaderStateCache first, as load does. load and save use the same five keys, and
 * save writes Off for no super resolution, which load turns back into null because any name that
 * is not an algorithm constant falls back. get() and the cycle methods lock the instance; the
 * label and line getters do not, and only format the current fields.
 */
package com.selraro.potassium.settings;

import com.selraro.potassium.PotassiumInit;
import com.selraro.potassium.optimise.render.ShaderStateCache;
import com.selraro.potassium.optimise.render.superresolution.Fsr1QualityMode;
import com.selraro.potassium.optimise.render.superresolution.SuperResolutionAlgorithm;
import com.selraro.potassium.optimise.render.superresolution.SuperResolutionAvailability;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * The settings behind the settings screen, kept in config/potassium.properties.
 */
@Environment(EnvType.CLIENT)
public final class PotassiumConfig {
    private static final String FILE_NAME = "potassium.properties";
    private static final String OFF = "Off";
    /**
     * 0 is Auto: the shader cache mode's own default entry limit.
     */
    private static final int[] SHADER_CACHE_SIZES = {0, 256, 512, 1024, 2048, 4096};
    /**
     * Used only to give the help line worked numbers. For example, Balanced quality renders
     * 1129x635 for this 1920x1080 output.
     */
    private static final int REFERENCE_OUTPUT_WIDTH = 1920;
    private static final int REFERENCE_OUTPUT_HEIGHT = 1080;

    /**
     * Created and loaded once by get(), then returned to every caller.
     */
    private static PotassiumConfig instance;

    private final Path file;
    /**
     * null is Off.
     */
    private SuperResolutionAlgorithm superResolution;
    private Fsr1QualityMode fsr1Quality = Fsr1QualityMode.QUALITY;
    private boolean fsr3FrameGeneration;
    private ShaderCacheMode shaderCacheMode = ShaderCacheMode.OFF;
    /**
     * Always one of SHADER_CACHE_SIZES once load or a cycle has set it, with 0 shown as Auto.
     */
    private int shaderCacheSize;

    private PotassiumConfig(Path file) {
        this.file = file;
    }

    /**
     * Loaded at first use. A missing file gives the defaults, and so does a missing or unknown
     * value for its own setting.
     */
    public static synchronized PotassiumConfig get() {
        // The first call both reads the file and, through load, configures ShaderStateCache. The
        // cache therefore gets its saved mode and size as soon as the settings are first asked
        // for.
        if (instance == null) {
            instance = new PotassiumConfig(FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME));
            instance.load();
        }
        return instance;
    }

    public synchronized void cycleSuperResolution() {
        SuperResolutionAlgorithm[] algorithms = SuperResolutionAlgorithm.values();
        // Off gives index 0, and the last constant gives next == length, which maps back to null.
        // With two algorithms A and B the order is Off, A, B, Off.
        int next = this.superResolution == null ? 0 : this.superResolution.ordinal() + 1;
        this.superResolution = next < algorithms.length ? algorithms[next] : null;
        save();
    }

    public synchronized void cycleFsr1Quality() {
        Fsr1QualityMode[] modes = Fsr1QualityMode.values();
        // The modulo wraps the last mode back to the first.
        this.fsr1Quality = modes[(this.fsr1Quality.ordinal() + 1) % modes.length];
        save();
    }

    public synchronized void cycleFsr3FrameGeneration() {
        this.fsr3FrameGeneration = !this.fsr3FrameGeneration;
        save();
    }

    public synchronized void cycleShaderCacheMode() {
        ShaderCacheMode[] modes = ShaderCacheMode.values();
        this.shaderCacheMode = modes[(this.shaderCacheMode.ordinal() + 1) % modes.length];
        // The cache is configured before saving, so it follows the new mode even if writing the
        // file fails.
        applyShaderCache();
        save();
    }

    public synchronized void cycleShaderCacheSize() {
        // Steps through the size list. For example, 512 is at index 2 and moves to 1024, while
        // 4096 at index 5 wraps to (5 + 1) % 6 = 0, which is Auto.
        this.shaderCacheSize = SHADER_CACHE_SIZES[(shaderCacheSizeIndex(this.shaderCacheSize) + 1) % SHADER_CACHE_SIZES.length];
        applyShaderCache();
        save();
    }

    public SuperResolutionAlgorithm selectedSuperResolutionAlgorithm() {
        return this.superResolution;
    }

    public String superResolutionDisplayName() {
        return this.superResolution == null ? OFF : this.superResolution.displayName();
    }

    public String superResolutionSelectorLabel() {
        return "Super resolution: " + superResolutionDisplayName();
    }

    public String fsr1QualityButtonLabel() {
        // The scale factor is concatenated as its own text, giving labels such as "FSR1 quality:
        // Quality (1.5x)".
        return "FSR1 quality: " + this.fsr1Quality.displayName() + " (" + this.fsr1Quality.scaleFactor() + "x)";
    }

    public String fsr3FrameGenerationButtonLabel() {
        return "FSR3 frame generation: " + (this.fsr3FrameGeneration ? "On" : OFF);
    }

    public String shaderCacheModeButtonLabel() {
        return "Shader cache: " + this.shaderCacheMode.displayName();
    }

    public String shaderCacheSizeButtonLabel() {
        return "Shader cache size: " + (this.shaderCacheSize == 0 ? "Auto" : this.shaderCacheSize + " entries");
    }

    public String superResolutionDescriptionLine() {
        return this.superResolution == null
                ? "Super resolution is off: the world renders at native resolution."
                : this.superResolution.requirementSummary();
    }

    public String superResolutionStatusLine() {
        if (this.superResolution == null) {
            return "Status: off.";
        }
        // Availability is asked again on every call, so the status line tracks the algorithm's
        // current state rather than a stored one.
        SuperResolutionAvailability availability = this.superResolution.availability();
        return "Status: " + availability.state() + " - " + availability.reason();
    }

    public String superResolutionHelpLine() {
        return "FSR1 quality " + this.fsr1Quality.displayName() + " renders "
                + this.fsr1Quality.inputWidth(REFERENCE_OUTPUT_WIDTH) + "x" + this.fsr1Quality.inputHeight(REFERENCE_OUTPUT_HEIGHT)
                + " for a " + REFERENCE_OUTPUT_WIDTH + "x" + REFERENCE_OUTPUT_HEIGHT + " output. FSR3 frame generation is "
                + (this.fsr3FrameGeneration ? "on: it asks for generated frames between rendered ones." : "off.");
    }

    public String shaderCacheStatusLine() {
        return ShaderStateCache.statusLine();
    }

    public String shaderCacheDescriptionLine() {
        return this.shaderCacheMode.description();
    }

    private void load() {
        Properties properties = new Properties();
        // With no file, the Properties object stays empty and every setting below takes its
        // default.
        if (Files.isRegularFile(this.file)) {
            try (InputStream in = Files.newInputStream(this.file)) {
                properties.load(in);
            } catch (IOException | IllegalArgumentException e) {
                PotassiumInit.LOGGER.warn("[Potassium] Could not read {}; using default settings.", this.file, e);
            }
        }
        this.superResolution = parseEnum(SuperResolutionAlgorithm.class, properties.getProperty("superResolution"), null);
        this.fsr1Quality = parseEnum(Fsr1QualityMode.class, properties.getProperty("fsr1Quality"), Fsr1QualityMode.QUALITY);
        // Only "true" in any letter case gives true; a missing or other value such as "maybe"
        // gives false.
        this.fsr3FrameGeneration = Boolean.parseBoolean(properties.getProperty("fsr3FrameGeneration"));
        this.shaderCacheMode = parseEnum(ShaderCacheMode.class, properties.getProperty("shaderCacheMode"), ShaderCacheMode.OFF);
        this.shaderCacheSize = parseShaderCacheSize(properties.getProperty("shaderCacheSize"));
        // Makes the cache match the loaded mode and size even if no setting is ever changed.
        applyShaderCache();
    }

    private void save() {
        Properties properties = new Properties();
        // Off is not a constant name, so load reads it back as null.
        properties.setProperty("superResolution", this.superResolution == null ? OFF : this.superResolution.name());
        properties.setProperty("fsr1Quality", this.fsr1Quality.name());
        properties.setProperty("fsr3FrameGeneration", Boolean.toString(this.fsr3FrameGeneration));
        properties.setProperty("shaderCacheMode", this.shaderCacheMode.name());
        properties.setProperty("shaderCacheSize", Integer.toString(this.shaderCacheSize));
        try {
            // Creates the config directory on the first save if it is not there yet.
            Files.createDirectories(this.file.getParent());
            try (OutputStream out = Files.newOutputStream(this.file)) {
                properties.store(out, "Potassium settings");
            }
        } catch (IOException e) {
            // On failure the fields keep their new values, so the change still holds until the
            // game closes.
            PotassiumInit.LOGGER.warn("[Potassium] Could not write {}; settings stay for this session only.", this.file, e);
        }
    }

    private void applyShaderCache() {
        ShaderStateCache.configure(this.shaderCacheMode, this.shaderCacheSize);
    }

    private static <E extends Enum<E>> E parseEnum(Class<E> type, String value, E fallback) {
        try {
            // The value is trimmed but the match is case-sensitive. An empty string or a name such
            // as "balanced" makes valueOf throw, which returns the fallback.
            return value == null ? fallback : Enum.valueOf(type, value.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private static int parseShaderCacheSize(String value) {
        try {
            // A missing value gives 0. A number outside the cycle, such as 300, maps to index 0
            // and so to Auto, and any text that is not a number is caught below as Auto.
            int size = value == null ? 0 : Integer.parseInt(value.trim());
            return SHADER_CACHE_SIZES[shaderCacheSizeIndex(size)];
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A size outside the cycle counts as Auto, at index 0.
     */
    private static int shaderCacheSizeIndex(int size) {
        // A linear scan of the six sizes; the first equal entry wins.
        for (int i = 0; i < SHADER_CACHE_SIZES.length; i++) {
            if (SHADER_CACHE_SIZES[i] == size) {
                return i;
            }
        }
        return 0;
    }
}
