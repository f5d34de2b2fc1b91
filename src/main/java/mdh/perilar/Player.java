/*
 * The hero entity turns each one-step move into walking, fighting, talking or a terrain effect,
 * and it keeps experience, inventory, equipped gear and its own grid of discovered sectors. doMove
 * is the entry point. It sends an occupied target cell to doFight or doTalk; for an empty cell,
 * tryMoveTerrain decides whether moveTo runs, and moveTo then copies the sector's value from
 * World.world.sectors. Kills, chests and first falls into hidden traps or pits feed addExp and
 * doTreasure. nextTurn burns the torch and sometimes calls doFeeling. The skeleton key reads
 * dxLast and dyLast, which doMove sets.
 */
package mdh.perilar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class Player extends Entity implements GameConstants, Serializable
	{
	private static final long serialVersionUID = -5788099500373830285L;

	/**
	 * Holds only the remainder toward the next level, because addExp subtracts each threshold it
	 * crosses.
	 */
	private int exp;
	/**
	 * Equipped weapon, armor and torch are held in their own fields and taken out of this list, so
	 * they are neither listed here nor sellable.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();
	private Item weapon;
	private Item armor;
	private Item torch;
	/**
	 * Together with dyLast, this is the direction of the latest doMove call. It is recorded before
	 * the bounds check, so a blocked bump still counts.
	 */
	private int dxLast;
	private int dyLast;

	/**
	 * Indexed [x][y] like World.world.sectors. Every cell starts as S_UNKNOWN and is filled in by
	 * moveTo.
	 */
	private byte[][] sectors;

	public Player(final String name)
		{
		super(C_Hero,name);
		String pname = name;
		// Names longer than 16 characters are cut to their first 16.
		if(pname.length() > 16) pname = pname.substring(0,16);
		setName(pname);
		setHitPointsMax(6 + Game.game.d(1,6));
		setHitPoints(getHitPointsMax());
		setGold(Game.game.d(3,6));
		sectors = new byte[WORLD_SIZE][WORLD_SIZE];
		for(int y=0;y<WORLD_SIZE;y++)
			for(int x=0;x<WORLD_SIZE;x++)
				sectors[x][y] = S_UNKNOWN;
		}

	/**
	 * The loop lets one gain pass several levels, and it recomputes the threshold after each
	 * level. Example: level 1, exp 0, gain 40: the threshold is 16, leaving exp 24 at level 2; the
	 * next threshold is 32, so the loop stops. Each level adds the same amount to both maximum and
	 * current hit points.
	 */
	public void addExp(final int e)
		{
		exp += e;
		for(int nextexp = computeNextExp(); exp >= nextexp; nextexp = computeNextExp())
			{
			Game.game.playSound("levelup");
			setLevel(getLevel() + 1);
			exp -= nextexp;
			final int d = Game.game.d(1,6);
			setHitPointsMax(getHitPointsMax() + d);
			setHitPoints(getHitPoints() + d);
			Game.game.showStatus("You advance to level " + getLevel() + "!");
			}
		}

	public void addItem(final Item it)
		{
		items.add(it);
		Collections.sort(items);
		Game.game.redraw();
		}

	/**
	 * Doubles with each level: level 1 needs 16, level 3 needs 64.
	 */
	public int computeNextExp()
		{
		return 8 << getLevel();
		}

	/**
	 * Sectors are 44 tiles square. For example, x = 100 lies in sector column 2. The village's level
	 * of -1 counts as 0, since the traps there reward 1 << level exp.
	 */
	public int computeSectorLevel()
		{
		final int sx = getX() / SECTOR_SIZE;
		final int sy = getY() / SECTOR_SIZE;
		return Math.max(0,World.world.computeLevelForSector(sx,sy));
		}

	private void doChest(final int x, final int y)
		{
		// Both checks return before the tile is changed, so the chest stays closed and can be
		// tried again.
		if(items.size() >= MAXITEMS)
			{
			Game.game.showStatus("You can't carry any more items.");
			return;
			}

		// Fewer hit points make a stuck lid more likely.
		if(Game.game.d(1,100) > getHitPoints())
			{
			Game.game.showStatus("The lid is stuck!");
			return;
			}

		Game.game.playSound("open_door");
		// The tile becomes floor before the contents are chosen, so each chest pays out once.
		World.world.map[x][y] = T_FLOOR;
		// This value is not clamped, but -1 / 2 truncates to 0, so the village still gives a shift
		// of 3.
		int lvl = World.world.computeLevelForSector(x/SECTOR_SIZE,y/SECTOR_SIZE);
		final int d = Game.game.d(1,100);
		if(d <= 50)
			{
			// GOLD!!!
			int gold = 1 << ((lvl/2) + 3);
			// Scales the base by (roll + 50) / 100 in integer math. Example: level 4 gives a base
			// of 32, and a roll of 30 gives 32 * 80 / 100 = 25 gold.
			gold = (gold * (Game.game.d(1,100) + 50) / 100);
			Game.game.showStatus("You find " + gold + " gold coins!");
			setGold(getGold() + gold);
			}
		else
			{
			// Treasure!!!
			doTreasure(lvl);
			}
		}

	/**
	 * Sums the levels of all monsters in the 65 x 65 square centred on the player, then divides by
	 * the player's level using integer division. Example: three level-2 monsters at player level 2
	 * give 6 / 2 = 3, "tense".
	 */
	public void doFeeling()
		{
		final int plx = getX();
		final int ply = getY();
		int monsterLevels = 0;
		for(int dy=-32;dy<=32;dy++)
			{
			final int wy = ply + dy;
			for(int dx=-32;dx<=32;dx++)
				{
				final int wx = plx + dx;
				if(! World.inBounds(wx,wy)) continue;
				final Entity m = World.world.entity[wx][wy];
				if(m == null) continue;
				if(! (m instanceof Monster)) continue;
				monsterLevels += m.getLevel();
				}
			}
		monsterLevels /= getLevel();
		String msg;
		if(monsterLevels <= 1) msg = "You feel safe.";
		else if(monsterLevels <= 5) msg = "You feel tense.";
		else if(monsterLevels <= 10) msg = "You sense danger!";
		else msg = "You feel terror!";
		Game.game.showStatus(msg);
		}

	public void doFight(final Monster m)
		{
		int atkBonus = 0;
		int damage = 2;
		// An unarmed hero deals up to 2. A weapon's arg 0 is its damage and arg 1 its attack
		// bonus.
		if((weapon != null) && (weapon.getType() == ITEM_WEAPON))
			{
			damage = weapon.getArg(0);
			atkBonus = weapon.getArg(1);
			}
		final int defense = m.getLevel();
		// The monster's level acts as its defense. Example: hero level 3, bonus 1, monster level
		// 2: a hit needs d(2,10) to return at least 8.
		final int atk = Game.game.d(2,10) + getLevel() + atkBonus - defense;
		if(atk >= 10)
			{
			// hit
			final int dmg = Game.game.d(1,damage);
			m.takeDamage(dmg);
			if(m.isAlive())
				{
				Game.game.playSound("hit");
				Game.game.showStatus("You hit " + m.getName() + " for " + m.computeHitPointsPercent(dmg) + "% damage!");
				}
			else
				{
				// doKill runs before the message is built, so its exp, gold and treasure text can
				// be appended.
				final String loot = doKill(m);
				Game.game.playSound("hooray");
				Game.game.showStatus("You slay " + m.getName() + " with " + m.computeHitPointsPercent(dmg) + "% damage!" + loot);
				}
			}
		else
			{
			// miss
			Game.game.playSound("miss");
			Game.game.showStatus("You miss " + m.getName() + ".");
			}
		}

	public void doItem()
		{
		final ArrayList<String> menu = new ArrayList<String>();
		for(Item it : items)
			{
			menu.add(it.getName());
			}
		// rc[0] is the chosen button (0 Use, 1 Drop, 2 Cancel) and rc[1] the chosen row. The rows
		// were built in items order, so rc[1] indexes items directly.
		final int[] rc = Game.game.menu("Item","Choose item and action:",menu,"Use|Drop|Cancel");
		if((rc[0] == 2) || (rc[1] < 0)) return;
		if(rc[0] == 0) doItemUse(items.get(rc[1]));
		else doItemDrop(items.get(rc[1]));
		}

	private void doItemDrop(final Item item)
		{
		if(item.isNodrop())
			{
			Game.game.playSound("nope");
			Game.game.showStatus("You cannot drop " + item.getName() + "!");
			return;
			}
		// The item is only taken out of the inventory; nothing is placed on the map.
		items.remove(item);
		Game.game.showStatus("You drop " + item.getName() + ".");
		}

	private void doItemUse(final Item item)
		{
		// Item types not listed here do nothing.
		switch(item.getType())
			{
			case ITEM_LOOT: Game.game.showStatus(item.getName() + " does nothing."); return;
			case ITEM_ARMOR: doItemUseArmor(item); break;
			case ITEM_WEAPON: doItemUseWeapon(item); break;
			case ITEM_POTION: doItemUsePotion(item); break;
			}
		}

	private void doItemUseArmor(final Item item)
		{
		String msg = "You";
		if(armor != null)
			{
			msg += " remove " + armor.getName() + " and ";
			// The old armor goes back through addItem, which re-sorts the list before the new
			// piece is removed by equals.
			addItem(armor);
			}
		armor = item;
		items.remove(item);
		msg += " equip " + item.getName() + ".";
		Game.game.showStatus(msg);
		}

	private void doItemUseWeapon(final Item item)
		{
		String msg = "You";
		if(weapon != null)
			{
			msg += " remove " + weapon.getName() + " and ";
			addItem(weapon);
			}
		weapon = item;
		items.remove(item);
		msg += " equip " + item.getName() + ".";
		Game.game.showStatus(msg);
		}

	private void doItemUsePotion(final Item item)
		{
		// Cases that return leave the potion in the inventory. Cases that break fall to the
		// removal at the end and use it up. The food and healing cases pass a negative amount to
		// takeDamage and refuse at full hit points.
		switch(item.getArg(0))
			{
			case POTION_FOOD1d6:
				if(getHitPoints() == getHitPointsMax())
					{
					Game.game.showStatus("You're too full to eat!");
					return;
					}
				Game.game.playSound("slurp");
				int d = Game.game.d(1,6);
				takeDamage(-d);
				Game.game.showStatus("You recover " + computeHitPointsPercent(d) + "% HP!");
				break;
			case POTION_FOOD5:
				if(getHitPoints() == getHitPointsMax())
					{
					Game.game.showStatus("You're too full to eat!");
					return;
					}
				Game.game.playSound("slurp");
				takeDamage(-5);
				Game.game.showStatus("You recover " + computeHitPointsPercent(5) + "% HP!");
				break;
			case POTION_FOOD10:
				if(getHitPoints() == getHitPointsMax())
					{
					Game.game.showStatus("You're too full to eat!");
					return;
					}
				Game.game.playSound("slurp");
				takeDamage(-10);
				Game.game.showStatus("You recover " + computeHitPointsPercent(10) + "% HP!");
				break;
			case POTION_FOOD20:
				if(getHitPoints() == getHitPointsMax())
					{
					Game.game.showStatus("You're too full to eat!");
					return;
					}
				Game.game.playSound("slurp");
				takeDamage(-20);
				Game.game.showStatus("You recover " + computeHitPointsPercent(20) + "% HP!");
				break;
			case POTION_ANTIDOTE:
				Game.game.playSound("slurp");
				break;
			case POTION_ANTIBIOTIC:
				Game.game.playSound("slurp");
				break;
			case POTION_HEALING:
				if(getHitPoints() == getHitPointsMax())
					{
					Game.game.showStatus("You're already healthy!");
					return;
					}
				Game.game.playSound("slurp");
				takeDamage(-50);
				Game.game.showStatus("You recover " + computeHitPointsPercent(50) + "% HP!");
				break;
			case POTION_HOLY_WATER:
				Game.game.playSound("slurp");
				break;
			case POTION_SKELETON_KEY:
				// key: unlocks the door the player last moved into
				final int x = getX() + dxLast;
				final int y = getY() + dyLast;
				if((World.inBounds(x,y)) && (World.world.map[x][y] == T_DOOR_LOCKED))
					{
					Game.game.playSound("open_door");
					World.world.map[x][y] = T_DOOR_OPENED;
					Game.game.showStatus("You unlock the door.");
					}
				else
					{
					Game.game.showStatus("Move into a locked door and then use the key!");
					return;
					}
				break;
			case POTION_ROPE:
				break;
			case POTION_TORCH:
				// A lit torch goes back into the inventory, and the new one moves into the torch
				// slot.
				if(torch != null) addItem(torch);
				torch = item;
				break;
			case POTION_MAP:
				// Returns before the removal, so the map can be viewed any number of times.
				Game.game.showWorldMap();
				return;
			default:
				throw new IllegalStateException("Unknown potion " + item);
			}

		items.remove(item);
		}

	public String doKill(final Monster m)
		{
		// Negative coordinates take the monster off the map.
		m.moveTo(-1,-1);
		// Experience doubles with monster level: a level-3 kill gives 8.
		final int expEarned = 1 << m.getLevel();
		addExp(expEarned);
		setGold(getGold() + m.getGold());
		String loot = " +" + expEarned + " exp! +" + m.getGold() + " GP!";
		// getTreasure is compared against d(1,100), acting as a percent chance of a doTreasure
		// drop.
		if(Game.game.d(1,100) <= m.getTreasure()) loot += doTreasure(m.getLevel());
		return loot;
		}

	public void doMove(final int dx, final int dy)
		{
		// A dead hero ignores all input.
		if(! isAlive()) return;
		dxLast = dx;
		dyLast = dy;

		final int x1 = getX() + dx;
		final int y1 = getY() + dy;
		if(! World.inBounds(x1,y1))
			{
			Game.game.playSound("oof");
			return;
			}

		final Entity m = World.world.entity[x1][y1];
		if(m == null)
			{
			if(! tryMoveTerrain(x1,y1)) return;
			moveTo(x1,y1);
			return;
			}

		if(m instanceof Monster)
			{
			doFight((Monster)m);
			return;
			}

		if(m instanceof NPC)
			{
			doTalk((NPC)m);
			return;
			}

		throw new IllegalStateException("What am I supposed to do with " + m + "?");
		}

	public void doTalk(final NPC m)
		{
		final String[] responses = m.getResponses();
		final ArrayList<Item> shop = m.getItems();
		if(shop.size() == 0)
			{
			// Only NPCs with an empty shop pick one random line; the responses array must not be
			// empty.
			final int resp = Game.game.d(1,responses.length) - 1;
			Game.game.alert(m.getName(),responses[resp],"OK");
			}
		else doTalkShop(m,responses,shop);
		}

	private void doTalkShop(final NPC m, final String[] responses, final ArrayList<Item> shop)
		{
		// The shop menu is shown again after each purchase, sale, refusal or shortage of gold. A
		// full inventory, a cancel or no chosen row ends the visit.
		while(true)
			{
			final ArrayList<String> menu = new ArrayList<String>();
			for(Item it : shop)
				{
				int count = 0;
				for(Item myitem : items)
					{
					if(it.getName().equals(myitem.getName())) count++;
					}
				menu.add(it.getName() + "    " + it.getCost() + " GP" + (count == 0 ? "" : "    (owned: " + count + ")"));
				}

			final int resp = Game.game.d(1,responses.length) - 1;
			final int[] rc = Game.game.menu(m.getName(),responses[resp] + "\n(you have " + getGold() + " GP)",menu,"Buy|Sell|Cancel");

			Item it;
			if(rc[0] == 0)
				{
				if(rc[1] < 0) return;
				if(items.size() >= MAXITEMS)
					{
					Game.game.alert(m.getName(),"You cannot carry any more!","OK");
					return;
					}
				it = shop.get(rc[1]);
				if(it.getCost() > getGold())
					{
					Game.game.alert(m.getName(),"You don't have that much!","OK");
					continue;
					}
				setGold(getGold() - it.getCost());
				// A clone is bought, so the shop's own item object is never handed to the player.
				addItem((Item)it.clone());
				}
			else if(rc[0] == 1)
				{
				if(rc[1] < 0) return;
				it = shop.get(rc[1]);
				Item myitem = null;
				// Scans from the end and offers only the last owned item with the same name as the
				// chosen shop row. A declined offer just loops back to the menu.
				for(int i=items.size()-1;i>=0;i--)
					{
					myitem = items.get(i);
					if(! it.getName().equals(myitem.getName()))
						{
						myitem = null;
						continue;
						}
					// The offer is half of the owned item's cost, with integer division: an item
					// costing 15 fetches 7.
					final int okay = Game.game.alert(m.getName(),"I can offer you " + (myitem.getCost()/2) + " GP for that.","Take it!|No way!");
					if(okay == 0)
						{
						items.remove(i);
						setGold(getGold() + (myitem.getCost()/2));
						Game.game.redraw();
						}
					break;
					}
				if(myitem == null)
					{
					Game.game.alert(m.getName(),"You don't have that!","Oh...");
					return;
					}
				}
			else
				{
				return;
				}
			}
		}

	public String doTreasure(int lvl)
		{
		// Candidates cost between gold/2 and gold*2. Example: level 4 gives gold 32, so items
		// costing 16 to 64 qualify. If none match, a Healing Potion is the fallback.
		final int gold = 1 << ((lvl/2) + 3);
		final ArrayList<String> possible = new ArrayList<String>();
		for(Item it : Item.ITEMS)
			{
			if((it.getCost() >= (gold/2)) && (it.getCost() <= (gold*2)))
				{
				possible.add(it.getName());
				}
			}
		if(possible.size() == 0) possible.add("Healing Potion");
		final int i = Game.game.d(1,possible.size()) - 1;
		final Item it = Item.makeItem(possible.get(i));
		addItem(it);
		// The two leading spaces let callers append this text straight after their own status
		// text.
		return "  You find a " + it.getName() + "!";
		}

	public String drawStats()
		{
		final StringBuilder sb = new StringBuilder(256);
		sb.append(getName()).append('\n');
		sb.append("Level: ").append(getLevel()).append('\n');
		sb.append("Exp: ").append(exp).append('\n');
		sb.append("HP: ").append(getHitPoints()).append("/").append(getHitPointsMax()).append('\n');
		sb.append("Gold: ").append(getGold()).append('\n');
		// These lines start with a newline, so a blank line separates the equipment from the gold
		// line.
		if(weapon != null) sb.append("\nWeapon: ").append(weapon.getName());
		if(armor != null) sb.append("\nArmor: ").append(armor.getName());
		if(torch != null) sb.append("\nTorch: ").append(torch.getName());
		sb.append("\nItems:\n");
		for(Item it : items)
			{
			sb.append(it.getName()).append('\n');
			}
		return sb.toString();
		}

	public Item getArmor()
		{
		return armor;
		}

	public int getExp()
		{
		return exp;
		}

	public ArrayList<Item> getItems()
		{
		// Returns the live list; changes made through it skip addItem's sorting and redraw.
		return items;
		}

	public byte[][] getSectors()
		{
		return sectors;
		}

	public Item getTorch() { return torch; }

	public Item getWeapon()
		{
		return weapon;
		}

	@Override public void moveTo(int x1, int y1)
		{
		super.moveTo(x1,y1);
		// Negative coordinates mean off the map. Without this return, -1 / SECTOR_SIZE would
		// truncate to 0 and reveal sector 0.
		if((x1 < 0) || (y1 < 0)) return;

		final int sx = x1 / SECTOR_SIZE;
		final int sy = y1 / SECTOR_SIZE;
		// Reveals the whole sector containing the new position at once.
		sectors[sx][sy] = World.world.sectors[sx][sy];
		}

	@Override public boolean nextTurn()
		{
		if(! super.nextTurn()) return false;
		// The torch burns one turn each time the base turn succeeds.
		if(torch != null) updateTorch();
		if(Game.game.d(1,100) <= 5) doFeeling();
		return true;
		}

	public void setArmor(Item armor) { this.armor = armor; }

	public void setTorch(Item torch) { this.torch = torch; }

	public void setWeapon(Item weapon) { this.weapon = weapon; }

	@Override public void takeDamage(final int dmg)
		{
		super.takeDamage(dmg);
		// Also runs when healing passes a negative amount, so it fires whenever the hero is not
		// alive after the change.
		if(! isAlive())
			{
			Game.game.playMusic("chopin_funeral");
			Game.game.addGraveyard(this);
			}
		}

	/**
	 * Returns whether the hero should step onto the tile and applies the tile's side effects
	 * either way. Any tile value not listed here, T_UNKNOWN included, throws.
	 */
	public boolean tryMoveTerrain(final int x1, final int y1)
		{
		final byte t = World.world.map[x1][y1];
		switch(t)
			{
			case T_TREE:
				// The weapon's damage value doubles as the percent chance to chop. A felled tree
				// becomes a bush the hero steps into on the same move.
				final int chopChance = (getWeapon() == null ? 2 : getWeapon().getArg(0));
				if(Game.game.d(1,100) <= chopChance)
					{
					Game.game.playSound("hit");
					World.world.map[x1][y1] = T_BUSH;
					Game.game.showStatus("You chop down the tree.");
					return true;
					}
				Game.game.playSound("oof");
				return false;
			case T_GRASS:
				return true;
			case T_WALL:
				Game.game.playSound("oof");
				return false;
			case T_CHEST:
				doChest(x1,y1);
				return false;
			case T_DOOR_SECRET_REVEALED:
				return true;
			case T_DOOR_SECRET_HIDDEN:
				Game.game.playSound("beep");
				World.world.map[x1][y1] = T_DOOR_SECRET_REVEALED;
				// One-time experience, since the door is revealed right away.
				addExp(1 << computeSectorLevel());
				return true;
			case T_PIT_HIDDEN:
			case T_PIT_REVEALED:
				Game.game.playSound("thud");
				final int dmg = Game.game.d(2,6);
				Game.game.showStatus("You fall in a pit, taking " + computeHitPointsPercent(dmg) + "% damage!");
				takeDamage(dmg);
				// The tile is not rewritten if the fall is fatal. Only the first fall into a hidden
				// pit gives experience.
				if(! isAlive()) return false;
				if(t == T_PIT_HIDDEN) addExp(1 << computeSectorLevel());
				World.world.map[x1][y1] = T_PIT_REVEALED;
				return true;
			case T_BOULDER:
				Game.game.playSound("oof");
				return false;
			case T_DOOR_CLOSED:
				// The chance to force the door is twice the current hit points, as a percent.
				if(Game.game.d(1,100) <= (getHitPoints()*2))
					{
					Game.game.playSound("open_door");
					Game.game.showStatus("You force open the door!");
					World.world.map[x1][y1] = T_DOOR_OPENED;
					return true;
					}
				Game.game.playSound("nope");
				Game.game.showStatus("The door is stuck!");
				return false;
			case T_DOOR_OPENED:
				return true;
			case T_FLOOR:
				return true;
			case T_SAND:
				if(Game.game.d(1,100) <= 50)
					{
					Game.game.playSound("cough");
					takeDamage(1);
					if(! isAlive()) return false;
					}
				return true;
			case T_BUSH:
				final int armorValue = (getArmor() == null ? 0 : getArmor().getArg(0));
				// Each point of armor arg 0 lowers the chance by 10. Armor of 3 or more leaves 25
				// - 30 = -5, so bushes never harm.
				if(Game.game.d(1,100) <= (25 - (armorValue*10)))
					{
					Game.game.playSound("aaugh");
					takeDamage(1);
					if(! isAlive()) return false;
					}
				return true;
			case T_DOOR_LOCKED:
				Game.game.playSound("nope");
				Game.game.showStatus("The door is locked!");
				return false;
			case T_TRAP_HIDDEN:
			case T_TRAP_REVEALED:
				Game.game.playSound("aaugh");
				final int admg = Game.game.d(1,6);
				Game.game.showStatus("An arrow shoots out at you, doing " + computeHitPointsPercent(admg) + "% damage!");
				takeDamage(admg);
				if(! isAlive()) return false;
				if(t == T_TRAP_HIDDEN) addExp(1 << computeSectorLevel());
				World.world.map[x1][y1] = T_TRAP_REVEALED;
				return true;
			case T_ROAD:
				return true;
			case T_DOOR_SHOP:
				return true;
			case T_WATER:
				Game.game.playSound("oof");
				return false;
			default:
				throw new IllegalStateException("Unknown terrain " + t);
			}
		}

	private void updateTorch()
		{
		// Arg 1 counts the turns left. A torch that reaches 0 is dropped entirely and does not go
		// back to the inventory.
		final int light = torch.getArg(1) - 1;
		if(light <= 0)
			{
			torch = null;
			Game.game.showStatus("Your torch burns out...");
			return;
			}
		// These warnings fire once each, because the count passes each value only once.
		if(light == 10)
			{
			Game.game.showStatus("Your torch is almost gone...");
			}
		else if(light == 50)
			{
			Game.game.showStatus("Your torch flickers in a breeze...");
			}

		torch.setArg(1,light);
		String itemname = torch.getName();
		// Strips the previous " (...)" suffix before writing the new one, so "Torch (51 turns
		// left)" becomes "Torch (50 turns left)".
		final int num = itemname.lastIndexOf(" (");
		if(num >= 0) itemname = itemname.substring(0,num);
		itemname += " (" + light + " turns left)";
		torch.setName(itemname);
		}
	}
