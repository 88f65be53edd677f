package net.minecraft;

import java.util.UUID;

/**
 * Stand-in for Minecraft's Entity: something with a UUID, a level, a position, look angles and a
 * motion. A player-sized box (0.6 wide, 1.8 high, eyes at 1.62) stands for every entity.
 */
public class class_1297 {
    /** ≈level. */
    class_1937 field_6002;
    private final UUID uuid;
    double x;
    double y;
    double z;
    float yRot;
    float xRot;
    private boolean removed;
    private boolean sneaking;
    /** The entity's type; one untyped kind unless the host sets another. */
    public class_1299<?> type = new class_1299<>("entity");

    public class_1297(class_1937 level) {
        this(level, UUID.randomUUID());
    }

    protected class_1297(class_1937 level, UUID uuid) {
        this.field_6002 = level;
        this.uuid = uuid;
    }

    /** ≈getUUID. */
    public UUID method_5667() {
        return uuid;
    }

    /** ≈getType. */
    public class_1299<?> method_5864() {
        return type;
    }

    /** ≈getScoreboardName. */
    public String method_5820() {
        return uuid.toString();
    }

    /** ≈getX. */
    public double method_23317() {
        return x;
    }

    /** ≈getY. */
    public double method_23318() {
        return y;
    }

    /** ≈getZ. */
    public double method_23321() {
        return z;
    }

    /** ≈getYRot: yaw in degrees, 0 facing south. */
    public float method_36454() {
        return yRot;
    }

    /** ≈getXRot: pitch in degrees, positive looking down. */
    public float method_36455() {
        return xRot;
    }

    /** ≈blockPosition. */
    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    /** ≈getEyePosition. */
    public class_243 method_33571() {
        return new class_243(x, y + 1.62, z);
    }

    /** ≈getBbHeight. */
    public float method_17682() {
        return 1.8F;
    }

    /** The entity's box at its position. */
    class_238 box() {
        return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + method_17682(), z + 0.3);
    }

    /** ≈getViewVector. */
    public class_243 method_5828(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new class_243(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * ≈pick: the first non-air block on the line of sight within the distance, found by stepping
     * along it, or a miss.
     */
    public class_239 method_5745(double distance, float partialTick, boolean fluids) {
        class_243 eye = method_33571();
        class_243 view = method_5828(partialTick);
        for (double step = 0; step <= distance; step += 0.05) {
            class_243 at = eye.method_1019(view.method_1021(step));
            class_2338 pos = class_2338.method_49638(at);
            class_2680 state = field_6002.method_8320(pos);
            if (!state.method_26215() && (fluids || !state.method_51176())) {
                return new class_3965(at, nearestFace(at, pos), pos, false);
            }
        }
        class_243 end = eye.method_1019(view.method_1021(distance));
        return class_3965.method_17778(end, class_2350.field_11036, class_2338.method_49638(end));
    }

    private static class_2350 nearestFace(class_243 at, class_2338 pos) {
        class_2350 face = class_2350.field_11033;
        double best = Double.MAX_VALUE;
        for (class_2350 direction : class_2350.values()) {
            double distance = class_243.method_24953(pos).method_1019(new class_243(direction.stepX * 0.5,
                    direction.stepY * 0.5, direction.stepZ * 0.5)).method_1025(at);
            if (distance < best) {
                best = distance;
                face = direction;
            }
        }
        return face;
    }

    /** ≈teleportTo. */
    public void method_5859(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Sets the look angles. */
    public void setRotation(float yaw, float pitch) {
        yRot = yaw;
        xRot = pitch;
    }

    /** ≈setDeltaMovement: nothing moves by itself in the stand-in, so the motion is dropped. */
    public void method_18799(class_243 motion) {
    }

    /** ≈isPassenger: nothing rides in the stand-in. */
    public boolean method_5765() {
        return false;
    }

    /** ≈stopRiding. */
    public void method_5848() {
    }

    /** ≈isSneaking. */
    public boolean method_5715() {
        return sneaking;
    }

    /** ≈setSneaking. */
    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** ≈isSwimming. */
    public boolean method_5681() {
        return false;
    }

    /** ≈isInWater: the feet are in a water block. */
    public boolean method_5799() {
        return field_6002.method_8320(method_24515()).method_27852(class_2246.field_10382);
    }

    /** ≈isAlive. */
    public boolean method_5805() {
        return !removed;
    }

    /** ≈discard: takes the entity out of its level. */
    public void method_31472() {
        removed = true;
        field_6002.entities.remove(this);
    }

    /** ≈hasPermissions: whether the entity may run commands of the given level. */
    public boolean method_5687(int level) {
        return false;
    }

    /** Stand-in for Minecraft's Entity.RemovalReason: a type the mod names in a mixin handler only. */
    public enum class_5529 {
    }
}
