// Stand-in for Minecraft's Util: clock helpers.
package net.minecraft;

public class Util {
    /** getMillis */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }

    /** getNanos */
    public static long m_137569_() { return System.nanoTime(); }
}
