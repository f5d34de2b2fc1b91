/*
 * Tests the AWT window of the game. A single GameAWT is built for the whole class, and its window
 * is found as the showing Frame. Before each test, Game.game is set to it, World.world is cleared
 * and leftover commands are drained. The tests read the menus and layout, fire ActionEvents and
 * KeyEvents and read the queued commands back with popCommand, paint canvases into offscreen
 * images to sample pixels, and answer a modal menu that is waiting on another thread.
 */
package mdh.perilar.awt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import mdh.perilar.Game;
import mdh.perilar.Item;
import mdh.perilar.Player;
import mdh.perilar.World;

/** The window itself, under a real (or virtual) screen. */
public class GameAWTTest {
	/**
	 * 24-bit RGB values; sampled pixels are masked with 0xffffff before comparison.
	 */
	private static final int ROAD = 0x967850, HERO = 0xffffff, STAR = 0xffd700, UNKNOWN = 0x282828;

	private static GameAWT game;
	private static Frame frame;

	@BeforeClass
	public static void start() {
		game = new GameAWT();
		// Making the GameAWT shows its window; the last showing Frame found is taken to be it.
		for (Frame f : Frame.getFrames())
			if (f.isShowing())
				frame = f;
	}

	@AfterClass
	public static void stop() {
		frame.dispose();
	}

	@Before
	public void setUp() {
		Game.game = game;
		World.world = null;
		// Pops until null, so commands left over from an earlier test can't come out first.
		while (game.popCommand() != null)
			;
	}

	/**
	 * Paints synchronously into a size x size image. With 15 tiles across 480 pixels, a tile is 32
	 * pixels and the player's tile centre is at (240, 240).
	 */
	private static BufferedImage paint(Canvas canvas, int size) {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		canvas.paint(g);
		g.dispose();
		return img;
	}

	/**
	 * Compares whole ARGB ints; both this image type and Color report an opaque alpha.
	 */
	private static boolean has(BufferedImage img, Color c) {
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (img.getRGB(x, y) == c.getRGB())
					return true;
		return false;
	}

	@Test
	public void theWindowOpensWithMenusStatusBarsAndTitle() {
		assertEquals("Perilar 0.4", frame.getTitle());
		MenuBar bar = frame.getMenuBar();
		ArrayList<String> labels = new ArrayList<String>();
		for (int i = 0; i < bar.getMenuCount(); i++)
			labels.add(bar.getMenu(i).getLabel());
		assertEquals(Arrays.asList("Game", "Move", "Commands", "Help"), labels);
		Container north = (Container) ((BorderLayout) frame.getLayout()).getLayoutComponent(BorderLayout.NORTH);
		assertEquals(2, north.getComponentCount());
		assertTrue(north.getComponent(0) instanceof TextField);
		assertTrue(north.getComponent(1) instanceof TextField);
		// Painted with no world, the map shows magenta.
		assertTrue(has(paint(game.getMapDisplay(), 480), Color.magenta));
	}

	@Test
	public void menuItemsAndKeysQueueTheirCommands() {
		ArrayList<String> commands = new ArrayList<String>();
		MenuBar bar = frame.getMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			Menu menu = bar.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++) {
				MenuItem item = menu.getItem(j);
				// Separators carry the action command "-" and queue nothing, so they are skipped.
				if (item.getActionCommand().equals("-"))
					continue;
				game.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
				commands.add(game.popCommand());
			}
		}
		assertEquals(Arrays.asList("game.new", "game.load", "game.save", "game.quit",
				"move.nw", "move.n", "move.ne", "move.w", "move.e", "move.sw", "move.s", "move.se", "move.wait",
				"cmd.item", "help.about", "help.help", "help.past", "help.scores"), commands);

		int ctrl = InputEvent.CTRL_DOWN_MASK;
		// Each row holds the key code, the modifier mask and the expected command. Z and Ctrl+K
		// must queue nothing, so popCommand returns null for them.
		Object[][] keys = {
			{KeyEvent.VK_Y, 0, "move.nw"}, {KeyEvent.VK_K, 0, "move.n"}, {KeyEvent.VK_U, 0, "move.ne"},
			{KeyEvent.VK_H, 0, "move.w"}, {KeyEvent.VK_L, 0, "move.e"}, {KeyEvent.VK_B, 0, "move.sw"},
			{KeyEvent.VK_J, 0, "move.s"}, {KeyEvent.VK_N, 0, "move.se"}, {KeyEvent.VK_PERIOD, 0, "move.wait"},
			{KeyEvent.VK_NUMPAD7, 0, "move.nw"}, {KeyEvent.VK_NUMPAD8, 0, "move.n"}, {KeyEvent.VK_NUMPAD9, 0, "move.ne"},
			{KeyEvent.VK_NUMPAD4, 0, "move.w"}, {KeyEvent.VK_NUMPAD5, 0, "move.wait"}, {KeyEvent.VK_NUMPAD6, 0, "move.e"},
			{KeyEvent.VK_NUMPAD1, 0, "move.sw"}, {KeyEvent.VK_NUMPAD2, 0, "move.s"}, {KeyEvent.VK_NUMPAD3, 0, "move.se"},
			{KeyEvent.VK_I, 0, "cmd.item"}, {KeyEvent.VK_F1, 0, "help.help"},
			{KeyEvent.VK_N, ctrl, "game.new"}, {KeyEvent.VK_L, ctrl, "game.load"}, {KeyEvent.VK_S, ctrl, "game.save"},
			{KeyEvent.VK_Q, ctrl, "game.quit"}, {KeyEvent.VK_A, ctrl, "help.about"}, {KeyEvent.VK_P, ctrl, "help.past"},
			{KeyEvent.VK_Z, 0, null}, {KeyEvent.VK_K, ctrl, null},
		};
		for (Object[] key : keys) {
			game.keyPressed(new KeyEvent(game.getMapDisplay(), KeyEvent.KEY_PRESSED, 0, (Integer) key[1],
					(Integer) key[0], KeyEvent.CHAR_UNDEFINED));
			assertEquals(Arrays.toString(key), key[2], game.popCommand());
		}
	}

	@Test
	public void theMapStatsAndWorldMapAreDrawn() {
		new World("Tester");
		Player pl = World.world.player;
		int x = pl.getX(), y = pl.getY();
		// Fills the 15 x 15 view with the '_' tile, which paints in the ROAD colour. Pixel +64 is
		// the tile two to the east.
		World.world.fillMap(x - 7, y - 7, x + 7, y + 7, (byte) '_');
		BufferedImage img = paint(game.getMapDisplay(), 480);
		assertEquals(HERO, img.getRGB(240, 240) & 0xffffff);
		assertEquals(ROAD, img.getRGB(240 + 64, 240) & 0xffffff);
		// Stars are drawn at the top left, 16 pixels apart, so the next slot shows road.
		assertEquals("one star for level 1", STAR, img.getRGB(8, 8) & 0xffffff);
		assertEquals(ROAD, img.getRGB(8 + 16, 8) & 0xffffff);

		// Sectors are 44 tiles wide. Marking the player's sector '1' draws it dark, as a dungeon
		// is.
		World.world.sectors[x / 44][y / 44] = (byte) '1';
		img = paint(game.getMapDisplay(), 480);
		assertEquals("a dungeon without a torch shows one tile", 0, img.getRGB(240 + 64, 240) & 0xffffff);
		assertEquals(ROAD, img.getRGB(240 + 32, 240) & 0xffffff);
		pl.setTorch(Item.makeItem("Torch"));
		assertEquals(ROAD, paint(game.getMapDisplay(), 480).getRGB(240 + 64, 240) & 0xffffff);

		// The world map uses 16 pixels per sector, so the player's sector centre is at sector * 16
		// + 8; unvisited sectors paint UNKNOWN.
		img = paint(new WorldMapDisplay(), 256);
		assertEquals(HERO, img.getRGB(x / 44 * 16 + 8, y / 44 * 16 + 8) & 0xffffff);
		assertEquals(UNKNOWN, img.getRGB(8, 8) & 0xffffff);

		pl.setHitPoints(0);
		assertTrue(has(paint(game.getMapDisplay(), 480), Color.red));
	}

	@Test(timeout = 20000)
	public void anEmptyMenuSelectsNoRow() throws Exception {
		int[][] rc = new int[1][];
		// menu blocks until it is answered, so it is called on its own thread; the result comes
		// back through the array.
		Thread asking = new Thread(() -> rc[0] = game.menu("Item", "Choose item and action:", new ArrayList<String>(), "Use|Drop|Cancel"));
		asking.start();
		AlertBox box = null;
		while (box == null) {
			Thread.sleep(20);
			for (Window w : Window.getWindows())
				if (w instanceof AlertBox && w.isShowing())
					box = (AlertBox) w;
		}
		AlertBox shown = box;
		// A press that comes before the modal wait begins is lost with it, so press until the answer comes.
		while (asking.isAlive()) {
			// Presses button 0 on the event thread. An empty item list gives {0, -1}, meaning no
			// row was chosen.
			EventQueue.invokeAndWait(() -> shown.actionPerformed(new ActionEvent(shown, ActionEvent.ACTION_PERFORMED, "AlertBox.0")));
			asking.join(200);
		}
		assertArrayEquals(new int[] {0, -1}, rc[0]);
	}
}
