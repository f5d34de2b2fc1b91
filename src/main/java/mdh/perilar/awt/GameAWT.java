/*
 * Runs the game in an AWT window: a frame with menus, a map display and two status lines. Menu
 * choices and key presses are both turned into command strings such as "move.n" and passed to
 * queueCommand, using the keys table filled while the menus are built. Alerts, input prompts, file
 * choosers, option lists and text views are each built as a component and shown in a modal
 * AlertBox, whose button index is returned. Afterwards, focus goes back to the map display, which
 * carries this object's key listener. Sounds and music are loaded from class resources and cached
 * by path.
 */
package mdh.perilar.awt;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import mdh.perilar.Game;
import mdh.perilar.Logger;

@SuppressWarnings("serial")
public class GameAWT extends Game implements ActionListener, KeyListener {
	private static final boolean TIMING = false;
	private static final Font MONOFONT = new Font("Monospaced", Font.PLAIN, 14);
	private static final Font STATUSFONT = new Font("SansSerif", Font.PLAIN, 12);
	private static boolean MAC_OS_X = false;

	/**
	 * Key text from getKeyText, such as "Ctrl+N" or "N", mapped to its command; plain and Ctrl
	 * forms of one letter are separate entries.
	 */
	private HashMap<String,String> keys = new HashMap<String,String>();

	private HashMap<String,AudioClip> sounds = new HashMap<String,AudioClip>();

	private Frame frame = new Frame("Perilar 0.4");
	private MenuBar menubar;
	private Menu menu;
	private MapDisplay mapDisplay;
	private TextField status1, status2;

	public static void main(String[] args) {
		// These properties are set before GameAWT is constructed, so they are in place when the
		// frame and menu bar are built.
		MAC_OS_X = System.getProperty("os.name").toLowerCase().startsWith("mac os x");
		if (MAC_OS_X) {
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("apple.awt.fileDialogForDirectories", "true");
		}
		System.setProperty("file.encoding", "UTF-8");
		System.setProperty("sun.jnu.encoding", "UTF-8");
		new GameAWT().run();
	}

	public GameAWT() {
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				doGameQuit();
			}
		});

		// Menus are built in open/close pairs: addMenu opens the menu field, addMenuItem and
		// addKey fill it, and closeMenu attaches it. The letter bindings in Move add plain keys
		// next to the keypad shortcuts shown in the item titles.
		menubar = new MenuBar();
		addMenu("Game");
			addMenuItem("New Game", "game.new", "c", KeyEvent.VK_N);
			addMenuItem("Load Game", "game.load", "c", KeyEvent.VK_L);
			addMenuItem("Save Game", "game.save", "c", KeyEvent.VK_S);
			menu.addSeparator();
			addMenuItem("Quit", "game.quit", "c", KeyEvent.VK_Q);
		closeMenu();
		addMenu("Move");
			addMenuItem("Northwest    Y", "move.nw", "", KeyEvent.VK_NUMPAD7);
			addKey("", KeyEvent.VK_Y, "move.nw");
			addMenuItem("North        K", "move.n", "", KeyEvent.VK_NUMPAD8);
			addKey("", KeyEvent.VK_K, "move.n");
			addMenuItem("Northeast    U", "move.ne", "", KeyEvent.VK_NUMPAD9);
			addKey("", KeyEvent.VK_U, "move.ne");
			addMenuItem("West         H", "move.w", "", KeyEvent.VK_NUMPAD4);
			addKey("", KeyEvent.VK_H, "move.w");
			addMenuItem("East         L", "move.e", "", KeyEvent.VK_NUMPAD6);
			addKey("", KeyEvent.VK_L, "move.e");
			addMenuItem("Southwest    B", "move.sw", "", KeyEvent.VK_NUMPAD1);
			addKey("", KeyEvent.VK_B, "move.sw");
			addMenuItem("South        J", "move.s", "", KeyEvent.VK_NUMPAD2);
			addKey("", KeyEvent.VK_J, "move.s");
			addMenuItem("Southeast    N", "move.se", "", KeyEvent.VK_NUMPAD3);
			addKey("", KeyEvent.VK_N, "move.se");
			addMenuItem("Wait         ,", "move.wait", "", KeyEvent.VK_NUMPAD5);
			addKey("", KeyEvent.VK_PERIOD, "move.wait");
		closeMenu();
		addMenu("Commands");
			addMenuItem("Items", "cmd.item", "", KeyEvent.VK_I);
		closeMenu();
		addMenu("Help");
			addMenuItem("About", "help.about", "c", KeyEvent.VK_A);
			addMenuItem("Help", "help.help", "", KeyEvent.VK_F1);
			menu.addSeparator();
			addMenuItem("View Past Messages", "help.past", "c", KeyEvent.VK_P);
			// VK_UNDEFINED is 0, so addMenuItem gives this item no shortcut.
			addMenuItem("View High Scores", "help.scores", "", KeyEvent.VK_UNDEFINED);
		closeMenu();
		frame.setMenuBar(menubar);

		mapDisplay = new MapDisplay();
		mapDisplay.addKeyListener(this);
		frame.add(mapDisplay, BorderLayout.CENTER);

		// status2 is added first and sits above status1, so the newest message is on the bottom
		// line.
		Panel p = new Panel(new GridLayout(0, 1, 0, 0));
		status2 = makeStatusBar();
		p.add(status2);
		status1 = makeStatusBar();
		p.add(status1);
		frame.add(p, BorderLayout.NORTH);

		frame.pack();
		// Packed and then fixed, so the window keeps the size the map display asks for.
		frame.setResizable(false);

		frame.setVisible(true);
	}

	private TextField makeStatusBar() {
		TextField st = new TextField();
		st.setEditable(false);
		// Not focusable, yet it carries the key listener in case it receives key events anyway.
		st.setFocusable(false);
		st.setBackground(Color.black);
		st.setForeground(Color.white);
		st.setFont(STATUSFONT);
		st.addKeyListener(this);
		return st;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		if (TIMING)
			System.out.println("GameAWT received action: "+cmd);
		if (cmd == null)
			Logger.error("ERROR!  GameAWT unknown command "+ae);
		else
			queueCommand(cmd);
	}

	/**
	 * Stores the binding and returns its text, so the menu title shows the same string the lookup
	 * in keyPressed matches.
	 */
	private String addKey(String modtext, int key, String cmd) {
		int mod = getKeyMod(modtext);
		String keytext = getKeyText(mod, key);
		keys.put(keytext, cmd);
		return keytext;
	}

	private void addMenu(String title) {
		// Guards the open/close order; addMenuItem needs a menu opened here, or menu.add fails on
		// null.
		if (menu != null)
			throw new IllegalStateException("Forgot to close menu "+menu);
		menu = new Menu(title);
		menu.setFont(MONOFONT);
	}

	private void addMenuItem(String title, String cmd, String modtext, int key) {
		if (key != 0) {
			String keytext = addKey(modtext, key, cmd);
			title += "    "+ keytext;
		}
		MenuItem mi = new MenuItem(title);
		mi.setFont(MONOFONT);
		mi.setActionCommand(cmd);
		mi.addActionListener(this);
		menu.add(mi);
	}

	@Override
	public int alert(String title, String msg, String buttons) {
		// The button index comes back from the modal popup; focus returns to the map so game keys
		// work again.
		int rc = new AlertBox(frame, title, msg, buttons).popup();
		mapDisplay.requestFocus();
		return rc;
	}

	private void closeMenu() {
		menubar.add(menu);
		menu = null;
	}

	@Override
	public File fileSelect(String title, String filename, String ext, boolean save) {
		Panel p = new Panel(new GridBagLayout());

		// file list
		final List list = new List(8) {
			// keep the list at least 300 pixels wide
			@Override
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				if (d.width < 300)
					d.width = 300;
				return d;
			}
		};
		list.setMultipleMode(false);
		File dir = new File(System.getProperty("user.dir"));
		// Lists the working directory through the filter for ext, sorted so the order is stable,
		// with the first entry preselected.
		File[] dirlist = dir.listFiles(new MyFilenameFilter(ext, false));
		Arrays.sort(dirlist);
		for (File f : dirlist)
			list.add(f.getName());
		if (list.getItemCount() > 0)
			list.select(0);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		p.add(list, gbc);

		TextField filenameField = null;
		if (save) {
			// text field for typing a filename
			final TextField fnf = new TextField(32);
			fnf.setBackground(Color.white);
			fnf.setForeground(Color.black);
			fnf.setText(filename);
			gbc.gridy = 1;
			p.add(fnf, gbc);

			// fill filename field when selecting a file from the list
			list.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						String item = list.getSelectedItem();
						fnf.setText(item);
					}
				}
			});

			filenameField = fnf;
		}


		String button = save ? "Save" : "Load";
		// Letter shortcuts are off when saving because addListeners puts the key listener on the
		// text field, and typing "s" or "c" there would press Save or Cancel. Escape still maps to
		// Cancel, which is index 1.
		int rc = new AlertBox(frame, title, p, button+"|Cancel", ! save).popup();
		mapDisplay.requestFocus();
		if (rc == 1)
			return null;
		if (save)
			filename = filenameField.getText();
		else
			filename = list.getSelectedItem();
		if (filename == null || filename.length() == 0)
			return null;
		// A name without the extension gets it appended, so typing "game" yields "game" plus ext.
		// On load, a name that does not exist gives null.
		if (! filename.endsWith(ext))
			filename += ext;
		File file = new File(dir, filename);
		if (!save && !file.exists())
			return null;
		return file;

	}

	/**
	 * Modifier letters: "s" Shift, "c" Ctrl, "a" Alt; so "c" with VK_S gives the text "Ctrl+S".
	 */
	private int getKeyMod(String modtext) {
		int mod = 0;
		if (modtext.indexOf("s") >= 0)
			mod |= KeyEvent.SHIFT_MASK;
		if (modtext.indexOf("c") >= 0)
			mod |= KeyEvent.CTRL_MASK;
		if (modtext.indexOf("a") >= 0)
			mod |= KeyEvent.ALT_MASK;
		return mod;
	}

	/**
	 * Shared by addKey and keyPressed; both sides must build identical text for a lookup to hit.
	 */
	private String getKeyText(int mod, int key) {
		return (mod == 0 ? "" : KeyEvent.getKeyModifiersText(mod) + "+")
		+ KeyEvent.getKeyText(key);
	}

	public MapDisplay getMapDisplay() {
		return mapDisplay;
	}

	@Override
	public String input(String title, String prompt, String initial) {
		Panel p = new Panel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		p.add(new MultiLabel(prompt), gbc);
		TextField text = new TextField(initial);
		gbc.gridy = 1;
		p.add(text, gbc);
		// Shortcuts are off so typing in the field cannot press a button; Enter still maps to OK
		// (0) and Escape to Cancel (1). Any other result gives null.
		int rc = new AlertBox(frame, title, p, "OK|Cancel", false).popup();
		mapDisplay.requestFocus();
		if (rc == 0)
			return text.getText();
		else
			return null;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// do nothing
	}

	@Override
	public void keyPressed(KeyEvent ke) {
		int key = ke.getKeyCode();
		// Accept Shift, Control, Meta and Alt; ignore the other modifier bits.
		int mod = ke.getModifiers() & (KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK | KeyEvent.META_MASK | KeyEvent.ALT_MASK);
		String keytext = getKeyText(mod, key);
		String cmd = keys.get(keytext);
		if (cmd != null)
			queueCommand(cmd);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// do nothing
	}

	@Override
	public int[] menu(String title, String msg, ArrayList<String> options, String buttons) {
		Panel p = new Panel(new BorderLayout(0, 0));
		p.add(new MultiLabel(msg), BorderLayout.NORTH);
		List list = new List(8) {
			// keep the list at least 300 pixels wide
			@Override
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				if (d.width < 300)
					d.width = 300;
				return d;
			}
		};
		for (String item : options)
			list.add(item);
		if (list.getItemCount() > 0)
			list.select(0);
		list.setMultipleMode(false);
		p.add(list, BorderLayout.CENTER);

		int rc = new AlertBox(frame, title, p, buttons).popup();
		mapDisplay.requestFocus();
		// Returns the button index and the selected row; the list's index is -1 when nothing is
		// selected.
		return new int[] {rc, list.getSelectedIndex() };
	}

	/**
	 * Caches each clip by resource path once it loads; a lookup or load failure is logged and not
	 * cached, so the next call tries again.
	 */
	private synchronized void playAudioClip(String filename) {
		AudioClip au = sounds.get(filename);
		if (au == null) {
			URL url = getClass().getResource(filename);
			if (url == null) {
				Logger.error("ERROR!  Sound "+filename+" not found!");
				return;
			}
			au = Applet.newAudioClip(url);
			if (au == null) {
				Logger.error("ERROR!  Sound "+filename+" couldn't load!");
				return;
			}
			sounds.put(filename, au);
		}
		au.play();
	}

	@Override
	public void playMusic(String name) {
		playAudioClip("/music/"+name+".mid");
	}

	@Override
	public void playSound(String name) {
		playAudioClip("/sounds/"+name+".wav");
	}

	@Override
	public void redraw() {
		long start = System.currentTimeMillis();
		// Paints right away through the component's own Graphics instead of scheduling a repaint;
		// getGraphics gives null while the display is not shown, and the Graphics is disposed even
		// if paint throws.
		Graphics g = mapDisplay.getGraphics();
		if (g == null)
			return;
		try {
			mapDisplay.paint(g);
		} finally {
			g.dispose();
		}
		if (TIMING)
			System.out.println("GameAWT.redraw time "+(System.currentTimeMillis()-start));
	}

	@Override
	public void showError(String msg) {
		super.showError(msg);
		showStatus(Color.pink, msg);
	}

	@Override
	public void showStatus(String msg) {
		super.showStatus(msg);
		showStatus(Color.yellow, msg);
	}

	/* Show a status message in the given color. */
	private void showStatus(Color color, String msg) {
		// Scrolls by one line: the previous bottom message moves up with its color, and the new
		// one takes the bottom in the given color.
		status2.setForeground(status1.getForeground());
		status2.setText(status1.getText());
		status1.setForeground(color);
		status1.setText(msg);
	}

	@Override
	public void showWorldMap() {
		WorldMapDisplay map = new WorldMapDisplay();
		new AlertBox(frame, "Map of the World", map, "OK").popup();
		mapDisplay.requestFocus();
	}

	@Override
	public void stopSounds() {
		for (AudioClip au : sounds.values())
			au.stop();
	}

	@Override
	public int textViewer(String title, String msg, String buttons) {
		// At least 41 columns and as wide as the longest line; height is the line count plus one,
		// capped at 16 rows. Three lines with the longest at 50 characters give 50 by 4.
		int width = 41, height = 1;
		for (String line : msg.split("\n")) {
			width = Math.max(width, line.length());
			height++;
		}
		height = Math.min(height, 16);
		TextArea text = new TextArea(msg, height, width,
				TextArea.SCROLLBARS_VERTICAL_ONLY);
		text.setEditable(false);
		text.setFont(MONOFONT);
		text.setBackground(Color.white);
		text.setForeground(Color.black);

		int rc = new AlertBox(frame, title, text, buttons).popup();
		mapDisplay.requestFocus();
		return rc;
	}
}
