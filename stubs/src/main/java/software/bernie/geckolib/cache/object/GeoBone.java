// Stand-in for GeckoLib's GeoBone: a named bone's rotation (radians); no mesh.
package software.bernie.geckolib.cache.object;

/** Only the rotation about Y is kept: nothing reads the others. */
public class GeoBone {
    private float rotY;

    public float getRotY() { return rotY; }

    public void setRotX(float value) {}

    public void setRotY(float value) { rotY = value; }

    public void setRotZ(float value) {}
}
