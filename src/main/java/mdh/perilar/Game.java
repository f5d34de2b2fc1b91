/*
 * Drives the game: a UI subclass supplies dialogs, sound and drawing through the abstract methods
 * and queues command strings, which run() pops and dispatches by prefix to new, load, save or
 * quit, to movement, item use, or help screens. After each command, or after gameSpeed
 * milliseconds without one when a speed is set, it advances World.world by one turn and redraws.
 * It also holds the dice roller and weighted table rolls, a list of status and error messages
 * shown as past messages, and a graveyard file of dead players, stored as a gzipped serialized
 * list of maps that the high-score screen ranks.
 */
package mdh.perilar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class Game implements GameConstants, Runnable
{
   private static final boolean
   DEBUG = false;

   /* Top-level events. */
   public static final String
   M_GAME = "game.",
   M_GAME_NEW = "game.new",
   M_GAME_LOAD = "game.load",
   M_GAME_SAVE = "game.save",
   M_GAME_QUIT = "game.quit";

   public static final String
   M_MOVE = "move.",
   M_MOVE_N = "move.n",
   M_MOVE_NE = "move.ne",
   M_MOVE_E = "move.e",
   M_MOVE_SE = "move.se",
   M_MOVE_S = "move.s",
   M_MOVE_SW = "move.sw",
   M_MOVE_W = "move.w",
   M_MOVE_NW = "move.nw",
   M_MOVE_WAIT = "move.wait";
   
   public static final String
   M_CMD = "cmd.",
   M_CMD_ITEM = "cmd.item";
   
   public static final String
   M_HELP = "help.",
   M_HELP_ABOUT = "help.about",
   M_HELP_HELP = "help.help",
   M_HELP_PAST = "help.past",
   M_HELP_SCORES = "help.scores";

   /**
    * Most recently constructed instance, set by the constructor.
    */
   public static Game
   game;
   
   private Random
   rnd = new Random();
   
   /**
    * Both queueCommand and popCommand lock this list, so commands can be queued by a different
    * thread from the one running run().
    */
   private LinkedList<String>
   commands = new LinkedList<String>();
   
   /**
    * Milliseconds between automatic turns; 0 means turns advance only when a command arrives.
    */
   private long
   gameSpeed = SPEED_SLOW;

   /**
    * Every status and error message since the last reset, shown by doHelpPast.
    */
   private ArrayList<String>
   past = new ArrayList<String>();

   public Game()
   {
      Game.game = this;
      // Logging goes to perilar.log in the system temp directory.
      Logger.init(new File(System.getProperty("java.io.tmpdir"), "perilar.log"), DEBUG);
   }
   
   /**
    * Reloads the whole graveyard, appends one record for the player and rewrites the file. The gp
    * value is the player's gold plus the cost of weapon, armor and every carried item, and percent
    * is the share of world sectors no longer unknown.
    */
   public void addGraveyard(Player pl)
   {
      ArrayList<HashMap<String, Object>> graveyard = loadGraveyard();
      HashMap<String, Object> line = new HashMap<String, Object>();
      line.put("date", System.currentTimeMillis());
      line.put("name", pl.getName());
      line.put("level", pl.getLevel());
      line.put("exp", pl.getExp());
      
      int gp = pl.getGold();
      gp += pl.getWeapon() != null ? pl.getWeapon().getCost() : 0;
      gp += pl.getArmor() != null ? pl.getArmor().getCost() : 0;
      for (Item it : pl.getItems()) {
         gp += it.getCost();
      }
      
      line.put("gp", gp);
      
      byte[][] sec = pl.getSectors();
      int percent = 0;
      for (int y=0; y < WORLD_SIZE; y++) {
         for (int x=0; x < WORLD_SIZE; x++) {
            if (sec[x][y] != T_UNKNOWN)
               percent++;
         }
      }
      // Integer percent of the WORLD_SIZE by WORLD_SIZE sectors, e.g. 64 known of 256 gives 25.
      percent = (percent*100)/(WORLD_SIZE*WORLD_SIZE);
      line.put("percent", percent);
      
      graveyard.add(line);
      saveGraveyard(graveyard);
   }
   
   /**
    * Its result is read as the index of the chosen option in the '|'-separated list, as doGameNew
    * and doGameQuit do.
    */
   public abstract int alert(String title, String message, String options);
   
   /**
    * Rolls n s-sided dice (n-dice).  Example:  d(1, 6) = roll one six-sided die.
    */
   public int d(int n, int s)
   {
      int t = 0;
      // Each die adds 1..s, so the total lies in n..n*s; n of 0 or less returns 0, and s of 0 or
      // less makes nextInt throw.
      for (int d = 0; d < n; d++)
         t += rnd.nextInt(s) + 1;
      return t;
   }
   
   /**
    * The prefix picks the group and an exact match picks the action; anything unmatched is only
    * logged, never thrown. Move deltas use screen directions, with north as y-1.
    */
   private void doCommand(String cmd)
   {
      if (cmd.startsWith(M_GAME)) {
         if (cmd.equals(M_GAME_NEW)) {
            doGameNew();
         }
         else if (cmd.equals(M_GAME_LOAD)) {
            doGameLoad();
         }
         else if (cmd.equals(M_GAME_SAVE)) {
            doGameSave();
         }
         else if (cmd.equals(M_GAME_QUIT)) {
            doGameQuit();
         }
         else {
            Logger.error("ERROR!  Game unknown command " + cmd);
         }
      }
      else if (cmd.startsWith(M_MOVE)) {
         if (cmd.equals(M_MOVE_N)) {
            doMove(0, -1);
         }
         else if (cmd.equals(M_MOVE_NE)) {
            doMove(+1, -1);
         }
         else if (cmd.equals(M_MOVE_E)) {
            doMove(+1, 0);
         }
         else if (cmd.equals(M_MOVE_SE)) {
            doMove(+1, +1);
         }
         else if (cmd.equals(M_MOVE_S)) {
            doMove(0, +1);
         }
         else if (cmd.equals(M_MOVE_SW)) {
            doMove(-1, +1);
         }
         else if (cmd.equals(M_MOVE_W)) {
            doMove(-1, 0);
         }
         else if (cmd.equals(M_MOVE_NW)) {
            doMove(-1, -1);
         }
         else if (cmd.equals(M_MOVE_WAIT)) {
            // do nothing
         }
         else {
            Logger.error("ERROR!  Game unknown command " + cmd);
         }
      }
      else if (cmd.startsWith(M_CMD)) {
         if (cmd.equals(M_CMD_ITEM)) {
            doItem();
         }
         else {
            Logger.error("ERROR!  Game unknown command " + cmd);
         }
      }
      else if (cmd.startsWith(M_HELP)) {
         if (cmd.equals(M_HELP_ABOUT))
            doHelpAbout();
         else if (cmd.equals(M_HELP_HELP))
            doHelpHelp();
         else if (cmd.equals(M_HELP_PAST))
            doHelpPast();
         else if (cmd.equals(M_HELP_SCORES))
            doHelpScores();
         else {
            Logger.error("ERROR!  Game unknown command " + cmd);
         }
      }
      else {
         Logger.error("ERROR!  Game unknown command " + cmd);
      }
   }
   
   /**
    * Prompts for a .sav file and replaces World.world with the deserialized one; a null file
    * choice aborts.
    */
   private void doGameLoad()
   {
      File file = fileSelect("Load?", "default.sav", ".sav", false);
      if (file == null)
         return;
      
      ObjectInputStream in = null;
      try {
         in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file)));
         // Runs only after the stream opened, so a missing or unreadable file keeps the current
         // game and messages, while a failure inside readObject comes after they were already
         // cleared.
         reset();
         World.world = (World)in.readObject();
         showStatus("Loaded from "+file);
      }
      catch (IOException e) {
         showError(e.toString());
         e.printStackTrace();
      }
      catch (ClassNotFoundException e) {
         showError(e.toString());
         e.printStackTrace();
      }
      finally {
         if (in != null) {
            try {
               in.close();
            }
            catch (IOException e) {
               e.printStackTrace();
            }
            in = null;
         }
      }
   }

   private void doGameNew()
   {
      String name = input("New Game", "What is your name?", System.getProperty("user.name"));
      if (name == null)
         return;
      
      // 0 Slow, 1 Fast, 2 Nightmare, 3 Turn-by-Turn (speed 0, no timed turns), 4 Cancel; any other
      // result keeps the previous speed and still starts a game.
      int rc = alert("Game Speed", "Choose your speed:", "Slow|Fast|Nightmare|Turn-by-Turn|Cancel");
      
      switch (rc) {
      case 0:
         gameSpeed = SPEED_SLOW;
         break;
      case 1:
         gameSpeed = SPEED_FAST;
         break;
      case 2:
         gameSpeed = SPEED_NIGHTMARE;
         break;
      case 3:
         gameSpeed = 0;
         break;
      case 4:
         return;
      }
      
      reset();
      new World(name);
   }
   
   /**
    * Writes World.world, gzipped and serialized, to a chosen file named after the player by
    * default; does nothing without a live game.
    */
   private void doGameSave()
   {
      if (!isPlaying())
         return;
      String name = World.world.player.getName();
      name = purifyName(name); // file-safe
      File file = fileSelect("Save as?", name+".sav", ".sav", true);
      if (file == null)
         return;
      
      ObjectOutputStream out = null;
      try {
         out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)));
         out.writeObject(World.world);
         showStatus("Saved to "+file);
      }
      catch (IOException e) {
         showError(e.toString());
         e.printStackTrace();
      }
      finally {
         if (out != null) {
            try {
               out.close();
            }
            catch (IOException e) {
               showError(e.toString());
               e.printStackTrace();
            }
            out = null;
         }
      }
   }
   
   /**
    * Replaces each character that is not a letter, digit or underscore with an underscore, keeping
    * the length, e.g. "a b.c" becomes "a_b_c".
    */
   private String purifyName(String name)
   {
      char[] cname = name.toCharArray();
      for (int i=0; i<cname.length; i++) {
         char c = cname[i];
         if (!Character.isLetterOrDigit(c) && c != '_')
            cname[i] = '_';
      }
      return String.valueOf(cname);
   }
   
   /**
    * Asks for confirmation only while a live game exists, where option 0 is Yes; otherwise it
    * plays the shutdown sound and exits the JVM.
    */
   public void doGameQuit()
   {
      if (isPlaying()) {
         String msg = "Are you sure you want to quit?";
         int rc = alert("Quit "+TITLE, msg, "Yes|No");
         if (rc != 0)
            return;
      }

      playSound("shutdown");
      try {
         // A delay to allow the sound to play
         Thread.sleep(2000);
      }
      catch (InterruptedException e) { }
      System.exit(0);
   }
   
   private void doHelpAbout()
   {
      String msg = TITLE+" "+VERSION+"\n"+
                   COPYRIGHT+"\n"+
                   WEBPAGE;
      textViewer("About "+TITLE, msg, "OK");
   }

   private void doHelpHelp()
   {
      // A missing help resource surfaces as IllegalStateException from getTextResource.
      String text = getTextResource("/mdh/perilar/help.txt");
      textViewer(TITLE+" Help", text, "OK");
   }

   public void doHelpPast()
   {
      StringBuilder sb = new StringBuilder(1024);
      for (String line : past)
         sb.append(line).append('\n');
      textViewer("Past Messages", sb.toString(), "OK");
   }

   public void doHelpScores()
   {
      ArrayList<HashMap<String, Object>> graveyard = loadGraveyard();
      // Highest experience ranks first
      Collections.sort(graveyard, new Comparator() {
         public int compare(Object o1, Object o2)
         {
            HashMap<String, Object> a = (HashMap<String, Object>) o1;
            HashMap<String, Object> b = (HashMap<String, Object>) o2;
            int aExp = (Integer)a.get("exp");
            int bExp = (Integer)b.get("exp");
            // Subtracting in this order puts larger exp first, e.g. a=100 and b=300 give 200, so b
            // sorts ahead of a.
            return bExp - aExp;
         }
      });
      
      StringBuilder sb = new StringBuilder(1024);
      sb.append(String.format("###|%-8s|%5s|%9s|%7s|%8s|%s\n",
              "Name", "Level", "Exp", "GP", "Explored", "Date of Death"));
      int rank=1;
      for (HashMap<String,Object> line : graveyard) {
         sb.append(String.format("%3d|%-8s| %3d |%9d|%7d|  %3d%%  |%s\n",
                 rank, line.get("name"), line.get("level"), line.get("exp"),
                 line.get("gp"), line.get("percent"), DateUtil.formatDatetime((Long)line.get("date"))));
         rank++;
      }
      
      textViewer("High Scores", sb.toString(), "OK");
   }

   public void doItem()
   {
      // Ignored without a live game; the player object does the actual work.
      if (!isPlaying())
         return;
      Player pl = World.world.player;
      pl.doItem();
   }

   public void doMove(int dx, int dy)
   {
      // Ignored without a live game; the delta is passed straight to the player.
      if (!isPlaying())
         return;
      Player pl = World.world.player;
      pl.doMove(dx, dy);
   }

   /**
    * A null result makes both the load and save paths return without doing anything.
    */
   public abstract File fileSelect(String title, String defaultName, String extension, boolean saving);
   
   /**
    * Reads a classpath resource line by line with the platform default charset, rejoining lines
    * with '\n' so the text always ends in a newline; a missing resource or read error becomes
    * IllegalStateException.
    */
   public String getTextResource(String filename)
   {
      URL url = getClass().getResource(filename);
      if (url == null)
         throw new IllegalStateException("Resource not found: "+filename);
      StringBuilder sb = new StringBuilder(1024);
      BufferedReader in = null;
      try {
         in = new BufferedReader(new InputStreamReader(url.openStream()));
         String line;
         while ((line = in.readLine()) != null)
            sb.append(line).append('\n');
         return sb.toString();
      }
      catch (IOException e) {
         throw new IllegalStateException(e);
      }
      finally {
         if (in != null) {
            try {
               in.close();
            }
            catch (IOException e) {
               e.printStackTrace();
            }
            in = null;
         }
      }
   }

   /**
    * A null result makes doGameNew abort before any dialog about speed.
    */
   public abstract String input(String title, String prompt, String defaultValue);

   public boolean isPlaying()
   {
      // Needs both a world and a living player, so after death save, move and item commands are
      // ignored.
      return World.world != null && World.world.player.isAlive();
   }

   /**
    * Reads graveyard.dat from the working directory; a missing file gives an empty list, while any
    * read or class error is rethrown as RuntimeException.
    */
   public ArrayList<HashMap<String, Object>> loadGraveyard()
   {
      File file = new File(System.getProperty("user.dir"), "graveyard.dat");
      if (!file.exists())
         return new ArrayList<HashMap<String,Object>>();
      
      ObjectInputStream in = null;
      try {
         in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file)));
         ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>)in.readObject();
         return data;
      }
      catch (IOException e) {
         throw new RuntimeException("graveyard.dat is corrupted!", e);
      }
      catch (ClassNotFoundException e) {
         throw new RuntimeException("graveyard.dat is corrupted!", e);
      }
      finally {
         if (in != null) {
            try {
               in.close();
            }
            catch (IOException e) {}
            in = null;
         }
      }
   }

   /**
    * Displays a menu to user.
    * 
    * @param title is used as the pane/dialog title
    * @param prompt is a header above list
    * @param items is the list of menu items
    * @param buttons are the button labels, separated by '|'
    * @return the index of the button pressed and of the item selected, -1 for none
    */
   public abstract int[] menu(String title, String prompt, ArrayList<String> items, String buttons);

   public abstract void playMusic(String name);
   
   public abstract void playSound(String name);
   
   /**
    * Returns the oldest queued command, or null when none is waiting.
    */
   public String popCommand()
   {
      synchronized (commands) {
         if (commands.isEmpty())
            return null;
         else
            return commands.removeFirst();
      }
   }

   public void queueCommand(String cmd)
   {
      synchronized (commands) {
         // With 9 commands already waiting, a new one is logged and dropped.
         if (commands.size() > 8) {
            Logger.error("[command overflow, ignoring "+cmd+"]");
            return;
         }
         commands.addLast(cmd);
      }
   }

   /**
    * Redraws the game display.
    */
   public abstract void redraw();
   
   /**
    * The two blank status lines reach the log, but past is cleared right after, so they never show
    * in past messages.
    */
   private void reset()
   {
      showStatus("");
      showStatus("");
      stopSounds();
      past.clear();
   }
   
   /**
    * Picks row[1] with weight row[0]; e.g. weights 3 and 1 give a total of 4, so a roll of 1..3
    * returns the first object and 4 the second. Weights must be Integers, and a total of 0 makes d
    * throw.
    */
   public Object rollTable(Object[][] table)
   {
      // Sum entries
      int total = 0;
      for (Object[] row : table)
         total += (Integer)row[0];

      // Roll dice
      int d = d(1, total);

      // Select correct object
      total = 0;
      for (Object[] row : table) {
         total += (Integer)row[0];
         if (d <= total)
            return row[1];
      }

      throw new IllegalStateException("Rolled "+d+" on "+Arrays.toString(table));
   }

   /**
    * Main game loop (actions taken between turns, and screen updates).
    */
   public void run()
   {
      // t1 marks the last turn advance, so a timed turn waits a full gameSpeed after the latest
      // command.
      long t1 = System.currentTimeMillis();
      while (!Thread.interrupted()) {
         
         // Process any commands
         String cmd = popCommand();
         if (cmd != null) {
            doCommand(cmd);
            // Every popped command, even wait, help or an unknown one, advances the world one
            // turn.
            if (World.world != null)
               World.world.nextTurn();
            redraw();
            t1 = System.currentTimeMillis();
         }
         else {
            // Unless we must wait for player commands, turns are processed
            // automatically in timed intervals.
            long t2 = System.currentTimeMillis();
            // A speed of 0 turns timed turns off, so the world moves only on commands.
            if (gameSpeed > 0) {
               if (t2 - t1 >= gameSpeed) {
                  if (World.world != null)
                     World.world.nextTurn();
                  redraw();
                  t1 = System.currentTimeMillis();
               }
            }
         }
         
         try {
            // Polling every 100 ms bounds both command latency and the timer's resolution to about
            // that.
            Thread.sleep(100);
         }
         catch (InterruptedException e) {
            // Sleep clears the interrupt flag when it throws, so the loop must break here instead
            // of relying on the while test.
            break; // exit while loop
         }
      }
   }

   /**
    * Overwrites graveyard.dat in the working directory with the whole list; any failure, including
    * during close, which finishes the gzip stream, becomes RuntimeException.
    */
   public void saveGraveyard(ArrayList<HashMap<String, Object>> graveyard)
   {
      File file = new File(System.getProperty("user.dir"), "graveyard.dat");
      
      ObjectOutputStream out = null;
      try {
         out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)));
         out.writeObject(graveyard);
      }
      catch (IOException e) {
         throw new RuntimeException("graveyard.dat is corrupted!", e);
      }
      finally {
         if (out != null) {
            try {
               out.close();
            }
            catch (IOException e) {
               throw new RuntimeException("graveyard.dat is corrupted!", e);
            }
            out = null;
         }
      }
   }
   
   /**
    * Goes to the error log and to past, so errors also show among past messages.
    */
   public void showError(String msg)
   {
      Logger.error(msg);
      past.add(msg);
   }

   public void showStatus(String msg)
   {
      Logger.log(msg);
      past.add(msg);
   }

   public abstract void showWorldMap();

   public abstract void stopSounds();

   public abstract int textViewer(String title, String text, String button);

}
