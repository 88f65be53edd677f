package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's entity: UUID, level, position, look angles, motion, vehicle and removal.
 * It moves only when told to; no physics runs.
 */
public abstract class Entity {
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private @Nullable Entity vehicle;
    private boolean swimming;
    private boolean removed;
    /** Bounding box size; a player's unless a subclass sets its own. */
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    /** Moves the entity and turns it to the given yaw and pitch. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    /** Eyes at 1.62 above the feet, as a standing player's. */
    public Vec3 getEyePosition() {
        return position.add(new Vec3(0, 1.62, 0));
    }

    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * The first block on the line of sight within the distance (a liquid only with {@code fluids}),
     * found by stepping along it, or a miss.
     */
    public HitResult pick(double distance, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition();
        Vec3 view = getViewVector(partialTick);
        for (double step = 0; step <= distance; step += 0.05) {
            Vec3 at = eye.add(view.scale(step));
            BlockPos pos = BlockPos.containing(at);
            if (!level.getBlockState(pos).isAir() && (fluids || !level.getBlockState(pos).liquid())) {
                return new BlockHitResult(at, Direction.UP, pos, false);
            }
        }
        Vec3 end = eye.add(view.scale(distance));
        return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end));
    }

    public float getBbHeight() {
        return bbHeight;
    }

    public AABB getBoundingBox() {
        double half = bbWidth / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + bbHeight, getZ() + half);
    }

    public boolean startRiding(Entity vehicle) {
        this.vehicle = vehicle;
        return true;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public void stopRiding() {
        vehicle = null;
    }

    /** Nobody sneaks on the stand-in server: its console has no word for it. */
    public boolean isShiftKeyDown() {
        return false;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    /** True while the entity's block is water. */
    public boolean isInWater() {
        return level.getBlockState(blockPosition()).is(Blocks.WATER);
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Removes the entity; its level drops it from its entity list. */
    public void discard() {
        removed = true;
    }

    /**
     * Stand-in for Minecraft's removal reason: a parameter type in a mixin handler.
     */
    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
