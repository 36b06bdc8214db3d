// Stand-in for Minecraft's ShaderInstance: compiles a core shader (JSON + GLSL) into a GL program with its uniforms and samplers.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat format;
    private final int program;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final List<String> samplerNames = new ArrayList<>();
    private final Map<String, Integer> samplers = new LinkedHashMap<>();

    /** A built-in shader of the stand-in game: drawn with GL's fixed pipeline. */
    public ShaderInstance(String name, VertexFormat format) {
        this.name = name;
        this.format = format;
        // Program 0 means no GL program is made or deleted here, where Minecraft's ShaderInstance
        // always loads, compiles and links one from resources.
        this.program = 0;
    }

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.toString();
        this.format = format;
        JsonObject json = JsonParser.parseString(read(provider, new ResourceLocation(location.m_135827_(), "shaders/core/" + location.m_135815_() + ".json"))).getAsJsonObject();
        int vertex = compile(GL20.GL_VERTEX_SHADER, read(provider, stage(location, json.get("vertex").getAsString(), ".vsh")));
        int fragment = compile(GL20.GL_FRAGMENT_SHADER, read(provider, stage(location, json.get("fragment").getAsString(), ".fsh")));
        program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vertex);
        GL20.glAttachShader(program, fragment);
        List<String> elements = format.elements();
        for (int i = 0; i < elements.size(); i++) GL20.glBindAttribLocation(program, i, elements.get(i));
        GL20.glLinkProgram(program);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            throw new IOException("Could not link shader " + name + ": " + GL20.glGetProgramInfoLog(program));
        }
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(fragment);
        if (json.has("samplers")) {
            for (JsonElement e : json.getAsJsonArray("samplers")) samplerNames.add(e.getAsJsonObject().get("name").getAsString());
        }
        if (json.has("uniforms")) {
            for (JsonElement e : json.getAsJsonArray("uniforms")) {
                JsonObject u = e.getAsJsonObject();
                JsonArray defaults = u.getAsJsonArray("values");
                float[] values = new float[Math.max(defaults.size(), u.has("count") ? u.get("count").getAsInt() : 1)];
                for (int i = 0; i < defaults.size(); i++) values[i] = defaults.get(i).getAsFloat();
                Uniform uniform = new Uniform(u.get("name").getAsString(), u.get("type").getAsString(), values);
                uniform.setLocation(GL20.glGetUniformLocation(program, uniform.getName()));
                uniforms.put(uniform.getName(), uniform);
            }
        }
    }

    private static ResourceLocation stage(ResourceLocation shader, String name, String extension) {
        ResourceLocation id = new ResourceLocation(name.contains(":") ? name : shader.m_135827_() + ":" + name);
        return new ResourceLocation(id.m_135827_(), "shaders/core/" + id.m_135815_() + extension);
    }

    private static String read(ResourceProvider provider, ResourceLocation location) throws IOException {
        try (InputStream in = provider.open(location)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private int compile(int type, String source) throws IOException {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            throw new IOException("Could not compile shader " + name + ": " + GL20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public VertexFormat getVertexFormat() { return format; }

    public int getId() { return program; }

    /** getUniform: null when the shader has no such uniform */
    public Uniform m_173348_(String name) { return uniforms.get(name); }

    /** apply: binds the program, its samplers and uniforms */
    public void m_173363_() {
        GL20.glUseProgram(program);
        for (int i = 0; i < samplerNames.size(); i++) {
            Integer texture = samplers.get(samplerNames.get(i));
            // No method here fills samplers, so each sampler unit gets RenderSystem's shader
            // texture, while Minecraft's ShaderInstance can set a sampler by name.
            if (texture == null) texture = com.mojang.blaze3d.systems.RenderSystem.getShaderTexture(i);
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
            GL20.glUniform1i(GL20.glGetUniformLocation(program, samplerNames.get(i)), i);
        }
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        for (Uniform uniform : uniforms.values()) uniform.m_85633_();
    }

    /** clear */
    public void m_173362_() { GL20.glUseProgram(0); }

    @Override
    public void close() {
        if (program != 0) GL20.glDeleteProgram(program);
    }
}
