/* Stand-in for the Mac OS X application adapter: hands the handlers to java.awt.Desktop where it supports them. */
package apple.dts.samplecode.osxadapter;

import java.awt.Desktop;
import java.io.File;
import java.lang.reflect.Method;

public class OSXAdapter {
	public static void setQuitHandler(final Object target, final Method handler) {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
			// Quits whatever the handler returns; the Mac OS X adapter lets a false result cancel
			// the quit.
			Desktop.getDesktop().setQuitHandler((e, response) -> {
				invoke(target, handler);
				response.performQuit();
			});
		}
	}

	public static void setAboutHandler(final Object target, final Method handler) {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT)) {
			Desktop.getDesktop().setAboutHandler(e -> invoke(target, handler));
		}
	}

	/** The handler takes the path of each file the system asks to open. */
	public static void setFileHandler(final Object target, final Method handler) {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_FILE)) {
			Desktop.getDesktop().setOpenFileHandler(e -> {
				for (File f : e.getFiles()) {
					invoke(target, handler, f.getPath());
				}
			});
		}
	}

	private static void invoke(Object target, Method handler, Object... args) {
		try {
			handler.setAccessible(true);
			handler.invoke(target, args);
		} catch (Exception e) {
			System.err.println("OSXAdapter: " + e);
		}
	}
}
