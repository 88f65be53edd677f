package net.minecraft;

/**
 * Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection. Packets sent are
 * printed to the player's lines, e.g. {@code [packet to Alice] ...}.
 */
public class class_3244 {
    /** ≈player. */
    public class_3222 field_14140;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    /** ≈getPlayer. */
    public class_3222 method_32311() {
        return field_14140;
    }

    /** ≈teleport: moves the player. */
    public void method_14363(double x, double y, double z, float yaw, float pitch) {
        field_14140.method_5859(x, y, z);
        field_14140.setRotation(yaw, pitch);
    }

    /** ≈send. */
    public void method_14364(class_2596<?> packet) {
        field_14140.receive("[packet to " + field_14140.method_5820() + "] " + packet);
    }
}
