/*
 * Only CHAT_MESSAGE is here; Fabric API also has the game, command and ALLOW_ message events.
 */
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2556;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

/**
 * Stand-in for Fabric API's ServerMessageEvents: a player's chat message was sent.
 */
public final class ServerMessageEvents {
    public static final Event<ChatMessage> CHAT_MESSAGE = EventFactory.createArrayBacked(ChatMessage.class,
            listeners -> (message, sender, params) -> {
                for (ChatMessage listener : listeners) {
                    listener.onChatMessage(message, sender, params);
                }
            });

    private ServerMessageEvents() {
    }

    @FunctionalInterface
    public interface ChatMessage {
        void onChatMessage(class_7471 message, class_3222 sender, class_2556.class_7602 params);
    }
}
