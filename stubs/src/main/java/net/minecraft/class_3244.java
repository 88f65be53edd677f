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

    /** ≈handleMovePlayer: moves the player to the packet's position and look angles. */
    public void method_12063(class_2828 packet) {
        field_14140.method_5859(packet.method_12269(field_14140.method_23317()),
                packet.method_12268(field_14140.method_23318()), packet.method_12274(field_14140.method_23321()));
        field_14140.setRotation(packet.method_12271(field_14140.method_36454()),
                packet.method_12270(field_14140.method_36455()));
    }

    /** ≈handleSetCarriedItem: selects the hotbar slot; the game ignores a slot outside 0 to 8. */
    public void method_12056(class_2868 packet) {
        if (packet.method_12442() >= 0 && packet.method_12442() < 9) {
            field_14140.method_31548().select(packet.method_12442());
        }
    }

    /** ≈handlePlayerAction: the actions the stand-in sends change nothing in it. */
    public void method_12066(class_2846 packet) {
    }

    /** ≈teleport: moves the player and, as the game does with a position packet, tells the client. */
    public void method_14363(double x, double y, double z, float yaw, float pitch) {
        field_14140.method_5859(x, y, z);
        field_14140.setRotation(yaw, pitch);
        field_14140.receive("[packet to " + field_14140.method_5820() + "] position " + x + " " + y + " " + z);
    }

    /** ≈send. */
    public void method_14364(class_2596<?> packet) {
        field_14140.receive("[packet to " + field_14140.method_5820() + "] " + packet);
    }
}
