/*
 * Renders the main game view on an AWT canvas: a square of map tiles centred on the player,
 * monsters drawn over terrain, a stats overlay, and a centred title or game-over banner. paint
 * reads the shared World.world state on every call, has a Visibility instance compute the player's
 * view, then draws the map, the stats and any banner, in that order. Images are looked up by map
 * byte through IMAGE_FILENAMES, loaded from the classpath once and cached by name; the constructor
 * preloads every mapped image. Bytes with no image are drawn as their character instead.
 */
package mdh.perilar.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;

import mdh.perilar.Entity;
import mdh.perilar.GameConstants;
import mdh.perilar.Player;
import mdh.perilar.Visibility;
import mdh.perilar.World;

/**
 * Implements GameConstants so VIEW_DIST, TILE_SIZE, SECTOR_SIZE and DUNGEON_SECTORS can be used
 * unqualified.
 */
public class MapDisplay extends Canvas implements GameConstants {
    private static final long serialVersionUID = -5937841935022997791L;

    private static final boolean DEBUG = false;
    private static final Font STATSFONT = new Font("SansSerif", Font.BOLD, 14);
    /**
     * Vertical step in pixels between stacked text rows in the stats overlay.
     */
    private static final int STATS_HEIGHT = 16;
    private static final Font TILEFONT = new Font("SansSerif", Font.BOLD, 32);
    private static final Font MEGAFONT = new Font("SansSerif", Font.BOLD, 64);
    /**
     * Black at alpha 128 of 255, laid over partially visible tiles to dim them.
     */
    private static final Color PARTIAL_VIS_COLOR = new Color(0, 0, 0, 128);
    /**
     * Maps a map or entity byte to an image name under /images, without the .png suffix. Several
     * bytes share one image, for example '.', '(' and '>' all use the floor tile. drawTile draws
     * any byte missing here as text.
     */
    public static final HashMap<Byte, String> IMAGE_FILENAMES = new HashMap<Byte, String>();

    static {
	/* Terrain images */
	IMAGE_FILENAMES.put((byte) '?', "terrain/unknown");
	IMAGE_FILENAMES.put((byte) '"', "terrain/grass");
	IMAGE_FILENAMES.put((byte) '<', "terrain/bush");
	IMAGE_FILENAMES.put((byte) '*', "terrain/boulder");
	IMAGE_FILENAMES.put((byte) '~', "terrain/water");
	IMAGE_FILENAMES.put((byte) '!', "terrain/tree");
	IMAGE_FILENAMES.put((byte) ':', "terrain/sand");
	IMAGE_FILENAMES.put((byte) '#', "terrain/wall");
	IMAGE_FILENAMES.put((byte) '.', "terrain/floor");
	IMAGE_FILENAMES.put((byte) '_', "terrain/road");
	IMAGE_FILENAMES.put((byte) '(', "terrain/floor");
	IMAGE_FILENAMES.put((byte) ')', "terrain/pit");
	IMAGE_FILENAMES.put((byte) '>', "terrain/floor");
	IMAGE_FILENAMES.put((byte) '^', "terrain/trap");
	IMAGE_FILENAMES.put((byte) '-', "terrain/door_open");
	IMAGE_FILENAMES.put((byte) '+', "terrain/door_closed");
	IMAGE_FILENAMES.put((byte) '=', "terrain/door_locked");
	IMAGE_FILENAMES.put((byte) '|', "terrain/door_shop");
	IMAGE_FILENAMES.put((byte) '&', "terrain/wall");
	IMAGE_FILENAMES.put((byte) '%', "terrain/door_secret");
	IMAGE_FILENAMES.put((byte) '$', "terrain/chest");
	IMAGE_FILENAMES.put((byte) '`', "terrain/village");
	IMAGE_FILENAMES.put((byte) '0', "terrain/castle");
	/* Dungeon images */
	IMAGE_FILENAMES.put((byte) '1', "terrain/dungeon");
	IMAGE_FILENAMES.put((byte) '2', "terrain/dungeon");
	IMAGE_FILENAMES.put((byte) '3', "terrain/dungeon");
	IMAGE_FILENAMES.put((byte) '4', "terrain/dungeon");
	IMAGE_FILENAMES.put((byte) '5', "terrain/dungeon");
	IMAGE_FILENAMES.put((byte) '6', "terrain/dungeon");
	IMAGE_FILENAMES.put((byte) '7', "terrain/dungeon");
	IMAGE_FILENAMES.put((byte) '8', "terrain/dungeon");
	IMAGE_FILENAMES.put((byte) '9', "terrain/dungeon");

	/* People images */
	IMAGE_FILENAMES.put((byte) '@', "people/hero");
	IMAGE_FILENAMES.put((byte) 'a', "people/armorer");
	IMAGE_FILENAMES.put((byte) 'b', "people/blacksmith");
	IMAGE_FILENAMES.put((byte) 'd', "people/tailor");
	IMAGE_FILENAMES.put((byte) 'c', "people/shopkeeper");
	IMAGE_FILENAMES.put((byte) 't', "people/townsfolk");

	/* Monster images */
	IMAGE_FILENAMES.put((byte) 'A', "monsters/Air_Dragon");
	IMAGE_FILENAMES.put((byte) 'B', "monsters/Bandersnatch");
	IMAGE_FILENAMES.put((byte) 'C', "monsters/Coyote");
	IMAGE_FILENAMES.put((byte) 'D', "monsters/Dwarf");
	IMAGE_FILENAMES.put((byte) 'E', "monsters/Earth_Dragon");
	IMAGE_FILENAMES.put((byte) 'F', "monsters/Fire_Dragon");
	IMAGE_FILENAMES.put((byte) 'G', "monsters/Goblin");
	IMAGE_FILENAMES.put((byte) 'H', "monsters/Hobgoblin");
	IMAGE_FILENAMES.put((byte) 'I', "monsters/Imp");
	IMAGE_FILENAMES.put((byte) 'J', "monsters/Jabberwocky");
	IMAGE_FILENAMES.put((byte) 'K', "monsters/Kobold");
	IMAGE_FILENAMES.put((byte) 'L', "monsters/Living_Rock");
	IMAGE_FILENAMES.put((byte) 'M', "monsters/Minotaur");
	IMAGE_FILENAMES.put((byte) 'N', "monsters/Naga");
	IMAGE_FILENAMES.put((byte) 'O', "monsters/Ork");
	IMAGE_FILENAMES.put((byte) 'P', "monsters/Pudding");
	IMAGE_FILENAMES.put((byte) 'Q', "monsters/Questing_Beast");
	IMAGE_FILENAMES.put((byte) 'R', "monsters/Rat");
	IMAGE_FILENAMES.put((byte) 'S', "monsters/Serpent");
	IMAGE_FILENAMES.put((byte) 'T', "monsters/Troll");
	IMAGE_FILENAMES.put((byte) 'U', "monsters/Unspeakable");
	IMAGE_FILENAMES.put((byte) 'V', "monsters/Vampire");
	IMAGE_FILENAMES.put((byte) 'W', "monsters/Water_Dragon");
	IMAGE_FILENAMES.put((byte) 'X', "monsters/Xenid");
	IMAGE_FILENAMES.put((byte) 'Y', "monsters/Yatterbat");
	IMAGE_FILENAMES.put((byte) 'Z', "monsters/Zombie");
    }

    /**
     * Cache of loaded images keyed by name, filled by getImage(String).
     */
    private HashMap<String, Image> images = new HashMap<String, Image>();
    /**
     * Used only to block until each new image has finished loading.
     */
    private MediaTracker tracker = new MediaTracker(this);
    /**
     * Recomputed on every map draw; its visible grid is indexed by view offset plus VIEW_DIST.
     */
    private Visibility visibility = new Visibility();

    public MapDisplay() {
	// drawStats and drawCentered place everything at fixed coordinates within this 480 by 480
	// area.
	setPreferredSize(new Dimension(480, 480));
	// Focusable so the canvas can receive keyboard input.
	setFocusable(true);

	setBackground(Color.black);
	setForeground(Color.white);
	setFont(TILEFONT);

	/* Preload tiles into cache */
	for (String filename : IMAGE_FILENAMES.values()) {
	    getImage(filename);
	}
    }

    /**
     * Returns null for a byte with no entry so callers can fall back to text; a mapped byte whose
     * file is missing throws instead.
     */
    public Image getImage(byte c) {
	String name = IMAGE_FILENAMES.get(c);
	if (name == null)
	    return null;
	return getImage(name);
    }

    public Image getImage(String name) {
	Image img = images.get(name);
	if (img == null) {
	    // For example "terrain/grass" resolves to /images/terrain/grass.png from the classpath
	    // root.
	    String filename = "/images/" + name + ".png";
	    URL url = getClass().getResource(filename);
	    if (url == null)
		throw new IllegalStateException("ERROR!  Image " + filename + " not found!");
	    img = Toolkit.getDefaultToolkit().createImage(url);
	    if (img == null)
		throw new IllegalStateException("ERROR!  Image " + filename + " couldn't load!");
	    /* Wait until the image is fully loaded before caching it. */
	    synchronized (tracker) {
		tracker.addImage(img, 0);
		try {
		    tracker.waitForAll();
		} catch (InterruptedException e) {
		    throw new IllegalStateException("ERROR!  Image loading interrupted for " + filename);
		}
		tracker.removeImage(img, 0);
	    }
	    // Only fully loaded images reach the cache.
	    images.put(name, img);
	}
	return img;
    }

    /**
     * Synchronized so two threads cannot draw at the same time.
     */
    public synchronized void paint(Graphics g) {
	Dimension d = getSize();
	g.clearRect(0, 0, d.width, d.height);

	// Without a world or a player there is nothing to draw, so only the title is shown.
	if (World.world == null || World.world.player == null) {
	    drawCentered(g, MEGAFONT, Color.magenta, "Perilar");
	    return;
	}

	g.setColor(getForeground());
	drawMap(g);
	drawStats(g);

	// Drawn last so the banner sits on top of the map and the stats.
	if (World.world != null && !World.world.player.isAlive())
	    drawCentered(g, MEGAFONT, Color.red, "GAME OVER");
    }

    /**
     * Draws the tiles within visidist of the player. Each tile's screen cell is its offset plus
     * VIEW_DIST, so the player stays in the middle cell even when visidist shrinks.
     */
    private void drawMap(Graphics g) {
	Player pl = World.world.player;
	int px = pl.getX(), py = pl.getY();
	byte[][] map = World.world.map;
	int visidist = VIEW_DIST;

	/*
	 * If not using a torch and in a dungeon area, then the visibility
	 * distance is limited to 1 move.
	 */
	byte sectorType = World.world.sectors[px / SECTOR_SIZE][py / SECTOR_SIZE];
	// Example: in a dungeon sector with no torch, visidist 1 limits drawing to the 3 by 3 block
	// around the player.
	if (pl.getTorch() == null && DUNGEON_SECTORS.indexOf((char) sectorType) >= 0) {
	    visidist = 1;
	}
	// Must run before the loop reads visibility.visible.
	visibility.compute();

	Entity[][] entity = World.world.entity;
	for (int dy = -visidist; dy <= visidist; dy++) {
	    for (int dx = -visidist; dx <= visidist; dx++) {
		int wx = px + dx;
		int wy = py + dy;
		// Near the map edge some offsets fall outside the world, and those cells stay blank.
		if (!World.inBounds(wx, wy))
		    continue;
		// Example: dx = -1 puts the tile in column VIEW_DIST - 1, one column left of the player's
		// column VIEW_DIST.
		int nx = dx + VIEW_DIST;
		int ny = dy + VIEW_DIST;
		int vis = visibility.visible[nx][ny];
		if (vis == Visibility.VIS_NONE) /* Completely invisible */
		    continue;

		// Turns grid cells into pixel positions.
		nx *= TILE_SIZE;
		ny *= TILE_SIZE;

		/* Draw the terrain tile */
		drawTile(g, nx, ny, map[wx][wy]);

		/* Draw the monster */
		Entity en = entity[wx][wy];
		// The entity is drawn after the terrain so it covers it.
		if (en != null) {
		    drawTile(g, nx, ny, en.getImg());
		}

		// The dimming comes after both layers, so it also covers the entity.
		if (vis == Visibility.VIS_PARTIAL) {
		    /* Draw a translucent gray square over the tiles. */
		    g.setColor(PARTIAL_VIS_COLOR);
		    g.fillRect(nx, ny, TILE_SIZE, TILE_SIZE);
		    // Restores the foreground colour that drawTile's text fallback uses.
		    g.setColor(getForeground());
		}
	    }
	}
    }

    /**
     * Lays out the stats at fixed pixel positions: level stars and the experience bar at top left,
     * the HP bar at top right, weapon and armour at bottom left, and torch, gold and item count at
     * bottom right.
     */
    private void drawStats(Graphics g) {
	Player pl = World.world.player;
	g.setFont(STATSFONT);
	FontMetrics fm = g.getFontMetrics();
	// Icon images are not in IMAGE_FILENAMES, so each loads on its first use here and comes from
	// the cache after that.
	Image star = getImage("icons/star");
	int starWidth = star.getWidth(null);
	int sx, sy;

	/* Level and experience points */
	{
	    sx = 4;
	    sy = 4;
	    int level;
	    // One star per level, side by side; a level of 0 or less draws none.
	    for (level = pl.getLevel(); level > 0; level--) {
		g.drawImage(star, sx, sy, null);
		sx += starWidth;
	    }
	    sx = 4;
	    // The experience bar goes on the row under the stars.
	    sy += star.getHeight(null);
	    g.setColor(Color.yellow.darker());
	    drawBar(g, "Exp: ", pl.getExp(), pl.computeNextExp(), g.getColor(), sx, sy);
	}

	/* HP gauge */
	{
	    // Example: 30 of 120 HP gives 25, which is red; 31 of 120 also gives 25 because integer
	    // division truncates.
	    int hpPercent = pl.getHitPoints() * 100 / pl.getHitPointsMax();
	    Color c;
	    if (hpPercent <= 25)
		c = Color.red.darker();
	    else if (hpPercent <= 50)
		c = Color.pink;
	    else if (hpPercent <= 75)
		c = Color.yellow;
	    else
		c = Color.green;
	    int hpLabelWidth = fm.stringWidth("HP: ");
	    // With the label placed this far left, the bar itself starts at x 376, the same column as
	    // the bottom-right stats.
	    sx = 376 - hpLabelWidth;
	    sy = 4;
	    drawBar(g, "HP: ", pl.getHitPoints(), pl.getHitPointsMax(), c, sx, sy);
	}

	/* Weapon, armor */
	{
	    sx = 4;
	    // Rows at y 448 and 464 make the two lines end at the bottom edge, y 480.
	    sy = 448;
	    if (pl.getWeapon() != null) {
		drawText(g, "Weapon: " + pl.getWeapon().getName(), Color.white, sx, sy);
	    }
	    // The row still advances when the slot is empty, so each row keeps its position.
	    sy += STATS_HEIGHT;
	    if (pl.getArmor() != null)
		drawText(g, "Armor: " + pl.getArmor().getName(), Color.white, sx, sy);
	    sy += STATS_HEIGHT;
	}

	/* Torch, gold and items */
	{
	    sx = 376;
	    // Three rows starting at 432 also end at 480.
	    sy = 432;
	    if (pl.getTorch() != null)
		drawText(g, "Torch: " + pl.getTorch().getName(), Color.white, sx, sy);
	    sy += STATS_HEIGHT;
	    Image coins = getImage("icons/coins");
	    g.drawImage(coins, sx, sy, null);
	    // The gold text starts just right of the coin icon.
	    drawText(g, "GP: " + pl.getGold(), Color.yellow, sx + coins.getWidth(null), sy);
	    sy += STATS_HEIGHT;
	    drawText(g, pl.getItems().size() + " items", Color.white, sx, sy);
	    sy += STATS_HEIGHT;
	}

    }

    /** Unlike the normal rect-fill operation, this is inclusive of all bounds. */
    private void fillRect(Graphics g, int x0, int y0, int w, int h) {
	// For example, w = 100 fills 101 pixels, from x0 through x0 + 100.
	g.fillRect(x0, y0, w + 1, h + 1);
    }

    /**
     * Draws the label, then a bar about 100 pixels long whose coloured part is current as a
     * percentage of max, with the rest in grey.
     */
    private void drawBar(Graphics g, String label, int current, int max, Color c, int sx, int sy) {
	FontMetrics fm = g.getFontMetrics();
	drawText(g, label, c, sx, sy);
	sx += fm.stringWidth(label);
	// Centres the 8 pixel bar vertically within the text's line height.
	sy += (fm.getHeight() - 8) / 2;
	// Example: 45 of 180 gives 25, so the coloured fill covers sx through sx + 25 and the grey
	// fill covers sx + 25 through sx + 100.
	int percent = current * 100 / max;
	g.setColor(c);
	fillRect(g, sx, sy, percent, 8);
	// At 100 percent or more there is no grey remainder.
	if (percent < 100) {
	    g.setColor(Color.gray);
	    fillRect(g, sx + percent, sy, 100 - percent, 8);
	}
    }

    /**
     * sy is the top of the text, not its baseline; the font ascent is added to reach the baseline.
     */
    private void drawText(Graphics g, String s, Color c, int sx, int sy) {
	FontMetrics fm = g.getFontMetrics();
	int fmAscent = fm.getAscent();
	// Four black copies, each offset diagonally by one pixel, outline the text so it stays
	// readable over tiles.
	g.setColor(Color.black);
	g.drawString(s, sx - 1, sy + fmAscent - 1);
	g.drawString(s, sx + 1, sy + fmAscent - 1);
	g.drawString(s, sx - 1, sy + fmAscent + 1);
	g.drawString(s, sx + 1, sy + fmAscent + 1);
	g.setColor(c);
	g.drawString(s, sx, sy + fmAscent);
    }

    /**
     * A space byte marks an empty cell and draws nothing. A byte with no image is drawn as its
     * character in the current font and colour.
     */
    private void drawTile(Graphics g, int sx, int sy, byte c) {
	if (c == ' ')
	    return;

	Image img = getImage(c);
	if (img != null) {
	    g.drawImage(img, sx, sy, null);
	} else {
	    FontMetrics fm = g.getFontMetrics();
	    // The baseline is set one ascent below sy, so the character sits inside the cell.
	    g.drawChars(new char[] { (char) c }, 0, 1, sx, sy + fm.getAscent());
	}

    }

    /**
     * Centres the text on (240, 240), the middle of the 480 by 480 preferred size, not of the
     * current size.
     */
    private void drawCentered(Graphics g, Font font, Color color, String text) {
	g.setColor(color);
	g.setFont(font);
	FontMetrics fm = g.getFontMetrics();
	int sx = 240 - fm.stringWidth(text) / 2;
	int sy = 240 - fm.getHeight() / 2;
	g.drawString(text, sx, sy + fm.getAscent());
    }

    /**
     * Skips Canvas.update's background clear before painting, since paint clears the area itself.
     */
    public void update(Graphics g) {
	paint(g);
    }
}
