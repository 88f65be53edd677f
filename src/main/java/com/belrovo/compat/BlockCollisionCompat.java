/*
 * Answers block-geometry questions for movement checks: whether the block at a position's feet is
 * climbable, what world-space collision boxes a block has, whether the feet rest on something, and
 * whether a body of a given height fits there. canStand first calls hasSupport, which first
 * accepts a climbable block via hasClimbable and isClimbable; both probes then test boxes from
 * boxes(). Newer server APIs are tried first, with a fixed list of block names or a unit cube used
 * on linkage errors. An unloaded chunk in any probed column makes the answer false without loading
 * it, and blocks in the ignored set are skipped.
 */
package com.belrovo.compat;

import com.belrovo.protection.BlockPlaceClimbTracker;
import com.belrovo.protection.BlockPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.VoxelShape;

/**
 * Version-dispatched block geometry queries, with fallbacks for servers lacking newer APIs.
 */
public final class BlockCollisionCompat {

    private BlockCollisionCompat() {}

    public static boolean isClimbable(Block block) {
        try {
            // A null result and a linkage error on an older API both fall through to the name list
            // below.
            Boolean fromTag = ModernClimbables.test(block);
            if (fromTag != null) return fromTag;
        } catch (NoSuchFieldError | NoClassDefFoundError ignored) {
            // No CLIMBABLE tag; fall back to explicit names.
        }

        // Matching on names rather than Material constants means names an older server lacks
        // simply never match.
        switch (block.getType().name()) {
            case "LADDER":
            case "VINE":
            case "SCAFFOLDING":
            case "WEEPING_VINES":
            case "WEEPING_VINES_PLANT":
            case "TWISTING_VINES":
            case "TWISTING_VINES_PLANT":
            case "CAVE_VINES":
            case "CAVE_VINES_PLANT":
                return true;
            default:
                return false;
        }
    }

    private static final class ModernClimbables {

        static Boolean test(Block block) {
            // null tells the caller to use the manual names.

            Tag<Material> climbable = Tag.CLIMBABLE;
            if (climbable == null) return null;

            return climbable.isTagged(block.getType());
        }
    }

    public static boolean hasClimbable(World world, BlockPlaceClimbTracker.Position feet, Set<BlockPoint> ignored) {
        // Math.floor rather than a cast keeps negative coordinates right: x = -0.5 gives block -1,
        // where a cast would give 0.
        BlockPoint feetBlock = new BlockPoint(floor(feet.x), floor(feet.y), floor(feet.z));

        // The ignored and loaded checks come first, so getBlockAt never touches an unloaded chunk;
        // >> 4 turns a block coordinate into its chunk, e.g. 35 gives 2 and -1 gives -1.
        return !ignored.contains(feetBlock)
                && world.isChunkLoaded(feetBlock.x() >> 4, feetBlock.z() >> 4)
                && isClimbable(world.getBlockAt(feetBlock.x(), feetBlock.y(), feetBlock.z()));
    }

    /** Block-local collision boxes -> world boxes; falls back to a unit cube for occluding blocks. */
    public static List<BlockPlaceClimbTracker.Box> boxes(Block block) {
        try {
            VoxelShape shape = block.getCollisionShape();
            if (shape != null) {
                List<BlockPlaceClimbTracker.Box> result = new ArrayList<>();

                // Shape boxes are block-local, so each is offset by the block's coordinates; a box
                // from 0 to 0.5 in Y at y = 64 becomes 64 to 64.5. An empty shape yields an empty
                // list.
                for (BoundingBox box : shape.getBoundingBoxes()) {
                    result.add(new BlockPlaceClimbTracker.Box(
                            block.getX() + box.getMinX(),
                            block.getY() + box.getMinY(),
                            block.getZ() + box.getMinZ(),
                            block.getX() + box.getMaxX(),
                            block.getY() + box.getMaxY(),
                            block.getZ() + box.getMaxZ()));
                }

                return result;
            }
        } catch (NoSuchMethodError | NoClassDefFoundError ignored) {
            // No collision shapes: conservative unit cube when occluding.
        }

        // Without shape data, a non-occluding block counts as having no collision.
        if (!block.getType().isOccluding()) {
            return Collections.emptyList();
        }

        return Collections.singletonList(new BlockPlaceClimbTracker.Box(
                block.getX(), block.getY(), block.getZ(),
                block.getX() + 1, block.getY() + 1, block.getZ() + 1));
    }

    public static boolean hasSupport(World world, BlockPlaceClimbTracker.Position feet, Set<BlockPoint> ignored) {
        if (hasClimbable(world, feet, ignored)) return true;

        // The footprint reaches 0.299 each side of the feet, so at most two columns per axis;
        // feet.x = 10.2 spans 9.901 to 10.499, giving columns 9 and 10.
        for (int x = floor(feet.x - 0.299); x <= floor(feet.x + 0.299); x++)
            for (int z = floor(feet.z - 0.299); z <= floor(feet.z + 0.299); z++) {
                // Don't load chunks for support probes.
                if (!world.isChunkLoaded(x >> 4, z >> 4)) return false;

                // A box supports only if it overlaps the feet horizontally and its top lies within
                // 0.075 of feet.y, e.g. a slab top at 64.5 under feet at 64.5.
                for (int y = floor(feet.y); y >= floor(feet.y) - 2; y--) {
                    if (ignored.contains(new BlockPoint(x, y, z))) continue;

                    for (BlockPlaceClimbTracker.Box box : boxes(world.getBlockAt(x, y, z)))
                        if (box.overlapsFeet(feet) && Math.abs(box.maxY - feet.y) <= 0.075) return true;
                }
            }

        return false;
    }

    public static boolean canStand(World world, BlockPlaceClimbTracker.Position feet, double height, Set<BlockPoint> ignored) {
        if (!hasSupport(world, feet, ignored)) return false;

        // Shrinking the body 0.001 at each end keeps a floor top at feet.y, or a ceiling exactly
        // at head height, from counting as a hit; height 1.8 at y 64 spans 64.001 to 65.799.
        BlockPlaceClimbTracker.Box body = new BlockPlaceClimbTracker.Box(
                feet.x - 0.299, feet.y + 0.001, feet.z - 0.299,
                feet.x + 0.299, feet.y + height - 0.001, feet.z + 0.299);

        for (int x = floor(body.minX); x <= floor(body.maxX); x++)
            for (int z = floor(body.minZ); z <= floor(body.maxZ); z++) {
                // Bail rather than load unloaded chunks.
                if (!world.isChunkLoaded(x >> 4, z >> 4)) return false;

                // Starting one block below the body also tests a lower block whose collision box
                // rises above its own cell.
                for (int y = floor(body.minY) - 1; y <= floor(body.maxY); y++) {
                    if (ignored.contains(new BlockPoint(x, y, z))) continue;

                    for (BlockPlaceClimbTracker.Box box : boxes(world.getBlockAt(x, y, z)))
                        if (box.intersects(body)) return false;
                }
            }

        return true;
    }

    private static int floor(double value) {

        return (int) Math.floor(value);
    }
}
