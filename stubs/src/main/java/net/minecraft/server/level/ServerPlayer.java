package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/**
 * Stand-in for Minecraft's server player: a connected player with a game mode, an operator
 * permission level (0 to 4) and everything it was sent. Each message is printed as it arrives,
 * {@code [to Alice] text} or, for the action bar, {@code [action bar to Alice] text}, and kept in
 * {@link #received()} in that form.
 */
public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final List<String> received = new CopyOnWriteArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;

    public ServerPlayer(ServerLevel level, UUID id, String name) {
        super(level, id, name);
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** Sends a chat line, or with {@code overlay} an action-bar text. */
    public void sendSystemMessage(Component message, boolean overlay) {
        receive((overlay ? "[action bar to " : "[to ") + getScoreboardName() + "] " + message.getString());
    }

    /** Prints and keeps a line the player was sent. */
    public void receive(String line) {
        received.add(line);
        System.out.println(line);
    }

    /** Every line this player was sent, oldest first. */
    public List<String> received() {
        return received;
    }

    /** Sets the game mode and the abilities that come with it. */
    public boolean setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        getAbilities().instabuild = gameMode == GameType.CREATIVE;
        getAbilities().flying = gameMode == GameType.SPECTATOR;
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    /** The source this player's commands run as. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(((ServerLevel) level()).getServer(), this, permissionLevel);
    }
}
