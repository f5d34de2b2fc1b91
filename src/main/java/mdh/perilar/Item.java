package mdh.perilar;

public class Item extends Stuff implements Cloneable, Comparable, GameConstants
{
	private static final long serialVersionUID = 599019549992390971L;

	/**
	 * Templates only: makeItem hands out copies. Type 2 is a weapon, 1 armor, 3 a thing. For
	 * armor, arg[0] is the defense that Monster.doFight subtracts from the attack roll.
	 */
	public static final Item[] ITEMS =
	{
		// Weapons
		new Item("Dagger", 2, new int[] { 3, 1 }, 10),
		new Item("Handaxe", 2, new int[] { 4, 0 }, 20),
		new Item("Javelin", 2, new int[] { 5, 1 }, 50),
		new Item("Mace", 2, new int[] { 7, 0 }, 100),
		new Item("Short Sword", 2, new int[] { 6, 1 }, 120),
		new Item("Rapier", 2, new int[] { 8, 2 }, 250),
		new Item("Spear", 2, new int[] { 10, 1 }, 500),
		new Item("Broadsword", 2, new int[] { 12, 2 }, 4000),
		new Item("Lance", 2, new int[] { 13, 1 }, 4000),
		new Item("Flail", 2, new int[] { 15, 0 }, 7500),
		new Item("Morning Star", 2, new int[] { 16, 0 }, 15000),
		new Item("Battleaxe", 2, new int[] { 18, 0 }, 30000),
		new Item("Two-handed Sword", 2, new int[] { 20, 1 }, 50000),

		// Armor
		new Item("Fancy Clothes", 1, new int[] { 0 }, 500),
		new Item("Heavy Clothes", 1, new int[] { 1 }, 10),
		new Item("Padded Armor", 1, new int[] { 2 }, 50),
		new Item("Leather Jacket", 1, new int[] { 3 }, 200),
		new Item("Leather Coat", 1, new int[] { 4 }, 500),
		new Item("Brigandine", 1, new int[] { 5 }, 1200),
		new Item("Scale Mail", 1, new int[] { 6 }, 3000),
		new Item("Chain Mail", 1, new int[] { 7 }, 6000),
		new Item("Banded Armor", 1, new int[] { 8 }, 12000),
		new Item("Chain & Plate Armor", 1, new int[] { 9 }, 25000),
		new Item("Plate Armor", 1, new int[] { 10 }, 60000),

		// Things
		new Item("Apple", 3, new int[] { 1 }, 1),
		new Item("Bread", 3, new int[] { 2 }, 2),
		new Item("Trail Ration", 3, new int[] { 3 }, 4),
		new Item("Iron Ration", 3, new int[] { 4 }, 8),
		new Item("Antidote Potion", 3, new int[] { 5 }, 20),
		new Item("Antibiotic Potion", 3, new int[] { 6 }, 50),
		new Item("Healing Potion", 3, new int[] { 7 }, 100),
		new Item("Holy Water", 3, new int[] { 8 }, 200),
		new Item("Skeleton Key", 3, new int[] { 9 }, 10),
		new Item("Rope", 3, new int[] { 10 }, 20),
		new Item("Torch", 3, new int[] { 11, 200 }, 1),
		new Item("World Map", 3, new int[] { 12 }, 50),
	};

	/**
	 * Exact, case-sensitive name match; the first match wins if names repeat. Returns a copy, so
	 * changing it never alters the template. An unknown name throws.
	 */
	public static Item makeItem(String name)
	{
		for (Item it : ITEMS)
			if (it.getName().equals(name))
				return (Item) it.clone();

		throw new IllegalStateException("Unknown item " + name);
	}

	private int type;

	private int[] arg;

	private int cost;

	private boolean nodrop;

	/**
	 * The arg array is kept, not copied, so callers must not reuse it for another item.
	 */
	public Item(String name, int type, int[] arg, int cost)
	{
		super(name);
		this.type = type;
		this.arg = arg;
		this.cost = cost;
	}

	@Override
	public Object clone()
	{
		try
		{
			// The shallow copy shares every field; only arg is replaced below.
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

	/**
	 * Orders by name alone. Any non-Item argument throws ClassCastException.
	 */
	public int compareTo(Object o)
	{
		return getName().compareTo(((Item) o).getName());
	}

	/**
	 * Valid indexes depend on the entry: armor has one arg, weapons and Torch two.
	 */
	public int getArg(int i)
	{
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
