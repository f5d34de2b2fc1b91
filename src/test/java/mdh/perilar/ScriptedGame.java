package mdh.perilar;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A Game for tests: dialogs are answered from scripts, what the game shows is recorded, and d()
 * rolls the queued numbers first.
 */
public class ScriptedGame extends Game
{
   public final LinkedList<String> inputs = new LinkedList<String>();
   public final LinkedList<Integer> alerts = new LinkedList<Integer>();
   public final LinkedList<int[]> menus = new LinkedList<int[]>();
   public final LinkedList<File> files = new LinkedList<File>();
   public final LinkedList<Integer> rolls = new LinkedList<Integer>();

   public final ArrayList<String> asked = new ArrayList<String>();
   public final ArrayList<String> viewed = new ArrayList<String>();
   public final ArrayList<String> statuses = new ArrayList<String>();
   public final ArrayList<String> sounds = new ArrayList<String>();
   public int worldMaps;

   private volatile boolean idle;
   private volatile Throwable failure;

   /** Queues the commands and runs the game loop on its own thread until each has been done. */
   public void play(String... cmds) throws Throwable
   {
      for (String cmd : cmds)
         queueCommand(cmd);
      idle = false;
      Thread loop = new Thread(this);
      loop.setUncaughtExceptionHandler((t, e) -> failure = e);
      loop.start();
      long end = System.currentTimeMillis() + 20000;
      while (!idle && loop.isAlive() && System.currentTimeMillis() < end)
         Thread.sleep(10);
      loop.interrupt();
      loop.join();
      if (failure != null)
         throw failure;
   }

   /**
    * Builds a world and puts the player at the village's centre, with no one else within 32 tiles
    * and road within 3.
    */
   public Player arena()
   {
      new World("Hero");
      Player pl = World.world.player;
      int c = 8 * SECTOR_SIZE + SECTOR_SIZE / 2;
      for (int y = c - 32; y <= c + 32; y++)
         for (int x = c - 32; x <= c + 32; x++)
            if (World.world.entity[x][y] != pl)
               World.world.entity[x][y] = null;
      World.world.fillMap(c - 3, c - 3, c + 3, c + 3, T_ROAD);
      pl.moveTo(c, c);
      return pl;
   }

   @Override
   public int d(int n, int s)
   {
      Integer roll = rolls.poll();
      return roll != null ? roll : super.d(n, s);
   }

   @Override
   public int alert(String title, String message, String options)
   {
      asked.add(title + ": " + message);
      return alerts.removeFirst();
   }

   @Override
   public File fileSelect(String title, String defaultName, String extension, boolean saving)
   {
      asked.add(title + " " + defaultName);
      return files.removeFirst();
   }

   @Override
   public String input(String title, String prompt, String defaultValue)
   {
      asked.add(title + ": " + prompt);
      return inputs.removeFirst();
   }

   @Override
   public int[] menu(String title, String prompt, ArrayList<String> items, String note)
   {
      asked.add(title + ": " + items);
      return menus.removeFirst();
   }

   @Override
   public void playMusic(String name)
   {
      sounds.add(name);
   }

   @Override
   public void playSound(String name)
   {
      sounds.add(name);
   }

   @Override
   public String popCommand()
   {
      // The loop asks again only once the command before has been done.
      String cmd = super.popCommand();
      idle = cmd == null;
      return cmd;
   }

   @Override
   public void redraw()
   {
   }

   @Override
   public void showStatus(String msg)
   {
      super.showStatus(msg);
      statuses.add(msg);
   }

   @Override
   public void showWorldMap()
   {
      worldMaps++;
   }

   @Override
   public void stopSounds()
   {
   }

   @Override
   public int textViewer(String title, String text, String button)
   {
      viewed.add(title + "\n" + text);
      return 0;
   }
}
