package net.minecraft.world;

/**
 * Stand-in for Minecraft's interaction result: the outcomes a hook can report, compared by identity
 * as the game's constants are.
 */
public enum InteractionResult {
    SUCCESS,
    CONSUME,
    FAIL,
    PASS
}
