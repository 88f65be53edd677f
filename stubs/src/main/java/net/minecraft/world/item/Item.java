package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ItemLike;

/**
 * Stand-in for Minecraft's item: a registry-like constant (see {@link Items}, and
 * {@code Block.asItem()} for block items) whose string form is its id, as the game's is.
 */
public class Item implements ItemLike {
    /** Every item made so far by id (without the {@code minecraft:} namespace), as the item registry. */
    public static final Map<String, Item> REGISTRY = new HashMap<>();

    private final String id;

    public Item(String id) {
        this.id = id;
        REGISTRY.put(id, this);
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
