package net.fabricmc.loader.api.metadata.version;

import java.util.function.Predicate;

import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

/**
 * Stand-in for Fabric Loader's VersionPredicate: a version range such as {@code >=1.21.2 <1.21.11-}.
 * Space-separated terms must all hold; a term is {@code *}, or a version after {@code >=}, {@code <=},
 * {@code >}, {@code <}, {@code =} or nothing (equal).
 */
@FunctionalInterface
public interface VersionPredicate extends Predicate<Version> {
    static VersionPredicate parse(String predicate) throws VersionParsingException {
        VersionPredicate all = version -> true;
        for (String term : predicate.trim().split("\\s+")) {
            if (term.equals("*")) {
                continue;
            }
            String operator = term.replaceAll("^([<>]=?|=?).*", "$1");
            Version bound = Version.parse(term.substring(operator.length()));
            VersionPredicate before = all;
            all = version -> before.test(version) && switch (operator) {
                case ">=" -> version.compareTo(bound) >= 0;
                case "<=" -> version.compareTo(bound) <= 0;
                case ">" -> version.compareTo(bound) > 0;
                case "<" -> version.compareTo(bound) < 0;
                default -> version.compareTo(bound) == 0;
            };
        }
        return all;
    }
}
