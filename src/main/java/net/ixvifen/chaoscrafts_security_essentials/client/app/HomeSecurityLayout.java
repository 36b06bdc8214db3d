/*
 * Computes pixel rectangles for the security dashboard and the multi-camera view. dashboard and
 * multi choose an arrangement from the slot count and the available width, and grid fills cells
 * row by row. Every cell is passed through fitMonitor, so each returned rectangle is the largest
 * 1.52:1 box centred in its cell. All methods are static and stateless, and neighbouring cells are
 * GAP pixels apart.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.app;

import java.util.ArrayList;
import java.util.List;

public final class HomeSecurityLayout {
    public static final int GAP = 8;
    private HomeSecurityLayout() { }
    /**
     * Edges are inclusive, so a point on the right or bottom border counts as inside.
     */
    public record Rect(int x, int y, int width, int height) { public boolean contains(double px, double py) { return px >= x && px <= x + width && py >= y && py <= y + height; } }

    public static List<Rect> dashboard(int x, int y, int width, int height, int count) {
        // Count is clamped to 0..4, and zero or a negative count gives an empty list.
        int n = Math.max(0, Math.min(4, count));
        List<Rect> result = new ArrayList<>(n);
        if (n == 0) return result;
        // Areas under 520 wide stack the cells vertically instead of splitting into main and side
        // panes; e.g. height 300 with three cells gives rows of (300 - 16) / 3 = 94.
        if (n == 1 || width < 520) {
            if (n == 1) result.add(fitMonitor(new Rect(x, y, width, height)));
            else {
                int rowHeight = Math.max(1, (height - GAP * (n - 1)) / n);
                for (int i = 0; i < n; i++) result.add(fitMonitor(new Rect(x, y + i * (rowHeight + GAP), width, rowHeight)));
            }
            return result;
        }
        // The main pane takes 62% of the width but at least 280; for width 800 that is 496,
        // leaving 800 - 496 - 8 = 296 for the side column.
        int mainWidth = Math.max(280, Math.round(width * 0.62F));
        int sideWidth = Math.max(1, width - mainWidth - GAP);
        result.add(fitMonitor(new Rect(x, y, mainWidth, height)));
        int sideCount = n - 1;
        int sideHeight = Math.max(1, (height - GAP * (sideCount - 1)) / sideCount);
        for (int i = 0; i < sideCount; i++) result.add(fitMonitor(new Rect(x + mainWidth + GAP, y + i * (sideHeight + GAP), sideWidth, sideHeight)));
        return result;
    }

    public static List<Rect> multi(int x, int y, int width, int height, int slots) {
        // Slots are clamped to 1..8. Three slots only get the large-plus-two layout at width 480
        // or more; otherwise they fall through to the 3x2 or 2x3 grid used for five and six.
        int n = Math.max(1, Math.min(8, slots));
        if (n == 1) return List.of(fitMonitor(new Rect(x, y, width, height)));
        // Two slots go side by side only when the area is at least 1.55 times wider than it is
        // tall.
        if (n == 2) return width >= height * 1.55F ? grid(x, y, width, height, 2, 1, n) : grid(x, y, width, height, 1, 2, n);
        if (n == 3 && width >= 480) {
            int main = Math.round(width * 0.64F);
            int side = width - main - GAP;
            int half = (height - GAP) / 2;
            return List.of(fitMonitor(new Rect(x, y, main, height)), fitMonitor(new Rect(x + main + GAP, y, side, half)), fitMonitor(new Rect(x + main + GAP, y + half + GAP, side, half)));
        }
        if (n == 4) return grid(x, y, width, height, 2, 2, n);
        if (n <= 6) return grid(x, y, width, height, width >= 430 ? 3 : 2, width >= 430 ? 2 : 3, n);
        return grid(x, y, width, height, width >= 620 ? 4 : 2, width >= 620 ? 2 : 4, n);
    }

    private static List<Rect> grid(int x, int y, int width, int height, int columns, int rows, int n) {
        List<Rect> result = new ArrayList<>(n);
        int cellWidth = Math.max(1, (width - GAP * (columns - 1)) / columns);
        int cellHeight = Math.max(1, (height - GAP * (rows - 1)) / rows);
        // With 3 columns, index 4 lands at column 1, row 1.
        for (int i = 0; i < n; i++) { int col = i % columns; int row = i / columns; result.add(fitMonitor(new Rect(x + col * (cellWidth + GAP), y + row * (cellHeight + GAP), cellWidth, cellHeight))); }
        return result;
    }

    public static Rect fitMonitor(Rect available) {
        float aspect = 1.52F;
        int width = available.width;
        // Width limits first; if that is too tall, height limits instead. E.g. for 400x200, 400 /
        // 1.52 rounds to 263, which exceeds 200, so the box becomes 304x200, offset 48 from the
        // left.
        int height = Math.round(width / aspect);
        if (height > available.height) { height = available.height; width = Math.round(height * aspect); }
        return new Rect(available.x + (available.width - width) / 2, available.y + (available.height - height) / 2, Math.max(1, width), Math.max(1, height));
    }
}
