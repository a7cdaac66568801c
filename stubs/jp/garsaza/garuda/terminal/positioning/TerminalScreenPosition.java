package jp.garsaza.garuda.terminal.positioning;

/** Stand-in for the host platform's stored window position (stubs/); -1 means not set. */
public class TerminalScreenPosition {

	private final int screenNumber;
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public TerminalScreenPosition(int screenNumber, int x, int y, int width, int height) {
		this.screenNumber = screenNumber;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getScreenNumber() {
		return screenNumber;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
