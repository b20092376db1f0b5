package onyx.mediamanager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Drives the program's screens from a test: finds components and windows, runs code on the
 * event thread and presses buttons the way a user does.
 */
final class Ui
{
	private Ui()
	{
	}

	static <T> T onEdt(Callable<T> c) throws Exception
	{
		if (SwingUtilities.isEventDispatchThread())
			return c.call();
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(c.call());
			}
			catch (Exception e)
			{
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	static void onEdt(Runnable r) throws Exception
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			r.run();
			return;
		}
		SwingUtilities.invokeAndWait(r);
	}

	/** Runs r later on the event thread, for actions that open a modal dialog. */
	static void later(Runnable r)
	{
		SwingUtilities.invokeLater(r);
	}

	static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> p)
	{
		List<T> found = new ArrayList<T>();
		collect(root, type, p, found);
		return found;
	}

	private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> p, List<T> found)
	{
		if (type.isInstance(c) && p.test(type.cast(c)))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, type, p, found);
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p)
	{
		List<T> all = findAll(root, type, p);
		return all.isEmpty() ? null : all.get(0);
	}

	/** Waits up to 20 s for a showing window of the given type that passes p. */
	static <T extends Window> T waitWindow(Class<T> type, Predicate<T> p) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			T w = onEdt(() -> {
				for (Window win : Window.getWindows())
					if (type.isInstance(win) && win.isShowing() && p.test(type.cast(win)))
						return type.cast(win);
				return null;
			});
			if (w != null)
				return w;
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " showed up");
	}

	/** Waits up to 20 s for the condition, checked on the event thread. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			if (Boolean.TRUE.equals(onEdt(condition)))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Presses the showing button with the given text inside the window. */
	static void press(Container root, String text) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		AbstractButton b;
		while ((b = onEdt(() -> find(root, AbstractButton.class, x -> x.isShowing() && x.isEnabled() && text.equals(x.getText())))) == null
				&& System.currentTimeMillis() < end)
			Thread.sleep(100);
		if (b == null)
		{
			List<String> texts = onEdt(() -> {
				List<String> l = new ArrayList<String>();
				for (AbstractButton x : findAll(root, AbstractButton.class, x -> x.isShowing()))
					l.add(x.getText());
				return l;
			});
			throw new AssertionError("no button '" + text + "' among " + texts);
		}
		AbstractButton button = b;
		later(() -> button.doClick());
	}

	/** True when a label or text component inside root shows the given text. */
	static boolean hasText(Container root, String text) throws Exception
	{
		return onEdt(() -> find(root, Component.class, c -> (c instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel) c).getText()))
				|| (c instanceof javax.swing.text.JTextComponent && text.equals(((javax.swing.text.JTextComponent) c).getText()))) != null);
	}

	/** True when a showing label inside root contains the given text. */
	static boolean labelContains(Container root, String text) throws Exception
	{
		return onEdt(() -> find(root, javax.swing.JLabel.class, l -> l.isShowing() && l.getText() != null && l.getText().contains(text)) != null);
	}

	/** Presses the showing button with the given tool tip (the wizard's icon buttons). */
	static void pressTip(Container root, String tip) throws Exception
	{
		AbstractButton b = onEdt(() -> find(root, AbstractButton.class, x -> x.isShowing() && x.isEnabled() && tip.equals(x.getToolTipText())));
		if (b == null)
			throw new AssertionError("no button with tip '" + tip + "'");
		later(() -> b.doClick());
	}

	/** Picks the file in the program's file chooser and approves it. */
	static void choose(java.io.File file) throws Exception
	{
		java.awt.Dialog d = waitWindow(java.awt.Dialog.class, w -> find(w, javax.swing.JFileChooser.class, c -> true) != null);
		onEdt(() -> {
			javax.swing.JFileChooser c = find(d, javax.swing.JFileChooser.class, x -> true);
			c.setSelectedFile(file);
			c.approveSelection();
		});
	}

	/** Clicks the item with the given text in the drop-down button's menu. */
	static void menu(Container root, String button, String item) throws Exception
	{
		javax.swing.JMenuItem mi = onEdt(() -> {
			onyx.framework.controls.DropDownButtonMenu b = find(root, onyx.framework.controls.DropDownButtonMenu.class, x -> x.isShowing() && button.equals(x.getText()));
			for (java.awt.Component c : b.getMenu().getComponents())
				if (c instanceof javax.swing.JMenuItem && item.equals(((javax.swing.JMenuItem) c).getText()))
					return (javax.swing.JMenuItem) c;
			return null;
		});
		if (mi == null)
			throw new AssertionError("no menu item '" + item + "'");
		later(() -> mi.doClick());
	}

	/** A mouse click on the component: the pointer enters, presses and releases. */
	static void click(Component c)
	{
		later(() -> {
			long t = System.currentTimeMillis();
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_ENTERED, t, 0, 5, 5, 0, false));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
	}

	static void copy(Path from, Path to) throws IOException
	{
		try (Stream<Path> s = Files.walk(from))
		{
			for (Path f : (Iterable<Path>) s::iterator)
			{
				Path t = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f))
					Files.createDirectories(t);
				else
					Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
