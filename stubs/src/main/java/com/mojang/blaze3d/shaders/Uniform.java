// Stand-in for Mojang's Uniform: a named shader uniform whose values are uploaded when the program is applied.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL20;

public class Uniform {
    private final String name;
    private final String type;
    private final float[] values;
    private int location = -1;

    public Uniform(String name, String type, float[] values) {
        this.name = name;
        this.type = type;
        this.values = values;
    }

    public String getName() { return name; }

    public void setLocation(int location) { this.location = location; }

    /** set(float) */
    public void m_5985_(float a) { values[0] = a; }

    /** set(float, float) */
    public void m_7971_(float a, float b) {
        values[0] = a;
        values[1] = b;
    }

    /** set(float, float, float) */
    public void m_5889_(float a, float b, float c) {
        values[0] = a;
        values[1] = b;
        values[2] = c;
    }

    /** set(float, float, float, float) */
    public void m_5805_(float a, float b, float c, float d) {
        values[0] = a;
        values[1] = b;
        values[2] = c;
        values[3] = d;
    }

    /** set(Matrix4f) */
    public void m_5679_(Matrix4f matrix) { matrix.get(values); }

    /** upload */
    public void m_85633_() {
        if (location < 0) return;
        switch (type) {
            case "int" -> GL20.glUniform1i(location, (int) values[0]);
            case "matrix4x4" -> GL20.glUniformMatrix4fv(location, false, values);
            // Other types, matrix3x3 among them, are sent as a float vector of at most four
            // values; Minecraft's Uniform uploads 2x2 and 3x3 matrices as matrices.
            default -> {
                switch (values.length) {
                    case 1 -> GL20.glUniform1f(location, values[0]);
                    case 2 -> GL20.glUniform2f(location, values[0], values[1]);
                    case 3 -> GL20.glUniform3f(location, values[0], values[1], values[2]);
                    default -> GL20.glUniform4f(location, values[0], values[1], values[2], values[3]);
                }
            }
        }
    }
}
