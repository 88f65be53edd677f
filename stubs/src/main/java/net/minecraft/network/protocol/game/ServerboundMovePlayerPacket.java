package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for Minecraft's ServerboundMovePlayerPacket: a move with a position and/or look angles;
 * the getters give the default for what the move lacks.
 */
public abstract class ServerboundMovePlayerPacket implements Packet<Object> {
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;
    private final boolean hasPos;
    private final boolean hasRot;

    private ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean hasPos,
            boolean hasRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.hasPos = hasPos;
        this.hasRot = hasRot;
    }

    public double getX(double fallback) {
        return hasPos ? x : fallback;
    }

    public double getY(double fallback) {
        return hasPos ? y : fallback;
    }

    public double getZ(double fallback) {
        return hasPos ? z : fallback;
    }

    public float getYRot(float fallback) {
        return hasRot ? yRot : fallback;
    }

    public float getXRot(float fallback) {
        return hasRot ? xRot : fallback;
    }

    /** A move to a position. */
    public static final class Pos extends ServerboundMovePlayerPacket {
        public Pos(double x, double y, double z, boolean onGround, boolean horizontalCollision) {
            super(x, y, z, 0, 0, true, false);
        }
    }

    /** A move to a position with new look angles. */
    public static final class PosRot extends ServerboundMovePlayerPacket {
        public PosRot(double x, double y, double z, float yRot, float xRot, boolean onGround,
                boolean horizontalCollision) {
            super(x, y, z, yRot, xRot, true, true);
        }
    }
}
