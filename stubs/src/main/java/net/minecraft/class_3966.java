package net.minecraft;

/**
 * Stand-in for Minecraft's EntityHitResult: a hit on an entity.
 */
public class class_3966 extends class_239 {
    public class_3966(class_1297 entity) {
        super(new class_243(entity.method_23317(), entity.method_23318(), entity.method_23321()));
    }

    @Override
    public class_240 method_17783() {
        return class_240.field_1331;
    }
}
