package com.selraro.potassium.platform.macos;

import com.selraro.potassium.platform.PlatformFeatures;
import com.selraro.potassium.platform.SafeExecutor;

import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodHandle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Raises the scheduling class of the client's main thread.
 */
@Environment(EnvType.CLIENT)
public final class MacOSThreadScheduler {

    /**
     * QOS_CLASS_USER_INTERACTIVE from macOS's sys/qos.h.
     */
    private static final int QOS_CLASS_USER_INTERACTIVE = 0x21;

    private MacOSThreadScheduler() {}

    /**
     * Must run on the thread to raise. On Apple Silicon macOS asks for the user-interactive QoS
     * class; everywhere else, or if that fails, the thread gets Thread.MAX_PRIORITY.
     */
    public static void setMainThreadPriority() {
        SafeExecutor.run(PlatformFeatures.Feature.MACOS_QOS_THREADS,
                MacOSThreadScheduler::requestUserInteractiveQoS,
                () -> Thread.currentThread().setPriority(Thread.MAX_PRIORITY));
    }

    private static void requestUserInteractiveQoS() {
        // Looked up the way PlatformFeatures.probeMacOSQoS finds it.
        MemorySegment symbol = SymbolLookup.loaderLookup().find("pthread_set_qos_class_self_np").orElseThrow();
        MethodHandle setQosClass = Linker.nativeLinker().downcallHandle(symbol,
                FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT));
        int result;
        try {
            // Relative priority 0 within the class.
            result = (int) setQosClass.invokeExact(QOS_CLASS_USER_INTERACTIVE, 0);
        } catch (Throwable t) {
            throw new IllegalStateException("pthread_set_qos_class_self_np failed", t);
        }
        if (result != 0) {
            throw new IllegalStateException("pthread_set_qos_class_self_np returned " + result);
        }
    }
}
