package xyz.torravia.multi.ui;

/**
 * Đặt thanh phiên (rail) cạnh tay cầm overlay: bên trái hoặc bên phải, căn
 * giữa theo chiều dọc và giữ trong màn hình.
 */
public final class RailPlacement {
	private RailPlacement() {
	}

	/**
	 * @return {x, y} của rail, đã clamp trong màn hình.
	 */
	public static float[] place(
		float anchorX, float anchorY,
		float tabWidth,
		boolean dockLeft, float railWidth, float railHeight,
		float screenWidth, float screenHeight,
		float leftMargin, float rightMargin, float topMargin, float bottomMargin
	) {
		// Math.max keeps the upper bound at or above the lower one. A rail wider than the screen
		// then pins to leftMargin (bottomMargin for y).
		float maxX = Math.max(leftMargin, screenWidth - rightMargin - railWidth);
		float maxY = Math.max(bottomMargin, screenHeight - topMargin - railHeight);
		// Docked left, the rail's right edge meets anchorX. Otherwise its left edge meets the
		// tab's right edge.
		float x = dockLeft ? anchorX - railWidth : anchorX + tabWidth;
		x = clamp(x, leftMargin, maxX);
		// The tab is treated as tabWidth tall. anchorY 300, tabWidth 48 and railHeight 200 give y
		// 224.
		float y = clamp(anchorY + (tabWidth - railHeight) / 2f, bottomMargin, maxY);
		// Rail chồng lên ô 108px ở góc (leftMargin, bottomMargin) thì đẩy ra khỏi ô đó.
		float cornerEdge = 108f + bottomMargin;
		if (x < leftMargin + 108f && railWidth + x > leftMargin && y < cornerEdge && railHeight + y > bottomMargin) {
			// Capped at maxY, so with too little room the overlap can remain.
			y = Math.min(maxY, cornerEdge);
		}
		return new float[] {x, y};
	}

	private static float clamp(float value, float minimum, float maximum) {
		return Math.max(minimum, Math.min(maximum, value));
	}
}
