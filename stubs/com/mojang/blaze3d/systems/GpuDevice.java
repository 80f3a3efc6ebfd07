// Stand-in for Blaze3D's GPU device: what the open context says of itself.
package com.mojang.blaze3d.systems;

public final class GpuDevice {
    private final DeviceInfo deviceInfo;

    public GpuDevice(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public record DeviceInfo(String backendName, String version, String vendor, String renderer) {}
}
