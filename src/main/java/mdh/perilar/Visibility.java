/*
 * Computes line-of-sight for a square window centred on the player, stored [x][y] with the player
 * at [VIEW_DIST][VIEW_DIST]. compute fills the window ring by ring outward, so each cell's inward
 * neighbours are already set when visicalc reads them. opaque carries the blocking built up along
 * the way, and visible holds the result from VIS_NONE to VIS_FULL.
 */
package mdh.perilar;

public class Visibility implements GameConstants
	{
	private static final boolean DEBUG = false;

	public static final int VIS_NONE    = 0;
	public static final int VIS_PARTIAL = 1;
	public static final int VIS_FULL    = 2;

	public static final int OPA_NONE    = 0;
	public static final int OPA_PARTIAL = 1;
	public static final int OPA_FULL    = 2;

	/**
	 * Both arrays are reused across calls and overwritten for every cell the rings reach.
	 */
	public int[][] opaque = new int[VIEW_SIZE][VIEW_SIZE];
	public int[][] visible = new int[VIEW_SIZE][VIEW_SIZE];

	public void compute()
		{
		final Player pl = World.world.player;
		final int plx = pl.getX();
		final int ply = pl.getY();
		final byte[][] map = World.world.map;

		opaque[VIEW_DIST][VIEW_DIST] = OPA_NONE;
		visible[VIEW_DIST][VIEW_DIST] = VIS_FULL;

		// walk outward ring by ring: top and bottom rows first, then the side columns
		for(int dist=1;dist<=VIEW_DIST;dist++)
			{
			int dx = (-dist);
			for(int x=(VIEW_DIST-dist);dx<=dist;dx++,x++)
				{
				int dy = (-dist);
				// Steps dy by 2 * dist, so only the top and bottom rows of the ring are visited.
				for(int y=(VIEW_DIST-dist);dy<=dist;dy+=(dist+dist),y+=(dist+dist))
					{
					visicalc(map,plx+dx,ply+dy,dx,dy,x,y);
					}
				}

			int dy = (-dist+1);
			// Covers the side columns without their corners, which the first loop already did.
			// Example: dist 1 gives 6 cells there and 2 here, 8 in all.
			for(int y=(VIEW_DIST-dist+1);dy<dist;dy++,y++)
				{
				int dx1 = (-dist);
				for(int x=(VIEW_DIST-dist);dx1<=dist;dx1+=(dist+dist),x+=(dist+dist))
					{
					visicalc(map,plx+dx1,ply+dy,dx1,dy,x,y);
					}
				}
			}
		}

	public int opacity(final byte t)
		{
		switch(t)
			{
			case T_TREE:  return OPA_PARTIAL;
			case T_GRASS:  return OPA_NONE;
			case T_WALL:  return OPA_FULL;
			case T_CHEST:  return OPA_NONE;
			case T_DOOR_SECRET_REVEALED:  return OPA_PARTIAL;
			case T_DOOR_SECRET_HIDDEN:  return OPA_FULL;
			case T_PIT_HIDDEN:  return OPA_NONE;
			case T_PIT_REVEALED:  return OPA_NONE;
			case T_BOULDER:  return OPA_FULL;
			case T_DOOR_CLOSED:  return OPA_FULL;
			case T_DOOR_OPENED:  return OPA_NONE;
			case T_FLOOR:  return OPA_NONE;
			case T_SAND:  return OPA_NONE;
			case T_BUSH:  return OPA_NONE;
			case T_DOOR_LOCKED:  return OPA_FULL;
			case T_TRAP_HIDDEN:  return OPA_NONE;
			case T_UNKNOWN:  return OPA_NONE;
			case T_TRAP_REVEALED:  return OPA_NONE;
			case T_ROAD:  return OPA_NONE;
			case T_DOOR_SHOP: return OPA_NONE;
			case T_WATER: return OPA_NONE;
			// The tile byte is cast to char for the message.
			default: throw new IllegalStateException("Unknown terrain " + ((char)t));
			}
		}

	private void visicalc(final byte[][] map, final int wx, final int wy, final int dx, final int dy, final int nx, final int ny)
		{
		if((nx < 0) || (nx >= VIEW_SIZE) || (ny < 0) || (ny >= VIEW_SIZE))
			{
			Logger.error("visicalc out of bounds at " + nx + "," + ny);
			return;
			}

		if(! World.inBounds(wx,wy))
			{
			// Cells outside the world are hidden and fully opaque, so they also hide the cells
			// beyond them.
			visible[nx][ny] = VIS_NONE;
			opaque[nx][ny] = OPA_FULL;
			return;
			}

		final int sdx = (dx == 0 ? 0 : (dx < 0 ? -1 : 1));
		final int sdy = (dy == 0 ? 0 : (dy < 0 ? -1 : 1));
		final int adx = (dx < 0 ? -dx : dx);
		final int ady = (dy < 0 ? -dy : dy);
		// (x1, y1) is the neighbour one step toward the player on both axes; (x2, y2) is the
		// neighbour one step inward along the longer axis only. Example: dx 3, dy 1 reads offsets
		// (2,0) and (2,1). On an exact diagonal, both are the same cell.
		final int x1 = (-sdx + dx + VIEW_DIST);
		final int y1 = (-sdy + dy + VIEW_DIST);

		int x2, y2;
		if(ady > adx)
			{
			x2 = (dx + VIEW_DIST);
			y2 = (-sdy + dy + VIEW_DIST);
			}
		else if(ady < adx)
			{
			x2 = (-sdx + dx + VIEW_DIST);
			y2 = (dy + VIEW_DIST);
			}
		else
			{
			x2 = x1;
			y2 = y1;
			}

		// The cell is hidden only when both cells behind it block fully.
		if((opaque[x1][y1] >= OPA_FULL) && (opaque[x2][y2] >= OPA_FULL))
			{
			visible[nx][ny] = VIS_NONE;
			opaque[nx][ny] = OPA_FULL;
			}
		else
			{
			int obs = opaque[x1][y1];
			if(opaque[x2][y2] < obs) obs = opaque[x2][y2];
			// Visibility is VIS_FULL minus the clearer of the two cells behind. If both are partial,
			// the cell is partial.
			visible[nx][ny] = VIS_FULL - obs;

			// The tile's own opacity is added to what lies behind and capped at OPA_FULL. A partial
			// tile behind a partial one blocks all further view.
			obs += opacity(map[wx][wy]);
			if(obs > OPA_FULL) obs = OPA_FULL;
			opaque[nx][ny] = obs;
			}
		}
	}
