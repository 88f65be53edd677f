package net.minecraft;

/**
 * Stand-in for Minecraft's BlockTags: the block tags the mod names, each holding those of its
 * vanilla members that {@link class_2246} has.
 */
public final class class_3481 {
    private class_3481() {
    }

    /** ≈CLIMBABLE. */
    public static final class_6862<class_2248> field_22414 = new class_6862<>("climbable", class_2246.field_9983);
    /** ≈STAIRS. */
    public static final class_6862<class_2248> field_15459 = new class_6862<>("stairs");
    /** ≈SAND. */
    public static final class_6862<class_2248> field_15466 = new class_6862<>("sand", class_2246.field_10102, class_2246.field_10534);
    /** ≈ICE. */
    public static final class_6862<class_2248> field_15467 = new class_6862<>("ice");
    /** ≈SLABS. */
    public static final class_6862<class_2248> field_15469 = new class_6862<>("slabs");
    /** ≈PLANKS. */
    public static final class_6862<class_2248> field_15471 = new class_6862<>("planks");
    /** ≈LOGS. */
    public static final class_6862<class_2248> field_15475 = new class_6862<>("logs");
    /** ≈WOOL_CARPETS. */
    public static final class_6862<class_2248> field_15479 = new class_6862<>("wool_carpets");
    /** ≈WOOL. */
    public static final class_6862<class_2248> field_15481 = new class_6862<>("wool");
    /** ≈TRAPDOORS. */
    public static final class_6862<class_2248> field_15487 = new class_6862<>("trapdoors");
    /** ≈IMPERMEABLE. */
    public static final class_6862<class_2248> field_15490 = new class_6862<>("impermeable", class_2246.field_10033);
    /** ≈BUTTONS. */
    public static final class_6862<class_2248> field_15493 = new class_6862<>("buttons");
    /** ≈DOORS. */
    public static final class_6862<class_2248> field_15495 = new class_6862<>("doors", class_2246.field_9973);
    /** ≈SIGNS. */
    public static final class_6862<class_2248> field_15500 = new class_6862<>("signs");
    /** ≈LEAVES. */
    public static final class_6862<class_2248> field_15503 = new class_6862<>("leaves");
    /** ≈WALLS. */
    public static final class_6862<class_2248> field_15504 = new class_6862<>("walls");
    /** ≈BEDS. */
    public static final class_6862<class_2248> field_16443 = new class_6862<>("beds");
    /** ≈FENCES. */
    public static final class_6862<class_2248> field_16584 = new class_6862<>("fences");
    /** ≈PRESSURE_PLATES. */
    public static final class_6862<class_2248> field_24076 = new class_6862<>("pressure_plates");
    /** ≈FENCE_GATES. */
    public static final class_6862<class_2248> field_25147 = new class_6862<>("fence_gates");
    /** ≈BASE_STONE_OVERWORLD. */
    public static final class_6862<class_2248> field_25806 = new class_6862<>("base_stone_overworld", class_2246.field_10340, class_2246.field_28888);
    /** ≈BASE_STONE_NETHER. */
    public static final class_6862<class_2248> field_25807 = new class_6862<>("base_stone_nether", class_2246.field_10515);
    /** ≈DIRT. */
    public static final class_6862<class_2248> field_29822 = new class_6862<>("dirt", class_2246.field_10566, class_2246.field_10219, class_2246.field_10402);
    /** ≈SNOW. */
    public static final class_6862<class_2248> field_29823 = new class_6862<>("snow", class_2246.field_10477, class_2246.field_10491);
    /** ≈ALL_SIGNS. */
    public static final class_6862<class_2248> field_41282 = new class_6862<>("all_signs");
}
