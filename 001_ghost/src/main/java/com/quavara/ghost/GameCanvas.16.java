package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements GameConstants, Runnable {
   public static int mode = -1;
   public static Player2[] actors = new Player2[3];
   public static byte difficulty = 3;
   public static byte menuState = -1;
   public static byte phase = 0;
   public static int[] counts2 = new int[3];
   public static int battleTime;
   public static String[] labels2 = {"", "", ""};
   public static byte mode2 = 0;
   public static int currentMap;
   public static byte[] saveData;
   private static byte arrowDirection = 0;
   private static byte animFrame2;
   public static int mapWidth2;
   public static int mapHeight;
   public static int cameraX;
   private static int cameraTimer;
   private static int cursorCol2;
   private static int cursorRow2;
   private static byte comboCount2;
   private int[] pixelBuffer;
   private int[] alphaBuffer;
   private int bufferIndex = 0;
   private static int animTimer;
   private static int mapOffset;
   private static boolean fadeOut;
   public static int selectedRow;
   private static int[] enemyRanges;
   private static byte aimDir;
   private static int aimDist;
   private static String[] detailLines;
   private static boolean bannerDone;
   private static int[] damageTotals;
   private static byte[] dropTypes;
   private static byte[] keyBuffer;
   public static short[] inventory;
   private static byte[] layerOrder;


   /**
    * Panels 1 to 4 each draw one window. Other values draw nothing. Panels 1 and 2 fill with the
    * colour set first and leave their clip in place.
    */
   private static final void drawPanel(Graphics g, int panel) {
      g.setColor(14200712);
      switch(panel) {
      case 1:
         g.setClip(81, 139, 82, 74);
         g.fillRect(81, 139, 82, 74);
         GameDataLoader.drawClippedImage(g, 78, 136, 202, 73, 4, 4, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 162, 136, 206, 73, 4, 4, GameDataLoader.menuImages[2]);
         GameDataLoader.drawRegionClipped(g, 78, 212, 202, 73, 4, 4, 1, GameDataLoader.menuImages[2]);
         GameDataLoader.drawRegionClipped(g, 162, 212, 206, 73, 4, 4, 1, GameDataLoader.menuImages[2]);

         // The edges are 8-pixel tiles between 4-pixel corners. 9 tiles cover y 140 to 211 and 10
         // tiles cover x 82 to 161.
         for(int i = 0; i < 9; ++i) {
            GameDataLoader.drawClippedImage(g, 78, 140 + (i << 3), 211, 73, 3, 8, GameDataLoader.menuImages[2]);
            GameDataLoader.drawRegionClipped(g, 163, 140 + (i << 3), 211, 73, 3, 8, 2, GameDataLoader.menuImages[2]);
         }

         for(int i = 0; i < 10; ++i) {
            GameDataLoader.drawClippedImage(g, 82 + (i << 3), 136, 202, 78, 8, 3, GameDataLoader.menuImages[2]);
            GameDataLoader.drawRegionClipped(g, 82 + (i << 3), 213, 202, 78, 8, 3, 1, GameDataLoader.menuImages[2]);
         }

         // Value 1 or 2 swaps the top or bottom arrow to its other source row for a single draw,
         // then resets to 0. Any other value draws no arrows.
         switch(arrowDirection) {
         case 0:
            GameDataLoader.drawClippedImage(g, 85, 141, 44, 104, 72, 6, GameDataLoader.menuImages[2]);
            GameDataLoader.drawClippedImage(g, 85, 205, 116, 104, 72, 6, GameDataLoader.menuImages[2]);
            return;
         case 1:
            GameDataLoader.drawClippedImage(g, 85, 141, 44, 97, 72, 6, GameDataLoader.menuImages[2]);
            GameDataLoader.drawClippedImage(g, 85, 205, 116, 104, 72, 6, GameDataLoader.menuImages[2]);
            arrowDirection = 0;
            return;
         case 2:
            GameDataLoader.drawClippedImage(g, 85, 141, 44, 104, 72, 6, GameDataLoader.menuImages[2]);
            GameDataLoader.drawClippedImage(g, 85, 205, 116, 97, 72, 6, GameDataLoader.menuImages[2]);
            arrowDirection = 0;
            return;
         default:
            return;
         }
      case 2:
         g.setClip(23, 43, 194, 194);
         g.fillRect(23, 43, 194, 194);
         GameDataLoader.drawClippedImage(g, 20, 40, 202, 73, 4, 4, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 216, 40, 206, 73, 4, 4, GameDataLoader.menuImages[2]);
         GameDataLoader.drawRegionClipped(g, 20, 236, 202, 73, 4, 4, 1, GameDataLoader.menuImages[2]);
         GameDataLoader.drawRegionClipped(g, 216, 236, 206, 73, 4, 4, 1, GameDataLoader.menuImages[2]);

         // 24 tiles cover x 24 to 215 and y 44 to 235, meeting the corners at 20/216 and 40/236.
         for(int i = 0; i < 24; ++i) {
            GameDataLoader.drawClippedImage(g, 20, 44 + (i << 3), 211, 73, 3, 8, GameDataLoader.menuImages[2]);
            GameDataLoader.drawRegionClipped(g, 217, 44 + (i << 3), 211, 73, 3, 8, 2, GameDataLoader.menuImages[2]);
            GameDataLoader.drawClippedImage(g, 24 + (i << 3), 40, 202, 78, 8, 3, GameDataLoader.menuImages[2]);
            GameDataLoader.drawRegionClipped(g, 24 + (i << 3), 237, 202, 78, 8, 3, 1, GameDataLoader.menuImages[2]);
         }

         return;
      case 3:
         drawUiFrame(g, 6);
         GameDataLoader.drawClippedImage(g, 67, 86, 63, 111, 21, 22, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 88, 86, 85, 111, 21, 22, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 109, 86, 107, 111, 22, 22, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 67, 108, 130, 111, 21, 20, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 67, 128, 152, 111, 21, 22, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 88, 128, 174, 111, 21, 22, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 109, 128, 63, 134, 22, 22, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 109, 108, 86, 134, 22, 20, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 88, 108, 109, 134, 21, 20, GameDataLoader.menuImages[2]);
         // Same one-draw arrow rule as panel 1.
         switch(arrowDirection) {
         case 0:
            GameDataLoader.drawClippedImage(g, 68, 80, 0, 118, 62, 6, GameDataLoader.menuImages[2]);
            GameDataLoader.drawClippedImage(g, 68, 150, 0, 132, 62, 6, GameDataLoader.menuImages[2]);
            break;
         case 1:
            GameDataLoader.drawClippedImage(g, 68, 80, 0, 111, 62, 6, GameDataLoader.menuImages[2]);
            GameDataLoader.drawClippedImage(g, 68, 150, 0, 132, 62, 6, GameDataLoader.menuImages[2]);
            arrowDirection = 0;
            break;
         case 2:
            GameDataLoader.drawClippedImage(g, 68, 80, 0, 118, 62, 6, GameDataLoader.menuImages[2]);
            GameDataLoader.drawClippedImage(g, 68, 150, 0, 125, 62, 6, GameDataLoader.menuImages[2]);
            arrowDirection = 0;
         }

         try {
            // inventory holds (item id, count) pairs; three rows of three slots are visible
            for(int slot = cursorRow2 * 6; slot < cursorRow2 * 6 + 18; slot += 2) {
               if(inventory[slot] != -1) {
                  // Example: cursorRow2 1, slot 10 is item 5. x is 5 % 3 * 21 = 42 and y is (5 -
                  // 3) / 3 * 20 = 0, the top visible row.
                  int x = (slot >> 1) % 3 * 21;
                  int y = ((slot >> 1) - cursorRow2 * 3) / 3 * 20;
                  int[] src = slotPosition(inventory[slot], 1);
                  GameDataLoader.drawClippedImage(g, x + 70, y + 90, src[0], src[1], 16, 16, GameDataLoader.proImages[1]);
               }
            }

            // The highlight frame changes every 4 steps of animFrame2, with source x 174, 194 and
            // so on.
            GameDataLoader.drawClippedImage(g, cursorCol2 % 3 * 21 + 68, cursorCol2 / 3 * 20 + 88, 174 + (animFrame2 >> 2) * 20, 135, 20, 20, GameDataLoader.menuImages[2]);
            GameDataLoader.drawClippedImage(g, 140, 82, 202, 96, 38, 38, GameDataLoader.menuImages[2]);
            // cursorCol2 runs 0 to 8 across the visible 3 by 3 grid. Doubling it steps over (id,
            // count) pairs. Example: cursorRow2 2 and cursorCol2 4 give slot 20, so the count is
            // inventory[21].
            int selected = cursorRow2 * 6 + (cursorCol2 << 1);
            if(inventory[selected] != -1) {
               int[] src = slotPosition(inventory[selected], 2);
               GameDataLoader.drawClippedImage(g, 146, 88, src[0], src[1], 32, 32, GameDataLoader.proImages[0]);
               GameDataLoader.drawNumber(g, (long)inventory[selected + 1], 146, 143, 1, 1);
               GameDataLoader.drawClippedImage(g, 136, 143, 60, 19, 7, 7, GameDataLoader.numImage);
               // The description is clipped to a 106 by 26 box and drawn at x = animTimer. Only
               // the part inside the box shows.
               g.setClip(67, 159, 106, 26);
               g.setFont(smallPlainFont);
               g.setColor(16711680);
               // needStrings holds two strings per item id, and this reads the second. Example: id
               // 3 reads index 7.
               g.drawString(GameDataLoader.needStrings[(inventory[selected] << 1) + 1], animTimer, 159, 20);
               return;
            }
         } catch (Exception ex) {
            System.out.println("fightGoodsDraw: " + ex + " " + cursorRow2 + " " + cursorCol2);
         }

         return;
      case 4:
         // comboCount2 selects one of four result pages. Other values draw nothing.
         switch(comboCount2) {
         case 0:
            drawUiFrame(g, 2);

            for(int i = 0; i < 4; ++i) {
               GameDataLoader.drawClippedImage(g, 77 + i * 22, 167, 109, 134, 21, 20, GameDataLoader.menuImages[2]);
               // Four drop slots; -1 leaves a slot empty.
               if(dropTypes[i] != -1) {
                  int[] src = slotPosition(dropTypes[i], 1);
                  GameDataLoader.drawClippedImage(g, 80 + i * 22, 169, src[0], src[1], 16, 16, GameDataLoader.proImages[1]);
               }
            }

            g.setColor(8388641);
            g.setFont(smallPlainFont);
            g.setClip(0, 0, 240, 320);

            // Three text lines, with a number only beside the first two. damageTotals needs two
            // entries and adTexts three.
            for(int i = 0; i < 3; ++i) {
               g.drawString(adTexts[i], 70, 101 + i * 20, 20);
               if(i != 2) {
                  g.drawString(damageTotals[i] + "", 117, 101 + i * 20, 20);
               }
            }
            break;
         case 1:
            drawUiFrame(g, 5);
            int line = 0;

            // Only entries equal to 1 are listed. line advances just for those, so the list has no
            // gaps.
            for(int i = 0; i < keyBuffer.length; ++i) {
               if(keyBuffer[i] == 1) {
                  switch(i) {
                  case 0:
                     GameDataLoader.drawClippedImage(g, 76, 80 + line * 20, 58, 121, 35, 11, GameDataLoader.difficultyImage);
                     break;
                  case 1:
                     GameDataLoader.drawClippedImage(g, 76, 80 + line * 20, 58, 95, 35, 11, GameDataLoader.difficultyImage);
                     break;
                  case 2:
                     GameDataLoader.drawClippedImage(g, 76, 80 + line * 20, 58, 147, 23, 11, GameDataLoader.difficultyImage);
                  }

                  GameDataLoader.drawClippedImage(g, 121, 75 + line * 20, 131, 134, 42, 18, GameDataLoader.menuImages[2]);
                  ++line;
               }
            }
            break;
         case 2:
            drawUiFrame(g, 5);

            for(int i = 0; i < 2; ++i) {
               GameDataLoader.drawClippedImage(g, 95 + i * 34, 70, 72 + i * 18, 224, 17, 17, GameDataLoader.difficultyImage);
            }

            int row = 0;

            // A -1 entry hides that actor. Otherwise the entry picks a name row within that
            // actor's block, with the same bases as drawSkillRows: 60, 0 and 108.
            for(int i = 0; i < layerOrder.length; ++i) {
               if(layerOrder[i] != -1) {
                  switch(i) {
                  case 0:
                     GameDataLoader.drawClippedImage(g, 62, 95 + row * 20, 58, 121, 35, 11, GameDataLoader.difficultyImage);
                     GameDataLoader.drawClippedImage(g, 131, 95 + row * 20, 0, 60 + layerOrder[i] * 12, 47, 11, GameDataLoader.effectNameImage);
                     break;
                  case 1:
                     GameDataLoader.drawClippedImage(g, 62, 95 + row * 20, 58, 95, 35, 11, GameDataLoader.difficultyImage);
                     GameDataLoader.drawClippedImage(g, 131, 95 + row * 20, 0, layerOrder[i] * 12, 47, 11, GameDataLoader.effectNameImage);
                     break;
                  case 2:
                     GameDataLoader.drawClippedImage(g, 62, 95 + row * 20, 58, 147, 23, 11, GameDataLoader.difficultyImage);
                     GameDataLoader.drawClippedImage(g, 131, 95 + row * 20, 0, 108 + layerOrder[i] * 12, 47, 11, GameDataLoader.effectNameImage);
                  }

                  GameDataLoader.drawClippedImage(g, 102, 95 + row * 20, 82, 147, 23, 11, GameDataLoader.difficultyImage);
                  ++row;
               }
            }
            break;
         case 3:
            drawUiFrame(g, 5);

            for(int i = 0; i < 2; ++i) {
               GameDataLoader.drawClippedImage(g, 95 + i * 34, 70, 72 + i * 18, 242, 17, 17, GameDataLoader.difficultyImage);
            }

            for(int i = 0; i < 2; ++i) {
               switch(i) {
               case 0:
                  GameDataLoader.drawClippedImage(g, 62, 95, 58, 121, 35, 11, GameDataLoader.difficultyImage);
                  // The fixed rows 96 and 48 are the strips drawGoodsRows uses for actors 0 and 1.
                  GameDataLoader.drawClippedImage(g, 131, 95, 0, 96, 47, 11, GameDataLoader.effectNameImage);
                  break;
               case 1:
               default:
                  GameDataLoader.drawClippedImage(g, 62, 115, 58, 95, 35, 11, GameDataLoader.difficultyImage);
                  GameDataLoader.drawClippedImage(g, 131, 115, 0, 48, 47, 11, GameDataLoader.effectNameImage);
               }

               GameDataLoader.drawClippedImage(g, 102, 95 + i * 20, 82, 147, 23, 11, GameDataLoader.difficultyImage);
            }
         }
      default:
      }
   }

   /**
    * Counts entries of list 0 whose first byte is 1. Entries are 5 bytes, and a partial tail is
    * ignored.
    */
   private static final byte countReady(int actor) {
      byte count = 0;

      for(int i = 0; i < frameData[actor][0].length / 5; ++i) {
         if(frameData[actor][0][i * 5] == 1) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Counts available entries of list 1. Actor 2 always gets 0, and its list 1 is never read.
    */
   private static final byte countOwned(int actor) {
      byte count = 0;
      if(actor != 2) {
         for(int i = 0; i < frameData[actor][1].length / 5; ++i) {
            if(frameData[actor][1][i * 5] == 1) {
               ++count;
            }
         }

         return count;
      } else {
         return count;
      }
   }

   /**
    * Only entries available in list 1 get their usable byte rewritten. It needs both magic at or
    * above the cost and gaugeValue at least 30. Actor 2 is skipped, matching countOwned.
    */
   private static final void refreshFlagsB(int actor) {
      if(actor != 2) {
         for(int i = 0; i < frameData[actor][1].length / 5; ++i) {
            if(frameData[actor][1][i * 5] == 1) {
               // The cost is the third short of a three-short record chosen by entry byte 2.
               // Example: index 4 reads needShortsG[14].
               short cost = GameDataLoader.needShortsG[frameData[actor][1][i * 5 + 2] * 3 + 2];
               if(actors[actor].magic >= cost && actors[actor].gaugeValue >= 30) {
                  frameData[actor][1][i * 5 + 1] = 1;
               } else {
                  frameData[actor][1][i * 5 + 1] = 0;
               }
            }
         }

      }
   }

   /**
    * Shows at most one message, in the order refreshFlagsB tests: cost first, then gauge. Nothing
    * shows when both pass.
    */
   private static final void warnMagicAndAnger(int actor, int index) {
      short cost = GameDataLoader.needShortsG[frameData[actor][1][index * 5 + 2] * 3 + 2];
      if(actors[actor].magic < cost) {
         showMessage("魔法值不足", 10, 0);
      } else if(actors[actor].gaugeValue < 30) {
         showMessage("怒气值不足", 10, 0);
      }

   }

   /**
    * Shows why refreshFlagsA leaves a skill unusable. The weapon and cost conditions here must
    * match the ones there, or the message disagrees with the greyed row. A missing weapon is
    * reported before low magic.
    */
   private static final void checkEquipRequirement(int actor, int skill) {
      short cost = GameDataLoader.needShortsG[frameData[actor][0][skill * 5 + 2] * 3 + 2];
      switch(actor) {
      case 0:
         switch(skill) {
         case 0:
            if(actors[0].magic < cost) {
               showMessage("魔法值不足", 10, 0);
            }
            break;
         case 1:
         case 2:
            if(actors[0].equipment[2] == -1) {
               showMessage("未装备所需武器", 10, 0);
            } else if(actors[0].magic < cost) {
               showMessage("魔法值不足", 10, 0);
            }
         }
         break;
      case 1:
         switch(skill) {
         case 0:
            if(actors[1].equipment[2] != 0) {
               showMessage("未装备所需武器", 10, 0);
            } else if(actors[1].magic < cost) {
               showMessage("魔法值不足", 10, 0);
            }
            break;
         case 1:
            if(actors[1].equipment[2] != 2 && actors[1].equipment[2] != 1 && actors[1].equipment[2] != 3 && actors[1].equipment[2] != 7) {
               showMessage("未装备所需武器", 10, 0);
            } else if(actors[1].magic < cost) {
               showMessage("魔法值不足", 10, 0);
            }
            break;
         case 2:
         case 3:
            if(actors[1].magic < cost) {
               showMessage("魔法值不足", 10, 0);
            }
         }
         break;
      case 2:
         if(actors[2].magic < cost) {
            showMessage("魔法值不足", 10, 0);
         }
      }

   }

   /**
    * Skills with no matching case keep their previous usable byte. Example: actor 0 entries from
    * index 3 on.
    */
   private static final void refreshFlagsA(int actor) {
      // each entry spans 5 bytes: [0] available, [1] usable, [2] index into the cost table
      for(int i = 0; i < frameData[actor][0].length / 5; ++i) {
         if(frameData[actor][0][i * 5] == 1) {
            short cost = GameDataLoader.needShortsG[frameData[actor][0][i * 5 + 2] * 3 + 2];
            switch(actor) {
            case 0:
               switch(i) {
               case 0:
                  if(actors[0].magic >= cost) {
                     frameData[actor][0][i * 5 + 1] = 1;
                  } else {
                     frameData[actor][0][i * 5 + 1] = 0;
                  }
                  break;
               case 1:
               case 2:
                  if(actors[0].equipment[2] != -1 && actors[0].magic >= cost) {
                     frameData[actor][0][i * 5 + 1] = 1;
                  } else {
                     frameData[actor][0][i * 5 + 1] = 0;
                  }
               }
               break;
            case 1:
               switch(i) {
               case 0:
                  if(actors[1].equipment[2] == 0 && actors[1].magic >= cost) {
                     frameData[actor][0][i * 5 + 1] = 1;
                  } else {
                     frameData[actor][0][i * 5 + 1] = 0;
                  }
                  break;
               case 1:
                  // Actor 1 skill 1 accepts only equipment[2] values 1, 2, 3 and 7.
                  // checkEquipRequirement repeats the same list.
                  if((actors[1].equipment[2] == 2 || actors[1].equipment[2] == 1 || actors[1].equipment[2] == 3 || actors[1].equipment[2] == 7) && actors[1].magic >= cost) {
                     frameData[actor][0][i * 5 + 1] = 1;
                  } else {
                     frameData[actor][0][i * 5 + 1] = 0;
                  }
                  break;
               case 2:
               case 3:
                  if(actors[1].magic >= cost) {
                     frameData[actor][0][i * 5 + 1] = 1;
                  } else {
                     frameData[actor][0][i * 5 + 1] = 0;
                  }
               }
               break;
            case 2:
               if(actors[2].magic >= cost) {
                  frameData[actor][0][i * 5 + 1] = 1;
               } else {
                  frameData[actor][0][i * 5 + 1] = 0;
               }
            }
         }
      }

   }

   /**
    * Source x picks the look: 0 usable and selected, 48 usable, 96 unusable, 144 unusable and
    * selected. Each actor's names start at sheet y 60, 0 or 108, 12 pixels apart, and sit 13
    * pixels apart on screen.
    */
   private static final void drawSkillRows(Graphics g, int actor) {
      for(int i = 0; i < frameData[actor][0].length / 5; ++i) {
         if(frameData[actor][0][i * 5] == 1) {
            switch(actor) {
            case 0:
               if(frameData[actor][0][i * 5 + 1] == 1) {
                  if(i == selectedRow) {
                     GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 0, 60 + i * 12, 47, 11, GameDataLoader.effectNameImage);
                  } else {
                     GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 48, 60 + i * 12, 47, 11, GameDataLoader.effectNameImage);
                  }
               } else if(i == selectedRow) {
                  GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 144, 60 + i * 12, 47, 11, GameDataLoader.effectNameImage);
               } else {
                  GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 96, 60 + i * 12, 47, 11, GameDataLoader.effectNameImage);
               }
               break;
            case 1:
               if(frameData[actor][0][i * 5 + 1] == 1) {
                  if(i == selectedRow) {
                     GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 0, 0 + i * 12, 47, 11, GameDataLoader.effectNameImage);
                  } else {
                     GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 48, 0 + i * 12, 47, 11, GameDataLoader.effectNameImage);
                  }
               } else if(i == selectedRow) {
                  GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 144, 0 + i * 12, 47, 11, GameDataLoader.effectNameImage);
               } else {
                  GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 96, 0 + i * 12, 47, 11, GameDataLoader.effectNameImage);
               }
               break;
            case 2:
               if(frameData[actor][0][i * 5 + 1] == 1) {
                  if(i == selectedRow) {
                     GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 0, 108 + i * 12, 47, 11, GameDataLoader.effectNameImage);
                  } else {
                     GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 48, 108 + i * 12, 47, 11, GameDataLoader.effectNameImage);
                  }
               } else if(i == selectedRow) {
                  GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 144, 108 + i * 12, 47, 11, GameDataLoader.effectNameImage);
               } else {
                  GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 96, 108 + i * 12, 47, 11, GameDataLoader.effectNameImage);
               }
            }
         }
      }

   }

   private static final void drawGoodsRows(Graphics g, int actor) {
      if(actor != 2) {
         for(int i = 0; i < frameData[actor][1].length / 5; ++i) {
            // rowOffsets is indexed by actor and has two entries, so the actor != 2 guard keeps
            // the index in range. Source y is 48 + offset * 12: 96 for actor 0 and 48 for actor 1.
            // Every row uses that same strip; only the screen y changes.
            byte[] rowOffsets = new byte[]{4, 0};
            if(frameData[actor][1][i * 5] == 1) {
               if(frameData[actor][1][i * 5 + 1] == 1) {
                  if(i == selectedRow) {
                     GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 0, 48 + rowOffsets[actor] * 12, 47, 11, GameDataLoader.effectNameImage);
                  } else {
                     GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 48, 48 + rowOffsets[actor] * 12, 47, 11, GameDataLoader.effectNameImage);
                  }
               } else if(i == selectedRow) {
                  GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 144, 48 + rowOffsets[actor] * 12, 47, 11, GameDataLoader.effectNameImage);
               } else {
                  GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 96, 48 + rowOffsets[actor] * 12, 47, 11, GameDataLoader.effectNameImage);
               }
            }
         }

      }
   }

   private void drawIntroScroll(Graphics g) {
      g.setColor(0);
      // enemyRanges[0] is the top of the black fill and enemyRanges[1] the top of the window
      // image. Phase 0 moves both down together by 64 per frame.
      g.setClip(0, enemyRanges[0], 240, 320);
      g.fillRect(0, enemyRanges[0], 240, 320);
      GameDataLoader.drawClippedImage(g, 21, enemyRanges[1], 0, 0, 195, 29, GameDataLoader.windowImages[34]);
      GameDataLoader.drawClippedImage(g, 60, enemyRanges[1] + 30, 0, 29, 120, 100, GameDataLoader.windowImages[34]);
      switch(aimDir) {
      case 0:
         // The slide needs enemyRanges[0] to start negative; a value already at or above zero
         // never leaves phase 0. Only enemyRanges[0] is clamped to 0 on the last step, and the
         // image keeps the full 64-pixel move. Example: from -150 the fill top goes -86, -22, then
         // 0.
         if(enemyRanges[0] < 0) {
            enemyRanges[0] += 64;
            enemyRanges[1] += 64;
            if(enemyRanges[0] >= 0) {
               enemyRanges[0] = 0;
               aimDir = 1;
               return;
            }
         }
         break;
      // Phases 1 to 6 shake the image by -30, +30, -15, +15, -5, +5, one step per frame. The steps
      // sum to zero, so the image rests where the slide left it.
      case 1:
         enemyRanges[1] -= 30;
         aimDir = 2;
         return;
      case 2:
         enemyRanges[1] += 30;
         aimDir = 3;
         return;
      case 3:
         enemyRanges[1] -= 15;
         aimDir = 4;
         return;
      case 4:
         enemyRanges[1] += 15;
         aimDir = 5;
         return;
      case 5:
         enemyRanges[1] -= 5;
         aimDir = 6;
         return;
      case 6:
         // The last shake frame raises fadeOut and captures the pixel region. Phase 7 matches no
         // case, so later calls only draw.
         enemyRanges[1] += 5;
         aimDir = 7;
         fadeOut = true;
         this.bufferIndex = 0;
         // 6600 is 75 by 88, the size of the region read below, so each buffer holds one entry per
         // pixel of it.
         this.pixelBuffer = GameDataLoader.newIntArray(this.pixelBuffer, 6600);
         this.alphaBuffer = GameDataLoader.newIntArray(this.alphaBuffer, this.pixelBuffer.length);
         GameDataLoader.loadPixelRegion(this.pixelBuffer, this.alphaBuffer, GameDataLoader.windowImages[34], 120, 41, 75, 88, 16777215);
      }

   }

   private static void drawBanner2(Graphics g) {
      GameDataLoader.drawClippedImage(g, aimDist, 300, 4, 114, 73, 18, GameDataLoader.menuImages[1]);
      GameDataLoader.drawClippedImage(g, aimDist + 16, 300, 124, 96, 45, 15, GameDataLoader.menuImages[1]);
      // Moves the banner left by mapOffset per call and clamps it at 167. The draw above uses the
      // position from before the move. Example: from 200 with mapOffset 20 it draws at 200 and
      // then 180. The second call moves to 160, which is clamped to 167.
      if(aimDist > 167 && (aimDist -= mapOffset) <= 167) {
         aimDist = 167;
      }

      // bannerDone is set on the call that reaches 167, before the banner is drawn there. aimDist
      // must start at 167 or above, with a positive mapOffset. Otherwise 167 is never hit.
      if(aimDist == 167) {
         bannerDone = true;
      }

   }

}
