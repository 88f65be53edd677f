package com.belrovo.messages;

import com.belrovo.internal.lib.snakeyaml.DumperOptions;
import com.belrovo.internal.lib.snakeyaml.Yaml;
import com.belrovo.internal.lib.snakeyaml.error.YAMLException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The message texts: the defaults of {@link MessageKey}, overridden by {@code messages.yml} in the
 * config folder. Texts keep their {@code &} colour codes.
 */
public class MessageCatalog {
    private final Map<MessageKey, String> texts = new EnumMap<>(MessageKey.class);

    /**
     * Reads {@code messages.yml}, writing it first with every default text, and adding the keys an
     * older file lacks so owners can see and edit them.
     *
     * @throws IOException when the file cannot be read or written, or is not a map of texts
     */
    public MessageCatalog(@NotNull Path configFolder) throws IOException {
        Path file = configFolder.resolve("messages.yml");
        Map<Object, Object> stored = new LinkedHashMap<>();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                Object loaded = new Yaml().load(reader);
                if (loaded != null) {
                    stored.putAll((Map<?, ?>) loaded);
                }
            } catch (YAMLException | ClassCastException e) {
                throw new IOException("Malformed " + file + ": " + e.getMessage(), e);
            }
        }
        int size = stored.size();
        for (MessageKey key : MessageKey.values()) {
            texts.put(key, String.valueOf(stored.computeIfAbsent(key.key(), name -> key.defaultText())));
        }
        if (stored.size() != size) {
            DumperOptions options = new DumperOptions();
            options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
            // One text per line, however long, is easier for owners to edit.
            options.setSplitLines(false);
            Files.createDirectories(configFolder);
            try (Writer writer = Files.newBufferedWriter(file)) {
                new Yaml(options).dump(stored, writer);
            }
        }
    }

    /**
     * The text of the key with {0}, {1}, ... replaced by the arguments; a placeholder without an
     * argument stays as it is.
     */
    public @NotNull String format(@NotNull MessageKey key, String... args) {
        String text = texts.get(key);
        // Plain replacement rather than MessageFormat, which would eat the texts' apostrophes.
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", args[i]);
        }
        return text;
    }
}
