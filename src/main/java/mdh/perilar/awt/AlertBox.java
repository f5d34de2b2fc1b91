/*
 * Shows a modal AWT dialog with a message or component in the center and a row of buttons built
 * from a "|"-separated list, and reports which button closed it. The constructor wires one key
 * listener onto the dialog and every child so that letter shortcuts, Escape and Enter map to
 * button commands through the keys table. A button action or mapped key parses the button's index
 * into the button field and disposes the dialog. popup sizes and places the dialog, then blocks in
 * setVisible until that happens, and returns the index, or -1 if no button was chosen.
 */
package mdh.perilar.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.StringTokenizer;

import mdh.perilar.Logger;

/** Pop-up stuff */
public class AlertBox extends Dialog implements ActionListener, KeyListener {
	private static final long serialVersionUID = -4808820483946558790L;
	private static final boolean DEBUG = false;

	private Frame frame;
	private Component center;
	/**
	 * Index of the chosen button, set by actionPerformed; stays -1 until a button command arrives.
	 */
	private int button = -1;
	/**
	 * Maps key text as KeyEvent reports it (such as "S", "Escape", "Enter") to a button command
	 * "AlertBox.n".
	 */
	private HashMap<String,String> keys = new HashMap<String,String>();

	private static final Font NORMALFONT = new Font("SansSerif", Font.PLAIN, 12);
	private static final Font MONOFONT = new Font("Monospaced", Font.PLAIN, 12);

	public AlertBox(Frame frame, String title, Object message, String buttons) {
		this(frame, title, message, buttons, true);
	}

	public AlertBox(Frame frame, String title, Object message, String buttons, boolean useShortcuts) {
		super(frame, title, true);
		this.frame = frame;
		if (DEBUG)
			listChildren(this, "");

		// Only the bare dialog exists here, so the center component and each button are passed to
		// addListeners again as they are added.
		addListeners(this);

		setLayout(new BorderLayout());

		// A plain string becomes a label; a string with line breaks gets the monospaced font so
		// multi-line text keeps its columns. Any other message must already be a Component or the
		// cast below throws.
		if (message instanceof String) {
			String s = (String)message;
			MultiLabel lbl = new MultiLabel(s);
			lbl.setForeground(Color.black);
			lbl.setBackground(Color.white);
			if (s.indexOf('\n') >= 0)
				lbl.setFont(MONOFONT);
			else
				lbl.setFont(NORMALFONT);
			message = lbl;
		}
		center = (Component)message;
		add(center, BorderLayout.CENTER);

		addListeners(center);

		Panel p = new Panel();
		int buttonCount = 0;
		StringTokenizer st = new StringTokenizer(buttons, "|");
		while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			// Each button shows its first letter uppercased in brackets, so "Save|Cancel" gives
			// "[S]ave" as AlertBox.0 and "[C]ancel" as AlertBox.1, with S, C and Escape mapped
			// when shortcuts are on.
			char c = Character.toUpperCase(tok.charAt(0));
			Button b = new Button("["+c+"]"+tok.substring(1));
			String cmd = "AlertBox."+buttonCount;
			b.setActionCommand(cmd);
			if (useShortcuts)
				keys.put(String.valueOf(c), cmd);
			if (tok.equals("Cancel")) {
				keys.put("Escape", cmd);
			} else if (tok.equals("OK")) {
				keys.put("Enter", cmd);
			}
			b.addActionListener(this);
			addListeners(b);
			p.add(b);
			buttonCount++;
		}
		// With zero or one button, Escape and Enter both map to AlertBox.0, replacing any mapping
		// the loop made.
		if (buttonCount <= 1) {
			keys.put("Escape", "AlertBox.0");
			keys.put("Enter", "AlertBox.0");
		}

		add(p, BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		if (cmd != null && cmd.startsWith("AlertBox.")) {
			try {
				// The suffix after "AlertBox." is the button index; dispose ends the modal wait in
				// popup, which then returns this value.
				button = Integer.parseInt(cmd.substring("AlertBox.".length()));
				dispose();
				return;
			} catch (NumberFormatException e) {
				// fall through
			}
		}
		Logger.error("ERROR!  AlertBox unknown command "+cmd);
	}

	/* Add the KeyListener to the given component and all its subcomponents. */
	private void addListeners(Component comp) {
		comp.addKeyListener(this);
		if (comp instanceof Container) {
			Container cont = (Container)comp;
			for (Component child : cont.getComponents()) {
				addListeners(child);
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent ke) {
		// do nothing
	}

	@Override
	public void keyReleased(KeyEvent ke) {
		// Rebuilds the same text format the keys table uses, such as "Ctrl+S" or plain "S";
		// matching happens on key release.
		String keytext = KeyEvent.getKeyModifiersText(ke.getModifiers());
		if (keytext.length() > 0)
			keytext += "+";
		keytext += KeyEvent.getKeyText(ke.getKeyCode());
		String cmd = keys.get(keytext);
		if (cmd != null) {
			actionPerformed(new ActionEvent(ke.getSource(), ActionEvent.ACTION_PERFORMED, cmd));
		}
	}

	@Override
	public void keyTyped(KeyEvent ke) {
		// do nothing
	}

	public int popup() {
		pack();
		Dimension sz = getPreferredSize();

		//center on frame
		Rectangle rect = frame.getBounds();
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension desktop = tk.getScreenSize();
		Insets insets = tk.getScreenInsets(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());
		// Centers on the owner frame, then clamps inside the screen insets; a 300-wide dialog over
		// a frame at x=100 and 800 wide gives x=350 before clamping.
		int x = Math.min(Math.max(insets.left, rect.x+(rect.width-sz.width)/2), desktop.width-insets.right-sz.width);
		int y = Math.min(Math.max(insets.top, rect.y+(rect.height-sz.height)/2), desktop.height-insets.bottom-sz.height);
		setBounds(x, y, sz.width, sz.height);
		setVisible(true);
		return button;
	}

	/**
	 * Logs the component tree with preferred sizes, indenting two spaces per level; only called
	 * when DEBUG is set.
	 */
	private void listChildren(Component parent, String indent) {
		Dimension d = parent.getPreferredSize();
		Logger.log(indent +
				parent.getClass().getName() + " " + parent.getName() +
				" " + d.width + "x" + d.height);
		if (parent instanceof Container) {
			for (Component child : ((Container)parent).getComponents()) {
				listChildren(child, indent + "  ");
			}
		}
	}
}
