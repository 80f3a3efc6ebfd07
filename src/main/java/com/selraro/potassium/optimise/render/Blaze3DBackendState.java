/*
 * Works out which graphics API the Blaze3D render system is using by calling RenderSystem through
 * reflection, and folds the API, backend and device-info strings into an immutable Snapshot.
 * current() returns the cached snapshot and builds one on first use. refresh() always rebuilds it
 * and replaces the cache.
 */
package com.selraro.potassium.optimise.render;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class Blaze3DBackendState {
	/**
	 * Read without a lock in current() and written only inside the synchronized refresh(); null
	 * until the first refresh.
	 */
	private static volatile Snapshot lastSnapshot;

	private Blaze3DBackendState() {}

	public static Snapshot current() {
		Snapshot snapshot = lastSnapshot;

		if (snapshot == null) {
			snapshot = refresh();
		}

		return snapshot;
	}

	public static synchronized Snapshot refresh() {
		String api = renderSystemDescription("getApiDescription");
		String backend = renderSystemDescription("getBackendDescription");
		String deviceInfo = deviceInfoBackend();
		// Joined and lowercased so one substring test covers all three sources, e.g. "OpenGL 4.6",
		// "unknown" and "" become "opengl 4.6 unknown ".
		String combined = (api + " " + backend + " " + deviceInfo).toLowerCase(Locale.ROOT);

		boolean vulkan = combined.contains("vulkan");
		// Vulkan takes precedence: a description naming both sets only the vulkan flag, so at most
		// one flag is true.
		boolean openGl = !vulkan && isOpenGlDescription(combined);

		String apiSafe = safe(api);

		// When the API query gave nothing usable, the device's backend name is used as the API
		// description.
		if ("unknown".equals(apiSafe) && !deviceInfo.isEmpty()) {
			apiSafe = safe(deviceInfo);
		}

		Snapshot snapshot = new Snapshot(apiSafe, safe(backend), openGl, vulkan);

		lastSnapshot = snapshot;
		return snapshot;
	}

	private static boolean isOpenGlDescription(String description) {
		// The input is already lowercase; the regex also accepts text such as "gl version 4.6"
		// that never spells out OpenGL.
		return description.contains("opengl") || description.contains("open gl") || description.matches(".*\\bgl\\s+version\\b.*");
	}

	/**
	 * Follows RenderSystem.getDevice().getDeviceInfo().backendName(), returning an empty string
	 * rather than "unknown" on any null or failure, so refresh() can test isEmpty().
	 */
	private static String deviceInfoBackend() {
		try {
			Class<?> renderSystem = Class.forName("com.mojang.blaze3d.systems.RenderSystem");
			Method getDevice = renderSystem.getMethod("getDevice");
			Object device = getDevice.invoke(null);

			if (device == null) {
				return "";
			}

			Method getDeviceInfoMethod = device.getClass().getMethod("getDeviceInfo");
			Object deviceInfo = getDeviceInfoMethod.invoke(device);

			if (deviceInfo == null) {
				return "";
			}

			Method backendName = deviceInfo.getClass().getMethod("backendName");
			Object name = backendName.invoke(deviceInfo);

			return name == null ? "" : name.toString();
		} catch (ReflectiveOperationException | LinkageError ignored) {
			return "";
		}
	}

	/**
	 * LinkageError is caught too, so an absent or incompatible class yields "unknown" instead of
	 * failing.
	 */
	private static String renderSystemDescription(String methodName) {
		try {
			Class<?> renderSystem = Class.forName("com.mojang.blaze3d.systems.RenderSystem");
			Method method = renderSystem.getMethod(methodName);
			Object value = method.invoke(null);
			return value == null ? "unknown" : value.toString();
		} catch (ReflectiveOperationException | LinkageError ignored) {
			return "unknown";
		}
	}

	private static String safe(String value) {
		if (value == null || value.isBlank()) {
			return "unknown";
		}

		return value.trim();
	}

	public record Snapshot(String apiDescription, String backendDescription, boolean openGl, boolean vulkan) {
		/**
		 * e.g. "OpenGL 4.6" and "unknown" give "opengl 4.6|unknown".
		 */
		public String backendKey() {
			return (this.apiDescription + "|" + this.backendDescription).toLowerCase(Locale.ROOT);
		}

		public String displayName() {
			if (this.vulkan) {
				return "Vulkan";
			}

			if (this.openGl) {
				return "OpenGL";
			}

			return "Unknown";
		}

		public Properties toProperties() {
			Properties properties = new Properties();

			properties.setProperty("graphicsApi", this.apiDescription);
			properties.setProperty("graphicsBackend", this.backendDescription);
			properties.setProperty("backendKey", this.backendKey());
			properties.setProperty("backendType", this.displayName());

			return properties;
		}
	}
}
