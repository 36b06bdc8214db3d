// Stand-in for Minecraft's Packet: something the server sends the client.
package net.minecraft.network.protocol;

public interface Packet<T> {}
