/*
 * Handles the hero's bag and equipment: using items from the bag, taking equipment off or putting
 * it on, choosing an item for an action, and buying or selling the selected shop entry. The bag is
 * the shared inventory array, read two entries per slot, and every routine reads item data from
 * GameLoader.itemTable at itemId * 17 plus a field offset. useItem sends equipment items to
 * applyProp, which moves item ids between inventory and heroes[n].equipment. findSlot and
 * findEmptySlot do the slot lookups for the other routines. Each routine first compares one guard
 * field with its CheckTable.values entry and returns early on a mismatch, leaving all state
 * unchanged.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;

import unnamed.CheckTable;

// inventory holds (item id, count) pairs; -1 marks an empty slot.
// Each item takes 17 entries in GameLoader.itemTable.

public final class GameCanvas extends Canvas implements DialogueText, Runnable {
   /**
    * Compared against 3 and 5 to choose how healing, reviving and type-14 items behave; mode 5
    * also routes turn data through actionCodes and blockFlags.
    */
   public static byte gameMode;
   /**
    * Indexed by the hero number n that the item routines receive; class checks and the type 9, 11,
    * 12 and 13 items treat index 1 specially.
    */
   public static Player[] heroes;
   /**
    * Shared with the shop list routines: listTop plus listCursor picks the selected row in both
    * shopItems and bagItems.
    */
   private static byte menuState;
   public static Pet currentScene;
   private static Npc[] npcs;
   public static Enemy[] enemies2;
   public static byte[] flags;
   public static byte stageIndex;
   private static MapEvent[] effectSlots;
   public static byte currentLevel;
   public static short cameraX2;
   public static short cameraY2;
   public static byte selectedIndex;
   /**
    * Shared with the shop list routines: listTop plus listCursor picks the selected row in both
    * shopItems and bagItems.
    */
   private static byte listTop;
   /**
    * Must equal the countItems result before buildBagList runs, because it sets the size of
    * bagItems.
    */
   private static byte itemCount;
   private static byte shopIndex;
   /**
    * Number of units one buy or sell moves; zero makes both routines do nothing.
    */
   private static byte tradeAmount;
   /**
    * Rows of three bytes (item id, count, inventory slot position), rebuilt by buildBagList from
    * inventory.
    */
   private static byte[] bagItems;
   public static byte[] inventory;
   private static byte[] itemBuffer;
   private static byte attackPower;
   public static byte[] actionCodes;
   private static byte[] blockFlags;
   private static byte attackMode;
   public static byte stepCount;
   public static byte modeTimer;
   /**
    * Lowered by one, never below zero, each time a bag slot empties.
    */
   private static byte introStep2;
   public static boolean paused2;
   public static byte[] mapTiles;
   private static byte endingState;
   public static byte activeCount;
   /**
    * Holds the item id of the type-14 item chosen in chooseProp, not a direction.
    */
   private static byte facing;
   /**
    * Entry 0 gets itemTable field 15 and entry 1 gets field 16 of the type-8 item chosen in
    * chooseProp.
    */
   private static byte[] lockFlags;
   /**
    * Last choice passed to chooseProp; 0 and 1 select different game states and different targets.
    */
   private static byte shopSelect;
   /**
    * Loaded from itemTable field 4 of the chosen type-14 item.
    */
   private static short cooldown;
   private static byte listCursor;
   // integrity values compared against CheckTable.values
   public static int guard0 = 13845;
   public static int guard1 = 40571;
   public static int guard2 = 26282;
   public static int guard4 = 14033;
   public static int guard6 = 46015;
   public static int guard7 = 26447;

   /**
    * inmaxnum 0 takes off the item in equipment slot cursor of hero n; inmaxnum 1 uses the bag
    * slot whose id sits at inventory[cursor], so cursor is an even slot position. Returns 0 unless
    * a type 9/13 item reaches one of its special outcomes: 1 for item 38, 2 for item 36 with
    * flags[0] == 1, and 3 for item 36 with flags[0] == 2. Any exception is caught and printed with
    * the last debug step, and ret still returns.
    */
   private static final int useItem(int inmaxnum, byte cursor, byte n) {
      if (guard4 != CheckTable.values[4]) {
         return 0;
      }
      int ret = 0;
      // Progress marker set between steps so the catch block can report how far the item code got
      // before a failure.
      int debug = 0;

      // Four ints read by intersects as the target rectangle; it stays zero-filled unless a branch
      // copies a needTable row into it.
      int[] temprec = new int[4];

      try {
         switch(inmaxnum) {
         case 0: {	// 装備中のアイテムを外す.
            byte itemID = heroes[n].equipment[cursor];
            // Field 1 of the item's 17-entry row is its type; types 0 to 7 are equipment that
            // applyProp maps to an equipment slot.
            byte typeInt = (byte)GameLoader.itemTable[itemID * 17 + 1];

            switch(typeInt) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
               // proptype 0 takes the item off; cursor is passed along but the unequip path reads
               // only the item id and the mapped slot.
               applyProp(typeInt, n, itemID, cursor, 0);
               break;

            default:
               break;
            }
            break;
         }

         case 1:	// bagのアイテムを使用.
            // Any item id can appear here, but only types 0 to 14 have branches; other types fall
            // through with nothing consumed.
            byte itemID = inventory[cursor];
            debug = 1;
            byte typeInt = (byte)GameLoader.itemTable[itemID * 17 + 1];
            debug = 2;

            switch(typeInt) {
            case 0:
               // Types 0 to 7 all go through applyProp with proptype 1, which checks class and
               // level and then equips from this bag slot.
               applyProp(typeInt, n, itemID, cursor, 1);
               debug = 3;
               break;

            case 2:
               applyProp(typeInt, n, itemID, cursor, 1);
               debug = 3;
               break;

            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                  applyProp(typeInt, n, itemID, cursor, 1);
                  debug = 3;
               break;

            case 8:	// ITEM
               if (GameLoader.itemTable[itemID * 17 + 15] != 0) { // stun cure items.
                  if (gameMode == 5) {
                     // Outside mode 5 the state is left alone, but the item is still used up and
                     // the message still shows.
                     heroes[n].setState((byte)3);
                  }

                  // The count sits next to the id; when it reaches zero the id becomes -1 so later
                  // slot searches treat the slot as empty.
                  inventory[cursor + 1]--;
                  if (inventory[cursor + 1] == 0) {
                     inventory[cursor] = -1;
                     if (introStep2 > 0) {
                        introStep2--;
                     }
                  }

                  debug = 4;
                  showMessage(characterNames[n]+"眩晕解除", (byte)15, (byte)0);
                  debug = 5;

               } else if (GameLoader.itemTable[itemID * 17 + 16] != 0) { // revive items.
                  int volume;
                  debug = 6;
                  // Field 2 is a percentage of max hp, with integer division: for example field 2
                  // = 30 and getMaxHp() = 250 gives 30 * 250 / 100 = 75 hp.
                  volume = GameLoader.itemTable[itemID * 17 + 2] * heroes[n].getMaxHp() / 100;
                  debug = 7;
                  boolean revived = heroes[n].hp <= 0;
                  heroes[n].hp += volume;
                  if (heroes[n].hp >= heroes[n].getMaxHp()) {
                     heroes[n].hp = heroes[n].getMaxHp();
                  }

                  debug = 8;
                  inventory[cursor + 1]--;
                  if (inventory[cursor + 1] == 0) {
                     inventory[cursor] = -1;
                     if (introStep2 > 0) {
                        introStep2--;
                     }
                  }

                  debug = 9;
                  if (gameMode == 5) {
                     // A hero in state 5 is moved to state 3 with its drawing offset reset, and
                     // the message gets its own wording; other states only get the HP message.
                     if (heroes[n].stateCode == (byte)5) {
                        heroes[n].setState((byte)3);
                        heroes[n].offsetX = 0;
                        heroes[n].offsetY = 0;
                        showMessage(characterNames[n]+"复活HP+"+volume, (byte)15, (byte)0);
                     } else {
                        showMessage(characterNames[n]+"HP+"+volume, (byte)15, (byte)0);
                     }

                     // actionCodes[0] is used as the acting hero's index; in mode 5 the target n
                     // is stored in that hero's pendingSlots[5] and its blockFlags entry is
                     // cleared.
                     heroes[actionCodes[0]].pendingSlots[5] = n;
                     blockFlags[actionCodes[0]] = 0;

                     debug = 10;

                  } else {

                     if (gameMode == 3) {

                        // In mode 3 the message wording depends on whether hp was at or below
                        // zero before the item.
                        debug = 11;
                        if (revived) {
                           showMessage(characterNames[n]+"复活" + "HP+"+volume, (byte)15, (byte)0);
                        } else {
                           showMessage(characterNames[n]+"HP+"+volume, (byte)15, (byte)0);
                        }

                        debug = 12;
                     }
                  }

               } else {

                  debug = 13;
                  // A hero with hp at or below zero gets messageTexts[35], and the item is not
                  // used up.
                  if (heroes[n].hp > 0) {
                     short oldHp = 0, oldMp = 0, maxhp, maxmp, modHp, modMp;

                     // hp回復.
                     maxhp = (short)heroes[n].getMaxHp();
                     // Fields 2 and 3 are flat hp and mp amounts here, not percentages; each total
                     // is capped at the hero's current maximum.
                     modHp = GameLoader.itemTable[itemID * 17 + 2];
                     // oldHp takes the amount only when it is positive, so a zero or negative
                     // field is left out of the message; for example fields 2 = 50 and 3 = 0 show
                     // only "HP+50".
                     oldHp = (modHp > 0) ? modHp : oldHp;
                     heroes[n].hp += modHp;
                     if (heroes[n].hp > maxhp) {
                        heroes[n].hp = maxhp;
                     }

                     // mp回復.
                     maxmp = (short)heroes[n].getMaxMp();
                     debug = 14;
                     modMp = GameLoader.itemTable[itemID * 17 + 3];
                     oldMp = (modMp > 0) ? modMp : oldMp;
                     heroes[n].mp += modMp;
                     if (heroes[n].mp > maxmp) {
                        heroes[n].mp = maxmp;
                     }

                     // bagからアイテムを消去.
                     inventory[cursor + 1]--;
                     if (inventory[cursor + 1] == 0) {
                        inventory[cursor] = -1;
                        if (introStep2 > 0) {
                           introStep2--;
                        }
                     }

                     // アイテムMsg表示.
                     if (oldHp != 0 && oldMp == 0) {
                        debug = 15;
                        showMessage(characterNames[n]+"HP+"+oldHp, (byte)15, (byte)0);
                     } else if (oldHp == 0 && oldMp != 0) {
                        debug = 16;
                        showMessage(characterNames[n]+"MP+"+oldMp, (byte)15, (byte)0);
                     } else if (oldHp != 0 && oldMp != 0) {
                        debug = 17;
                        showMessage(characterNames[n]+"HP+"+oldHp+
                              ",MP+"+oldMp, (byte)15, (byte)0);
                     }

                     // Mode 5 does the same turn bookkeeping as the revive branch after the item
                     // is used.
                     if (gameMode == 5) {
                        heroes[actionCodes[0]].pendingSlots[5] = n;
                        blockFlags[actionCodes[0]] = 0;
                     }
                  } else {
                     showMessage(messageTexts[35], (byte)15, (byte)0);
                  }
               }
               break;

            case 9: case 13:

               // Types 9 and 13 work only for hero 1; any other hero gets messageTexts[4] and
               // nothing is used up.
               if(n != 1)
               {
                  showMessage(messageTexts[4], (byte)20, (byte)0);
                  break;
               }

               switch (itemID) {
               case 36:
                  // flags[0] chooses which target area and which outcome item 36 has;
                  // byteTableI[16] == 4 skips the use entirely.
                  if(flags[0] == 1)
                  {
                     if (byteTableI[16] == 4)
                     {
                        break;
                     }

                     for (int i = 0; i < 4; i++) {
                        // needTable[currentLevel][1] holds one four-int rectangle per job class,
                        // found by jobClass << 2; for example jobClass 2 reads entries 8 to 11.
                        temprec[i] = GameLoader.needTable[currentLevel][1][i + ((heroes[1].jobClass) << 2)];
                     }

                     // The hero's collision box at offset 0,0 must overlap the level's target
                     // rectangle; on overlap the map image is reloaded and 2 is returned without
                     // using up the item.
                     if ( intersects(heroes[1].getCollisionBox(0, 0), temprec) != false)
                     {
                        endingState = 0;  // 状態初期化.
                        GameLoader.loadMapImage((byte)0);
                        attackPower = 0;
                        ret = 2;

                     } else {
                        // Outside the area the message depends on byteTableI[16]: 3 gives
                        // messageTexts[54], anything else gives messageTexts[37].
                        if (byteTableI[16] == 3) {
                           showMessage(messageTexts[54], (byte)15, (byte)0);
                        } else {
                           showMessage(messageTexts[37], (byte)15, (byte)0);
                        }
                     }
                  }
                  else if(flags[0] == 2)
                  {
                     // Only job class 2 loads the needTable[currentLevel][0] rectangle; for other
                     // classes temprec keeps its fresh zero values.
                     if(heroes[1].jobClass == 2)
                     {
                        for (int i = 0; i < 4; i++)
                        {
                           temprec[i] = GameLoader.needTable[currentLevel][0][i];
                        }
                     }

                     if ( intersects( heroes[1].getCollisionBox( 0, 0), temprec) )
                     {
                        attackPower = 0;
                        // Unlike the flags[0] == 1 case, this outcome also uses up one item 36.
                        ret = 3;
                        inventory[cursor + 1]--;
                        if (inventory[cursor + 1] == 0) {
                           inventory[cursor] = -1;
                           if (introStep2 > 0) {
                              introStep2--;
                           }
                        }
                     } else {
                        showMessage(messageTexts[37], (byte)15, (byte)0);
                     }
                  }
                  break;

               case 39:

                  // Item 39 does anything only while byteTableI[16] is 2, and needs both overlap
                  // and job class 2.
                  if(byteTableI[16] == 2)
                  {
                     if(heroes[1].jobClass == 2)
                     {
                        for (int i = 0; i < 4; i++)
                        {
                           temprec[i] = GameLoader.needTable[currentLevel][0][i];
                        }
                     }

                     if ( intersects( heroes[1].getCollisionBox( 0, 0), temprec) != false && heroes[1].jobClass == 2)
                     {
                           // byteBuffer[10] moves forward in steps: item 39 needs 1 and sets 2,
                           // and item 38 needs 2 and sets 4, so 39 must be used before 38.
                           if(byteBuffer[10] == 1)
                           {
                              inventory[cursor + 1]--;
                              if (inventory[cursor + 1] == 0) {
                                 inventory[cursor] = -1;
                                 if (introStep2 > 0) {
                                    introStep2--;
                                 }
                              }

                              byteBuffer[10] = 2;
                              showMessage(messageTexts[47], (byte)15, (byte)0);
                           }
                     }
                     else
                     {
                        showMessage(messageTexts[37], (byte)15, (byte)0);
                     }
                  }
                  break;

               case 38:

                  if(byteTableI[16] == 2)
                  {
                     for (int i = 0; i < 4; i++)
                     {
                        temprec[i] = GameLoader.needTable[currentLevel][0][i];
                     }

                     if ( intersects( heroes[1].getCollisionBox( 0, 0), temprec) != false)
                     {
                        if( heroes[1].jobClass == 2)
                        {
                           if(byteBuffer[10] == 2)
                           {
                              inventory[cursor + 1]--;
                              if (inventory[cursor + 1] == 0) {
                                 inventory[cursor] = -1;
                                 if (introStep2 > 0) {
                                    introStep2--;
                                 }
                              }

                              // Along with using up the item, this sets needFlags[1] and enables
                              // effectSlots[3], and then returns 1.
                              GameLoader.needFlags[1] = 1;
                              effectSlots[3].enabled = 1;

                              byteBuffer[10] = 4;

                              attackPower = 0;
                              ret = 1;
                           }
                           else if(byteBuffer[10] == 1)
                           {
                              showMessage(messageTexts[53], (byte)15, (byte)0);
                           }
                        }
                     }
                  }
                  break;
               } // switch (itemID)
               break;

            case 12: // 宠物食物

               // Pet food works only for hero 1.
               if(n != 1)
               {
                  showMessage( messageTexts[4], (byte)15, (byte)0);
                  break;
               }

               // A petId of (byte)0xff, which is -1, means no pet; then messageTexts[50] shows and
               // nothing is used up.
               if( heroes[1].petId != (byte)0xff)
               {
                  debug = 18;

                  // Field 3 is added to currentScene.affection, which is capped at 1000; the
                  // message shows field 3 even when the cap cut the increase.
                  currentScene.affection += GameLoader.itemTable[itemID * 17 + 3];
                  if( currentScene.affection > (short)1000)
                  {
                     currentScene.affection = (short)1000;
                  }

                  inventory[cursor + 1]--;
                  if (inventory[cursor + 1] == 0) {
                     inventory[cursor] = -1;
                     if (introStep2 > 0) {
                        introStep2--;
                     }
                  }

                  short fridenship = GameLoader.itemTable[itemID * 17 + 3];
                  showMessage( messageTexts[56] + fridenship, (byte)15, (byte)0);
               }
               else
               {
                  showMessage( messageTexts[50], (byte)15, (byte)0);
               }
               break;

            case 11:

               if(n != 1)
               {
                  showMessage( messageTexts[4], (byte)15, (byte)0);
                  break;
               }

               // The item id becomes hero 1's petId, then currentScene is placed, set active and
               // given its starting affection from DialogueText.delayMillis[0].
               heroes[1].petId = (byte)itemID;

               currentScene.place( (short)4, (short)68, (short)13, (short)22, (byte)0, (byte)0, (byte)3);

               currentScene.active =  1;	// コンパニオン有効.
               currentScene.affection = DialogueText.delayMillis[0];
               inventory[cursor + 1]--;

               if (inventory[cursor + 1] == 0) {
                  inventory[cursor] = -1;
                  if (introStep2 > 0) {
                     introStep2--;
                  }
               }
               break;

            case 14:

               // Outside mode 5 this type shows messageTexts[4]; inside mode 5 nothing happens
               // here.
               if(gameMode != 5)
               {
                  showMessage( messageTexts[4], (byte)15, (byte)0);
                  break;
               }

               break;

            default:
               break;
            }	// switch(typeInt)
         } // switch(inmaxnum)

      } catch (Exception e) {
         // Every failure inside the item branches lands here, so state changed before the failing
         // step is kept.
         System.out.println("propManage:  " + e + "debug = " + debug);
      }

      return ret;
   }

   /**
    * kind is the item type, picked into an equipment slot through cttable; inproptype 0 takes inid
    * off hero inownerId, and any other value equips inid from bag slot inslotIndex. Bag-full cases
    * show messageTexts[1] and leave both bag and equipment unchanged, except when the last unit
    * can swap places with the old item.
    */
   private static final void applyProp(byte kind, int inownerId, byte inid,
            int inslotIndex, int inproptype) {
          if (guard0 != CheckTable.values[0]) {
             return;
          }
          // アイテム種別ごとの装備スロット.(0-7)
          final int cttable[] = new int[]
          {
                        2,3,7,5,6,0,1,4,
          };
          byte temp3;	// 変数一時保管。.
          byte[] found;
          byte olditem;
          int slotTo = 0;

          // Types outside 0 to 7 keep slotTo at 0; useItem only calls this for types 0 to 7, and
          // cttable maps type 3 to slot 5, type 5 to slot 0, and so on.
          if (kind >= 0 && kind < cttable.length) {
             slotTo = cttable[(int)kind];
          }

          switch(inproptype)
          {
          case 0:
                        // findSlot reports whether the bag already holds this id; if it does, the
                        // count there is raised instead of using a new slot.
                        if( (found = findSlot( inid))[0] == 1)	// 該当オブジェクトIDをBAGが所持.
                        {
                                        // 元武器などを bagに戻す.
                                        inventory[found[1] + 1]++;

                                        // キャラ装備指定をクリア
                                        heroes[inownerId].equipment[slotTo] = (byte)0xff;

                                        // 最大値を越えているので、現在値を最大値に合わせる.
                                        if (slotTo == 5)
                                        {
                                        // Only slot 5 runs this clamp after removal: hp and mp
                                        // above the new getMaxHp and getMaxMp are cut down to
                                        // them.
                                        if (heroes[inownerId].hp > heroes[inownerId].getMaxHp()) {
                                           heroes[inownerId].hp = heroes[inownerId].getMaxHp();
                                        }
                                        if (heroes[inownerId].mp > heroes[inownerId].getMaxMp()) {
                                           heroes[inownerId].mp = heroes[inownerId].getMaxMp();
                                        }
                                 }
                        }
                        else
                        {
                                        // BAGに装着していたものを戻す.
                                 // 未使用スロットが存在するか調べる.
                                 if( (temp3 = findEmptySlot()) == (byte)0x0ff)
                                 {
                                                 // bagに入らない場合処理せず戻る.
                                                 showMessage( messageTexts[1], (byte)20, (byte)0);
                                                 return;
                                 }
                                 else
                                 {
                                        // 未使用スロットにID登録.
                                                 inventory[temp3            ] = inid;
                                                 // An empty slot's count is expected to be zero here,
                                                 // so the increment leaves it at 1.
                                                 inventory[temp3 + 1]++;
                                        }

                                        // キャラ装備指定をクリア
                                        heroes[inownerId].equipment[slotTo] = (byte)0xff;

                        // 最大値を越えているので、現在値を最大値に合わせる.
                        if (slotTo == 5)
                        {
                           if (heroes[inownerId].hp > heroes[inownerId].getMaxHp()) {
                              heroes[inownerId].hp = heroes[inownerId].getMaxHp();
                           }
                           if (heroes[inownerId].mp > heroes[inownerId].getMaxMp()) {
                              heroes[inownerId].mp = heroes[inownerId].getMaxMp();
                           }
                        }
                        }
                        break;

          default:

                  	        // 対象クラス判定処理.
                  	        if(inownerId == 0 || inownerId == 1)
                  	        {
                  	                // Heroes 0 and 1 accept field 11 equal to their own index or
                  	                // to 3 or 4; other heroes accept only their own index or 4.
                  	                if(GameLoader.itemTable[inid * 17 + 11] == inownerId || GameLoader.itemTable[inid * 17 + 11] == 3 || GameLoader.itemTable[inid * 17 + 11] == 4)
                   	              temp3 = 1;
                  	                else
                   	              temp3 = 0;
                  	        }
                  	        else
                  	        {
                  	                if( GameLoader.itemTable[inid * 17 + 11] == inownerId || GameLoader.itemTable[inid * 17 + 11] == 4)
                   	              temp3 = 1;
                  	                else
                   	              temp3 = 0;
                  	        }

            if(temp3 != 0)
            {
               // 対象クラス一致.
               if(heroes[inownerId].active2)
               {
                  // 装着に必要なLv判定.
                  if(heroes[inownerId].level >= GameLoader.itemTable[inid * 17 + 12])
                  {
                      // 装着
                      // 既に対象装備にアイテムが装着済みか判断.
                      if( heroes[inownerId].equipment[slotTo] == (byte)0xff)
                      {
                          // なかった場合はそのまま登録.
                          heroes[inownerId].equipment[slotTo] = inid;

                          // Equipping into a free slot uses up one unit of the bag item, clearing
                          // the slot when its count reaches zero.
                          inventory[inslotIndex + 1]--;
                          if (inventory[inslotIndex + 1] == 0) {
                             inventory[inslotIndex] = -1;
                             if (introStep2 > 0) {
                                introStep2--;
                             }
                          }
                      } else {
                          // あった場合は
                          // 現装備を bagに戻し、キャラに新しい装備を代入.
                          olditem = heroes[inownerId].equipment[slotTo];
                          // The item taken off goes back onto its existing stack only while that
                          // stack holds fewer than 99; otherwise it needs an empty slot.
                          if( (found = findSlot( olditem))[0] == 1)
                          {
                                                // 所持数が 99未満なら、外した装備を同じスロットに戻す.
                                                if(found[2] < 99)
                                                {
                                        // The new item's unit is taken off before the old item is
                                        // put back, and inventory[found[1]] is written again with
                                        // olditem, the id it already holds.
                                        inventory[inslotIndex + 1]--;
                                                         if (inventory[inslotIndex + 1] == 0) {
                                                                inventory[inslotIndex] = -1;
                                                                if (introStep2 > 0) {
                                                                   introStep2--;
                                                                }
                                                         }
                                                   inventory[found[1]            ] = olditem;
                                                   inventory[found[1] + 1]++;
                                        heroes[inownerId].equipment[slotTo] = inid;
                                 }
                                                else
                                 {
                                                        // BAGに未使用スロットが存在するか調べる.
                                           if( (temp3 = findEmptySlot()) == (byte)0x0ff)
                                           {
                                                           // bagに入らない場合処理せず戻る.
                                                           showMessage( messageTexts[1], (byte)20, (byte)0);
                                                           return;
                                           }
                                           else
                                           {
                                                                // BAGの未使用スロットに移動旧装備を登録.
                                                                inventory[temp3            ] = olditem;
                                                                inventory[temp3 + 1]++;

                                                                // キャラ装備指定に装着.
                                                                heroes[inownerId].equipment[slotTo] = inid;

                                                        // 装着したアイテムをBAGから外す.
                                                        inventory[inslotIndex + 1]--;
                                                         if (inventory[inslotIndex + 1] == 0) {
                                                                inventory[inslotIndex] = -1;
                                                                if (introStep2 > 0) {
                                                                   introStep2--;
                                                                }
                                                         }
                                                }
                          }
                          }
                        else
                        {
                                // 未使用スロットが存在するか調べる.
                                if( (temp3 = findEmptySlot()) == (byte)0x0ff)
                                {
                                   // 装着するアイテムが 1個だけなら、そのスロットと入れ替える.
                                   if( inventory[inslotIndex + 1] == 1)
                                   {
                                      heroes[inownerId].equipment[slotTo] = inid;
                                      inventory[inslotIndex            ] = olditem;

                                      return;
                                   }

                                   // bagに入らない場合処理せず戻る.
                                   showMessage( messageTexts[1], (byte)20, (byte)0);
                                   return;
                                }
                                else
                                {
                                                // 未使用スロットにID登録.
                                                inventory[inslotIndex + 1]--;
                                                if (inventory[inslotIndex + 1] == 0) {
                                                   inventory[inslotIndex] = -1;
                                                   if (introStep2 > 0) {
                                                      introStep2--;
                                                   }
                                                }
                                                inventory[temp3            ] = olditem;
                                                inventory[temp3 + 1]++;
                                                heroes[inownerId].equipment[slotTo] = inid;
                                }
                        }
                    }
                  }
                  else
                  {
                     // The message joins the hero's current level with messageTexts[5]; both
                     // failure paths below show messageTexts[4] for a longer time value (30) and
                     // return.
                     showMessage( "当前LV:"+heroes[inownerId].level+","+messageTexts[5], (byte)20, (byte)0);
                     return;
                  }
               }
                  else
                  {
                                // キャラが装着不可サインを send.
                                showMessage( messageTexts[4], (byte)30, (byte)0);
                                return;
                  }
            }
            else
            {
               // キャラが装着不可サインを send.
               showMessage( messageTexts[4], (byte)30, (byte)0);
                                return;
            }
            break;
          }
   }

   /**
    * Picks the item at bag slot inSlotIndex for a battle action and sets the game state from its
    * type: type 14 prepares an attack item, type 8 an item use, and other types are refused with
    * messageTexts[4] and a return to state (3, 5, 1, 3).
    */
   private static final void chooseProp(int inSlotIndex, byte inChoice) {
          if (guard2 != CheckTable.values[2]) {
             return;
          }

          byte tempitem;
          byte tempuse;

          // shopSelect keeps the choice for the later target logic: 0 sets state (3, 5, 2, -1) and
          // 1 sets state (3, 5, 3, -1).
          shopSelect = inChoice;
          tempitem = inventory[inSlotIndex];

          switch( (tempuse = (byte)GameLoader.itemTable[tempitem * 17 + 1]) )
          {
         case 14:
                  // When actionCodes[0] is 2 the type-14 item is refused and the state goes back
                  // to (3, 5, 1, 3).
                  if(actionCodes[0] != 2)
                  {
                      facing = tempitem;

                       // 攻撃に使用するアイテムを記憶.
                      switch(shopSelect) {
                                case 0:
                                   setGameState( (byte)3, (byte)5, (byte)2, (byte)-1);
                                   break;

                                case 1:
                                   setGameState( (byte)3, (byte)5, (byte)3, (byte)-1);
                                   break;
                       }

                       if (facing == 58) {
                                   switch( shopSelect) {
                                   case 0:
                                        // For item 58, choice 0 picks selectedIndex through
                                        // findBlockedSlot; choice 1 keeps actionCodes[3] unless
                                        // that enemy is in state 5, and only then picks it again.
                                        selectedIndex = findBlockedSlot(activeCount);
                                        break;
                                   case 1:
                                           // 敵対象を変更する場合、対象を再判定(対象を設定する).
                                           if (enemies2[actionCodes[3]].stateCode == 5) {
                                              actionCodes[3] = findBlockedSlot(activeCount);
                                                }
                                           break;
                                        }
                             attackMode = 0;
                          }
                          else if(facing == 57 || facing == 59)
                           {
                          // Item 58 sets attackMode 0 and items 57 or 59 set attackMode 1; any
                          // other type-14 id keeps the previous attackMode.
                          attackMode = 1;
                          }

                          // Runs for every type-14 item that passed the actionCodes[0] check,
                          // using field 4 of its row.
                          cooldown = GameLoader.itemTable[facing * 17 + 4];
                  }
                  else
                  {
                      showMessage( messageTexts[4], (byte)15, (byte)0);
                      setGameState( (byte)3, (byte)5, (byte)1, (byte)3);
                  }
          break;

          case 8:	// 所持ITEM.
              setGameState( (byte)3, (byte)5, (byte)6, (byte)0xff);
              // Fields 15 and 16 are the same item flags that useItem checks to tell its two
              // special type-8 branches apart; here they are kept for the next state.
              lockFlags[0] = (byte)GameLoader.itemTable[tempitem * 17 + 15];
              lockFlags[1] = (byte)GameLoader.itemTable[tempitem * 17 + 16];
               selectedIndex = actionCodes[0];
              break;

          default:
                   showMessage( messageTexts[4], (byte)15, (byte)0);
              setGameState( (byte)3, (byte)5, (byte)1, (byte)3);
                  break;
          }
   }

   // 返り値: [0] 所持フラグ, [1] スロット位置, [2] 所持数.
   private static final byte[] findSlot(byte initem) {
      // Returns the first slot whose id matches initem, with result[1] as its even position and
      // result[2] as its count; a miss leaves all three entries zero. The byte index holds only
      // while inventory has at most 128 entries.
      if (guard1 != CheckTable.values[1]) {
         return null;
      }
      byte[] result = new byte[3];
      for (byte i = 0; i < inventory.length; i += 2) {
         if (inventory[i] == initem) {
            result[0] = 1;
            result[1] = i;
            result[2] += inventory[i + 1];
            return result;
         }
      }
      return result;
   }

   // 選択中の商品を bagに追加する. 入らない場合は bagを元に戻す.
   private static final boolean buyItem() {
      // Adds tradeAmount units of the selected shop item, shopItems[shopIndex][listTop +
      // listCursor], onto an existing stack or into the first empty slot. A full bag or a zero
      // tradeAmount returns false and copies the snapshot back, so inventory ends as it was before
      // the call.
      if (guard6 != CheckTable.values[6]) {
         return false;
      }
      boolean added = false;
      byte[] backup = new byte[inventory.length];
      System.arraycopy(inventory, 0, backup, 0, backup.length);
      if (tradeAmount != 0) {
         byte[] found;
         if ((found = findSlot(shopItems[shopIndex][listTop + listCursor]))[0] == 1) {
            // The count is a byte, so the stack is raised by tradeAmount with no cap.
            inventory[found[1] + 1] += tradeAmount;
            added = true;
         } else {
            byte slot;
            if ((slot = findEmptySlot()) == -1) {
               added = false;
            } else {
               inventory[slot] = shopItems[shopIndex][listTop + listCursor];
               inventory[slot + 1] = tradeAmount;
               added = true;
            }
         }
      }
      if (!added) {
         System.arraycopy(backup, 0, inventory, 0, backup.length);
         return false;
      }
      return true;
   }

   // 選択中のアイテムを bagから減らす.
   private static final boolean sellItem() {
      // Removes tradeAmount units from the bag slot named in column 2 of the selected bagItems
      // row, which must have been built from the current inventory. A zero amount changes nothing
      // and still returns true.
      if (guard1 != CheckTable.values[1]) {
         return false;
      }
      if (tradeAmount != 0) {
         inventory[bagItems[(listTop + listCursor) * 3 + 2] + 1] -= tradeAmount;
         if (inventory[bagItems[(listTop + listCursor) * 3 + 2] + 1] == 0) {
            inventory[bagItems[(listTop + listCursor) * 3 + 2]] = -1;
            if (introStep2 > 0) {
               introStep2--;
            }
            // After a row sells out, listTop moves up one if it can; otherwise the cursor moves up
            // only if it was on the last row. For example, with 4 rows (bagItems length 12),
            // listTop 0 and listCursor 3, the cursor becomes 2.
            if (listTop > 0) {
               listTop--;
            } else if (listCursor > 0 && listCursor == bagItems.length / 3 - 1) {
               listCursor--;
            }
         }
      }
      return true;
   }

   /**
    * Returns the even position of the first slot whose id is -1, or -1 when none is free; a guard
    * mismatch returns 0 instead.
    */
   private static final byte findEmptySlot() {
      if (guard4 != CheckTable.values[4]) {
         return 0;
      }
      for (byte i = 0; i < inventory.length; i += 2) {
         if (inventory[i] == -1) {
            return i;
         }
      }
      return -1;
   }

   // bagItems に (ID, 個数, スロット位置) の組を並べる.
   private static final void buildBagList() {
      // Copies each non-empty slot into bagItems as id, count and slot position, in inventory
      // order. itemCount must first be set to the countItems result: a lower value makes the
      // writes overrun, and a higher one leaves zero rows at the end.
      if (guard6 != CheckTable.values[6]) {
         return;
      }
      int pos = 0;
      bagItems = new byte[itemCount * 3];
      for (byte i = 0; i < inventory.length; i += 2) {
         if (inventory[i] != -1) {
            bagItems[pos] = inventory[i];
            bagItems[pos + 1] = inventory[i + 1];
            bagItems[pos + 2] = i;
            pos += 3;
         }
      }
   }

   /**
    * Counts slots whose id is not -1, which is the row count buildBagList needs; a guard mismatch
    * returns 0.
    */
   private static final byte countItems() {
      if (guard7 != CheckTable.values[7]) {
         return 0;
      }
      byte count = 0;
      for (byte i = 0; i < inventory.length; i += 2) {
         if (inventory[i] != -1) {
            count++;
         }
      }
      return count;
   }
}
