package com.belrovo.api;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * Optional API extension for contributing tab completions and subcommands to the {@code /claim} family of
 * commands.
 */
public interface ClaimCommandAddon {

    /**
     * Returns tab completions for the given command invocation.
     *
     * @param sender the command source making the request
     * @param cmd the originating {@code /claim} command
     * @param label the label used to invoke the command
     * @param args raw command arguments typed by the user
     * @return a list of completions for the current input
     */
    List<String> getTabCompletions(CommandSender sender, String cmd, String label, String[] args);

    /**
     * Provides subcommands contributed by this addon which should be considered when completing the subcommand
     * token of the given root command.
     *
     * @param sender the command source making the request
     * @param rootCommand the root command being completed
     * @return the contributed subcommand labels; empty by default
     */
    default List<String> getSubcommandCompletions(CommandSender sender, String rootCommand) {
        // Addons that only complete arguments contribute no subcommand labels, so the root
        // command's own subcommand list is left unchanged.
        return Collections.emptyList();
    }

    /**
     * Attempts to handle a {@code /claim} subcommand provided by this addon.
     *
     * <p>
     * Implementations should return {@code true} once the subcommand has been handled and {@code false}
     * otherwise.
     * </p>
     *
     * @param context the resolved command execution context
     * @return {@code true} if the subcommand was handled, otherwise {@code false}
     */
    default boolean handleSubcommand(ClaimCommandContext context) {
        // By default every subcommand is declined; an addon that only supplies completions never
        // takes over execution.
        return false;
    }
}
