package net.minecraft;

import java.util.Set;

/**
 * Stand-in for Minecraft's BlockPlaceContext: where a block item used on a block goes. As in the
 * game, a replaceable clicked block (air, fluid, fire, grass ...) is replaced; otherwise the block
 * goes next to the clicked face.
 */
public class class_1750 extends class_1838 {
    private static final Set<class_2248> REPLACEABLE = Set.of(class_2246.field_10124, class_2246.field_10382,
            class_2246.field_10164, class_2246.field_10036, class_2246.field_22089, class_2246.field_10479,
            class_2246.field_10214, class_2246.field_10112, class_2246.field_10313, class_2246.field_10428,
            class_2246.field_10477);

    private final class_2338 clickedPos;

    public class_1750(class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        super(player, hand, stack, hit);
        class_2338 pos = hit.method_17777();
        clickedPos = REPLACEABLE.contains(player.field_6002.method_8320(pos).method_26204())
                ? pos : pos.method_10079(hit.method_17780(), 1);
    }

    /** ≈getClickedPos. */
    public class_2338 method_8037() {
        return clickedPos;
    }

    /** ≈canPlace: whether the block at the clicked position may be replaced. */
    public boolean method_7716() {
        return REPLACEABLE.contains(player.field_6002.method_8320(clickedPos).method_26204());
    }
}
