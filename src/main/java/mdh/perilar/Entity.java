/*
 * Holds a creature's map image, grid position, hit points, level, gold and flags, and keeps the
 * shared World entity grid in step as it moves. Every setter except setReadonly, and also
 * takeDamage, first calls checkReadonly, so a readonly entity throws instead of changing; moveTo
 * skips that check. nextTurn acts at most once per world turn and slowly regenerates hit points.
 */
package mdh.perilar;

public abstract class Entity extends Stuff implements GameConstants
{
   private byte img;
   
   /**
    * -1 marks an entity off the grid; moveTo only writes grid cells for non-negative coordinates.
    */
   private int x=-1;
   private int y=-1;
   private int flags;
   
   private int hitPoints;
   private int hitPointsMax;
   private int level=1;
   private int gold;
   /**
    * World turn last handled by nextTurn; a repeat call in the same turn returns false.
    */
   private int lastTurn;
   private boolean readonly;
   
   public Entity(byte img, String name)
   {
      super(name);
      this.img = img;
   }

   public void checkReadonly()
   {
      if (readonly)
         throw new IllegalStateException("Modification of readonly "+this);
   }
   
   /**
    * Damage as a whole percent of max hit points, e.g. 7 of 20 gives 35; a max of 0 throws
    * ArithmeticException.
    */
   public int computeHitPointsPercent(int dmg)
   {
      return dmg*100/getHitPointsMax();
   }
   
   public int getFlags()
   {
      return flags;
   }

   public int getGold()
   {
      return gold;
   }
   
   public int getHitPoints()
   {
      return hitPoints;
   }

   public int getHitPointsMax()
   {
      return hitPointsMax;
   }
   
   public byte getImg()
   {
      return img;
   }
   
   public int getLevel()
   {
      return level;
   }

   public boolean isReadonly()
   {
      return readonly;
   }
   
   public int getX()
   {
      return x;
   }
   
   public int getY()
   {
      return y;
   }
   
   public boolean isAlive()
   {
      return hitPoints > 0;
   }
   
   /**
    * Moving onto the current cell succeeds; an occupied target throws and leaves the entity where
    * it was. A negative target takes the entity off the grid.
    */
   public void moveTo(int newX, int newY)
   {
      Entity[][] entity = World.world.entity;
      // Checked before the old cell is cleared, so a refused move leaves the grid unchanged.
      if (newX >= 0 && newY >= 0 && entity[newX][newY] != null && entity[newX][newY] != this)
         throw new IllegalStateException(this+": cannot move to "+newX+","+newY+", occupied by "+entity[newX][newY]);
      if (x >= 0 && y >= 0)
         entity[x][y] = null;
      if (newX >= 0 && newY >= 0) {
         entity[newX][newY] = this;
      }
      x = newX;
      y = newY;
   }
   
   public boolean nextTurn()
   {
      int turn = World.world.turn;
      if (turn <= lastTurn)
         return false;
      lastTurn = turn;
      
      // Regenerate health over time
      int healTurns = Math.max(1, HEAL_TURNS-level*2);
      if (hitPoints < hitPointsMax && turn%healTurns==0)
         setHitPoints(hitPoints + 1);
      
      return true;
   }
   
   public void setFlags(int flags)
   {
      checkReadonly();
      this.flags = flags;
   }
   
   public void setGold(int gold)
   {
      checkReadonly();
      this.gold = gold;
   }
   
   public void setHitPoints(int hitPoints)
   {
      checkReadonly();
      this.hitPoints = hitPoints;
   }
   
   public void setHitPointsMax(int hitPointsMax)
   {
      checkReadonly();
      this.hitPointsMax = hitPointsMax;
   }
   
   public void setImg(byte img)
   {
      checkReadonly();
      this.img = img;
   }
   
   public void setLevel(int level)
   {
      checkReadonly();
      this.level = level;
   }
   
   public void setName(String name)
   {
      checkReadonly();
      super.setName(name);
   }
   
   public void setReadonly(boolean readonly)
   {
      this.readonly = readonly;
   }
   
   public void takeDamage(int dmg)
   {
      checkReadonly();
      // Negative damage heals; the result is clamped to 0..hitPointsMax, e.g. 5 hp taking 8 ends
      // at 0.
      int hp = hitPoints - dmg;
      if (hp < 0)
         hp = 0;
      else if (hp > hitPointsMax)
         hp = hitPointsMax;
      hitPoints = hp;
   }
   
}
