package net.fabricmc.loader.impl.standin;

import static org.objectweb.asm.Opcodes.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Stand-in for the mixin application of Fabric Loader and NeoForge (sponge-mixin): a Java agent,
 * named by the stubs jar's {@code Premain-Class}, that changes each target class as it first loads.
 * It applies the mixins of the configs named by {@code fabric.mod.json} and
 * {@code META-INF/neoforge.mods.toml}, but only accessor interfaces ({@code @Accessor} of a field,
 * {@code @Invoker} of a method) and {@code @Inject} at {@code HEAD} or {@code RETURN} of a void
 * method; whatever else a mixin asks for is skipped. Names are used as written: nothing is remapped.
 */
public final class MixinStandinAgent implements ClassFileTransformer {
    private static final String CALLBACK = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";

    /** The mixins by the internal name of their target. */
    private final Map<String, List<ClassNode>> mixins = new HashMap<>();
    /** The returns that cancelling inserts: a RETURN injection, made after, must not call its handler there. */
    private final Set<AbstractInsnNode> cancelReturns = new HashSet<>();
    /** Numbers the handlers copied into targets, so their names stay unique. */
    private int handlers;

    /**
     * Reads the mixin configs and installs the agent before the game's main runs. Reading them later,
     * inside a transform, could need the very class being loaded (ClassCircularityError).
     */
    public static void premain(String args, Instrumentation instrumentation) throws IOException {
        MixinStandinAgent agent = new MixinStandinAgent();
        agent.readConfigs();
        instrumentation.addTransformer(agent);
    }

    @Override
    public byte @Nullable [] transform(ClassLoader loader, String name, Class<?> redefined,
            ProtectionDomain domain, byte[] bytes) {
        List<ClassNode> applied = mixins.get(name);
        if (applied == null) {
            return null;
        }
        // Locked only here: every class that loads passes above, and some wait on a class lock.
        synchronized (this) {
            try {
                ClassNode target = new ClassNode();
                new ClassReader(bytes).accept(target, 0);
                for (ClassNode mixin : applied) {
                    apply(mixin, target);
                }
                cancelReturns.clear();
                // Only the inserted HEAD branch needs a frame, and it adds one: no class is loaded to compute frames.
                ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
                target.accept(writer);
                return writer.toByteArray();
            } catch (Throwable failure) {
                // The JVM drops what a transformer throws without a word.
                failure.printStackTrace();
                return null;
            }
        }
    }

    private void readConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        String mod = text("fabric.mod.json");
        if (mod != null && JsonParser.parseString(mod).getAsJsonObject().get("mixins") instanceof JsonArray listed) {
            for (JsonElement entry : listed) {
                configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
            }
        }
        String toml = text("META-INF/neoforge.mods.toml");
        boolean inMixins = false;
        for (String line : toml == null ? new String[0] : toml.split("\n")) {
            line = line.trim();
            if (line.startsWith("[")) {
                inMixins = line.equals("[[mixins]]");
            } else if (inMixins && line.matches("config\\s*=\\s*\"[^\"]+\".*")) {
                configs.add(line.split("\"")[1]);
            }
        }
        for (String config : configs) {
            try {
                readConfig(config);
            } catch (Exception | LinkageError skipped) {
                System.err.println("Mixin config " + config + " skipped: " + skipped);
            }
        }
    }

    /** Adds the config's mixins, once all of them are read and its plugin let them through. */
    private void readConfig(String file) throws Exception {
        JsonObject config = JsonParser.parseString(text(file)).getAsJsonObject();
        String pkg = config.get("package").getAsString();
        Object plugin = null;
        if (config.has("plugin")) {
            plugin = Class.forName(config.get("plugin").getAsString()).getConstructor().newInstance();
            plugin.getClass().getMethod("onLoad", String.class).invoke(plugin, pkg);
        }
        Map<String, List<ClassNode>> found = new HashMap<>();
        for (String side : List.of("mixins", "common", "server")) {
            for (JsonElement entry : config.has(side) ? config.getAsJsonArray(side) : new JsonArray()) {
                String name = pkg + "." + entry.getAsString();
                byte[] bytes = resource(name.replace('.', '/') + ".class");
                if (bytes == null) {
                    continue;
                }
                ClassNode mixin = new ClassNode();
                new ClassReader(bytes).accept(mixin, 0);
                AnnotationNode annotation = annotation(mixin.visibleAnnotations, mixin.invisibleAnnotations, "Mixin");
                if (annotation(mixin.visibleAnnotations, mixin.invisibleAnnotations, "Pseudo") != null) {
                    continue;
                }
                for (Object target : (List<?>) value(annotation, "value", List.of())) {
                    String targetName = ((Type) target).getInternalName();
                    if (plugin == null || (Boolean) plugin.getClass().getMethod("shouldApplyMixin", String.class,
                            String.class).invoke(plugin, targetName.replace('/', '.'), name)) {
                        found.computeIfAbsent(targetName, key -> new ArrayList<>()).add(mixin);
                    }
                }
            }
        }
        found.forEach((target, list) -> mixins.computeIfAbsent(target, key -> new ArrayList<>()).addAll(list));
    }

    private void apply(ClassNode mixin, ClassNode target) {
        boolean accessor = (mixin.access & ACC_INTERFACE) != 0;
        if (accessor) {
            target.interfaces.add(mixin.name);
        }
        for (MethodNode method : mixin.methods) {
            AnnotationNode field = annotation(method.visibleAnnotations, method.invisibleAnnotations, "gen/Accessor");
            AnnotationNode invoker = annotation(method.visibleAnnotations, method.invisibleAnnotations, "gen/Invoker");
            AnnotationNode inject = annotation(method.visibleAnnotations, method.invisibleAnnotations, "injection/Inject");
            if (accessor && (method.access & ACC_STATIC) == 0 && (field != null || invoker != null)) {
                access(target, method, field != null, (String) value(field != null ? field : invoker, "value", ""));
            } else if (!accessor && inject != null) {
                inject(mixin, target, method, inject);
            }
        }
    }

    /** Implements the accessor method: reads or writes the field, or calls the method, of the target. */
    private static void access(ClassNode target, MethodNode method, boolean isField, String name) {
        Type type = Type.getMethodType(method.desc);
        MethodNode made = new MethodNode(ACC_PUBLIC, method.name, method.desc, null, null);
        made.instructions.add(new VarInsnNode(ALOAD, 0));
        loadArguments(made.instructions, type.getArgumentTypes(), 1);
        if (isField) {
            FieldNode field = target.fields.stream().filter(f -> f.name.equals(name)).findFirst().orElse(null);
            if (field == null || (field.access & ACC_STATIC) != 0) {
                return;
            }
            made.instructions.add(new FieldInsnNode(type.getArgumentTypes().length == 0 ? GETFIELD : PUTFIELD,
                    target.name, name, field.desc));
        } else {
            if (target.methods.stream().noneMatch(m -> m.name.equals(name) && m.desc.equals(method.desc)
                    && (m.access & ACC_STATIC) == 0)) {
                return;
            }
            made.instructions.add(new MethodInsnNode(INVOKEVIRTUAL, target.name, name, method.desc));
        }
        made.instructions.add(new InsnNode(type.getReturnType().getOpcode(IRETURN)));
        target.methods.add(made);
    }

    /** Copies the handler into the target and calls it at the head or before each return of the selected methods. */
    private void inject(ClassNode mixin, ClassNode target, MethodNode handler, AnnotationNode inject) {
        boolean cancellable = (Boolean) value(inject, "cancellable", false);
        List<?> at = (List<?>) value(inject, "at", List.of());
        String where = at.size() == 1 ? (String) value((AnnotationNode) at.get(0), "value", "") : "";
        for (Object selector : (List<?>) value(inject, "method", List.of())) {
            String[] parts = ((String) selector).split("(?=\\()", 2);
            MethodNode method = target.methods.stream().filter(m -> m.name.equals(parts[0])
                    && (parts.length == 1 || m.desc.equals(parts[1]))).findFirst().orElse(null);
            if (method == null || !where.matches("HEAD|RETURN") || !method.desc.endsWith(")V")) {
                continue;
            }
            Type[] arguments = Type.getArgumentTypes(method.desc);
            boolean passArguments = handler.desc.equals(method.desc.replace(")V", "L" + CALLBACK + ";)V"));
            if (!passArguments && !handler.desc.equals("(L" + CALLBACK + ";)V")) {
                continue;
            }
            MethodNode copy = new MethodNode(handler.access, "handler$" + handlers++ + "$" + handler.name,
                    handler.desc, null, handler.exceptions.toArray(new String[0]));
            handler.accept(copy);
            // The mixin's @Shadow members and this are the target's own.
            for (AbstractInsnNode insn : copy.instructions) {
                if (insn instanceof FieldInsnNode field && field.owner.equals(mixin.name)) {
                    field.owner = target.name;
                } else if (insn instanceof MethodInsnNode call && call.owner.equals(mixin.name)) {
                    call.owner = target.name;
                } else if (insn instanceof FrameNode frame) {
                    for (List<Object> types : Arrays.asList(frame.local, frame.stack)) {
                        if (types != null) {
                            types.replaceAll(type -> mixin.name.equals(type) ? target.name : type);
                        }
                    }
                }
            }
            copy.localVariables = null;
            target.methods.add(copy);
            if (where.equals("HEAD")) {
                InsnList call = call(target, method, copy, arguments, passArguments, cancellable);
                if (cancellable) {
                    LabelNode proceed = new LabelNode();
                    call.add(new VarInsnNode(ALOAD, method.maxLocals));
                    call.add(new MethodInsnNode(INVOKEVIRTUAL, CALLBACK, "isCancelled", "()Z"));
                    call.add(new JumpInsnNode(IFEQ, proceed));
                    call.add(new InsnNode(RETURN));
                    cancelReturns.add(call.getLast());
                    call.add(proceed);
                    // The method's first frame: its arguments. The NOP keeps it apart from a frame the body starts with.
                    call.add(new FrameNode(F_SAME, 0, null, 0, null));
                    call.add(new InsnNode(NOP));
                }
                method.instructions.insert(call);
            } else {
                for (AbstractInsnNode insn : method.instructions.toArray()) {
                    if (insn.getOpcode() == RETURN && !cancelReturns.contains(insn)) {
                        method.instructions.insertBefore(insn, call(target, method, copy, arguments, passArguments, false));
                    }
                }
            }
        }
    }

    /** Makes a new CallbackInfo, keeps it in a new local and calls the handler with it. */
    private static InsnList call(ClassNode target, MethodNode method, MethodNode handler, Type[] arguments,
            boolean passArguments, boolean cancellable) {
        boolean isStatic = (method.access & ACC_STATIC) != 0;
        InsnList code = new InsnList();
        code.add(new TypeInsnNode(NEW, CALLBACK));
        code.add(new InsnNode(DUP));
        code.add(new LdcInsnNode(method.name));
        code.add(new InsnNode(cancellable ? ICONST_1 : ICONST_0));
        code.add(new MethodInsnNode(INVOKESPECIAL, CALLBACK, "<init>", "(Ljava/lang/String;Z)V"));
        code.add(new VarInsnNode(ASTORE, method.maxLocals));
        if (!isStatic) {
            code.add(new VarInsnNode(ALOAD, 0));
        }
        if (passArguments) {
            loadArguments(code, arguments, isStatic ? 0 : 1);
        }
        code.add(new VarInsnNode(ALOAD, method.maxLocals));
        code.add(new MethodInsnNode(isStatic ? INVOKESTATIC : INVOKESPECIAL, target.name, handler.name, handler.desc));
        return code;
    }

    private static void loadArguments(InsnList code, Type[] arguments, int slot) {
        for (Type argument : arguments) {
            code.add(new VarInsnNode(argument.getOpcode(ILOAD), slot));
            slot += argument.getSize();
        }
    }

    /** The mixin annotation of the name under {@code org.spongepowered.asm.mixin}, if present. */
    private static @Nullable AnnotationNode annotation(@Nullable List<AnnotationNode> visible,
            @Nullable List<AnnotationNode> invisible, String name) {
        for (List<AnnotationNode> list : Arrays.asList(visible, invisible)) {
            for (AnnotationNode node : list == null ? List.<AnnotationNode>of() : list) {
                if (node.desc.equals("Lorg/spongepowered/asm/mixin/" + name + ";")) {
                    return node;
                }
            }
        }
        return null;
    }

    private static Object value(@Nullable AnnotationNode annotation, String key, Object fallback) {
        for (int i = 0; annotation != null && annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(key)) {
                return annotation.values.get(i + 1);
            }
        }
        return fallback;
    }

    private static @Nullable String text(String path) throws IOException {
        byte[] bytes = resource(path);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte @Nullable [] resource(String path) throws IOException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
