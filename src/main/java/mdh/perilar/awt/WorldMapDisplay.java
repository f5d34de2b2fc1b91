/*
 * Draws the sector overview map as one 16 pixel tile per sector over a WORLD_SIZE by WORLD_SIZE
 * grid, taking the sectors from the player's own sector array, with the hero tile drawn over the
 * sector that holds the player. Tile images come from the main MapDisplay's cache and are scaled
 * to 16 by 16; bytes without an image are drawn as characters.
 */
package mdh.perilar.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import mdh.perilar.Game;
import mdh.perilar.GameConstants;
import mdh.perilar.Player;
import mdh.perilar.World;

public class WorldMapDisplay extends Canvas implements GameConstants {
    private static final long serialVersionUID = 2721292642499232070L;
    private static final int WORLD_TILE_SIZE = 16;
    private static final Font TILEFONT = new Font("SansSerif", Font.BOLD, WORLD_TILE_SIZE);

    public WorldMapDisplay() {
	setPreferredSize(new Dimension(256, 256));
	setFocusable(false);

	setFont(TILEFONT);
	setBackground(Color.black);
	setForeground(Color.white);
    }

    public void paint(Graphics g) {
	Dimension d = getSize();
	g.clearRect(0, 0, d.width, d.height);

	if (World.world == null || World.world.player == null)
	    return;

	Player pl = World.world.player;
	// Dividing the player's tile coordinates by SECTOR_SIZE gives the sector that holds the
	// player.
	int plx = pl.getX() / SECTOR_SIZE, ply = pl.getY() / SECTOR_SIZE;
	byte sectors[][] = World.world.player.getSectors();
	for (int y = 0; y < WORLD_SIZE; y++) {
	    int sy = y * WORLD_TILE_SIZE;
	    for (int x = 0; x < WORLD_SIZE; x++) {
		int sx = x * WORLD_TILE_SIZE;
		// The sector array is indexed [x][y], matching the tile map.
		drawTile(g, sx, sy, sectors[x][y]);
		if (x == plx && y == ply)
		    drawTile(g, sx, sy, C_Hero);
	    }
	}
    }

    private void drawTile(Graphics g, int sx, int sy, byte c) {
	if (c == ' ')
	    return;
	// Requires Game.game to be a GameAWT, whose MapDisplay supplies the shared image cache.
	Image img = ((GameAWT) Game.game).getMapDisplay().getImage(c);
	if (img != null) {
	    g.drawImage(img, sx, sy, WORLD_TILE_SIZE, WORLD_TILE_SIZE, null);
	} else {
	    FontMetrics fm = g.getFontMetrics();
	    g.drawChars(new char[] { (char) c }, 0, 1, sx, sy + fm.getAscent());
	}
    }

    /**
     * Skips Canvas.update's background clear, since paint clears the area itself.
     */
    public void update(Graphics g) {
	paint(g);
    }
}
