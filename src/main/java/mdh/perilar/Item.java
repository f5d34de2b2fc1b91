/*
 * Defines game items as a name from Stuff plus a type code, an int argument array, a cost and a
 * no-drop flag. The ITEMS table holds one template per item. makeItem finds a template by exact
 * name and returns a clone that has its own argument array, so setArg on a copy leaves the
 * template alone. Items are ordered by name through compareTo.
 */
package mdh.perilar;

public class Item extends Stuff implements Cloneable, Comparable, GameConstants
{
	private static final long serialVersionUID = 599019549992390971L;

	/**
	 * Templates only: makeItem hands out copies. For armor, arg[0] is the defense that
	 * Monster.doFight subtracts from the attack roll.
	 */
	public static final Item[] ITEMS =
	{
		// Weapons
		new Item("Dagger", ITEM_WEAPON, new int[] { 3, 1 }, 10),
		new Item("Handaxe", ITEM_WEAPON, new int[] { 4, 0 }, 20),
		new Item("Javelin", ITEM_WEAPON, new int[] { 5, 1 }, 50),
		new Item("Mace", ITEM_WEAPON, new int[] { 7, 0 }, 100),
		new Item("Short Sword", ITEM_WEAPON, new int[] { 6, 1 }, 120),
		new Item("Rapier", ITEM_WEAPON, new int[] { 8, 2 }, 250),
		new Item("Spear", ITEM_WEAPON, new int[] { 10, 1 }, 500),
		new Item("Broadsword", ITEM_WEAPON, new int[] { 12, 2 }, 4000),
		new Item("Lance", ITEM_WEAPON, new int[] { 13, 1 }, 4000),
		new Item("Flail", ITEM_WEAPON, new int[] { 15, 0 }, 7500),
		new Item("Morning Star", ITEM_WEAPON, new int[] { 16, 0 }, 15000),
		new Item("Battleaxe", ITEM_WEAPON, new int[] { 18, 0 }, 30000),
		new Item("Two-handed Sword", ITEM_WEAPON, new int[] { 20, 1 }, 50000),

		// Armor
		new Item("Fancy Clothes", ITEM_ARMOR, new int[] { 0 }, 500),
		new Item("Heavy Clothes", ITEM_ARMOR, new int[] { 1 }, 10),
		new Item("Padded Armor", ITEM_ARMOR, new int[] { 2 }, 50),
		new Item("Leather Jacket", ITEM_ARMOR, new int[] { 3 }, 200),
		new Item("Leather Coat", ITEM_ARMOR, new int[] { 4 }, 500),
		new Item("Brigandine", ITEM_ARMOR, new int[] { 5 }, 1200),
		new Item("Scale Mail", ITEM_ARMOR, new int[] { 6 }, 3000),
		new Item("Chain Mail", ITEM_ARMOR, new int[] { 7 }, 6000),
		new Item("Banded Armor", ITEM_ARMOR, new int[] { 8 }, 12000),
		new Item("Chain & Plate Armor", ITEM_ARMOR, new int[] { 9 }, 25000),
		new Item("Plate Armor", ITEM_ARMOR, new int[] { 10 }, 60000),

		// Things
		new Item("Apple", ITEM_POTION, new int[] { POTION_FOOD1d6 }, 1),
		new Item("Bread", ITEM_POTION, new int[] { POTION_FOOD5 }, 2),
		new Item("Trail Ration", ITEM_POTION, new int[] { POTION_FOOD10 }, 4),
		new Item("Iron Ration", ITEM_POTION, new int[] { POTION_FOOD20 }, 8),
		new Item("Antidote Potion", ITEM_POTION, new int[] { POTION_ANTIDOTE }, 20),
		new Item("Antibiotic Potion", ITEM_POTION, new int[] { POTION_ANTIBIOTIC }, 50),
		new Item("Healing Potion", ITEM_POTION, new int[] { POTION_HEALING }, 100),
		new Item("Holy Water", ITEM_POTION, new int[] { POTION_HOLY_WATER }, 200),
		new Item("Skeleton Key", ITEM_POTION, new int[] { POTION_SKELETON_KEY }, 10),
		new Item("Rope", ITEM_POTION, new int[] { POTION_ROPE }, 20),
		new Item("Torch", ITEM_POTION, new int[] { POTION_TORCH, 200 }, 1),
		new Item("World Map", ITEM_POTION, new int[] { POTION_MAP }, 50),
	};

	public static Item makeItem(String name)
	{
		// Linear scan in table order with an exact, case-sensitive name match; the first match
		// wins.
		for (Item it : ITEMS)
			if (it.getName().equals(name))
				return (Item) it.clone();

		// An unknown name raises an exception instead of returning null.
		throw new IllegalStateException("Unknown item " + name);
	}

	/**
	 * One of the ITEM_ constants; Monster.doFight reads arg[0] as defense only when this is
	 * ITEM_ARMOR.
	 */
	private int type;

	/**
	 * The length differs by entry: two values for each weapon, one for armor, and a POTION_ code
	 * for things, with Torch carrying a second value.
	 */
	private int[] arg;

	private int cost;

	/**
	 * Starts false and stays false unless setNodrop is called; no template sets it.
	 */
	private boolean nodrop;

	public Item(String name, int type, int[] arg, int cost)
	{
		super(name);
		this.type = type;
		// Keeps the given array itself rather than a copy; only clone makes a separate one.
		this.arg = arg;
		this.cost = cost;
	}

	@Override
	public Object clone()
	{
		try
		{
			// Shallow copy: every field, the arg reference included, is shared until it is
			// replaced below.
			Item it = (Item) super.clone();
			// Copies must not share their args with the template
			if (arg != null) it.arg = arg.clone();
			return it;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public int compareTo(Object o)
	{
		// Comparing with anything that is not an Item throws ClassCastException from this cast.
		return getName().compareTo(((Item) o).getName());
	}

	public int getArg(int i)
	{
		// There is no bounds check here, so asking armor for index 1 throws
		// ArrayIndexOutOfBoundsException.
		return arg[i];
	}

	public int getCost()
	{
		return cost;
	}

	public boolean isNodrop()
	{
		return nodrop;
	}

	public int getType()
	{
		return type;
	}

	public void setArg(int i, int arg)
	{
		// Writes into this item's own array; used directly on an ITEMS entry, it would change
		// every later makeItem copy.
		this.arg[i] = arg;
	}

	public void setCost(int cost)
	{
		this.cost = cost;
	}

	public void setNodrop(boolean nodrop)
	{
		this.nodrop = nodrop;
	}

	public void setType(int type)
	{
		this.type = type;
	}
}
