// Stand-in for Mojang's VertexSorting: how translucent quads are ordered (not applied here).
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    /** DISTANCE_TO_ORIGIN */
    VertexSorting f_276450_ = new VertexSorting() {};
    /** ORTHOGRAPHIC_Z */
    VertexSorting f_276633_ = new VertexSorting() {};
}
