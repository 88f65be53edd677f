package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Stand-in for Minecraft's server level: a {@link Level} that belongs to a server.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Adds the entity to this level. */
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }
}
