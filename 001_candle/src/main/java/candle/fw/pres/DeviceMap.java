package candle.fw.pres;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Maps device sizes (screen pixels) to world sizes, the units in which the
 * client keeps the sizes of its frames: pixels of a 96 dpi screen.
 */
public final class DeviceMap {

    /** Resolution of the world units, in dots per inch. */
    public static final int WORLD_DPI = 96;

    private DeviceMap() {
    }

    public static Dimension deviceToWorld(Dimension device) {
        int dpi = deviceResolution();
        return new Dimension(device.width * WORLD_DPI / dpi, device.height * WORLD_DPI / dpi);
    }

    private static int deviceResolution() {
        if (GraphicsEnvironment.isHeadless()) {
            return WORLD_DPI;
        }
        int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        return dpi > 0 ? dpi : WORLD_DPI;
    }
}
