// Stand-in for Minecraft's Options: the settings the mod reads.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /** renderDistance */
    public OptionInstance<Integer> m_231984_() { return renderDistance; }

    /** getCameraType */
    public CameraType m_92176_() { return cameraType; }

    /** setCameraType */
    public void m_92157_(CameraType type) { cameraType = type; }
}
