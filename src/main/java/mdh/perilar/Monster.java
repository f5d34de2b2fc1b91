/*
 * Defines monsters as Entity subclasses built from a readonly template table indexed by image
 * letter. makeMonster picks a template and clones it, and clone rolls the copy's level, hit points
 * and gold from World.world.player and Game.game dice, so both must exist first. On each turn
 * nextTurn attacks the player through doFight when adjacent. Otherwise it steps through aiMove,
 * which tests squares with canMoveTo against World.world's map and entity grid.
 */
package mdh.perilar;

public class Monster extends Entity implements Cloneable
{
	private static final long serialVersionUID = -7235220288088845517L;

	private static final boolean DEBUG = false;

	public static final Monster[] MONSTERS =
	{
		// level -1 means the monster takes the player's level
		new Monster(C_Air_Dragon, "Air Dragon", -1, 0, 100, 10000, true),
		new Monster(C_Bandersnatch, "Bandersnatch", 14, 0, 15, 2000, true),
		new Monster(C_Coyote, "Coyote", 3, 0, 5, 10, true),
		new Monster(C_Dwarf, "Dwarf", 8, 0, 100, 100, true),
		new Monster(C_Earth_Dragon, "Earth Dragon", -1, 0, 100, 10000, true),
		new Monster(C_Fire_Dragon, "Fire Dragon", -1, 0, 100, 10000, true),
		new Monster(C_Goblin, "Goblin", 4, 0, 50, 12, true),
		new Monster(C_Hobgoblin, "Hobgoblin", 6, 0, 25, 50, true),
		new Monster(C_Imp, "Imp", 9, 0, 25, 140, true),
		new Monster(C_Jabberwocky, "Jabberwocky", 16, 0, 15, 3000, true),
		new Monster(C_Kobold, "Kobold", 2, 0, 25, 6, true),
		new Monster(C_Living_Rock, "Living Rock", 11, 0, 10, 200, true),
		new Monster(C_Minotaur, "Minotaur", 13, 0, 25, 1500, true),
		new Monster(C_Naga, "Naga", 15, 0, 25, 2200, true),
		new Monster(C_Ork, "Ork", 10, 0, 50, 180, true),
		new Monster(C_Pudding, "Pudding", 2, 0, 15, 6, true),
		new Monster(C_Questing_Beast, "Questing Beast", 17, 0, 50, 3500, true),
		new Monster(C_Rat, "Rat", 1, 0, 5, 3, true),
		new Monster(C_Serpent, "Serpent", 5, 0, 5, 15, true),
		new Monster(C_Troll, "Troll", 12, 0, 25, 250, true),
		new Monster(C_Unspeakable, "Unspeakable", 20, 0, 100, 2, true),
		new Monster(C_Vampire, "Vampire", -1, 0, 100, 10000, true),
		new Monster(C_Water_Dragon, "Water Dragon", -1, 0, 100, 10000, true),
		new Monster(C_Xenid, "Xenid", 19, 0, 25, 5000, true),
		new Monster(C_Yatterbat, "Yatterbat", 3, 0, 0, 3, true),
		new Monster(C_Zombie, "Zombie", 7, 0, 50, 90, true),
	};

	public static Monster makeMonster(byte img)
	{
		// Subtracts 'A' from the image byte, so 'C' gives index 2, the Coyote entry. The table
		// must therefore stay in letter order, and a byte outside 'A' to 'Z' throws
		// ArrayIndexOutOfBoundsException.
		Monster m = MONSTERS[img - (byte) 'A'];
		return (Monster) m.clone();
	}

	private int treasure;

	private Monster(byte img, String name, int level, int flags, int treasure, int gold, boolean readonly)
	{
		super(img, name);
		setLevel(level);
		setFlags(flags);
		this.treasure = treasure;
		setGold(gold);
		// Every table entry passes true, so templates reject changes that go through
		// checkReadonly; clone clears the flag on copies.
		setReadonly(readonly);
	}

	private void aiMove(int dx, int dy)
	{
		// Math.signum reduces the offset to a single step of -1, 0 or 1 on each axis. A player 5
		// squares west on the same row gives a step of (-1, 0).
		int x = getX() + (int) Math.signum(dx);
		int y = getY() + (int) Math.signum(dy);

		// Even when the square is free, the direct step is taken only on a roll of 75 or less out
		// of 100.
		if (canMoveTo(x, y) && Game.game.d(1, 100) <= 75)
		{
			moveTo(x, y);
			return;
		}

		// Try to wander randomly
		for (int i = 0; i < 4; i++)
		{
			// d(1, 3) - 2 gives -1, 0 or 1. After four failed tries the monster stays where it is
			// for this turn.
			x = getX() + Game.game.d(1, 3) - 2;
			y = getY() + Game.game.d(1, 3) - 2;

			if (canMoveTo(x, y))
			{
				moveTo(x, y);
				return;
			}
		}
	}

	private boolean canMoveTo(int x, int y)
	{
		if (!World.inBounds(x, y)) return false;

		// Monsters stay within their own 44x44 block
		if ((x / SECTOR_SIZE != getX() / SECTOR_SIZE) || (y / SECTOR_SIZE != getY() / SECTOR_SIZE)) return false;

		if (World.world.entity[x][y] != null) return false;

		byte t = World.world.map[x][y];

		// Codes returning true are passable. Codes returning DEBUG are passable only when DEBUG is
		// set. Any unlisted code throws, so new terrain must be added here.
		switch (t)
		{
			case T_TREE: return DEBUG;
			case T_GRASS: return true;
			case T_WALL: return DEBUG;
			case T_CHEST: return DEBUG;
			case T_DOOR_SECRET_REVEALED: return DEBUG;
			case T_DOOR_SECRET_HIDDEN: return DEBUG;
			case T_PIT_HIDDEN: return true;
			case T_PIT_REVEALED: return DEBUG;
			case T_BOULDER: return DEBUG;
			case T_DOOR_CLOSED: return DEBUG;
			case T_DOOR_OPENED: return true;
			case T_FLOOR: return true;
			case T_SAND: return true;
			case T_BUSH: return true;
			case T_DOOR_LOCKED: return DEBUG;
			case T_TRAP_HIDDEN: return true;
			case T_UNKNOWN: return DEBUG;
			case T_TRAP_REVEALED: return DEBUG;
			case T_ROAD: return true;
			case T_DOOR_SHOP: return true;
			case T_WATER: return DEBUG;

			default:
				throw new IllegalStateException("Unknown terrain " + (char) t);
		}
	}

	@Override
	public Object clone()
	{
		Monster m;

		try
		{
			m = (Monster) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}

		m.setReadonly(false);

		// Any template level that is not above zero, such as -1, becomes the player's current
		// level.
		m.setLevel(getLevel() > 0 ? getLevel() : World.world.player.getLevel());

		// A level 8 monster gets 42 plus 1 to 6, so 43 to 48 hit points, and starts at full
		// health.
		m.setHitPointsMax((m.getLevel() - 1) * 6 + Game.game.d(1, 6));
		m.setHitPoints(m.getHitPointsMax());

		// Scales the template gold to 51 to 150 percent with integer division: the Dwarf's 100
		// becomes 51 to 150, and the Unspeakable's 2 becomes 1 to 3.
		m.setGold(getGold() * (Game.game.d(1, 100) + 50) / 100);

		return m;
	}

	/**
	 * A level 8 monster has atkBonus 2 and damage 15. It hits when d(2, 10) + 10 - defense >= 10.
	 * Only ITEM_ARMOR items count as armor.
	 */
	private void doFight(Player pl)
	{
		int atkBonus = getLevel() / 4;
		int damage = getLevel() * 2 - 1;

		Item plArmor = pl.getArmor();
		int defense = 0;

		if (plArmor != null && plArmor.getType() == ITEM_ARMOR)
			defense = plArmor.getArg(0);

		int atk = Game.game.d(2, 10) + getLevel() + atkBonus - defense;

		// A 2d10 roll runs from 2 to 20, so a level 1 monster against defense 10 hits only on 19
		// or 20.
		if (atk >= 10)
		{
			// Damage runs from 1 to 2 times level minus 1, so a level 1 monster always deals
			// exactly 1.
			int dmg = Game.game.d(1, damage);
			pl.takeDamage(dmg);

			// Checked after takeDamage so the message reflects this hit; both branches play the
			// same sound.
			if (pl.isAlive())
			{
				Game.game.playSound("aaugh");
				Game.game.showStatus(getName() + " hits you for " + pl.computeHitPointsPercent(dmg) + "% damage!");
			}
			else
			{
				Game.game.playSound("aaugh");
				Game.game.showStatus(getName() + " kills you with " + pl.computeHitPointsPercent(dmg) + "% damage!");
			}
		}
		else
		{
			Game.game.playSound("miss");
			Game.game.showStatus(getName() + " misses you.");
		}
	}

	public int getTreasure()
	{
		return treasure;
	}

	@Override
	public boolean nextTurn()
	{
		// When the Entity turn returns false, the monster neither moves nor attacks.
		if (!super.nextTurn()) return false;

		Player pl = World.world.player;
		int dx = pl.getX() - getX();
		int dy = pl.getY() - getY();

		// Adjacency includes diagonals: any square at most one step away on both axes.
		if (Math.abs(dx) <= 1 && Math.abs(dy) <= 1)
			doFight(pl);
		else
			aiMove(dx, dy);

		return true;
	}

	public void setTreasure(int treasure)
	{
		checkReadonly();
		this.treasure = treasure;
	}
}
