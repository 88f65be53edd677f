package net.minecraft.server.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in servers' console: reads lines from standard input, echoes each as {@code > line},
 * and runs the action registered for its first word with the words after it. The loader hosts
 * register what the words do.
 */
public final class StandinConsole {
    private final Map<String, Action> actions = new LinkedHashMap<>();
    private final Map<String, String> usages = new LinkedHashMap<>();
    private boolean running = true;

    public StandinConsole() {
        register("help", "help", words -> usages.values().forEach(usage -> System.out.println("[console] " + usage)));
    }

    /** Makes the word run the action; the usage is shown by {@code help} and on wrong arguments. */
    public void register(String word, String usage, Action action) {
        actions.put(word, action);
        usages.put(word, usage);
    }

    /** Runs lines until the input ends or an action calls {@link #stop()}. */
    public void run(BufferedReader in) throws IOException {
        for (String line; running && (line = in.readLine()) != null; ) {
            String[] words = line.strip().split(" ");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.strip());
            Action action = actions.get(words[0]);
            try {
                if (action == null) {
                    System.out.println("[console] unknown: " + words[0] + "; try help");
                } else {
                    action.run(Arrays.copyOfRange(words, 1, words.length));
                }
            } catch (IndexOutOfBoundsException | IllegalArgumentException wrong) {
                System.out.println("[console] " + wrong.getMessage() + "; usage: " + usages.get(words[0]));
            } catch (RuntimeException failure) {
                // As a server logs a failing task and goes on, so that one bad line ends no session.
                failure.printStackTrace(System.out);
            }
        }
    }

    /** Ends {@link #run} after the current line. */
    public void stop() {
        running = false;
    }

    /** The words from the given one on, joined by spaces. */
    public static String rest(String[] words, int from) {
        if (from >= words.length) {
            throw new IndexOutOfBoundsException("missing text");
        }
        return String.join(" ", Arrays.copyOfRange(words, from, words.length));
    }

    /** What a console word does with the words after it. */
    @FunctionalInterface
    public interface Action {
        void run(String[] words);
    }
}
