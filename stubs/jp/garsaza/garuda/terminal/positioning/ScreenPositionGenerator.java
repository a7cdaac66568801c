package jp.garsaza.garuda.terminal.positioning;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for the host platform's screen positioning (stubs/): reads "position.settings" in the
 * working folder, a properties file with screen, x, y, width and height. A value that is missing,
 * or no file at all, gives -1.
 */
public class ScreenPositionGenerator {

	public static final String POSITION_FILE = "position.settings";

	public static TerminalScreenPosition initializePosition() throws IOException {
		Properties settings = new Properties();
		File file = new File(POSITION_FILE);
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				settings.load(in);
			}
		}
		return new TerminalScreenPosition(value(settings, "screen"), value(settings, "x"), value(settings, "y"),
				value(settings, "width"), value(settings, "height"));
	}

	private static int value(Properties settings, String key) {
		return Integer.parseInt(settings.getProperty(key, "-1").trim());
	}
}
