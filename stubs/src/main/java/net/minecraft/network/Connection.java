// Stand-in for Minecraft's Connection: the client's link to the integrated server (in this JVM).
package net.minecraft.network;

public class Connection {}
