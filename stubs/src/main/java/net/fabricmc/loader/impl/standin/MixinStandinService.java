package net.fabricmc.loader.impl.standin;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * Stand-in for the Mixin service that Fabric Loader and NeoForge's launcher give sponge-mixin, found
 * through {@code META-INF/services}: valid on the stand-in hosts, it reads resources such as class
 * files from the class path, which is what a mixin config plugin asks of it. The providers of a
 * Mixin that transforms classes itself answer null: {@link MixinStandinAgent} applies the mixins.
 */
public final class MixinStandinService extends MixinServiceAbstract {
    @Override
    public String getName() {
        return "stand-in";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return ClassLoader.getSystemResourceAsStream(name);
    }

    @Override
    public IClassProvider getClassProvider() {
        return null;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return null;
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
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return null;
    }
}
