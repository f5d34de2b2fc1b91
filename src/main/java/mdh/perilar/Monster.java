package mdh.perilar;

public class Monster extends Entity implements Cloneable
{
	private static final long serialVersionUID = -7235220288088845517L;

	private static final boolean DEBUG = false;

	/**
	 * Indexed by img - 'A', so the order must stay one entry per letter from A to Z. Arguments are
	 * level, flags, treasure, gold and readonly.
	 */
	public static final Monster[] MONSTERS =
	{
		// level -1 means the monster takes the player's level
		new Monster((byte) 'A', "Air Dragon", -1, 0, 100, 10000, true),
		new Monster((byte) 'B', "Bandersnatch", 14, 0, 15, 2000, true),
		new Monster((byte) 'C', "Coyote", 3, 0, 5, 10, true),
		new Monster((byte) 'D', "Dwarf", 8, 0, 100, 100, true),
		new Monster((byte) 'E', "Earth Dragon", -1, 0, 100, 10000, true),
		new Monster((byte) 'F', "Fire Dragon", -1, 0, 100, 10000, true),
		new Monster((byte) 'G', "Goblin", 4, 0, 50, 12, true),
		new Monster((byte) 'H', "Hobgoblin", 6, 0, 25, 50, true),
		new Monster((byte) 'I', "Imp", 9, 0, 25, 140, true),
		new Monster((byte) 'J', "Jabberwocky", 16, 0, 15, 3000, true),
		new Monster((byte) 'K', "Kobold", 2, 0, 25, 6, true),
		new Monster((byte) 'L', "Living Rock", 11, 0, 10, 200, true),
		new Monster((byte) 'M', "Minotaur", 13, 0, 25, 1500, true),
		new Monster((byte) 'N', "Naga", 15, 0, 25, 2200, true),
		new Monster((byte) 'O', "Ork", 10, 0, 50, 180, true),
		new Monster((byte) 'P', "Pudding", 2, 0, 15, 6, true),
		new Monster((byte) 'Q', "Questing Beast", 17, 0, 50, 3500, true),
		new Monster((byte) 'R', "Rat", 1, 0, 5, 3, true),
		new Monster((byte) 'S', "Serpent", 5, 0, 5, 15, true),
		new Monster((byte) 'T', "Troll", 12, 0, 25, 250, true),
		new Monster((byte) 'U', "Unspeakable", 20, 0, 100, 2, true),
		new Monster((byte) 'V', "Vampire", -1, 0, 100, 10000, true),
		new Monster((byte) 'W', "Water Dragon", -1, 0, 100, 10000, true),
		new Monster((byte) 'X', "Xenid", 19, 0, 25, 5000, true),
		new Monster((byte) 'Y', "Yatterbat", 3, 0, 0, 3, true),
		new Monster((byte) 'Z', "Zombie", 7, 0, 50, 90, true),
	};

	/**
	 * img must lie in 'A'..'Z'. For example 'C' gives index 2, Coyote. Other values throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Monster makeMonster(byte img)
	{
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
		setReadonly(readonly);
	}

	/**
	 * Steps at most one cell per axis towards the player. If that step is blocked or not taken, up
	 * to four other nearby cells are tried.
	 */
	private void aiMove(int dx, int dy)
	{
		int x = getX() + (int) Math.signum(dx);
		int y = getY() + (int) Math.signum(dy);

		if (canMoveTo(x, y) && Game.game.d(1, 100) <= 75)
		{
			moveTo(x, y);
			return;
		}

		// Try to wander randomly
		for (int i = 0; i < 4; i++)
		{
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
		// The bounds check comes first so the array reads below stay in range.
		if (!World.inBounds(x, y)) return false;

		// Monsters stay within their own 44x44 block
		if ((x / 44 != getX() / 44) || (y / 44 != getY() / 44)) return false;

		if (World.world.entity[x][y] != null) return false;

		byte t = World.world.map[x][y];

		// Codes returning true are passable. DEBUG-guarded codes are passable only when DEBUG is
		// set. Any unlisted code throws, so new terrain must be added here.
		switch (t)
		{
			case 33: if (DEBUG) return true; else return false;
			case 34: return true;
			case 35: if (DEBUG) return true; else return false;
			case 36: if (DEBUG) return true; else return false;
			case 37: if (DEBUG) return true; else return false;
			case 38: if (DEBUG) return true; else return false;
			case 40: return true;
			case 41: if (DEBUG) return true; else return false;
			case 42: if (DEBUG) return true; else return false;
			case 43: if (DEBUG) return true; else return false;
			case 45: return true;
			case 46: return true;
			case 58: return true;
			case 60: return true;
			case 61: if (DEBUG) return true; else return false;
			case 62: return true;
			case 63: if (DEBUG) return true; else return false;
			case 94: if (DEBUG) return true; else return false;
			case 95: return true;
			case 124: return true;
			case 126: if (DEBUG) return true; else return false;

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

		// Templates are created readonly; only copies have it cleared.
		m.setReadonly(false);

		// Any level of 0 or less takes the player's current level at spawn, so the player must
		// already exist.
		m.setLevel(getLevel() > 0 ? getLevel() : World.world.player.getLevel());

		// Level 3 gives 12 + d(1, 6).
		m.setHitPointsMax((m.getLevel() - 1) * 6 + Game.game.d(1, 6));
		m.setHitPoints(m.getHitPointsMax());

		// Multiply before dividing so integer division does not truncate the factor.
		m.setGold(getGold() * (Game.game.d(1, 100) + 50) / 100);

		return m;
	}

	/**
	 * A level 8 monster has atkBonus 2 and damage 15. It hits when d(2, 10) + 10 - defense >= 10.
	 * Only type 1 items count as armor.
	 */
	private void doFight(Player pl)
	{
		int atkBonus = getLevel() / 4;
		int damage = getLevel() * 2 - 1;

		Item plArmor = pl.getArmor();
		int defense = 0;

		if (plArmor != null && plArmor.getType() == 1)
			defense = plArmor.getArg(0);

		int atk = Game.game.d(2, 10) + getLevel() + atkBonus - defense;

		if (atk >= 10)
		{
			int dmg = Game.game.d(1, damage);
			pl.takeDamage(dmg);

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
		if (!super.nextTurn()) return false;

		Player pl = World.world.player;
		int dx = pl.getX() - getX();
		int dy = pl.getY() - getY();

		// Diagonal neighbours count as adjacent.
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
