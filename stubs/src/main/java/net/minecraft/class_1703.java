package net.minecraft;

/**
 * Stand-in for Minecraft's AbstractContainerMenu: an open container screen.
 */
public class class_1703 {
    /** ≈sendAllDataToRemote: the stand-in has no client to resend to. */
    public void method_34252() {
    }
}
