package net.minecraft;

import java.util.UUID;

/**
 * Stand-in for Minecraft's Player: a named entity with an inventory, abilities and an operator
 * (permission) level.
 */
public class class_1657 extends class_1309 {
    /** ≈inventoryMenu. */
    public final class_1723 field_7498 = new class_1723();
    private final String name;
    private final class_1661 inventory = new class_1661();
    private final class_1656 abilities = new class_1656();
    /** Operator level, 0 (none) to 4, as the server's ops list gives it. */
    public int permissionLevel;

    protected class_1657(class_1937 level, UUID uuid, String name) {
        super(level, uuid);
        this.name = name;
    }

    @Override
    public String method_5820() {
        return name;
    }

    /** ≈getInventory. */
    public class_1661 method_31548() {
        return inventory;
    }

    /** ≈getAbilities. */
    public class_1656 method_31549() {
        return abilities;
    }

    /** ≈isSpectator. */
    public boolean method_7325() {
        return false;
    }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.main[inventory.selected()] : inventory.offhand;
    }

    @Override
    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }
}
