package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's Level: a dimension holding a block map (air where nothing is set) and
 * its entities. Every chunk counts as loaded; the overworld spans y -64 to 319, the others 0 to 255.
 */
public abstract class class_1937 implements class_1936, class_4538 {
    /** ≈OVERWORLD. */
    public static final class_5321<class_1937> field_25179 = new class_5321<>("overworld");
    /** ≈NETHER. */
    public static final class_5321<class_1937> field_25180 = new class_5321<>("the_nether");
    /** ≈END. */
    public static final class_5321<class_1937> field_25181 = new class_5321<>("the_end");

    /** The blocks that are not air, by immutable position. */
    public final Map<class_2338, class_2680> blocks = new HashMap<>();
    /** The entities in the level, players included. */
    public final List<class_1297> entities = new ArrayList<>();
    private final MinecraftServer server;
    private final class_5321<class_1937> dimension;
    private final class_6880<class_1959> biome;

    protected class_1937(MinecraftServer server, class_5321<class_1937> dimension, String biome) {
        this.server = server;
        this.dimension = dimension;
        class_5321<class_1959> biomeKey = new class_5321<>(biome);
        this.biome = () -> Optional.of(biomeKey);
    }

    /** ≈dimension. */
    public class_5321<class_1937> method_27983() {
        return dimension;
    }

    /** ≈getServer. */
    public @Nullable MinecraftServer method_8503() {
        return server;
    }

    /** ≈getBlockState. */
    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    /** ≈setBlock: true when the block changed; the flags (updates, neighbours) mean nothing here. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2680 old = method_8320(pos);
        if (state.method_26215()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.method_10062(), state);
        }
        return old != state;
    }

    /** ≈hasChunk. */
    public boolean method_8393(int chunkX, int chunkZ) {
        return true;
    }

    /** ≈getChunk. */
    public class_2818 method_8497(int chunkX, int chunkZ) {
        return new class_2818();
    }

    /** ≈getMinY. */
    public int method_31607() {
        return dimension == field_25179 ? -64 : 0;
    }

    /** ≈getMaxY: the highest y a block can be at (1.21.2 and later). */
    public int method_31600() {
        return dimension == field_25179 ? 319 : 255;
    }

    /** ≈getSeaLevel. */
    public int method_8615() {
        return 63;
    }

    /** ≈getHeight: one above the highest non-air block of the column, or the bottom if none. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        int height = method_31607();
        for (class_2338 pos : blocks.keySet()) {
            if (pos.x == x && pos.z == z) {
                height = Math.max(height, pos.y + 1);
            }
        }
        return height;
    }

    /** ≈getBiome: one biome covers the whole level. */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        return biome;
    }

    /** ≈noCollision: whether no block's collision box overlaps the box. */
    public boolean method_8587(class_1297 entity, class_238 box) {
        for (int x = (int) Math.floor(box.field_1323); x < box.field_1320; x++) {
            for (int y = (int) Math.floor(box.field_1322); y < box.field_1325; y++) {
                for (int z = (int) Math.floor(box.field_1321); z < box.field_1324; z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    for (class_238 part : method_8320(pos).method_26220(this, pos).method_1090()) {
                        if (part.move(x, y, z).intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /** ≈getEntities: the entities but the one left out whose box overlaps the given one. */
    public List<class_1297> method_8333(@Nullable class_1297 except, class_238 box,
            Predicate<? super class_1297> filter) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity != except && entity.box().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    @Override
    public String toString() {
        return dimension.toString();
    }
}
