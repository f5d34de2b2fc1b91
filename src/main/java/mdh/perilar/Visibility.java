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
	 * Each array is a 15 x 15 window indexed [x][y], with the player at [7][7]. It covers 7 tiles
	 * each way.
	 */
	public int[][] opaque = new int[15][15];
	public int[][] visible = new int[15][15];

	public void compute()
		{
		final Player pl = World.world.player;
		final int plx = pl.getX();
		final int ply = pl.getY();
		final byte[][] map = World.world.map;

		opaque[7][7] = OPA_NONE;
		visible[7][7] = VIS_FULL;

		// walk outward ring by ring: top and bottom rows first, then the side columns
		for(int dist=1;dist<=7;dist++)
			{
			int dx = (-dist);
			for(int x=(7-dist);dx<=dist;dx++,x++)
				{
				int dy = (-dist);
				// Stepping dy by 2*dist visits only the top and bottom rows.
				for(int y=(7-dist);dy<=dist;dy+=(dist+dist),y+=(dist+dist))
					{
					visicalc(map,plx+dx,ply+dy,dx,dy,x,y);
					}
				}

			int dy = (-dist+1);
			// The side columns skip their end rows, which are the corners already done above.
			for(int y=(7-dist+1);dy<dist;dy++,y++)
				{
				int dx1 = (-dist);
				for(int x=(7-dist);dx1<=dist;dx1+=(dist+dist),x+=(dist+dist))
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
			case 33:  return OPA_PARTIAL;
			case 34:  return OPA_NONE;
			case 35:  return OPA_FULL;
			case 36:  return OPA_NONE;
			case 37:  return OPA_PARTIAL;
			case 38:  return OPA_FULL;
			case 40:  return OPA_NONE;
			case 41:  return OPA_NONE;
			case 42:  return OPA_FULL;
			case 43:  return OPA_FULL;
			case 45:  return OPA_NONE;
			case 46:  return OPA_NONE;
			case 58:  return OPA_NONE;
			case 60:  return OPA_NONE;
			case 61:  return OPA_FULL;
			case 62:  return OPA_NONE;
			case 63:  return OPA_NONE;
			case 94:  return OPA_NONE;
			case 95:  return OPA_NONE;
			case 124: return OPA_NONE;
			case 126: return OPA_NONE;
			default: throw new IllegalStateException("Unknown terrain " + ((char)t));
			}
		}

	private void visicalc(final byte[][] map, final int wx, final int wy, final int dx, final int dy, final int nx, final int ny)
		{
		final int xnLoc = 7;
		final int ynLoc = 7;

		// Cells outside the world are invisible and fully opaque, so they also hide everything
		// beyond them.
		if((nx < 0) || (nx >= 15) || (ny < 0) || (ny >= 15))
			{
			Logger.error("visicalc out of bounds at " + nx + "," + ny);
			return;
			}

		if(! World.inBounds(wx,wy))
			{
			visible[nx][ny] = VIS_NONE;
			opaque[nx][ny] = OPA_FULL;
			return;
			}

		final int sdx = (dx == 0 ? 0 : (dx < 0 ? -1 : 1));
		final int sdy = (dy == 0 ? 0 : (dy < 0 ? -1 : 1));
		final int adx = (dx < 0 ? -dx : dx);
		final int ady = (dy < 0 ? -dy : dy);
		// (x1,y1) is the diagonal step back toward the player, or a straight step when one offset
		// is zero. (x2,y2) steps back along the longer axis. Both lie in the previous ring.
		final int x1 = (-sdx + dx + xnLoc);
		final int y1 = (-sdy + dy + ynLoc);

		int x2, y2;
		if(ady > adx)
			{
			x2 = (dx + xnLoc);
			y2 = (-sdy + dy + ynLoc);
			}
		else if(ady < adx)
			{
			x2 = (-sdx + dx + xnLoc);
			y2 = (dy + ynLoc);
			}
		else
			{
			x2 = x1;
			y2 = y1;
			}

		if((opaque[x1][y1] >= 2) && (opaque[x2][y2] >= 2))
			{
			visible[nx][ny] = VIS_NONE;
			opaque[nx][ny] = OPA_FULL;
			}
		else
			{
			int obs = opaque[x1][y1];
			if(opaque[x2][y2] < obs) obs = opaque[x2][y2];
			// Visibility is 2 minus the clearer of the two cells behind. If both are partial, the
			// cell is partial.
			visible[nx][ny] = 2 - obs;

			// The tile's own opacity is added to what lies behind and capped at 2. A partial tile
			// behind a partial one blocks all further view.
			obs += opacity(map[wx][wy]);
			if(obs > 2) obs = 2;
			opaque[nx][ny] = obs;
			}
		}
	}
