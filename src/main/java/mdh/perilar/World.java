/*
 * Builds and holds the game world: a square grid of sector types, a tile map indexed [x][y], a
 * parallel grid of entities, the player and the turn counter. The constructor fills both grids
 * with unknown values. Then createSectors chooses every sector's type and createMap turns each
 * sector into tiles: overland sectors roll weighted terrain tables, blend into their neighbors and
 * may get roads, the village gets houses with shopkeepers, and the castle and numbered dungeons
 * become room grids joined by passages. The dungeon helpers share transient per-dungeon state that
 * dungeonMatrix resets, so each dungeon is finished before the next one begins. After generation,
 * nextTurn lets entities near the player act and tops up encounters in the player's sector.
 */
package mdh.perilar;

import java.awt.Rectangle;
import java.util.ArrayList;

/** The world and all its sectors. */

public class World extends Stuff implements GameConstants {
	private static final long serialVersionUID = -2745799421467297998L;

	private static final boolean DEBUG = false;
	private static final boolean DUNGEON_DEBUG = false;
	private static final boolean MAP_DEBUG = false;

	/**
	 * Each row is a weight and a tile byte; the weights in every table below sum to 100. Tiles are
	 * byte constants, so they box as Byte, which is the type randomMap casts the rolled value to.
	 */
	public static final Object[][] DESERT_TABLE = {
		{  75, T_SAND },
		{  25, T_BUSH },
	};

	public static final Object[][] FOREST_TABLE = {
		{  50, T_TREE },
		{  25, T_GRASS },
		{  25, T_BUSH },
	};

	public static final Object[][] MOUNTAIN_TABLE = {
		{  50, T_BOULDER },
		{  25, T_GRASS },
		{  25, T_BUSH },
	};

	public static final Object[][] PLAINS_TABLE = {
		{  75, T_GRASS },
		{  12, T_BUSH },
		{   8, T_TREE },
		{   5, T_WATER },
	};

	public static final Object[][] ROUGH_TABLE = {
		{  50, T_BUSH },
		{  25, T_GRASS },
		{  20, T_BOULDER },
		{   5, T_TREE },
	};

	public static final Object[][] SWAMP_TABLE = {
		{  25, T_WATER },
		{  25, T_TREE },
		{  25, T_BUSH },
		{  25, T_GRASS },
	};

	private static final boolean GONE_ROOM_SPUR = false;

	/**
	 * Number of houses createVillage places; the first four become the general store, blacksmith,
	 * armorer and tailor, and the remaining 28 are rolled one by one.
	 */
	private static final int VILLAGE_HOUSES = 32;

	/**
	 * Static handle to the most recently constructed World, assigned at the start of the
	 * constructor before any generation runs.
	 */
	public static World world;

	/**
	 * 16 sectors of 44 tiles per side give MAP_SIZE, 704 tiles, as the constructor allocates.
	 */
	public static boolean inBounds(int wx, int wy) {
		return wx >= 0 && wx < MAP_SIZE && wy >= 0 && wy < MAP_SIZE;
	}

	public Player player;
	/**
	 * Sector type per sector, indexed [sx][sy]; createMap reads it to decide how each sector's
	 * tiles are built, and nextTurn reads it to keep the castle and village free of new
	 * encounters.
	 */
	public byte[][] sectors;
	/**
	 * Tile byte per world tile, indexed [x][y] with x across; fillMap, the generators and isClear
	 * all use that order.
	 */
	public byte[][] map;
	/**
	 * Entity on each tile, or null; randomEncounters places a monster only on a null cell, and
	 * nextTurn scans it to find who acts.
	 */
	public Entity[][] entity;

	/**
	 * Starts at 1 in the constructor and is increased by nextTurn only while the player is alive.
	 */
	public int turn;

	/**
	 * Player start; createVillage overwrites both with the tile two below the general store's
	 * center, just outside its shop door, and the constructor moves the player there after
	 * createMap.
	 */
	private transient int xStart = 374;
	private transient int yStart = 374;

	/**
	 * Per room of the dungeon being built: true once the room can be reached from the starting
	 * room through the passages drawn so far.
	 */
	private transient boolean[] connected;

	/**
	 * 0 for the castle, 1 to 9 for dungeons; it sets the room grid size, whether a door roll can
	 * lock, and whether loot and a random exit are added.
	 */
	private transient int dungeonNumber;

	/**
	 * Rooms reduced to a single road tile at their center instead of a floor rectangle; passages
	 * into them get no door.
	 */
	private transient boolean[] goneRoom;

	/**
	 * Room adjacency: matrix[a][b] is true when b is directly left, right, above or below a in the
	 * room grid.
	 */
	private transient boolean[][] matrix;

	/**
	 * Room count of the current dungeon, roomsAcross squared.
	 */
	private transient int nrooms;

	/**
	 * Floor rectangle of each room, or a 1x1 rectangle on the road tile of a gone room; passages
	 * and exits start from its center.
	 */
	private transient Rectangle[] roomBounds;

	/**
	 * Rooms per side of the current dungeon's square room grid.
	 */
	private transient int roomsAcross;

	/**
	 * The order matters: sectors are chosen before createMap reads them, and the player is placed
	 * last because createVillage sets xStart and yStart during createMap.
	 */
	public World(String name) {
		super("World");

		world = this;

		turn = 1;

		sectors = new byte[WORLD_SIZE][WORLD_SIZE];
		for (int y = 0; y < WORLD_SIZE; y++) {
			for (int x = 0; x < WORLD_SIZE; x++) {
				sectors[x][y] = S_UNKNOWN;
			}
		}

		map = new byte[MAP_SIZE][MAP_SIZE];
		// Bounds are inclusive, hence MAP_SIZE - 1.
		fillMap(0, 0, MAP_SIZE - 1, MAP_SIZE - 1, T_UNKNOWN);

		entity = new Entity[MAP_SIZE][MAP_SIZE];

		createSectors();
		createMap();

		// The new player starts with a dagger, heavy clothes and one apple, each built by name
		// through Item.makeItem.
		player = new Player(name);
		player.setWeapon(Item.makeItem("Dagger"));
		player.setArmor(Item.makeItem("Heavy Clothes"));
		player.getItems().add(Item.makeItem("Apple"));

		player.moveTo(xStart, yStart);
	}

	/**
	 * Level grows with the Manhattan distance from sector (8,8), where the village sits, and
	 * integer division floors it: (8,8) gives 0*20/16-1 = -1, distance 1 gives 20/16-1 = 0, (4,8)
	 * gives 80/16-1 = 4 and corner (0,0) at distance 16 gives 320/16-1 = 19.
	 */
	public int computeLevelForSector(int sx, int sy) {
		int distance = Math.abs(sx - 8) + Math.abs(sy - 8);

		return (distance * 20) / 16 - 1; // -1 ... 19
	}

	// Create the castle entrance.

	private void createCastle(int wx0, int wy0) {
		// The castle is dungeon number 0: four rooms across, no loot, and its exit always leads
		// south.
		createDungeon(wx0, wy0, 0);
		// createDungeon adds a random exit only for numbers above 0, so this call gives the castle
		// its one exit.
		dungeonExit(wx0, wy0, SOUTH);
	}

	// Create a random dungeon.

	private void createDungeon(int wx0, int wy0, int dnumber) {
		// The steps run in a fixed order: dungeonMatrix resets the per-dungeon state, walls fill
		// the sector, and gone rooms are chosen before dungeonRoom reads them. The rooms record
		// roomBounds and floor, which dungeonPassages then walks and carves through, and loot and
		// the exit come last so they land on finished rooms.
		dungeonNumber = dnumber;

		dungeonMatrix();

		fillMap(wx0, wy0, wx0 + SECTOR_SIZE - 1, wy0 + SECTOR_SIZE - 1, T_WALL);

		dungeonGoneRooms();

		for (int room = 0; room < nrooms; room++) {
			dungeonRoom(wx0, wy0, room);
		}

		dungeonPassages();

		if (dungeonNumber > 0) {
			for (int room = 0; room < nrooms; room++) {
				dungeonLoot(room);
			}

			dungeonExit(wx0, wy0);
		}
	}

	private void createMap() {
		for (int sy = 0; sy < WORLD_SIZE; sy++) {
			int wy0 = sy * SECTOR_SIZE;
			int wy1 = wy0 + SECTOR_SIZE - 1;
			for (int sx = 0; sx < WORLD_SIZE; sx++) {
				int wx0 = sx * SECTOR_SIZE;
				int wx1 = wx0 + SECTOR_SIZE - 1;
				byte type = sectors[sx][sy];
				switch (type) {
					case S_PLAINS:
						randomMap(wx0, wy0, wx1, wy1, getTableForSector(type));
						// Overland sectors ask for d(2, 11) encounters and dungeons for d(2, 22);
						// randomEncounters then scales the count by the sector's level.
						randomEncounters(wx0, wy0, Game.game.d(2, 11));
						break;
					case S_CASTLE:
						// The castle and village get no encounters here, and nextTurn adds none to
						// them either.
						createCastle(wx0, wy0);
						break;
					case S_DESERT:
						randomMap(wx0, wy0, wx1, wy1, getTableForSector(type));
						randomEncounters(wx0, wy0, Game.game.d(2, 11));
						break;
					case S_DUNGEON1:
					case S_DUNGEON2:
					case S_DUNGEON3:
					case S_DUNGEON4:
					case S_DUNGEON5:
					case S_DUNGEON6:
					case S_DUNGEON7:
					case S_DUNGEON8:
					case S_DUNGEON9:
						// Types S_DUNGEON1 to S_DUNGEON9 become dungeon numbers 1 to 9.
						createDungeon(wx0, wy0, type - S_DUNGEON1 + 1);
						randomEncounters(wx0, wy0, Game.game.d(2, 22));
						break;
					case S_FOREST:
						randomMap(wx0, wy0, wx1, wy1, getTableForSector(type));
						randomRoads(wx0, wy0, wx1, wy1);
						randomEncounters(wx0, wy0, Game.game.d(2, 11));
						break;
					case S_MOUNTAIN:
						randomMap(wx0, wy0, wx1, wy1, getTableForSector(type));
						randomRoads(wx0, wy0, wx1, wy1);
						randomEncounters(wx0, wy0, Game.game.d(2, 11));
						break;
					case S_ROUGH:
						randomMap(wx0, wy0, wx1, wy1, getTableForSector(type));
						randomRoads(wx0, wy0, wx1, wy1);
						randomEncounters(wx0, wy0, Game.game.d(2, 11));
						break;
					case S_SWAMP:
						randomMap(wx0, wy0, wx1, wy1, getTableForSector(type));
						randomEncounters(wx0, wy0, Game.game.d(2, 11));
						break;
					case S_VILLAGE:
						createVillage(wx0, wy0);
						break;
					default:
						throw new IllegalStateException("Unknown sector type " + type);
				}
			}
		}
	}

	/**
	 * Corners take types from a pool of characters and every other sector rolls a terrain band.
	 * The castle and village are then fixed at (8,7) and (8,8) and their 3x3 surroundings are
	 * softened. Five dungeons are placed last so the spacing check sees everything already set.
	 */
	private void createSectors() {
		// Each of the four corners takes one character of this string as its type byte; the chosen
		// character is deleted, so the pool shrinks by one per corner and no two corners share a
		// type.
		StringBuilder dragons = new StringBuilder("6789");
		for (int sy = 0; sy < WORLD_SIZE; sy++) {
			for (int sx = 0; sx < WORLD_SIZE; sx++) {
				byte type;
				if ((sx == 0 || sx == WORLD_SIZE - 1) && (sy == 0 || sy == WORLD_SIZE - 1)) {
					int i = Game.game.d(1, dragons.length()) - 1;
					type = (byte) dragons.charAt(i);
					dragons.deleteCharAt(i);
				}
				else {
					// Values up to 30 give plains, 31-45 rough, 46-65 forest, 66-80 swamp, 81-90
					// mountain, and anything higher gives desert; a value of 50 lands in the
					// forest band.
					int d = Game.game.d(1, 100);
					if (d <= 30) {
						type = S_PLAINS;
					}
					else if (d <= 45) {
						type = S_ROUGH;
					}
					else if (d <= 65) {
						type = S_FOREST;
					}
					else if (d <= 80) {
						type = S_SWAMP;
					}
					else if (d <= 90) {
						type = S_MOUNTAIN;
					}
					else {
						type = S_DESERT;
					}
				}
				sectors[sx][sy] = type;
			}
		}

		// Set after the loop, overwriting whatever was rolled there; the castle sits directly
		// north of the village.
		sectors[8][7] = S_CASTLE;
		sectors[8][8] = S_VILLAGE;

		// Swamp, desert, and mountain don't generate on (8,8) and around.

		for (int y = 7; y <= 9; y++) {
			for (int x = 7; x <= 9; x++) {
				if (sectors[x][y] == S_SWAMP) {
					sectors[x][y] = S_FOREST;
				}
				else if (sectors[x][y] == S_DESERT) {
					sectors[x][y] = S_PLAINS;
				}
				else if (sectors[x][y] == S_MOUNTAIN) {
					sectors[x][y] = S_ROUGH;
				}
			}
		}

		// Dungeons don't generate near castle or village.

		for (int i = 0; i < 5; i++) {
			// Runs after the castle and village are placed, so they block the check. isClear needs
			// the whole 5x5 block of sectors to be LAND_SECTORS, so no special sector lies within two
			// sectors of a dungeon.
			// These become dungeons 1 to 5.
			int x, y;
			// Retries with no attempt limit until isClear accepts the spot; isClear also rejects
			// any block that runs off the sector grid.
			do {
				x = Game.game.d(1, 12) + 1;
				y = Game.game.d(1, 12) + 1;
			}
			while (!isClear(sectors, x, y, 2, LAND_SECTORS));
			sectors[x][y] = (byte) (S_DUNGEON1 + i);
		}
	}

	// Create armorer shopkeeper.

	private NPC createShopArmorer() {
		// Each shopkeeper builder returns an unplaced NPC with level 20, 120 of 120 hit points,
		// three fixed responses and a stock list; createVillage places it with moveTo and adds the
		// shop door.
		NPC m = new NPC(C_Armorer, NPC.randomName(false) + " the Armorer");
		m.setLevel(20);
		m.setHitPointsMax(120);
		m.setHitPoints(120);
		m.setResponses(new String[] {
			"The best defense is a good offense!",
			"Nothing's sharper than my blades!",
			"Have you ever killed a man, just to watch him die?",
		});

		ArrayList<Item> items = m.getItems();
		items.add(Item.makeItem("Dagger"));
		items.add(Item.makeItem("Handaxe"));
		items.add(Item.makeItem("Javelin"));
		items.add(Item.makeItem("Short Sword"));
		items.add(Item.makeItem("Mace"));
		items.add(Item.makeItem("Rapier"));
		items.add(Item.makeItem("Spear"));
		items.add(Item.makeItem("Broadsword"));
		items.add(Item.makeItem("Lance"));
		items.add(Item.makeItem("Flail"));
		items.add(Item.makeItem("Morning Star"));
		items.add(Item.makeItem("Battleaxe"));
		items.add(Item.makeItem("Two-handed Sword"));

		return m;
	}

	// Create blacksmith shopkeeper.

	private NPC createShopBlacksmith() {
		// Same stats as the other shopkeepers; the stock is the six armors below.
		NPC m = new NPC(C_Blacksmith, NPC.randomName(false) + " the Blacksmith");
		m.setLevel(20);
		m.setHitPointsMax(120);
		m.setHitPoints(120);
		m.setResponses(new String[] {
			"You can never have too much protection!",
			"Don't go out unprotected!",
			"You can't survive without good armor!",
		});

		ArrayList<Item> items = m.getItems();
		items.add(Item.makeItem("Brigandine"));
		items.add(Item.makeItem("Scale Mail"));
		items.add(Item.makeItem("Chain Mail"));
		items.add(Item.makeItem("Banded Armor"));
		items.add(Item.makeItem("Chain & Plate Armor"));
		items.add(Item.makeItem("Plate Armor"));

		return m;
	}

	// Create general shopkeeper.

	private NPC createShopGeneral() {
		// Same stats as the other shopkeepers; the stock is food, potions and tools.
		NPC m = new NPC(C_Shopkeeper, NPC.randomName(false) + " the Shopkeeper");
		m.setLevel(20);
		m.setHitPointsMax(120);
		m.setHitPoints(120);
		m.setResponses(new String[] {
			"Take a look around!",
			"Good food keeps your strength up!",
			"Sorry, we're out of 10' poles.",
		});

		ArrayList<Item> items = m.getItems();
		items.add(Item.makeItem("Apple"));
		items.add(Item.makeItem("Bread"));
		items.add(Item.makeItem("Trail Ration"));
		items.add(Item.makeItem("Iron Ration"));
		items.add(Item.makeItem("Antidote Potion"));
		items.add(Item.makeItem("Antibiotic Potion"));
		items.add(Item.makeItem("Healing Potion"));
		items.add(Item.makeItem("Holy Water"));
		items.add(Item.makeItem("Skeleton Key"));
		items.add(Item.makeItem("Rope"));
		items.add(Item.makeItem("Torch"));
		items.add(Item.makeItem("World Map"));

		return m;
	}

	// Create tailor shopkeeper.

	private NPC createShopTailor() {
		// Same stats as the other shopkeepers; the stock is clothing and light armor.
		NPC m = new NPC(C_Tailor, NPC.randomName(false) + " the Tailor");
		m.setLevel(20);
		m.setHitPointsMax(120);
		m.setHitPoints(120);
		m.setResponses(new String[] {
			"Clothing makes the man!  And woman!",
			"You simply must start dressing better!",
			"There's nothing finer than good clothing!",
		});

		ArrayList<Item> items = m.getItems();
		items.add(Item.makeItem("Fancy Clothes"));
		items.add(Item.makeItem("Heavy Clothes"));
		items.add(Item.makeItem("Padded Armor"));
		items.add(Item.makeItem("Leather Jacket"));
		items.add(Item.makeItem("Leather Coat"));

		return m;
	}

	// Create townsfolk.

	private NPC createTownsfolk() {
		// Townsfolk get a two-part random name and one response; line starts null and is set only
		// for the values 1, 2 and 3.
		NPC m = new NPC(C_Townsfolk, NPC.randomName(true) + " " + NPC.randomName(true));
		m.setLevel(20);
		m.setHitPointsMax(120);
		m.setHitPoints(120);

		String line = null;
		switch (Game.game.d(1, 3)) {
			case 1:
				line = "<sigh>  Times are tough...";
				break;
			case 2:
				line = "There are many guards in the castle!";
				break;
			case 3:
				line = "The princess is reasonably attractive...  and rich!";
				break;
		}

		m.setResponses(new String[] { line });

		return m;
	}

	private void createVillage(int wx0, int wy0) {
		// The whole sector starts as road, and houses are then stamped on top.
		fillMap(wx0, wy0, wx0 + SECTOR_SIZE - 1, wy0 + SECTOR_SIZE - 1, T_ROAD);

		boolean blacksmith = false;
		boolean armory = false;
		boolean general = false;
		boolean tailor = false;

		// Add houses.

		for (int i = 0; i < VILLAGE_HOUSES; i++) {
			int x, y;

			// Centers are drawn from the sector corner and retried, with no attempt limit, until
			// isClear finds every tile of the 5x5 block around the center equal to '_'; the house
			// itself covers only the middle 3x3.
			do {
				x = wx0 + Game.game.d(1, 40) + 1;
				y = wy0 + Game.game.d(1, 40) + 1;
			}
			while (!isClear(map, x, y, 2, "_"));

			// A 3x3 wall block with a floor center; the door replaces the middle of the south wall
			// at y + 1.
			fillMap(x - 1, y - 1, x + 1, y + 1, T_WALL);
			map[x][y] = T_FLOOR;

			// The first house is always the general store, then the blacksmith, armorer and tailor
			// in that order, one per house.
			if (!general) {
				NPC m = createShopGeneral();
				m.moveTo(x, y);
				map[x][y + 1] = T_DOOR_SHOP;
				general = true;
				xStart = x;
				// The player starts two tiles below the general store's center, just past its
				// door.
				yStart = y + 2;
			}
			else if (!blacksmith) {
				NPC m = createShopBlacksmith();
				m.moveTo(x, y);
				map[x][y + 1] = T_DOOR_SHOP;
				blacksmith = true;
			}
			else if (!armory) {
				NPC m = createShopArmorer();
				m.moveTo(x, y);
				map[x][y + 1] = T_DOOR_SHOP;
				armory = true;
			}
			else if (!tailor) {
				NPC m = createShopTailor();
				m.moveTo(x, y);
				map[x][y + 1] = T_DOOR_SHOP;
				tailor = true;
			}
			else {
				// For the remaining houses, values 1-2 put a townsperson behind an open door, 3 a
				// hidden trap behind a closed door, 4-5 an empty room behind a closed door, and 6
				// a chest behind a locked door.
				int roll = Game.game.d(1, 6);
				if (roll <= 2) {
					NPC m = createTownsfolk();
					m.moveTo(x, y);
					map[x][y + 1] = T_DOOR_OPENED;
				}
				else if (roll <= 3) {
					map[x][y] = T_TRAP_HIDDEN;
					map[x][y + 1] = T_DOOR_CLOSED;
				}
				else if (roll <= 5) {
					map[x][y + 1] = T_DOOR_CLOSED;
				}
				else {
					map[x][y] = T_CHEST;
					map[x][y + 1] = T_DOOR_LOCKED;
				}
			}
		}
	}

	/**
	 * Secret passages always get a hidden secret door. Otherwise value 1 opens, 2 and 3 close and
	 * 4 locks the door; the castle passes 3 instead of 4 as the upper argument, and 4 is the only
	 * value that locks.
	 */
	private void dungeonDoor(int x, int y, boolean secret) {
		byte t;
		if (secret) {
			t = T_DOOR_SECRET_HIDDEN;
		}
		else {
			int d = Game.game.d(1, dungeonNumber == 0 ? 3 : 4);
			switch (d) {
				case 1:
					t = T_DOOR_OPENED;
					break;
				case 2:
				case 3:
					t = T_DOOR_CLOSED;
					break;
				case 4:
					t = T_DOOR_LOCKED;
					break;
				default:
					throw new IllegalStateException("Unknown door roll " + d);
			}
		}
		map[x][y] = t;
	}

	/**
	 * Carves a straight corridor between two neighboring rooms and updates connected. Since a
	 * room's index is x + y * roomsAcross, the lower index of two neighbors is the one to the west
	 * or north; after the swap dx and dy come out as 0 or +1.
	 */
	private void dungeonDrawPassage(int from, int to) {
		if (from == to) throw new IllegalStateException("Illegal passage: " + from + "-" + to);

		if (from > to) {
			int tmp = from;
			from = to;
			to = tmp;
		}

		Rectangle rbfrom = roomBounds[from];
		Rectangle rbto = roomBounds[to];

		// Centers use the same x + width / 2 rule as dungeonRoom, so a gone room's 1x1 rectangle
		// yields its road tile. Rooms are all the same size, so neighbors in a row share y and
		// neighbors in a column share x, and any pair that is not neighbors fails the check below.
		int x0 = rbfrom.x + rbfrom.width / 2;
		int y0 = rbfrom.y + rbfrom.height / 2;
		int x1 = rbto.x + rbto.width / 2;
		int y1 = rbto.y + rbto.height / 2;

		if (x0 != x1 && y0 != y1) {
			throw new IllegalStateException("Diagonal corridor!");
		}

		int x = x0;
		int y = y0;

		int dx = (int) Math.signum(x1 - x0);
		int dy = (int) Math.signum(y1 - y0);

		// One roll covers both ends, so the two doors of a passage are either both secret or both
		// not.
		boolean secret = Game.game.d(1, 6) == 1;

		// From a full room, step off the center across floor to the first non-floor tile, the
		// wall, and make that the door.
		if (!goneRoom[from]) {
			// Move from room through walls.

			do {
				x += dx;
				y += dy;
			}
			while (map[x][y] == T_FLOOR);

			// Place door.

			dungeonDoor(x, y, secret);
		}

		// Walk through walls connecting rooms.

		boolean first = true;
		// The first pass leaves the starting tile alone, since it is either the new door or a gone
		// room's road tile. After that each wall tile walked over becomes road, and the walk stops
		// on the first non-wall tile, normally the far room's floor or road tile.
		do {
			if (first) {
				first = false;
			}
			else {
				map[x][y] = T_ROAD;
			}
			x += dx;
			y += dy;
		}
		while (map[x][y] == T_WALL);

		// One step back from where the walk stopped is the last tile carved, and it becomes the
		// far door.
		if (!goneRoom[to]) {
			// Place door.

			dungeonDoor(x - dx, y - dy, secret);
		}

		// Note which rooms are connected to the starting room.

		if (connected[from]) {
			// Connectivity spreads only from a connected end, so a passage between two unconnected
			// rooms marks neither.
			connected[to] = true;
		}
		else if (connected[to]) {
			connected[from] = true;
		}
	}

	// Create an exit.

	private void dungeonExit(int wx0, int wy0) {
		// Chooses the exit direction and flips it when it would lead off the world: a dungeon in
		// sector row 0 that rolls NORTH exits SOUTH, and one in the last column that rolls EAST
		// exits WEST.
		int sx = wx0 / SECTOR_SIZE;
		int sy = wy0 / SECTOR_SIZE;
		int d = Game.game.d(1, NDIRS) - 1;
		switch (d) {
			case NORTH:
				if (sy == 0) d = SOUTH;
				break;
			case EAST:
				if (sx == WORLD_SIZE - 1) d = WEST;
				break;
			case SOUTH:
				if (sy == WORLD_SIZE - 1) d = NORTH;
				break;
			case WEST:
				if (sx == 0) d = EAST;
				break;
		}
		dungeonExit(wx0, wy0, d);
	}

	// Create an exit.

	private void dungeonExit(int wx0, int wy0, int d) {
		// Picks a room on the edge of the room grid: NORTH uses row 0, SOUTH the last row, WEST
		// column 0 and EAST the last column. For EAST with roomsAcross 6 the column is 5 and the
		// row is rolled, so the room index is 5 + row * 6. The corridor then runs from that room's
		// center.
		int sx = wx0 / SECTOR_SIZE;
		int sy = wy0 / SECTOR_SIZE;

		int x = -1;
		int y = -1;
		int dx = DX[d];
		int dy = DY[d];

		switch (d) {
			case NORTH:
				x = Game.game.d(1, roomsAcross) - 1;
				y = 0;
				break;
			case EAST:
				x = roomsAcross - 1;
				y = Game.game.d(1, roomsAcross) - 1;
				break;
			case SOUTH:
				x = Game.game.d(1, roomsAcross) - 1;
				y = roomsAcross - 1;
				break;
			case WEST:
				x = 0;
				y = Game.game.d(1, roomsAcross) - 1;
				break;
			default:
				throw new IllegalStateException("Unknown direction " + d);
		}

		int room = x + y * roomsAcross;

		Rectangle rect = roomBounds[room];

		x = rect.x + rect.width / 2;
		y = rect.y + rect.height / 2;

		// Only wall tiles become road, so floor and doors along the way stay as they are. The walk
		// goes on while x / SECTOR_SIZE and y / SECTOR_SIZE still equal this sector's indices.
		do {
			if (map[x][y] == T_WALL) map[x][y] = T_ROAD;
			x += dx;
			y += dy;
		}
		while (x / SECTOR_SIZE == sx && y / SECTOR_SIZE == sy);

		// Step back onto the last tile before leaving the sector; it becomes the locked exit door.
		x -= dx;
		y -= dy;

		map[x][y] = T_DOOR_LOCKED;
	}

	// Add single passage to an unconnected room.

	private void dungeonForcePassage(int room) {
		// Joins the room to a randomly picked neighbor, whether or not that neighbor is connected.
		int nextroom = dungeonNextRoom(room);
		dungeonDrawPassage(room, nextroom);
	}

	private void dungeonGoneRooms() {
		// The number of gone rooms is the value of d(1, roomsAcross); a room already gone is
		// rerolled, so the count of distinct gone rooms equals that value.
		int ngone = Game.game.d(1, roomsAcross);
		for (int i = 0; i < ngone; i++) {
			int room;
			do {
				room = Game.game.d(1, nrooms) - 1;
			}
			while (goneRoom[room]);

			goneRoom[room] = true;
		}
	}

	// Place random loot in a room.

	private void dungeonLoot(int room) {
		// Values above 50 leave the room without a chest.
		if (Game.game.d(1, 100) > 50) return;

		Rectangle rect = roomBounds[room];

		int x, y;

		// A gone room has only its one tile. Otherwise spots are retried until the tile is one
		// of the CLEAR_TERRAINS, which dungeon floor is.
		if (goneRoom[room]) {
			x = rect.x;
			y = rect.y;
		}
		else {
			do {
				x = rect.x + Game.game.d(1, rect.width) - 1;
				y = rect.y + Game.game.d(1, rect.height) - 1;
			}
			while (CLEAR_TERRAINS.indexOf((char) map[x][y]) < 0);
		}

		map[x][y] = T_CHEST;
	}

	/**
	 * Locals shadow the fields until the end, and then everything is published and the per-room
	 * arrays are reallocated, clearing state left by the previous dungeon. The castle grid is 4
	 * rooms across, dungeons 1 to 5 use 6, and higher numbers use 7.
	 */
	private void dungeonMatrix() {
		int roomsAcross;
		if (dungeonNumber == 0) {
			roomsAcross = 4;
		}
		else if (dungeonNumber <= 5) {
			roomsAcross = 6;
		}
		else {
			roomsAcross = 7;
		}

		int nrooms = roomsAcross * roomsAcross;
		boolean[][] matrix = new boolean[nrooms][nrooms];

		// Mark rooms that are horizontal or vertical neighbors.

		for (int room = 0; room < nrooms; room++) {
			int xroom = room % roomsAcross;
			int yroom = room / roomsAcross;

			for (int other = 0; other < nrooms; other++) {
				int xother = other % roomsAcross;
				int yother = other / roomsAcross;

				// Comparing column and row separately stops rows from wrapping: with roomsAcross
				// 4, room 5 at (1,1) neighbors 1, 4, 6 and 9, but room 3 at (3,0) does not
				// neighbor room 4 at (0,1), though their indices are consecutive.
				if ((xroom == xother - 1 || xroom == xother + 1) && yroom == yother
						|| xroom == xother && (yroom == yother - 1 || yroom == yother + 1)) {
					matrix[room][other] = true;
				}
			}
		}

		this.roomsAcross = roomsAcross;
		this.nrooms = nrooms;
		this.matrix = matrix;

		connected = new boolean[nrooms];
		goneRoom = new boolean[nrooms];
		roomBounds = new Rectangle[nrooms];
	}

	// Find unconnected neighbor room and draw passage between them. If there are
	// none pick a random connected room.

	private int dungeonNextPassage(int room) {
		// One step of the walk that dungeonPassages repeats. The current room is always connected,
		// so a passage to an unconnected neighbor marks that neighbor connected, and it becomes
		// the new current room. With no unconnected neighbor no passage is drawn; the walk jumps
		// to a random connected room and goes on from there.
		int nextroom;

		// Count unconnected neighbor rooms.

		int unconnected = 0;
		for (nextroom = 0; nextroom < nrooms; nextroom++) {
			if (matrix[room][nextroom] && !connected[nextroom]) {
				unconnected++;
			}
		}

		if (unconnected == 0) {
			// Pick random connected room.

			do {
				nextroom = Game.game.d(1, nrooms) - 1;
			}
			while (!connected[nextroom]);
		}
		else {
			// Pick random unconnected neighbor room.

			do {
				nextroom = dungeonNextRoom(room);
			}
			while (connected[nextroom]);

			dungeonDrawPassage(room, nextroom);
		}

		return nextroom;
	}

	/**
	 * Rerolls random room indices until one is a grid neighbor of room; in grids 4, 6 or 7 rooms
	 * across, every room has at least two neighbors.
	 */
	private int dungeonNextRoom(int room) {
		int nextroom;
		do {
			nextroom = Game.game.d(1, nrooms) - 1;
		}
		while (!matrix[room][nextroom]);
		return nextroom;
	}

	/**
	 * First grows a tree of passages from a random starting room by calling dungeonNextPassage and
	 * recounting unconnected rooms after each step. Then it adds extra random passages, which can
	 * form loops, and finally joins any room still unconnected.
	 */
	private void dungeonPassages() {
		// Pick starting room and count unconnected rooms.

		int room = Game.game.d(1, nrooms) - 1;
		connected[room] = true;

		int unconnected = nrooms - 1;

		while (unconnected > 0) {
			unconnected = 0;
			for (int i = 0; i < nrooms; i++) {
				if (!connected[i]) {
					unconnected++;
				}
			}

			if (unconnected > 0) {
				room = dungeonNextPassage(room);
			}
		}

		// Add random passages.

		int nrandom = Game.game.d(1, 6);
		for (int i = 0; i < nrandom; i++) {
			dungeonRandomPassage();
		}

		// Find isolated rooms and connect them.

		for (room = 0; room < nrooms; room++) {
			if (!connected[room]) {
				dungeonForcePassage(room);
			}
		}
	}

	// Connect a random room to a random neighbor.

	private void dungeonRandomPassage() {
		// Adds an extra passage between a random room and a random neighbor, whether or not the
		// two are already joined.
		int room = Game.game.d(1, nrooms) - 1;

		int nextroom = dungeonNextRoom(room);

		dungeonDrawPassage(room, nextroom);
	}

	// Create a room.

	private void dungeonRoom(int wx0, int wy0, int room) {
		// Compute room bounds inside sector.

		final int SPACING = 2;
		// Rooms sit in equal square cells of size tiles after a one-tile border on each side. If
		// SECTOR_SIZE is 44 and roomsAcross is 6, size is 42 / 6 = 7; room 0 spans offsets 2 to 5,
		// four tiles wide, and room 1 starts at offset 9, leaving three wall tiles between them.
		int size = (SECTOR_SIZE - (SPACING - 1) * 2) / roomsAcross;

		int x0 = wx0 + (room % roomsAcross) * size + SPACING;
		int y0 = wy0 + (room / roomsAcross) * size + SPACING;
		int x1 = x0 + size - SPACING * 2;
		int y1 = y0 + size - SPACING * 2;

		int w = x1 - x0 + 1;
		int h = y1 - y0 + 1;

		roomBounds[room] = new Rectangle(x0, y0, w, h);

		if (goneRoom[room]) {
			// A gone room is just a single passage tile at its center.

			int xc = x0 + w / 2;
			int yc = y0 + h / 2;
			// By the same center rule as dungeonDrawPassage, the center of this 1x1 rectangle is
			// this tile.
			roomBounds[room] = new Rectangle(xc, yc, 1, 1);
			map[xc][yc] = T_ROAD;
		}
		else {
			// Draw room.

			for (int y = y0; y <= y1; y++) {
				for (int x = x0; x <= x1; x++) {
					map[x][y] = T_FLOOR;
				}
			}
		}
	}

	/**
	 * Fills an inclusive rectangle with no clipping, so every corner must lie inside the map.
	 */
	public void fillMap(int wx0, int wy0, int wx1, int wy1, byte t) {
		for (int wy = wy0; wy <= wy1; wy++) {
			for (int wx = wx0; wx <= wx1; wx++) {
				map[wx][wy] = t;
			}
		}
	}

	/**
	 * Only the six overland terrain types have tables; castle, village, dungeon and any other type
	 * return null, which randomMap treats as no neighbor to blend in.
	 */
	private Object[][] getTableForSector(byte type) {
		switch (type) {
			case S_DESERT:
				return DESERT_TABLE;

			case S_PLAINS:
				return PLAINS_TABLE;

			case S_FOREST:
				return FOREST_TABLE;

			case S_MOUNTAIN:
				return MOUNTAIN_TABLE;

			case S_ROUGH:
				return ROUGH_TABLE;

			case S_SWAMP:
				return SWAMP_TABLE;

			default:
				return null;
		}
	}

	/**
	 * Checks every cell of the (2 * dist + 1) square centered on (wx0, wy0), which is 25 cells for
	 * dist 2. Any cell off the grid fails. Each byte is looked up in terrains with String.indexOf,
	 * so its value is matched as a character code, and the same test serves both sector types and
	 * map tiles.
	 */
	private boolean isClear(byte[][] data, int wx0, int wy0, int dist, String terrains) {
		for (int dy = -dist; dy <= dist; dy++) {
			for (int dx = -dist; dx <= dist; dx++) {
				int x = wx0 + dx;
				int y = wy0 + dy;
				if (x < 0 || x >= data.length || y < 0 || y >= data[0].length) return false;
				if (terrains.indexOf(data[wx0 + dx][wy0 + dy]) < 0) return false;
			}
		}
		return true;
	}

	// Simulate things that happen once per round (turn).

	public void nextTurn() {
		// A dead player ends the call before the counter moves.
		Player pl = player;
		if (!pl.isAlive()) return;

		turn++;

		Logger.log("Turn " + turn);

		pl.nextTurn();

		// Let entities near the player have their turns.

		int plx = pl.getX();
		int ply = pl.getY();
		// Entities in the 65 by 65 tile window centered on the player act in row-major order, and
		// tiles outside the map are skipped.
		for (int dy = -32; dy <= 32; dy++) {
			int wy = ply + dy;
			for (int dx = -32; dx <= 32; dx++) {
				int wx = plx + dx;
				if (inBounds(wx, wy)) {
					Entity m = entity[wx][wy];
					if (m != null) m.nextTurn();
					// A player killed within this turn takes no further blows.
					if (!pl.isAlive()) return;
				}
			}
		}

		// Add encounter if necessary.

		int count = 0;

		int sx = plx / SECTOR_SIZE;
		int sy = ply / SECTOR_SIZE;

		byte sectorType = sectors[sx][sy];
		// The castle and village never receive new encounters.
		if (sectorType == S_CASTLE || sectorType == S_VILLAGE) return;

		for (int dy = 0; dy < SECTOR_SIZE; dy++) {
			int wy = sy * SECTOR_SIZE + dy;
			for (int dx = 0; dx < SECTOR_SIZE; dx++) {
				int wx = sx * SECTOR_SIZE + dx;
				Entity m = entity[wx][wy];
				if (m != null) count++;
			}
		}

		// The count is taken after this turn's moves; a sector holding at most one entity gets
		// d(1, 6) more encounters.
		if (count <= 1) {
			randomEncounters(sx * SECTOR_SIZE, sy * SECTOR_SIZE, Game.game.d(1, 6));
		}
	}

	private void printMap(byte[][] data, int wx0, int wy0, int wx1, int wy1) {
		int xsize = data.length;
		int ysize = data[0].length;

		StringBuilder sb = new StringBuilder((xsize + 1) * ysize);

		for (int y = wy0; y <= wy1; y++) {
			for (int x = wx0; x <= wx1; x++) {
				sb.append((char) data[x][y]);
			}
			sb.append('\n');
		}

		Logger.log(sb.toString());
	}

	// Place the specified number of random monsters. The monsters' levels are
	// appropriate to the distance from the center of the world to the sector.

	private void randomEncounters(int wx0, int wy0, int nencounters) {
		// The level comes from computeLevelForSector for the sector holding (wx0, wy0).
		int level = computeLevelForSector(wx0 / SECTOR_SIZE, wy0 / SECTOR_SIZE);

		// Adjust encounter rate so bad part of world seems more deadly.

		if (nencounters != 1) {
			if (level < 5) {
				nencounters /= 2;
			}
			else if (level >= 10) {
				nencounters *= 2;
			}
		}

		// Figure out which monsters can be here.

		ArrayList<Byte> monsters = new ArrayList<Byte>();
		String s = "";
		for (Monster m : Monster.MONSTERS) {
			// Only monsters with a non-negative level within one of the sector level qualify:
			// levels 0 and 1 at level 0, and only level 0 at level -1.
			if (m.getLevel() >= 0 && m.getLevel() >= level - 1 && m.getLevel() <= level + 1) {
				monsters.add(m.getImg());
			}
		}

		// Place the monsters.

		for (int i = 0; i < nencounters; i++) {
			int x = -1;
			int y = -1;
			int tries = 1;
			// Up to 99 random spots in the sector are tried. A spot needs no entity on it and a
			// clear 3x3 neighborhood, and when tries reaches 100 the monster is skipped.
			while (tries < 100) {
				x = wx0 + Game.game.d(1, SECTOR_SIZE) - 1;
				y = wy0 + Game.game.d(1, SECTOR_SIZE) - 1;
				tries++;

				// Don't put monsters in dungeon walls.

				if (entity[x][y] == null && isClear(map, x, y, 1, CLEAR_TERRAINS)) {
					break;
				}
			}

			if (tries >= 100) continue;

			// The monster type is drawn from the qualifying list by index and placed with moveTo.
			int mi = Game.game.d(1, monsters.size()) - 1;
			Monster m = Monster.makeMonster(monsters.get(mi));
			m.moveTo(x, y);
		}
	}

	/**
	 * Rolls one tile per map cell of the sector from a weighted table. Each side gets its own edge
	 * distance, so the band where neighbors bleed in differs in width from side to side and from
	 * sector to sector.
	 */
	private void randomMap(int wx0, int wy0, int wx1, int wy1, Object[][] table) {
		byte[][] maptype = new byte[SECTOR_SIZE][SECTOR_SIZE];

		int sx = wx0 / SECTOR_SIZE;
		int sy = wy0 / SECTOR_SIZE;

		int xSectorCenter = sx * SECTOR_SIZE + 22;
		int ySectorCenter = sy * SECTOR_SIZE + 22;

		// Each edge distance is 16 plus d(2, 4) minus 5, drawn once per sector.
		int northDist = 16 + Game.game.d(2, 4) - 5;
		int southDist = 16 + Game.game.d(2, 4) - 5;
		int eastDist = 16 + Game.game.d(2, 4) - 5;
		int westDist = 16 + Game.game.d(2, 4) - 5;

		for (int wy = wy0; wy <= wy1; wy++) {
			int ny = wy - wy0;

			for (int wx = wx0; wx <= wx1; wx++) {
				int nx = wx - wx0;

				// Determine terrain for sector.

				int dx = wx - xSectorCenter;
				int dy = wy - ySectorCenter;

				// Half the time, a tile past westDist uses the west neighbor's table, or the
				// northwest or southwest one when it is also past the north or south distance; the
				// east, north and south sides work alike, and sectors on the world edge skip the
				// missing neighbor. With westDist 16, a tile at dx = -20 and dy = 0 draws from the
				// west neighbor on a 1 and from its own table otherwise.
				Object[][] tbl = null;

				// Near the edges, sometimes blend in the neighboring sector's terrain.

				if (Game.game.d(1, 2) == 1) {
					// West of center.

					if (dx < -westDist && sx > 0) {
						// Northwest of center.

						if (dy < -northDist && sy > 0) {
							maptype[nx][ny] = sectors[sx - 1][sy - 1];

							tbl = getTableForSector(maptype[nx][ny]);
						}

						// Southwest of center.

						else if (dy >= southDist && sy < WORLD_SIZE - 1) {
							maptype[nx][ny] = sectors[sx - 1][sy + 1];
							tbl = getTableForSector(maptype[nx][ny]);
						}
						else {
							maptype[nx][ny] = sectors[sx - 1][sy];
							tbl = getTableForSector(maptype[nx][ny]);
						}
					}

					// East of center.

					else if (dx > eastDist && sx < WORLD_SIZE - 1) {
						// Northeast of center.

						if (dy < -northDist && sy > 0) {
							maptype[nx][ny] = sectors[sx + 1][sy - 1];
							tbl = getTableForSector(maptype[nx][ny]);
						}

						// Southeast of center.

						else if (dy >= southDist && sy < WORLD_SIZE - 1) {
							maptype[nx][ny] = sectors[sx + 1][sy + 1];
							tbl = getTableForSector(maptype[nx][ny]);
						}
						else {
							maptype[nx][ny] = sectors[sx + 1][sy];
							tbl = getTableForSector(maptype[nx][ny]);
						}
					}

					// North of center.

					else if (dy < -northDist && sy > 0) {
						maptype[nx][ny] = sectors[sx][sy - 1];
						tbl = getTableForSector(maptype[nx][ny]);
					}

					// South of center.

					else if (dy >= southDist && sy < WORLD_SIZE - 1) {
						maptype[nx][ny] = sectors[sx][sy + 1];
						tbl = getTableForSector(maptype[nx][ny]);
					}
				}

				// Fall back to this sector's own table.

				if (tbl == null) {
					tbl = table;
					maptype[nx][ny] = sectors[sx][sy];
				}

				// Add tile.

				byte t = (Byte) Game.game.rollTable(tbl);

				map[wx][wy] = t;
			}
		}
	}

	/**
	 * Lays one north-south and one east-west road across the sector, each shifting at most one
	 * tile per step. The clamping keeps each road off the sector's first and last column or row:
	 * at x = wx0 + 1, a roll of -1 would reach wx0 and is turned into +1.
	 */
	private void randomRoads(int wx0, int wy0, int wx1, int wy1) {
		// North-south road.

		int x = wx0 + Game.game.d(1, SECTOR_SIZE) - 1;
		for (int y = wy0; y <= wy1; y++) {
			int dx = Game.game.d(1, 3) - 2; // -1,0,1
			if (x + dx <= wx0) {
				dx = 1;
			}
			else if (x + dx >= wx1) {
				dx = -1;
			}
			x += dx;
			// Exactly one road tile per row, so diagonal steps leave tiles that touch only at
			// their corners.
			map[x][y] = T_ROAD;
		}

		// East-west road.

		int y = wy0 + Game.game.d(1, SECTOR_SIZE) - 1;
		// x is reused as the loop variable; this road mirrors the one above with rows and columns
		// swapped.
		for (x = wx0; x <= wx1; x++) {
			int dy = Game.game.d(1, 3) - 2; // -1,0,1
			if (y + dy <= wy0) {
				dy = 1;
			}
			else if (y + dy >= wy1) {
				dy = -1;
			}
			y += dy;
			map[x][y] = T_ROAD;
		}
	}
}
