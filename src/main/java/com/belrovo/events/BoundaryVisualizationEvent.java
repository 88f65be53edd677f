package com.belrovo.events;

import com.belrovo.compat.ClientVersionCompat;
import com.belrovo.util.IntVector;
import com.belrovo.visualization.Boundary;
import com.belrovo.visualization.BoundaryVisualization;
import com.belrovo.visualization.VisualizationProvider;
import com.belrovo.visualization.impl.AntiCheatCompatVisualization;
import com.belrovo.visualization.impl.FakeBlockVisualization;
import com.belrovo.visualization.impl.GlowingVisualization;
import com.belrovo.visualization.impl.LegacyFakeBlockVisualization;

import java.util.Collection;
import java.util.HashSet;

import me.ryanhamshire.GriefPrevention.GriefPrevention;
import me.ryanhamshire.GriefPrevention.PlayerData;
import me.ryanhamshire.GriefPrevention.compat.CompatUtil;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Event fired when boundaries are visualized for a player.
 *
 * @see Boundary
 */
public class BoundaryVisualizationEvent extends PlayerEvent {

    /**
     * Whether the server API has BlockData, probed by class lookup.
     */
    private static boolean hasBlockData() {
        // Probed on every call, not cached.
        try {
            Class.forName("org.bukkit.block.data.BlockData");

            return true;
        } catch (ClassNotFoundException ignored) {

            // No block data: legacy fake blocks are used instead.
            return false;
        }
    }

    private static boolean hasBlockDisplay() {
        try {
            Class.forName("org.bukkit.entity.BlockDisplay");

            return true;
        } catch (ClassNotFoundException ignored) {

            return false;
        }
    }

    /**
     * Has no player, so the glow setting comes from config alone and ClientVersionCompat receives
     * null.
     */
    public static final VisualizationProvider DEFAULT_PROVIDER = new DefaultProvider(null);

    @NotNull
    public static VisualizationProvider defaultProviderFor(@Nullable Player player) {
        return new DefaultProvider(player);
    }

    public static boolean isDefaultProvider(@Nullable VisualizationProvider provider) {

        return provider instanceof DefaultProvider;
    }

    /**
     * Chooses an implementation per create() call. Without BlockData the legacy visualization is
     * used regardless of any config.
     */
    private static final class DefaultProvider implements VisualizationProvider {
        @Nullable
        private final Player player;

        private DefaultProvider(@Nullable Player player) {
            this.player = player;
        }

        @Override
        @NotNull
        public BoundaryVisualization create(@NotNull World world, @NotNull IntVector visualizeFrom, int height) {
            if (!hasBlockData())
                return new LegacyFakeBlockVisualization(world, visualizeFrom, height);

            boolean antiCheatEnabled = GriefPrevention.instance.config_visualizationAntiCheatCompat;
            // Resolve per-player state at create() time.
            PlayerData playerData = player == null ? null
                    : GriefPrevention.instance.dataStore.getPlayerData(player.getUniqueId());
            // A player with no loaded data counts as having glow enabled.
            boolean glowRequested = GriefPrevention.instance.config_visualizationGlow
                    && (playerData == null || playerData.glowEnabled);
            // Requires both server support and a client new enough for block displays.
            boolean glowEnabled = glowRequested && hasBlockDisplay() && ClientVersionCompat.supportsBlockDisplay(player);
            // Both flags together take this combined branch first. The single-flag branches below
            // apply only when exactly one is set.
            if (antiCheatEnabled && glowEnabled) {
                // Glowing visualization that treats blocks with partial collision as transparent, except path blocks.
                return new GlowingVisualization(world, visualizeFrom, height) {
                    @Override
                    protected boolean isTransparent(@NotNull Block block) {
                        if (isPathBlock(block.getType()))
                            return false;

                        return CompatUtil.hasPartialCollision(block);
                    }
                };
            } else if (antiCheatEnabled) {
                return new AntiCheatCompatVisualization(world, visualizeFrom, height);
            } else if (glowEnabled) {
                return new GlowingVisualization(world, visualizeFrom, height);
            } else {
                return new FakeBlockVisualization(world, visualizeFrom, height);
            }
        }
    }

    /**
     * Create a new BoundaryVisualizationEvent.
     * @param player the visualized player
     * @param boundaries the boundaries to visualize
     * @param height the height to visualize
     */
    public BoundaryVisualizationEvent(@NotNull Player player, @NotNull Collection<Boundary> boundaries, int height) {
        // The default provider is bound to this player, so per-player glow settings and client
        // version apply.
        this(player, boundaries, height, defaultProviderFor(player));
    }

    /**
     * Create a new {@link BoundaryVisualizationEvent} with the given {@link VisualizationProvider}.
     * @param player the visualized player
     * @param boundaries the boundaries to visualize
     * @param height the height to visualize
     * @param provider the visualization provider
     */
    public BoundaryVisualizationEvent(@NotNull Player player, @NotNull Collection<Boundary> boundaries, int height, @NotNull VisualizationProvider provider) {
        super(player);
        // Copied into a HashSet: duplicate boundaries collapse, and later changes to the caller's
        // collection do not reach the event. getBoundaries returns this same set, so listeners can
        // edit it in place.
        this.boundaries = new HashSet<>(boundaries);
        this.height = height;
        this.provider = provider;
    }

    @NotNull
    private final Collection<Boundary> boundaries;

    /**
     * Get the boundaries that will be visualized.
     * @return the boundaries
     */
    @NotNull
    public Collection<Boundary> getBoundaries() {
        return boundaries;
    }

    /**
     * Get the center of the visualization at the time the event is triggered. The height should be used as a vertical
     * offset from the y-value of this point.
     * @return the visualization center
     */
    @NotNull
    public IntVector getCenter() {
        // Read from the player's current location on each call; it is not stored in the event.
        return new IntVector(player.getLocation());
    }

    // vertical offset from provided Y-value
    private final int height;

    public int getHeight() {
        return height;
    }

    @NotNull
    private VisualizationProvider provider;

    /**
     * Get the currently selected {@link VisualizationProvider} for this event.
     * @return the visualization provider
     */
    @NotNull
    public VisualizationProvider getProvider() {
        return provider;
    }

    /**
     * Set a {@link VisualizationProvider} for this event.
     * @param provider non-null provider
     */
    public void setProvider(@NotNull VisualizationProvider provider) {
        // Listeners may replace the provider; whichever was set last is returned by getProvider.
        this.provider = provider;
    }

    /**
     * Bukkit requires the static getHandlerList and getHandlers to return the same list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {

        return HANDLERS;
    }

    @Override
    @NotNull
    public HandlerList getHandlers() {

        return HANDLERS;
    }
}
