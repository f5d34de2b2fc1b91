/*
 * Defines non-player characters that hold response lines and an item list, plus a random name
 * generator that mostly alternates vowel and consonant tokens. nextTurn adds nothing beyond
 * Entity's turn.
 */
package mdh.perilar;

import java.util.ArrayList;

public class NPC extends Entity
{
	private static final long serialVersionUID = -1455145405878461806L;

	private static final String[] VOWELS =
	{ "a", "e", "i", "o", "u", };

	private static final int NVOWELS = VOWELS.length;

	private static final String[] CONSONANTS =
	{ "b", "c", "d", "f", "g", "gh", "h", "j", "k", "l", "m", "n", "p", "qu",
			"r", "s", "sh", "t", "th", "v", "w", "x", "y", "z", };

	private static final int NCONSONANTS = CONSONANTS.length;

	private static final int NLETTERS = NVOWELS + NCONSONANTS;

	public static String randomName(boolean longname)
	{
		// With 5 vowels and 24 consonants, the name starts as if after a vowel 24 times in 29, so
		// a leading consonant is likely.
		boolean lastvowel = Game.game.d(1, NLETTERS) <= NCONSONANTS;
		// Counts tokens, not characters: 3 to 9 for long names and 2 to 5 for short ones.
		// Two-letter tokens such as sh make the string longer than the count.
		int wordlen = longname ? Game.game.d(3, 3) : Game.game.d(1, 4) + 1;
		StringBuilder sb = new StringBuilder(wordlen);

		for (int i = 0; i < wordlen; i++)
		{
			// After a vowel, only 5 picks in 100 are vowels; after a consonant, 95 in 100 are.
			int vowelchance = lastvowel ? 5 : 95;
			String letter;

			if (Game.game.d(1, 100) <= vowelchance)
			{
				int n = Game.game.d(1, NVOWELS) - 1;
				letter = VOWELS[n];
				lastvowel = true;
			}
			else
			{
				int n = Game.game.d(1, NCONSONANTS) - 1;
				letter = CONSONANTS[n];
				lastvowel = false;
			}

			sb.ensureCapacity(sb.length() + letter.length());

			if (i == 0)
			{
				// Only the first character is upper-cased, so qu becomes Qu.
				sb.append(Character.toUpperCase(letter.charAt(0)));

				if (letter.length() > 1) sb.append(letter.charAt(1));
			}
			else
				sb.append(letter);
		}

		return sb.toString();
	}

	private String[] responses;

	private ArrayList<Item> items;

	public NPC(byte img, String name)
	{
		super(img, name);

		responses = new String[] { "Hello, I'm " + name + ".", };
		items = new ArrayList<Item>();
	}

	public ArrayList<Item> getItems()
	{
		return items;
	}

	public String[] getResponses()
	{
		return responses;
	}

	@Override
	public boolean nextTurn()
	{
		if (!super.nextTurn()) return false;

		return true;
	}

	public void setResponses(String[] responses)
	{
		this.responses = responses;
	}
}
