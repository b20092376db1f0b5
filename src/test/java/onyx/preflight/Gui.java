package onyx.preflight;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/** Small helpers to drive the screens of the program under Xvfb. */
final class Gui
{
	private Gui() {
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T onEdt(Supplier<T> s) throws Exception {
		AtomicReference<T> ref = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> ref.set(s.get()));
		return ref.get();
	}

	static void waitFor(BooleanSupplier condition, String what) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	private static <T extends Component> void collect(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, type, found);
			}
		}
	}

	/** Waits for a showing dialog that holds a component of the type, returns that component. */
	static <T extends Component> T waitForDialogWith(Class<T> type) throws Exception {
		AtomicReference<T> ref = new AtomicReference<T>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					List<T> l = find(w, type);
					if (!l.isEmpty()) {
						ref.set(l.get(0));
						return true;
					}
				}
			}
			return false;
		}, "a dialog with " + type.getSimpleName());
		return ref.get();
	}

	static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
		AtomicReference<T> ref = new AtomicReference<T>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					ref.set(type.cast(w));
					return true;
				}
			}
			return false;
		}, type.getSimpleName());
		return ref.get();
	}

	/** Answers the file chooser the program shows with the given files. */
	static void choose(File... files) throws Exception {
		JFileChooser chooser = waitForDialogWith(JFileChooser.class);
		onEdt(() -> {
			if (chooser.isMultiSelectionEnabled()) {
				chooser.setSelectedFiles(files);
			}
			chooser.setSelectedFile(files[0]);
			chooser.approveSelection();
		});
	}

	static List<JDialog> showingDialogs() {
		List<JDialog> l = new ArrayList<JDialog>();
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				l.add((JDialog) w);
			}
		}
		return l;
	}

	/** Closes the message dialog the program shows, returns its title and texts. */
	static String closeDialog() throws Exception {
		waitFor(() -> !showingDialogs().isEmpty(), "a dialog");
		// a modal dialog shown from a worker thread must have entered its wait before it is closed,
		// or that thread is never woken
		Thread.sleep(300);
		JDialog d = showingDialogs().get(0);
		StringBuilder text = new StringBuilder(String.valueOf(d.getTitle()));
		for (javax.swing.JLabel l : find(d, javax.swing.JLabel.class)) {
			text.append(' ').append(l.getText());
		}
		for (javax.swing.text.JTextComponent t : find(d, javax.swing.text.JTextComponent.class)) {
			text.append(' ').append(t.getText());
		}
		onEdt(() -> d.dispose());
		return text.toString();
	}
}
