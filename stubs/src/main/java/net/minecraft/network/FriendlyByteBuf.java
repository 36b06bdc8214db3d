// Stand-in for Minecraft's FriendlyByteBuf: Minecraft's wire helpers over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public ByteBuf unwrap() { return source; }

    public int readableBytes() { return source.readableBytes(); }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); }

    /** writeUtf(s, maxLength): throws when the string is longer than the limit, as Minecraft does */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Minecraft throws netty's EncoderException and also rejects encodings longer than three
        // bytes per allowed character; this stub checks only the character count.
        if (s.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf(maxLength) */
    public String m_130136_(int maxLength) {
        int length = m_130242_();
        // Minecraft throws netty's DecoderException for these length checks, not
        // IllegalStateException.
        if (length > maxLength * 3 || length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        String s = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.skipBytes(length);
        if (s.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID */
    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); }

    /** writeBlockPos */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        // Minecraft writes the position packed into one long (8 bytes), while this stub writes
        // three ints (12 bytes).
        source.writeInt(pos.m_123341_());
        source.writeInt(pos.m_123342_());
        source.writeInt(pos.m_123343_());
        return this;
    }

    /** readBlockPos */
    public BlockPos m_130135_() { return new BlockPos(source.readInt(), source.readInt(), source.readInt()); }

    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }

    public int readInt() { return source.readInt(); }

    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }

    public long readLong() { return source.readLong(); }

    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }

    public float readFloat() { return source.readFloat(); }

    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }

    public double readDouble() { return source.readDouble(); }

    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }

    public boolean readBoolean() { return source.readBoolean(); }

    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }

    public byte readByte() { return source.readByte(); }
}
