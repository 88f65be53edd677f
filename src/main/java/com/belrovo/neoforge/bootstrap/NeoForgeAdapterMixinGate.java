package com.belrovo.neoforge.bootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

/**
 * Mixin config plugin that keeps an adapter tree inert unless it is the active adapter.
 *
 * <p>The gate enables its mixin package only when the running Minecraft version selects the
 * adapter that owns that package, and only for target classes that can be found.</p>
 */
public final class NeoForgeAdapterMixinGate implements IMixinConfigPlugin {

    /**
     * Static, so it is shared by every config using this plugin; iteration must hold the set's
     * lock, as appliedTargets does.
     */
    private static final Set<String> APPLIED_TARGETS =
            Collections.synchronizedSet(new LinkedHashSet<String>());

    private boolean enabled;

    @Override
    public void onLoad(String mixinPackage) {
        NeoForgeAdapters.Selection selection = NeoForgeAdapters.current();
        NeoForgeAdapter selected = selection.selected();
        // Decided once per config at load; when no adapter matches, every mixin in the package
        // stays disabled.
        this.enabled = selected != null && selected.ownsMixinPackage(mixinPackage);
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Even the active adapter skips a mixin whose target class cannot be found as a resource.
        return enabled && classExists(targetClassName);
    }

    private static boolean classExists(String targetClassName) {
        // Example: "a.b.C" becomes "a/b/C.class".
        String resourceName = targetClassName.replace('.', '/') + ".class";
        try (InputStream stream = MixinService.getService().getResourceAsStream(resourceName)) {
            if (stream != null) {
                return true;
            }
        } catch (IOException | RuntimeException ignored) {
            // Fall back to the class loaders below.
        }

        // Reached only when the mixin service finds nothing or fails; the context loader may be
        // null.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null && loader.getResource(resourceName) != null) {
            return true;
        }

        // Last resort: the loader that defined this plugin.
        return NeoForgeAdapterMixinGate.class.getClassLoader().getResource(resourceName) != null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
        if (enabled) {
            // Only the enabled package's own targets are recorded; otherTargets are ignored.
            APPLIED_TARGETS.addAll(myTargets);
        }
    }

    @Override
    public List<String> getMixins() {
        // null means no mixins beyond those the config lists.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    /**
     * Returns a snapshot of target classes accepted from enabled adapter mixin trees.
     *
     * @return the accepted target class names
     */
    static List<String> appliedTargets() {
        // Copy under the set's lock so callers get a stable snapshot while other configs may still
        // add targets.
        synchronized (APPLIED_TARGETS) {
            return new ArrayList<>(APPLIED_TARGETS);
        }
    }
}
