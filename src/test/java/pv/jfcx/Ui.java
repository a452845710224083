package pv.jfcx;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.plaf.basic.BasicTreeUI;

/** Events dispatched to components as a user makes them. */
final class Ui
{
	static void press(Component c, int code, int modifiers)
	{
		press(c, code, KeyEvent.CHAR_UNDEFINED, modifiers);
	}

	static void press(Component c, int code, char ch, int modifiers)
	{
		// Touches KFM so its class initialisation installs the Display as focus manager before any
		// event is sent.
		KFM.getClass();
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, modifiers, code, ch));
	}

	static void type(Component c, String s)
	{
		KFM.getClass();
		for (char ch : s.toCharArray())
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
	}

	/** A left button event; MOUSE_CLICKED follows MOUSE_RELEASED as the toolkit does. */
	static void mouse(Component c, int id, int x, int y, int clicks, int modifiers)
	{
		// The button down mask is set only while the button is held, on press and drag.
		int button = (id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED) ? InputEvent.BUTTON1_DOWN_MASK : 0;
		c.dispatchEvent(new MouseEvent(c, id, 0, modifiers | button, x, y, clicks, false, MouseEvent.BUTTON1));
		if (id == MouseEvent.MOUSE_RELEASED)
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, modifiers, x, y, clicks, false, MouseEvent.BUTTON1));
	}

	static void click(Component c, int x, int y, int clicks)
	{
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, clicks, 0);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, clicks, 0);
	}

	/** Makes c the focus owner and sends it FOCUS_GAINED. */
	static void focus(Component c)
	{
		KFM.focus(c);
	}

	static void focusLost(Component c)
	{
		KFM.redispatchEvent(c, new FocusEvent(c, FocusEvent.FOCUS_LOST));
	}

	/**
	 * Stands in for the display: a headless toolkit shows no window, so the focus
	 * manager would drop the key and focus events of every component.
	 */
	static final Display KFM = new Display();

	static class Display extends DefaultKeyboardFocusManager
	{
		Display()
		{
			KeyboardFocusManager.setCurrentKeyboardFocusManager(this);
			// Every key event goes straight to its own component; returning true keeps the manager
			// from handling it further.
			addKeyEventDispatcher(e -> { redispatchEvent(e.getComponent(), e); return true; });
		}

		void focus(Component c)
		{
			// Sets the focus owner directly, as no window can be focused.
			setGlobalFocusOwner(c);
			redispatchEvent(c, new FocusEvent(c, FocusEvent.FOCUS_GAINED));
		}
	}

	/**
	 * A tree UI whose press selects as the look and feel's does without a Ctrl key;
	 * the headless toolkit can't answer the menu shortcut key that the look and feel asks for.
	 */
	static BasicTreeUI treeUI()
	{
		return new BasicTreeUI()
		{
			protected boolean isToggleSelectionEvent(MouseEvent e)
			{
				return e.isControlDown();
			}
		};
	}

	static int[] pixels(Icon icon)
	{
		// ARGB keeps transparent pixels apart from painted ones.
		BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		icon.paintIcon(null, img.getGraphics(), 0, 0);
		// Scan size equals the width, so pixel (x, y) is at index y * width + x.
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}
}
