/*
 * Drives render-state extraction through game classes and checks the changed behaviour. Beacon
 * states are reused depending on distance and age. The camera projection has no jitter and is
 * copied into SuperResolutionFrameInputs. Limb swing freezes at range, an unchanged map skips
 * extraction, and hidden sections are dropped from the frustum list. Every test relies on
 * Main.start in @BeforeAll, and the beacons and players share one Level. Both timing tests use
 * Thread.sleep, so their results depend on wall-clock intervals measured in milliseconds.
 */
package com.selraro.potassium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.selraro.potassium.optimise.render.GpuOcclusionManager;
import com.selraro.potassium.optimise.render.superresolution.SuperResolutionFrameInputs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MapRenderer;
import net.minecraft.client.renderer.SectionOcclusionGraph;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher.RenderSection;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.MapRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 6, 7, 10, 11 and 14: what the render-state mixins reuse, freeze, skip and leave out. */
class RenderStateTest {
    /**
     * The one level that every beacon and player built by the helpers is attached to.
     */
    private static final Level LEVEL = new Level();

    @BeforeAll
    static void start() {
        Main.start();
    }

    @Test
    void beaconStatesAreReusedOnlyBeyond32BlocksAndWithinTheirInterval() throws InterruptedException {
        BlockEntityRenderDispatcher dispatcher = new BlockEntityRenderDispatcher();
        // Distances are measured from this camera position, so the three beacons sit roughly 20,
        // 40 and 100 blocks away along x.
        dispatcher.prepare(new Vec3(0.5, 64.5, 0.5));
        BeaconBlockEntity near = beacon(20);
        BeaconBlockEntity middle = beacon(40);
        BeaconBlockEntity far = beacon(100);

        // Within 32 blocks, every extraction builds a fresh state.
        assertNotSame(extract(dispatcher, near), extract(dispatcher, near));
        BlockEntityRenderState farState = extract(dispatcher, far);
        // Beyond 32 blocks, re-extracting straight away returns the same state instance.
        assertSame(farState, extract(dispatcher, far));
        BlockEntityRenderState middleState = extract(dispatcher, middle);
        assertSame(middleState, extract(dispatcher, middle));

        // After 40 ms the middle beacon gets a fresh state. The far beacon is checked only after
        // 60 ms in total, when it is also fresh.
        Thread.sleep(40);
        assertNotSame(middleState, extract(dispatcher, middle));
        Thread.sleep(20);
        assertNotSame(farState, extract(dispatcher, far));
    }

    @Test
    void theCameraProjectionStaysUnjitteredAndItsInputsAreCaptured() throws ReflectiveOperationException {
        Camera camera = new Camera();
        camera.setPosition(new Vec3(1.0, 2.0, 3.0));
        CameraRenderState state = new CameraRenderState();
        camera.extractRenderState(state, 0.0f);

        // A plain perspective projection: 70 degree field of view, 16:9 aspect, near plane 0.05,
        // far plane 1024, with no sub-pixel offset added.
        assertEquals(new Matrix4f().setPerspective((float) Math.toRadians(70.0), 16.0f / 9.0f, 0.05f, 1024.0f), state.projectionMatrix);
        // captured reads private static fields of SuperResolutionFrameInputs by reflection. The
        // stored matrices equal the state's, and the camera coordinates are stored as the doubles
        // 1, 2 and 3.
        assertEquals(state.projectionMatrix, captured("PROJECTION"));
        assertEquals(state.viewRotationMatrix, captured("VIEW_ROTATION"));
        assertEquals(List.of(1.0, 2.0, 3.0), List.of(captured("cameraX"), captured("cameraY"), captured("cameraZ")));
    }

    @Test
    void limbSwingFreezesBeyond32Blocks() {
        EntityRenderDispatcher dispatcher = new EntityRenderDispatcher();
        dispatcher.prepare(new Vec3(0.0, 64.0, 0.0));
        LivingEntityRenderer<LocalPlayer, LivingEntityRenderState> renderer = new LivingEntityRenderer<>(dispatcher);

        // The camera is at the origin, so distance is exactly x. At 32 blocks the 0.8 speed passes
        // through; at 32.5 it is frozen to 0.
        assertEquals(0.8f, walkSpeed(renderer, 32.0));
        assertEquals(0.0f, walkSpeed(renderer, 32.5));
    }

    @Test
    void anUnchangedMapIsSkippedWithin33Milliseconds() throws InterruptedException {
        MapRenderer renderer = new MapRenderer();
        MapRenderState state = new MapRenderState();
        MapDecoration player = new MapDecoration("player", (byte) 0, (byte) 0, (byte) 0);
        MapItemSavedData data = new MapItemSavedData(List.of(player));
        Identifier stale = Identifier.fromNamespaceAndPath("test", "stale");

        // The first extraction writes the texture id derived from map id 5.
        renderer.extractRenderState(new MapId(5), data, state);
        assertEquals("minecraft:map/5", state.texture.toString());
        // Putting a marker in the texture shows whether the next call writes the state. Unchanged
        // data within the window leaves the marker in place.
        state.texture = stale;
        renderer.extractRenderState(new MapId(5), data, state);
        assertSame(stale, state.texture);

        MapDecoration moved = new MapDecoration("player", (byte) 4, (byte) 0, (byte) 0);
        // A decoration moved from x 0 to 4 changes the data, so extraction runs inside the window
        // and the decorations are replaced.
        renderer.extractRenderState(new MapId(5), new MapItemSavedData(List.of(moved)), state);
        assertEquals(List.of(moved), state.decorations);

        state.texture = stale;
        // After 40 ms, which is past the 33 ms window, data equal to the previous call's is
        // extracted again and the texture is rewritten.
        Thread.sleep(40);
        renderer.extractRenderState(new MapId(5), new MapItemSavedData(List.of(moved)), state);
        assertEquals("minecraft:map/5", state.texture.toString());
    }

    @Test
    void hiddenSectionsAreLeftOut() {
        RenderSection shown = new RenderSection(new BlockPos(0, 0, 0));
        RenderSection hidden = new RenderSection(new BlockPos(16, 0, 0));
        // Visibility is static state in GpuOcclusionManager, so it is cleared in finally to keep
        // the hidden mark from reaching other tests.
        GpuOcclusionManager.setVisibility(hidden, false);
        List<RenderSection> visible = new ArrayList<>();
        try {
            new SectionOcclusionGraph().addSectionsInFrustum(List.of(shown, hidden), visible);
        } finally {
            GpuOcclusionManager.clear();
        }
        assertEquals(List.of(shown), visible);
    }

    private static BeaconBlockEntity beacon(int x) {
        // The beacon is placed at (x, 64, 0) on the shared level, so only x varies its distance
        // from the camera.
        BeaconBlockEntity beacon = new BeaconBlockEntity(new BlockPos(x, 64, 0), Blocks.BEACON.defaultBlockState());
        beacon.setLevel(LEVEL);
        return beacon;
    }

    private static BlockEntityRenderState extract(BlockEntityRenderDispatcher dispatcher, BeaconBlockEntity beacon) {
        // Extracts with partial tick 0 and null as the third argument.
        return dispatcher.tryExtractRenderState(beacon, 0.0f, null);
    }

    private static Object captured(String field) throws ReflectiveOperationException {
        Field captured = SuperResolutionFrameInputs.class.getDeclaredField(field);
        captured.setAccessible(true);
        return captured.get(null);
    }

    private static float walkSpeed(LivingEntityRenderer<LocalPlayer, LivingEntityRenderState> renderer, double distance) {
        // A fresh player at (distance, 64, 0) whose walk speed is set to 0.8; the returned value
        // is the speed that extraction copied into the state.
        LocalPlayer entity = new LocalPlayer(LEVEL);
        entity.setPos(distance, 64.0, 0.0);
        entity.walkAnimation.setSpeed(0.8f);
        LivingEntityRenderState state = new LivingEntityRenderState();
        renderer.extractRenderState(entity, state, 0.0f);
        return state.walkAnimationSpeed;
    }
}
