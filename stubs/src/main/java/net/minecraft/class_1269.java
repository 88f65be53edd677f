package net.minecraft;

/**
 * Stand-in for Minecraft's InteractionResult (1.21.2 and later): the outcome of using or attacking
 * something; anything but PASS ends the interaction.
 */
public interface class_1269 {
    /** ≈PASS. */
    class_1269 field_5811 = Outcome.PASS;
    /** ≈SUCCESS. */
    class_1269 field_5812 = Outcome.SUCCESS;
    /** ≈FAIL. */
    class_1269 field_5814 = Outcome.FAIL;

    /** The stand-in's outcomes, named as they print. */
    enum Outcome implements class_1269 {
        PASS, SUCCESS, FAIL
    }
}
