package net.luckperms.standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the running LuckPerms mod: keeps each player's permission nodes, keeps online
 * players' users loaded as LuckPerms does, and registers itself as the instance that the real
 * LuckPerms API hands out. Its API objects answer only the calls the mod makes; any other call
 * throws {@link UnsupportedOperationException}.
 */
public final class LuckPermsStandIn {
    private final Map<UUID, Map<String, Boolean>> nodes = new ConcurrentHashMap<>();
    private final Set<UUID> loaded = ConcurrentHashMap.newKeySet();

    /** Registers a new stand-in with the LuckPerms API, as the mod does when it enables. */
    public static LuckPermsStandIn start() {
        LuckPermsStandIn standIn = new LuckPermsStandIn();
        LuckPerms api = proxy(LuckPerms.class, (method, args) ->
                method.getName().equals("getUserManager") ? standIn.userManager() : unsupported(method));
        try {
            // The API keeps registration package-private; the real mod reaches it the same way.
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, api);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not register the LuckPerms stand-in.", exception);
        }
        return standIn;
    }

    /** Sets a node for a player; null unsets it. */
    public void set(UUID player, String node, @Nullable Boolean value) {
        Map<String, Boolean> own = nodes.computeIfAbsent(player, ignored -> new ConcurrentHashMap<>());
        if (value == null) {
            own.remove(node);
        } else {
            own.put(node, value);
        }
    }

    /** Loads or unloads a player's user, as LuckPerms does on join and leave. */
    public void online(UUID player, boolean online) {
        if (online) {
            loaded.add(player);
        } else {
            loaded.remove(player);
        }
    }

    private UserManager userManager() {
        return proxy(UserManager.class, (method, args) -> switch (method.getName()) {
            case "getUser" -> loaded.contains((UUID) args[0]) ? user((UUID) args[0]) : null;
            // Loading reads the stored nodes off the calling thread, as the real storage does.
            case "loadUser" -> CompletableFuture.supplyAsync(() -> {
                loaded.add((UUID) args[0]);
                return user((UUID) args[0]);
            });
            case "cleanupUser" -> null;
            default -> unsupported(method);
        });
    }

    private User user(UUID player) {
        CachedPermissionData permissions = proxy(CachedPermissionData.class, (method, args) ->
                method.getName().equals("checkPermission")
                        ? Tristate.of(nodes.getOrDefault(player, Map.of()).get(args[0]))
                        : unsupported(method));
        CachedDataManager cached = proxy(CachedDataManager.class, (method, args) ->
                method.getName().equals("getPermissionData") ? permissions : unsupported(method));
        return proxy(User.class, (method, args) -> switch (method.getName()) {
            case "getCachedData" -> cached;
            case "getUniqueId" -> player;
            default -> unsupported(method);
        });
    }

    private interface Handler {
        Object handle(Method method, Object[] args);
    }

    private static <T> T proxy(Class<T> type, Handler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (self, method, args) -> switch (method.getName()) {
                    case "equals" -> self == args[0];
                    case "hashCode" -> System.identityHashCode(self);
                    case "toString" -> type.getSimpleName() + " stand-in";
                    default -> handler.handle(method, args);
                }));
    }

    private static Object unsupported(Method method) {
        throw new UnsupportedOperationException("The LuckPerms stand-in does not answer " + method.getName() + ".");
    }
}
