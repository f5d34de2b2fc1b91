/*
 * Checks the game rules by calling player, monster, world and game methods directly on the test
 * thread; only the load test goes through play. Every test starts from ScriptedGame.arena, with
 * the player at the village centre on road, nobody within 32 tiles, and 10 of 10 HP. d() returns
 * queued rolls before real dice, so each expected number follows from the rolls a test queues.
 * Helpers step east onto a chosen tile, read that tile back, read the last status, place monsters
 * relative to the player, and use a named item through the Items menu.
 */
package mdh.perilar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules and error paths that the jobs rest on, with the dice set by each test. */
public class RulesTest implements GameConstants
{
   @Rule
   public TemporaryFolder dir = new TemporaryFolder();

   private ScriptedGame game;
   private Player pl;
   private int x, y;

   @Before
   public void setUp()
   {
      System.setProperty("user.dir", dir.getRoot().getPath());
      game = new ScriptedGame();
      // arena builds a new World, replacing any world left over from another test.
      pl = game.arena();
      x = pl.getX();
      y = pl.getY();
      // Fixed at 10 HP, so damage percentages and health-based chances come out as the tests
      // state, e.g. forcing a door on 20 or less.
      pl.setHitPointsMax(10);
      pl.setHitPoints(10);
   }

   /** Tries to step east onto the given tile with the given dice. */
   private boolean step(byte tile, Integer... rolls)
   {
      // x and y keep the start position, so every call rewrites and tests the same tile east of
      // it.
      World.world.map[x + 1][y] = tile;
      game.rolls.addAll(Arrays.asList(rolls));
      // Calls tryMoveTerrain directly, so only the terrain rule decides; no monster or turn logic
      // runs.
      return pl.tryMoveTerrain(x + 1, y);
   }

   private byte east()
   {
      return World.world.map[x + 1][y];
   }

   private String lastStatus()
   {
      return game.statuses.get(game.statuses.size() - 1);
   }

   private Monster monster(byte img, int dx, int dy)
   {
      // Places the monster relative to the start position, not the player's current one.
      Monster m = Monster.makeMonster(img);
      m.moveTo(x + dx, y + dy);
      return m;
   }

   /** Uses the named item from the pack through the Items menu. */
   private void use(String name)
   {
      // Queues a Use answer, {0, row}, for the row holding the named item, then opens the Items
      // menu, which takes that answer.
      for (int i = 0; i < pl.getItems().size(); i++)
         if (pl.getItems().get(i).getName().equals(name))
            game.menus.add(new int[] {0, i});
      pl.doItem();
   }

   @Test
   public void terrainBlocksOrGivesWay()
   {
      // Walls, boulders and water refuse the step without rolling.
      for (byte t : new byte[] {T_WALL, T_BOULDER, T_WATER})
         assertFalse(step(t));
      // With a dagger, a tree falls only on a roll of 3 or less: 4 fails and leaves the tree,
      // while 3 turns it into a bush.
      assertFalse(step(T_TREE, 4));
      assertEquals(T_TREE, east());
      assertTrue("a dagger chops 3 trees in 100", step(T_TREE, 3));
      assertEquals(T_BUSH, east());

      // A closed door needs a roll of 20 or less at 10 HP: 21 leaves it stuck, and 20 opens it.
      assertFalse(step(T_DOOR_CLOSED, 21));
      assertEquals("The door is stuck!", lastStatus());
      assertTrue("10 HP force a door 20 times in 100", step(T_DOOR_CLOSED, 20));
      assertEquals(T_DOOR_OPENED, east());

      assertFalse(step(T_DOOR_LOCKED));
      assertEquals("The door is locked!", lastStatus());

      // Finding a hidden secret door reveals it and gives the first point of experience.
      assertTrue(step(T_DOOR_SECRET_HIDDEN));
      assertEquals(T_DOOR_SECRET_REVEALED, east());
      assertEquals(1, pl.getExp());
      for (byte t : new byte[] {T_GRASS, T_FLOOR, T_ROAD, T_DOOR_OPENED, T_DOOR_SHOP, T_DOOR_SECRET_REVEALED})
         assertTrue(step(t));
      // None of the open tiles above costs any HP.
      assertEquals(10, pl.getHitPoints());
   }

   @Test
   public void pitsTrapsSandAndBushesHurt()
   {
      // HP falls 10 to 6 on the hidden pit (roll 4), to 4 on the revealed pit (roll 2), and to 3
      // on the hidden trap (roll 1). Only the two hidden ones give experience.
      assertTrue(step(T_PIT_HIDDEN, 4));
      assertEquals(6, pl.getHitPoints());
      assertEquals(T_PIT_REVEALED, east());
      assertTrue(step(T_PIT_REVEALED, 2));
      assertEquals(4, pl.getHitPoints());
      assertTrue(step(T_TRAP_HIDDEN, 1));
      assertEquals(T_TRAP_REVEALED, east());
      assertEquals(3, pl.getHitPoints());
      assertEquals("a hidden pit and a hidden trap give exp once each, even in the village", 2, pl.getExp());

      // Sand hurts only on 50 or less (3 to 2 HP), and bushes only on 15 or less (2 to 1 HP).
      assertTrue(step(T_SAND, 51));
      assertTrue(step(T_SAND, 50));
      assertEquals(2, pl.getHitPoints());
      assertTrue("heavy clothes leave bushes a 15 in 100 chance", step(T_BUSH, 16));
      assertTrue(step(T_BUSH, 15));
      assertEquals(1, pl.getHitPoints());

      // At 1 HP, this fall kills: the step fails, the pit stays hidden and no experience is added.
      assertFalse("a fatal fall stops the step", step(T_PIT_HIDDEN, 12));
      assertEquals(T_PIT_HIDDEN, east());
      assertEquals(2, pl.getExp());
   }

   @Test
   public void chestsOpenIntoGoldOrTreasure()
   {
      // A chest opens only on 10 or less. The next roll chooses gold (50) or treasure (51), and
      // the roll after that sets the amount or item. An opened chest becomes floor, yet the step
      // still returns false.
      assertFalse(step(T_CHEST, 11));
      assertEquals("The lid is stuck!", lastStatus());
      int gold = pl.getGold();
      assertFalse(step(T_CHEST, 10, 50, 50));
      assertEquals("You find 8 gold coins!", lastStatus());
      assertEquals(gold + 8, pl.getGold());
      assertEquals(T_FLOOR, east());
      assertFalse(step(T_CHEST, 10, 51, 1));
      assertEquals("Dagger", pl.getItems().get(1).getName());

      // Fills the pack to MAXITEMS, so the chest is refused before any roll and stays in place.
      while (pl.getItems().size() < MAXITEMS)
         pl.getItems().add(Item.makeItem("Apple"));
      assertFalse(step(T_CHEST));
      assertEquals("You can't carry any more items.", lastStatus());
      assertEquals(T_CHEST, east());
   }

   @Test
   public void fightsHitMissSlayAndLoot()
   {
      Monster rat = monster(C_Rat, 1, 0);
      rat.setHitPointsMax(6);
      rat.setHitPoints(6);
      // Against the 6-HP rat, 8 misses, while 9 hits for 2 damage, which is 2/6 = 33%.
      game.rolls.addAll(Arrays.asList(8, 9, 2));
      pl.doMove(1, 0);
      assertEquals("You miss Rat.", lastStatus());
      pl.doMove(1, 0);
      assertEquals("You hit Rat for 33% damage!", lastStatus());
      // Next, 3 damage (50%) leaves 1 HP, then a 1-damage blow (1/6 = 16%) slays the rat; the
      // rolls 5 and 3 decide the loot.
      game.rolls.addAll(Arrays.asList(20, 3, 20, 1, 5, 3));
      pl.doMove(1, 0);
      assertEquals("You hit Rat for 50% damage!", lastStatus());
      pl.doMove(1, 0);
      assertEquals("You slay Rat with 16% damage! +2 exp! +" + rat.getGold() + " GP!  You find a Trail Ration!",
            lastStatus());
      assertEquals("Trail Ration", pl.getItems().get(1).getName());
      // A slain monster is taken off the map, so its x becomes -1.
      assertEquals(-1, rat.getX());
   }

   @Test
   public void experienceRaisesLevelsAndCarriesOver()
   {
      game.rolls.addAll(Arrays.asList(2, 3));
      // 53 experience: 16 to reach level 2 and 32 to reach level 3, with 5 carried over. The
      // queued rolls 2 and 3 raise the maximum HP from 10 to 15, and current HP is set to match.
      pl.addExp(16 + 32 + 5);
      assertEquals(3, pl.getLevel());
      assertEquals(5, pl.getExp());
      assertEquals(15, pl.getHitPointsMax());
      assertEquals(15, pl.getHitPoints());
      assertEquals("You advance to level 3!", lastStatus());
   }

   @Test
   public void monstersChaseAndStrike()
   {
      Monster rat = monster(C_Rat, 3, 0);
      // On roll 75, the rat steps one tile closer, from 3 tiles away to 2.
      game.rolls.add(75);
      rat.nextTurn();
      assertEquals(x + 2, rat.getX());
      rat.moveTo(x + 1, y);
      // The turn counter is advanced before each further nextTurn call, as it would be between
      // turns.
      World.world.turn++;
      game.rolls.add(9);
      rat.nextTurn();
      assertEquals("heavy clothes turn a 9 into a miss", "Rat misses you.", lastStatus());
      World.world.turn++;
      // Roll 10 hits; roll 1 deals 1 of the 10 HP, which is reported as 10%.
      game.rolls.addAll(Arrays.asList(10, 1));
      rat.nextTurn();
      assertEquals("Rat hits you for 10% damage!", lastStatus());
      assertEquals(9, pl.getHitPoints());
   }

   @Test
   public void shopsSellForGoldAndBuyBackAtHalf()
   {
      NPC shop = new NPC(C_Shopkeeper, "Sam");
      shop.getItems().add(Item.makeItem("Torch"));
      shop.getItems().add(Item.makeItem("Healing Potion"));
      pl.setGold(60);
      // With 60 gold, the Healing Potion can't be bought but the Torch (cost 1) can, leaving 59.
      // The sell answer {1, 1} is then refused.
      game.menus.addAll(Arrays.asList(new int[] {0, 1}, new int[] {0, 0}, new int[] {1, 1}));
      game.alerts.addAll(Arrays.asList(0, 0));
      pl.doTalk(shop);
      assertTrue(game.asked.contains("Sam: You don't have that much!"));
      assertTrue(game.asked.contains("Sam: You don't have that!"));
      assertEquals(59, pl.getGold());
      assertEquals("Torch", pl.getItems().get(1).getName());

      pl.getItems().add(Item.makeItem("Healing Potion"));
      // Selling the second potion brings 50 gold (59 to 109), and {2, -1} leaves the shop.
      game.menus.addAll(Arrays.asList(new int[] {1, 1}, new int[] {2, -1}));
      game.alerts.add(0);
      pl.doTalk(shop);
      assertEquals(109, pl.getGold());
      assertEquals(2, pl.getItems().size());

      // With the pack full, a purchase is refused and no gold is taken.
      while (pl.getItems().size() < MAXITEMS)
         pl.getItems().add(Item.makeItem("Apple"));
      game.menus.add(new int[] {0, 0});
      game.alerts.add(0);
      pl.doTalk(shop);
      assertTrue(game.asked.contains("Sam: You cannot carry any more!"));
      assertEquals(109, pl.getGold());
   }

   @Test
   public void foodKeysAndTorches()
   {
      // An Apple is refused at full HP and eaten at 4 HP, which empties the pack.
      use("Apple");
      assertEquals("You're too full to eat!", lastStatus());
      pl.setHitPoints(4);
      use("Apple");
      assertTrue(pl.getItems().isEmpty());

      pl.addItem(Item.makeItem("Skeleton Key"));
      use("Skeleton Key");
      assertEquals("Move into a locked door and then use the key!", lastStatus());
      World.world.map[x][y - 1] = T_DOOR_LOCKED;
      // The key works only after bumping into a locked door; using it then opens that door and
      // uses up the key.
      pl.doMove(0, -1);
      use("Skeleton Key");
      assertEquals(T_DOOR_OPENED, World.world.map[x][y - 1]);
      assertTrue(pl.getItems().isEmpty());

      pl.addItem(Item.makeItem("Torch"));
      use("Torch");
      // The torch's second argument counts the turns left: 11 drops to 10 with a warning, and 1
      // burns out and clears the torch.
      pl.getTorch().setArg(1, 11);
      World.world.turn++;
      game.rolls.add(100);
      pl.nextTurn();
      assertEquals("Your torch is almost gone...", lastStatus());
      assertEquals("Torch (10 turns left)", pl.getTorch().getName());
      pl.getTorch().setArg(1, 1);
      World.world.turn++;
      game.rolls.add(100);
      pl.nextTurn();
      assertNull(pl.getTorch());
      assertEquals("Your torch burns out...", lastStatus());
   }

   @Test
   public void turnsHealAndReportFeelings()
   {
      pl.setHitPoints(5);
      // Sets the turn so this nextTurn heals 1 HP, on the schedule given by HEAL_TURNS less twice
      // the level.
      World.world.turn = HEAL_TURNS - 2 * pl.getLevel();
      game.rolls.add(5);
      pl.nextTurn();
      assertEquals(6, pl.getHitPoints());
      assertEquals("You feel safe.", lastStatus());
      // A troll, even 20 tiles away in each direction, changes the feeling to terror, and the next
      // turn brings no healing.
      monster(C_Troll, 20, 20);
      World.world.turn++;
      game.rolls.add(5);
      pl.nextTurn();
      assertEquals(6, pl.getHitPoints());
      assertEquals("You feel terror!", lastStatus());
   }

   @Test
   public void wallsHideWhatLiesBehindAndTreesDim()
   {
      // Road is laid over the 15 x 15 view, so the player is at [7][7] in v.visible.
      World.world.fillMap(x - 7, y - 7, x + 7, y + 7, T_ROAD);
      World.world.map[x + 2][y] = T_WALL;
      World.world.map[x][y + 2] = T_TREE;
      Visibility v = new Visibility();
      v.compute();
      assertEquals(Visibility.VIS_FULL, v.visible[7 + 2][7]);
      assertEquals(Visibility.VIS_NONE, v.visible[7 + 3][7]);
      assertEquals(Visibility.VIS_NONE, v.visible[7 + 7][7]);
      assertEquals(Visibility.VIS_PARTIAL, v.visible[7][7 + 3]);
      // The far corner, 7 tiles away on both axes, is still fully visible over open road.
      assertEquals(Visibility.VIS_FULL, v.visible[7 - 7][7 - 7]);
   }

   @Test
   public void theCommandQueueHoldsNine()
   {
      for (int i = 0; i < 12; i++)
         game.queueCommand(Game.M_MOVE_WAIT + i);
      for (int i = 0; i < 9; i++)
         assertEquals(Game.M_MOVE_WAIT + i, game.popCommand());
      // Commands beyond the ninth were dropped, so the queue is empty after nine pops.
      assertNull(game.popCommand());
   }

   @Test
   public void rollTablePicksByWeight()
   {
      // The weights 3 and 1 total 4: a roll of 3 lands in "a", 4 lands in "b", and 5 lies beyond
      // the total and throws.
      Object[][] table = {{3, "a"}, {1, "b"}};
      game.rolls.addAll(Arrays.asList(3, 4, 5));
      assertEquals("a", game.rollTable(table));
      assertEquals("b", game.rollTable(table));
      try {
         game.rollTable(table);
         fail();
      }
      catch (IllegalStateException e) {
      }
   }

   @Test
   public void aBrokenSaveKeepsTheWorld() throws Throwable
   {
      File file = dir.newFile("broken.sav");
      // Creates an empty save file; loading it must leave the existing World in place and report
      // no success.
      new FileOutputStream(file).close();
      World world = World.world;
      game.files.add(file);
      game.play(Game.M_GAME_LOAD);
      assertSame(world, World.world);
      assertFalse(game.statuses.contains("Loaded from " + file));
   }

   @Test
   public void oneDeathAmongMonstersLeavesOneGraveyardEntry()
   {
      // Three trolls stand in the row south of the player. Even though more than one can strike,
      // the player must die once: one graveyard entry and one "kills you" message.
      for (int dx = -1; dx <= 1; dx++)
         monster(C_Troll, dx, 1);
      pl.setHitPoints(1);
      game.rolls.addAll(Arrays.asList(100, 20, 1, 20, 1, 20, 1));
      World.world.nextTurn();
      assertEquals(1, game.loadGraveyard().size());
      assertEquals(1, game.statuses.stream().filter(s -> s.contains("kills you")).count());
   }

   @Test
   public void aLogThatCannotOpenStillTakesMessages()
   {
      String tmp = System.getProperty("java.io.tmpdir");
      // Points the temporary directory at a folder that doesn't exist. The finally block restores
      // it, so later tests see the real one.
      System.setProperty("java.io.tmpdir", new File(dir.getRoot(), "missing").getPath());
      try {
         new ScriptedGame().showStatus("Still here");
      }
      finally {
         System.setProperty("java.io.tmpdir", tmp);
      }
   }

   @Test
   public void toStringListsReadableProperties()
   {
      assertEquals("[Item \"Torch\" cost=1 nodrop=false type=3]", Item.makeItem("Torch").toString());
      assertTrue(pl.toString().contains(" weapon=[Item \"Dagger\" cost=10 nodrop=false type=2]"));
      try {
         // Entries in Monster.MONSTERS are read-only, so setters throw, and the message names the
         // entry.
         Monster.MONSTERS[0].setGold(1);
         fail();
      }
      catch (IllegalStateException e) {
         assertTrue(e.getMessage().startsWith("Modification of readonly [Monster \"Air Dragon\""));
      }
   }

   @Test
   public void longNamesAreCutToSixteen()
   {
      // The name is cut to its first 16 characters, "Sir Reginald the".
      assertEquals("Sir Reginald the", new Player("Sir Reginald the Bold").getName());
   }
}
