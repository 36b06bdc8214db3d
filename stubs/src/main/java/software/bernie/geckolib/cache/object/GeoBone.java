// Stand-in for GeckoLib's GeoBone: a named bone's rotation (radians); no mesh.
package software.bernie.geckolib.cache.object;

public class GeoBone {
    private final String name;
    private float rotX, rotY, rotZ;

    public GeoBone(String name) { this.name = name; }

    public String getName() { return name; }

    public float getRotX() { return rotX; }

    public float getRotY() { return rotY; }

    public float getRotZ() { return rotZ; }

    public void setRotX(float value) { rotX = value; }

    public void setRotY(float value) { rotY = value; }

    public void setRotZ(float value) { rotZ = value; }
}
