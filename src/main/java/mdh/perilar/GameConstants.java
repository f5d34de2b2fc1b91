package mdh.perilar;

/**
 * Constants only; classes implement this interface to use the names without qualifying them. SPEED
 * values are milliseconds between automatic turns.
 */
public interface GameConstants
{
   /**********************************************************************
    * Constants
    **********************************************************************/
   
   /* The basics. */
   String
   TITLE = "Perilar",
   VERSION = "0.4",
   COPYRIGHT = "Copyright © 2006 by Alex Sample.\nAll Rights Reserved.",
   WEBPAGE = "http://perilar.example/";
   
   /* Game play settings. */
   long
   SPEED_SLOW = 3000,
   SPEED_FAST = 1000,
   SPEED_NIGHTMARE = 500;

   /**
    * VIEW_SIZE is 15 tiles centred on the viewer; MAP_SIZE is 16*44 = 704 tiles per side. Entity
    * shortens the HEAL_TURNS interval by 2 per level, down to 1.
    */
   int
   VIEW_DIST = 7,
   VIEW_SIZE = 2*VIEW_DIST+1,
   TILE_SIZE = 32,
   UPDATE_DIST = TILE_SIZE, /* in pixels */
   HEAL_TURNS = 60,
   MAXITEMS = 20,
   WORLD_SIZE = 16,
   SECTOR_SIZE = 44,
   MAP_SIZE = WORLD_SIZE*SECTOR_SIZE;

   /* Direction constants. */
   int
   NORTH = 0,
   EAST = 1,
   SOUTH = 2,
   WEST = 3,
   NDIRS = 4,

   DX[] = { /* North */ 0, /* East */ +1, /* South */ 0, /* West */ -1 },
   DY[] = { /* North */ -1, /* East */ 0, /* South */ +1, /* West */ 0 };

   /* Image constants. */
   byte
   C_Hero = '@', /* player character */
   C_Armorer = 'a',
   C_Blacksmith = 'b',
   C_Shopkeeper = 'c',
   C_Tailor = 'd',
   C_Townsfolk = 't',
   C_Air_Dragon = 'A', /* Air Dragon */
   C_Bandersnatch = 'B', /* Hungry Bandersnatch */
   C_Coyote = 'C', /* Furry Coyotes */
   C_Dwarf = 'D', /* Nasty dwarves */
   C_Earth_Dragon = 'E', /* Earth Dragon */
   C_Fire_Dragon = 'F', /* Fire Dragon */
   C_Goblin = 'G', /* Goblins:  Weak, more cunning and stronger than kobolds! */
   C_Hobgoblin = 'H', /* Hobgoblins:  Evil! Evil!!  Evil!!! */
   C_Imp = 'I', /* Typical nasty evil mage-like types!!!! */
   C_Jabberwocky = 'J', /* Jabberwocky:  Often difficult to kill */
   C_Kobold = 'K', /* Kobolds:  Low on the foodchain, hit them hard */
   C_Living_Rock = 'L', /* Badly named, this of course is usually a rock! */
   C_Minotaur = 'M', /* Looking like a cross between an ox and a bull */
   C_Naga = 'N', /* Naga:  Half-human, half-serpent.  Ssssss. */
   C_Ork = 'O', /* Orks:  Evil little dudes */
   C_Pudding = 'P', /* Pudding:  Blech.  Wiggles around the dungeon. */
   C_Questing_Beast = 'Q', /* Questing Beast:  Furry, cloven-hoofed, four legged beast */
   C_Rat = 'R', /* Evil rats! */
   C_Serpent = 'S', /* Nasty snakes! */
   C_Troll = 'T', /* Trolls:  Evil! */
   C_Unspeakable = 'U', /* Unspeakable Evil */
   C_Vampire = 'V', /* Vampires:  Cunning undead things! */
   C_Water_Dragon = 'W', /* Water Dragon */
   C_Xenid = 'X', /* Xenid:  Strange bug-like alien from Beyond */
   C_Yatterbat = 'Y', /* Yatterbat:  Basically a content-added bat, with sharp teeth and sanity challenged */
   C_Zombie = 'Z';
   
   /**
    * Terrain is stored as these ASCII bytes and compared by value, so each must stay distinct;
    * CLEAR_TERRAINS is built from them.
    */
   byte
   T_UNKNOWN = '?',
   T_GRASS = '\"',
   T_BUSH = '<',
   T_BOULDER = '*',
   T_WATER = '~',
   T_TREE = '!',
   T_SAND = ':',
   T_WALL = '#',
   T_FLOOR = '.',
   T_ROAD = '_',
   T_PIT_HIDDEN = '(',
   T_PIT_REVEALED = ')',
   T_TRAP_HIDDEN = '>',
   T_TRAP_REVEALED = '^',
   T_DOOR_OPENED = '-',
   T_DOOR_CLOSED = '+',
   T_DOOR_LOCKED = '=',
   T_DOOR_SECRET_HIDDEN = '&',
   T_DOOR_SECRET_REVEALED = '%',
   T_DOOR_SHOP = '|',
   T_CHEST = '$';
   
   /** Terrains you can walk through safely. */
   String CLEAR_TERRAINS = ""+(char)T_GRASS+(char)T_BUSH+(char)T_SAND+(char)T_FLOOR+(char)T_ROAD;
   
   /**
    * Sector codes reuse some terrain bytes; S_UNKNOWN must equal T_UNKNOWN because addGraveyard
    * checks the sector map against T_UNKNOWN.
    */
   byte
   S_UNKNOWN = '?', // see T_UNKNOWN
   S_PLAINS = T_GRASS,
   S_ROUGH = T_BUSH,
   S_SWAMP = T_WATER,
   S_MOUNTAIN = '*',
   S_FOREST = '!',
   S_DESERT = T_SAND,
   S_VILLAGE = '`',
   S_CASTLE = '0',
   S_DUNGEON1 = '1',
   S_DUNGEON2 = '2',
   S_DUNGEON3 = '3',
   S_DUNGEON4 = '4',
   S_DUNGEON5 = '5',
   S_DUNGEON6 = '6',
   S_DUNGEON7 = '7',
   S_DUNGEON8 = '8',
   S_DUNGEON9 = '9';
   
   /** Land sectors. */
   String LAND_SECTORS = ""+(char)S_PLAINS+(char)S_ROUGH+(char)S_SWAMP+(char)S_MOUNTAIN+(char)S_FOREST+(char)S_DESERT;

   /** Dungeon sectors. */
   String DUNGEON_SECTORS = "123456789";

   int
   ITEM_LOOT = 0,
   ITEM_ARMOR = 1,
   ITEM_WEAPON = 2,
   ITEM_POTION = 3;
   
   /**
    * Potion kinds start at 1, separate from the ITEM_ kinds above.
    */
   int
   POTION_FOOD1d6 = 1,
   POTION_FOOD5 = 2,
   POTION_FOOD10 = 3,
   POTION_FOOD20 = 4,
   POTION_ANTIDOTE = 5,
   POTION_ANTIBIOTIC = 6,
   POTION_HEALING = 7,
   POTION_HOLY_WATER = 8,
   POTION_SKELETON_KEY = 9,
   POTION_ROPE = 10,
   POTION_TORCH = 11,
   POTION_MAP = 12;
   
}
