// Stand-in for the mixin side of Fabric Loader's launcher: a java agent (premain) with a small mixin
// service of its own. It starts sponge-mixin on the client side, adds the mixin configurations that
// the mods' fabric.mod.json files name, and hands every game class (net.minecraft, com.mojang) and
// every class of a mod through the mixin transformer as it loads. Classes that mixins add (such as
// their anonymous classes, renamed into the target) are generated as a transformed class refers to
// them, and defined beside it in the same class loader.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ISyntheticClassInfo;
import org.spongepowered.asm.service.ISyntheticClassRegistry;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class MixinAgent extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    private static final ClassLoader LOADER = ClassLoader.getSystemClassLoader();
    private static final int CONSTANT_CLASS = 7;

    public static void premain(String arguments, Instrumentation instrumentation) throws ReflectiveOperationException {
        FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
        MixinBootstrap.init();
        // The side is always CLIENT here, whereas Fabric Loader sets it from the environment it
        // was launched in.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        loader.mixinConfigs().forEach(Mixins::addConfiguration);
        IMixinTransformer transformer = ((MixinAgent) MixinService.getService())
                .getInternal(IMixinTransformerFactory.class)
                .createTransformer();
        ISyntheticClassRegistry synthetics = transformer.getExtensions().getSyntheticClassRegistry();
        // ClassLoader.defineClass is opened to this agent, as a loader's own class loader would have it.
        instrumentation.redefineModule(ClassLoader.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        Method defineClass = ClassLoader.class.getDeclaredMethod("defineClass",
                String.class, byte[].class, int.class, int.class, ProtectionDomain.class);
        defineClass.setAccessible(true);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader classLoader, String name, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                // Only classes of the system class loader that are in the net.minecraft or
                // com.mojang packages or come from a mod's location go through mixin here; Fabric
                // Loader's Knot class loader instead transforms the classes it loads itself.
                if (classLoader != LOADER || name == null || !(isGameClass(name) || isModClass(domain))) {
                    return null;
                }
                String className = name.replace('/', '.');
                byte[] transformed = transformer.transformClassBytes(className, className, bytes);
                if (transformed != bytes) {
                    defineSyntheticClasses(transformed, domain);
                }
                return transformed;
            }

            // Synthetic classes are defined here as soon as a transformed class's constant pool
            // names one, whereas Knot generates them when its class loader is first asked for
            // them.
            private void defineSyntheticClasses(byte[] classBytes, ProtectionDomain domain) {
                ClassReader reader = new ClassReader(classBytes);
                char[] buffer = new char[reader.getMaxStringLength()];
                for (int item = 1; item < reader.getItemCount(); item++) {
                    int offset = reader.getItem(item);
                    if (offset == 0 || classBytes[offset - 1] != CONSTANT_CLASS) {
                        continue;
                    }
                    String referenced = reader.readUTF8(offset, buffer).replace('/', '.');
                    ISyntheticClassInfo synthetic = synthetics.findSyntheticClass(referenced);
                    if (synthetic != null && !synthetic.isLoaded()) {
                        byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), referenced);
                        try {
                            defineClass.invoke(LOADER, referenced, generated, 0, generated.length, domain);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException("Could not define " + referenced, e);
                        }
                    }
                }
            }

            private boolean isGameClass(String name) {
                return name.startsWith("net/minecraft/") || name.startsWith("com/mojang/");
            }

            private boolean isModClass(ProtectionDomain domain) {
                URL location = domain == null || domain.getCodeSource() == null ? null : domain.getCodeSource().getLocation();
                return location != null && loader.isModLocation(location.toString());
            }
        });
        // Selects the configurations and loads their plugins now, before any game or mod class: a
        // class that a plugin first loads while that same class is being transformed would be
        // defined twice.
        transformer.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), MixinAgent.class.getName());
    }

    @Override
    public String getName() {
        return "Fabric Loader stand-in";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public MixinEnvironment.Phase getInitialPhase() {
        return MixinEnvironment.Phase.DEFAULT;
    }

    @Override
    public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() {
        return MixinEnvironment.CompatibilityLevel.JAVA_25;
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault");
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return LOADER.getResourceAsStream(name);
    }

    @Override
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, LOADER);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, LOADER);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, LOADER);
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * runTransformers is ignored: the node always comes from the class file as found on the class
     * path, whereas Fabric Loader's mixin service can first apply its own pre-mixin transforms.
     */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        try (InputStream in = LOADER.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, readerFlags);
            return node;
        }
    }
}
