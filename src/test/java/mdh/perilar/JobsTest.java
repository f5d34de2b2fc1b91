/*
 * Runs each player command end to end: a test queues command ids in a ScriptedGame, whose play
 * runs Game.run on its own thread until the queue is empty. Dialog answers (inputs, alerts, menus,
 * files) and dice rolls are scripted beforehand, in the order the game will ask for them. Results
 * are then read from the static World.world and from what the ScriptedGame recorded in asked,
 * viewed, statuses and sounds. setUp points user.dir at a fresh temporary folder and clears
 * World.world, so each test starts with no game.
 */
package mdh.perilar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job of the game, each driven through the command queue and Game.run as the window
 * drives them.
 */
public class JobsTest implements GameConstants
{
   /**
    * A new folder is made for each test and deleted after it, so saves and logs from one test
    * never reach another.
    */
   @Rule
   public TemporaryFolder dir = new TemporaryFolder();

   private ScriptedGame game;

   @Before
   public void setUp()
   {
      System.setProperty("user.dir", dir.getRoot().getPath());
      // World.world is static and outlives a test; without this reset,
      // newGameBuildsTheWorldAndCancelsAbort could not expect null after its cancelled attempts.
      World.world = null;
      game = new ScriptedGame();
   }

   /** Starts a Turn-by-Turn game through Game > New Game. */
   private Player newGame(String name) throws Throwable
   {
      game.inputs.add(name);
      // Answers the speed alert; turnsPassAtTheChosenSpeed shows that option 3 leaves turns
      // waiting for input, while option 1 lets them pass on their own.
      game.alerts.add(3);
      game.play(Game.M_GAME_NEW);
      // Read only after play has returned, once the loop thread has built the world.
      return World.world.player;
   }

   /**
    * Compares each byte with c after both are promoted to int, so only values a byte can hold can
    * ever match.
    */
   private static int count(byte[][] grid, char c)
   {
      int n = 0;
      for (byte[] column : grid)
         for (byte b : column)
            if (b == c)
               n++;
      return n;
   }

   @Test
   public void newGameBuildsTheWorldAndCancelsAbort() throws Throwable
   {
      // The first New Game gets null at the name prompt, and the second gets a name but alert
      // answer 4 at the speed choice; neither leaves a world behind.
      game.inputs.add(null);
      game.inputs.add("Hero");
      game.alerts.add(4);
      game.play(Game.M_GAME_NEW, Game.M_GAME_NEW);
      assertNull(World.world);

      Player pl = newGame("Hero");
      assertEquals("Hero", pl.getName());
      byte[][] sectors = World.world.sectors;
      // Exactly one village, one castle and one sector for each dungeon character must be
      // generated.
      assertEquals(1, count(sectors, (char)S_VILLAGE));
      assertEquals(1, count(sectors, (char)S_CASTLE));
      for (char c : DUNGEON_SECTORS.toCharArray())
         assertEquals(1, count(sectors, c));
      // The shopkeeper stands two tiles north of the start, which is why
      // movingIntoPeopleTalksAndShops moves north twice to reach him.
      Entity store = World.world.entity[pl.getX()][pl.getY() - 2];
      assertTrue(store.getName().endsWith(" the Shopkeeper"));
      assertEquals("Dagger", pl.getWeapon().getName());
      assertEquals("Heavy Clothes", pl.getArmor().getName());
      assertEquals(1, pl.getItems().size());
      assertEquals("Apple", pl.getItems().get(0).getName());
      // Index [8][8] is the village sector; arena also centres the player at 8 * SECTOR_SIZE +
      // SECTOR_SIZE / 2.
      assertEquals(S_VILLAGE, pl.getSectors()[8][8]);
   }

   @Test
   public void movesAndWaitsTakeTurns() throws Throwable
   {
      Player pl = newGame("Hero");
      int x = pl.getX(), y = pl.getY(), turn = World.world.turn;
      // Forces the tile to the south to be open road with nobody on it, so the move can neither be
      // blocked nor turn into a fight.
      World.world.map[x][y + 1] = T_ROAD;
      World.world.entity[x][y + 1] = null;
      game.play(Game.M_MOVE_S, Game.M_MOVE_WAIT);
      assertEquals(x, pl.getX());
      assertEquals(y + 1, pl.getY());
      // Each command costs one turn: one for the move and one for the wait.
      assertEquals(turn + 2, World.world.turn);
   }

   @Test
   public void movingIntoAMonsterFightsIt() throws Throwable
   {
      // arena clears everyone within 32 tiles, so the rat placed next to the player is the only
      // opponent.
      Player pl = game.arena();
      Monster rat = Monster.makeMonster(C_Rat);
      // With 1 HP, any hit slays the rat, so a single move settles the fight.
      rat.setHitPointsMax(1);
      rat.setHitPoints(1);
      rat.moveTo(pl.getX() + 1, pl.getY());
      int gold = pl.getGold();
      // The fight takes these rolls from d() in the order it asks for them, before any real dice.
      game.rolls.addAll(Arrays.asList(20, 3, 100, 100));
      game.play(Game.M_MOVE_E);
      assertNull(World.world.entity[pl.getX() + 1][pl.getY()]);
      assertEquals(2, pl.getExp());
      // The slain rat's gold is added to the player's gold.
      assertEquals(gold + rat.getGold(), pl.getGold());
      assertTrue(game.statuses.contains("You slay Rat with 300% damage! +2 exp! +" + rat.getGold() + " GP!"));
   }

   @Test
   public void movingIntoPeopleTalksAndShops() throws Throwable
   {
      Player pl = newGame("Hero");
      pl.setGold(10);
      // Shop answers are {action, row}: action 0 buys row 1 (Bread, taking the gold from 10 to 8)
      // and {2, -1} leaves. Only the second north move meets the shopkeeper.
      game.menus.add(new int[] {0, 1});
      game.menus.add(new int[] {2, -1});
      game.play(Game.M_MOVE_N, Game.M_MOVE_N);
      assertEquals(8, pl.getGold());
      assertEquals("Bread", pl.getItems().get(1).getName());

      NPC bob = new NPC(C_Townsfolk, "Bob");
      World.world.entity[pl.getX() + 1][pl.getY()] = null;
      World.world.map[pl.getX() + 1][pl.getY()] = T_ROAD;
      bob.moveTo(pl.getX() + 1, pl.getY());
      // Dismisses Bob's greeting; ScriptedGame records it as "title: message".
      game.alerts.add(0);
      game.play(Game.M_MOVE_E);
      assertEquals("Bob: Hello, I'm Bob.", game.asked.get(game.asked.size() - 1));
   }

   @Test
   public void itemsAreUsedAndDropped() throws Throwable
   {
      Player pl = newGame("Hero");
      pl.addItem(Item.makeItem("Short Sword"));
      // Using the Short Sword at row 1 equips it and puts the Dagger in the pack. Dropping row 0
      // then removes the Apple, leaving only the Dagger.
      game.menus.add(new int[] {0, 1});
      game.menus.add(new int[] {1, 0});
      game.play(Game.M_CMD_ITEM, Game.M_CMD_ITEM);
      assertEquals("Short Sword", pl.getWeapon().getName());
      assertEquals(1, pl.getItems().size());
      assertEquals("Dagger", pl.getItems().get(0).getName());
   }

   @Test
   public void theWorldMapItemShowsTheMap() throws Throwable
   {
      Player pl = newGame("Hero");
      pl.addItem(Item.makeItem("World Map"));
      game.menus.add(new int[] {0, 1});
      game.play(Game.M_CMD_ITEM);
      // ScriptedGame counts showWorldMap calls, and the map stays in the pack, so there are still
      // two items.
      assertEquals(1, game.worldMaps);
      assertEquals(2, pl.getItems().size());
   }

   @Test
   public void turnsPassAtTheChosenSpeed() throws Throwable
   {
      Player pl = newGame("Hero");
      int turn = World.world.turn;
      // Runs the real loop with nothing queued for 1.3 seconds; interrupt and join end it before
      // the turn counter is read.
      Thread loop = new Thread(game);
      loop.start();
      Thread.sleep(1300);
      loop.interrupt();
      loop.join();
      assertEquals("Turn-by-Turn waits for input", turn, World.world.turn);

      game.inputs.add("Hero");
      // Alert answer 1 picks a speed at which turns pass without input.
      game.alerts.add(1);
      game.play(Game.M_GAME_NEW);
      pl = World.world.player;
      pl.addItem(Item.makeItem("Torch"));
      game.menus.add(new int[] {0, 1});
      game.play(Game.M_CMD_ITEM);
      turn = World.world.turn;
      loop = new Thread(game);
      loop.start();
      Thread.sleep(2800);
      loop.interrupt();
      loop.join();
      assertTrue(World.world.turn >= turn + 2);
      // The torch's second argument is expected to be 200, minus the turns counted since it was
      // lit, minus one more.
      assertEquals(200 - (World.world.turn - turn) - 1, pl.getTorch().getArg(1));
   }

   @Test
   public void saveWritesTheWorld() throws Throwable
   {
      newGame("Sir Bob!");
      // The player name "Sir Bob!" becomes the default file name "Sir_Bob_.sav": the space and the
      // '!' are each replaced with '_'.
      File file = new File(dir.getRoot(), "Sir_Bob_.sav");
      game.files.add(file);
      game.play(Game.M_GAME_SAVE);
      assertTrue(game.asked.contains("Save as? Sir_Bob_.sav"));
      assertTrue(file.length() > 0);
      assertTrue(game.statuses.contains("Saved to " + file));
   }

   @Test
   public void loadBringsTheSavedWorldBack() throws Throwable
   {
      Player pl = newGame("Hero");
      File file = new File(dir.getRoot(), "Hero.sav");
      game.files.add(file);
      game.play(Game.M_GAME_SAVE);
      int gold = pl.getGold();
      // Gold is raised after saving, so a successful load must bring back the old amount.
      pl.setGold(gold + 100);
      World saved = World.world;

      // A null file stands for a cancelled dialog; the same World object has to remain.
      game.files.add(null);
      game.play(Game.M_GAME_LOAD);
      assertSame(saved, World.world);

      game.files.add(file);
      game.play(Game.M_GAME_LOAD);
      assertNotSame(saved, World.world);
      assertEquals(gold, World.world.player.getGold());
      assertEquals(saved.player.getX(), World.world.player.getX());
      assertTrue(game.statuses.contains("Loaded from " + file));
   }

   @Test
   public void quitAsksWhilePlayingAndNoGoesOn() throws Throwable
   {
      newGame("Hero");
      int turn = World.world.turn;
      // Alert answer 1 declines to quit. The expected count is two turns on, the same as for a
      // move plus a wait.
      game.alerts.add(1);
      game.play(Game.M_GAME_QUIT, Game.M_MOVE_WAIT);
      assertTrue(game.asked.contains("Quit Perilar: Are you sure you want to quit?"));
      assertEquals(turn + 2, World.world.turn);
   }

   @Test
   public void aboutShowsTitleVersionCopyrightAndWebPage() throws Throwable
   {
      game.play(Game.M_HELP_ABOUT);
      assertEquals("About Perilar\nPerilar 0.4\n" + COPYRIGHT + "\n" + WEBPAGE, game.viewed.get(0));
   }

   @Test
   public void helpShowsTheHelpText() throws Throwable
   {
      game.play(Game.M_HELP_HELP);
      // Loads the same resource the Help command uses, so the viewer text can be compared exactly.
      String text = game.getTextResource("/mdh/perilar/help.txt");
      assertTrue(text.contains("Keys"));
      assertEquals("Perilar Help\n" + text, game.viewed.get(0));
   }

   @Test
   public void pastMessagesListEveryMessageSinceTheGameStarted() throws Throwable
   {
      // Sent before New Game, so it must not appear among the past messages.
      game.showStatus("Before the game");
      newGame("Hero");
      // Drop action on row 0 discards the Apple, which produces a message the past list must
      // contain.
      game.menus.add(new int[] {1, 0});
      game.play(Game.M_CMD_ITEM, Game.M_HELP_PAST);
      assertTrue(game.viewed.get(0).contains("\nYou drop Apple.\n"));
      assertFalse(game.viewed.get(0).contains("Before the game"));
   }

   @Test
   public void highScoresListTheGraveyardHighestExperienceFirst() throws Throwable
   {
      // Adds three graveyard entries out of order. lines[1] is a header, so the ranking starts at
      // lines[2], with Exp12 first.
      for (int exp : new int[] {5, 12, 9}) {
         Player dead = new Player("Exp" + exp);
         dead.addExp(exp);
         game.addGraveyard(dead);
      }
      game.play(Game.M_HELP_SCORES);
      String[] lines = game.viewed.get(0).split("\n");
      assertEquals("High Scores", lines[0]);
      assertTrue(lines[2].startsWith("  1|Exp12   |   1 |       12|"));
      assertTrue(lines[3].startsWith("  2|Exp9    |"));
      assertTrue(lines[4].startsWith("  3|Exp5    |"));
   }

   @Test
   public void deathEndsTheGameWithOneGraveyardEntry() throws Throwable
   {
      Player pl = game.arena();
      Monster troll = Monster.makeMonster(C_Troll);
      troll.moveTo(pl.getX(), pl.getY() + 1);
      // At 1 HP, the scripted troll attack during the wait kills the player.
      pl.setHitPoints(1);
      int x = pl.getX(), y = pl.getY();
      game.rolls.addAll(Arrays.asList(100, 20, 1));
      game.play(Game.M_MOVE_WAIT);
      assertFalse(pl.isAlive());
      assertTrue(game.sounds.contains("chopin_funeral"));
      assertEquals(1, game.loadGraveyard().size());

      // After death, moves, items and saving do nothing: the position is unchanged and no dialog
      // is opened.
      game.play(Game.M_MOVE_N, Game.M_CMD_ITEM, Game.M_GAME_SAVE);
      assertEquals(x, pl.getX());
      assertEquals(y, pl.getY());
      assertTrue(game.asked.isEmpty());
   }
}
