// Stand-in for Minecraft's Component: chat text, literal or translated through the loaded lang file.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Map;

public class Component {
    /** Translations from the loaded lang files, filled by the stand-in game. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String key;
    private final Object[] args;
    private final boolean literal;

    private Component(String key, Object[] args, boolean literal) {
        this.key = key;
        this.args = args;
        this.literal = literal;
    }

    /** literal */
    public static Component m_237113_(String text) { return new Component(text, new Object[0], true); }

    /** translatable */
    public static Component m_237115_(String key) { return new Component(key, new Object[0], false); }

    /** translatable(key, args) */
    public static Component m_237110_(String key, Object... args) { return new Component(key, args, false); }

    /** getString */
    public String getString() {
        if (literal) return key;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        String pattern = LANGUAGE.getOrDefault(key, key);
        try {
            return String.format(pattern, shown);
        } catch (java.util.IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public String toString() { return getString(); }
}
