package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's level: one dimension's blocks (a map from position to state, air where
 * nothing is set), block entities and entities, with the height range, sea level and biome of the
 * vanilla dimension. Every chunk counts as loaded; no block or entity logic runs.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Identifier.withDefaultNamespace("the_end"));

    /** Every entity added to this level; removed ones are dropped on the next lookup. */
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final ResourceKey<Level> dimension;
    private final int minY;
    private final int height;
    private final int seaLevel;
    private final Holder<Biome> biome;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        boolean overworld = dimension == OVERWORLD;
        boolean nether = dimension == NETHER;
        this.minY = overworld ? -64 : 0;
        this.height = overworld ? 384 : 256;
        this.seaLevel = overworld ? 63 : nether ? 32 : 0;
        String biomeName = overworld ? "plains" : nether ? "nether_wastes" : "the_end";
        this.biome = new Holder.Reference<>(ResourceKey.create(Identifier.withDefaultNamespace(biomeName)), new Biome());
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Stores the state; false outside the height range or when the block already had it. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < minY || pos.getY() > getMaxY()) {
            return false;
        }
        BlockPos key = pos.immutable();
        BlockState previous = state.isAir() ? blocks.remove(key) : blocks.put(key, state);
        return state.isAir() ? previous != null : previous != state;
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public int getMinY() {
        return minY;
    }

    /** The highest block y, inclusive. */
    public int getMaxY() {
        return minY + height - 1;
    }

    public int getSeaLevel() {
        return seaLevel;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return new LevelChunk();
    }

    /** The y just above the highest non-air block of the column, or the bottom of the level. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = getMaxY(); y >= minY; y--) {
            if (!getBlockState(cursor.set(x, y, z)).isAir()) {
                return y + 1;
            }
        }
        return minY;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    /** True when no block's collision box overlaps the given box; entities do not collide here. */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    for (AABB part : getBlockState(cursor.set(x, y, z)).getCollisionShape(this, cursor).toAabbs()) {
                        if (part.move(x, y, z).intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /** The entities whose bounds overlap the box, other than {@code except}, that pass the filter. */
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        entities.removeIf(Entity::isRemoved);
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }
}
