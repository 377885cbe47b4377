/*
 * Draws the in-game overlays of a 176×208 screen: an animated sprite group on the map, a
 * level-title popup that slides in and out, framed menu panels for skills, items, a use/cancel
 * choice and result screens, and a reward panel; it also builds filtered views of the inventory.
 * Every routine first compares one of its static check values with a fixed entry of
 * CheckTable.keys and does nothing, or returns null or 0, when they differ. Shared static state
 * decides what is shown, and counters such as animFrame2, messageScroll and rewardCount advance
 * inside the draw calls, so each call both paints and steps its animation. Each helper sets its
 * own clip before drawing, so a narrow clip left by fillArea or drawLabel is undone by the next
 * drawText or drawNumber.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.CheckTable;

public final class GameCanvas extends Canvas implements DialogueText, Runnable {
   public static byte gameMode;
   /**
    * getPageCount reads heroes[2], so this array must hold at least three players before that
    * call.
    */
   public static Player[] heroes;
   private static byte itemCount;
   private static Npc[] buttons;
   public static Enemy[] enemies2;
   public static byte phase;
   public static byte[] tileMap;
   public static byte[] tileFlags;
   public static byte currentLevel;
   /**
    * Horizontal spread of the two arrows in panel 5: the left arrow moves left and the right arrow
    * moves right by this many pixels.
    */
   private static byte arrowOffset;
   public static short cameraX2;
   public static short cameraY2;
   private static short dirtyFlags;
   /**
    * Chosen row of the use/cancel panel; 0 and 1 are the only values that print labels, and each
    * step moves the highlight down 20 pixels.
    */
   private static byte cursorFrame;
   public static byte selectedIndex;
   /**
    * Pairs of bytes per slot: item id at 2*i and amount at 2*i+1; an id of -1 marks an empty slot.
    */
   public static byte[] inventory;
   /**
    * actionCodes[0] picks the row of byteTableG that the skill list reads.
    */
   public static byte[] actionCodes;
   /**
    * Cursor sprite state: 0 draws the plain pair, 1 swaps the top pair and 2 swaps the bottom pair
    * to the alternate source image, and drawCursor resets 1 and 2 back to 0 so the swap lasts for
    * a single draw.
    */
   private static byte animState;
   /**
    * Scroll offset of the skill and item lists: the first list row shown on screen.
    */
   private static byte introStep2;
   public static byte dialogId;
   private static short[] rewardBuffer;
   /**
    * Animation counter for drawSprites, running 0 to 31 and divided by 4 to pick one of eight
    * spawnTable rows.
    */
   private static byte animFrame2;
   /**
    * Each row holds triples of world x, world y and a frame number used to pick the source cell.
    */
   private static int[][] spawnTable;
   private static boolean messagePending;
   private static byte fadeCounter;
   private static byte messageStep;
   private static String messageText;
   /**
    * Current y of the level-title popup, moved 5 pixels per draw by drawPopup.
    */
   private static byte messageTimer;
   /**
    * Step counter of the popup, raised by 2 per draw; its range decides whether the popup slides
    * down, holds or slides up.
    */
   private static short messageScroll;
   private static boolean messageVisible;
   /**
    * Selects which result screen panel 6 shows: 0 lists gains, 1 lists characters that rose a
    * level, 2 lists what each of three fixed characters mastered.
    */
   private static byte bulletCooldown;
   /**
    * Counts draws of the reward panel; it is shown for 15 draws and then hidden.
    */
   private static byte rewardCount;
   private static boolean hasRewards;
   /**
    * Highlighted row of the item list, counted from introStep2.
    */
   private static byte cursorRow;
   private static short[] bossPosition;
   private static byte[] bossHits;
   /**
    * One flag per characterNames entry; only entries equal to 1 are listed in panel 6, so it must
    * not be longer than characterNames.
    */
   private static byte[] birdFlags;
   /**
    * Three entries, one per fixed character in panel 6; -1 skips a character, any other value is
    * an offset into messageTexts.
    */
   private static byte[] bossTargets;
   /**
    * Subtracted from the y of the small sprite in the corner of panel 0, so raising it lifts the
    * sprite.
    */
   private static byte bobTimer;
   // Check values compared with CheckTable.keys before each routine runs
   public static int guardKey0 = 13845;
   public static int guardKey1 = 40571;
   public static int checkKeyC = 26282;
   public static int guardKey3 = 47289;
   public static int guardKey4 = 14033;
   public static int guardKey5 = 20149;
   /**
    * Each value pairs with one index: guardKey0 with keys[0], guardKey1 with keys[1], checkKeyC
    * with keys[2], guardKey3 with keys[3], guardKey4 with keys[4], guardKey5 with keys[5],
    * checkSeed6 with keys[6] and checkKeyF with keys[7].
    */
   public static int checkSeed6 = 46015;
   public static int checkKeyF = 26447;

   private static void drawSprites(Graphics g) {
      // The counter below advances even when the area is off screen, so the animation stays in
      // step while the camera looks elsewhere.
      if (checkKeyC == CheckTable.keys[2]) {
         if (overlapsView(260, 255, 75, 50)) {
            // Each spawnTable row stays on screen for four draws; animFrame2 13 gives row 3.
            int idx = animFrame2 / 4;

            for (int i = 0; i < spawnTable[idx].length / 3; ++i) {
               // Even frames take the left 16-pixel column and odd frames the right one, and every
               // two frames move down an 11-pixel strip; frame 5 gives srcX 16 and srcY 85, so the
               // cell at (89, 85) is drawn.
               int srcX = spawnTable[idx][i * 3 + 2] % 2 << 4;
               int srcY = 63 + 11 * (spawnTable[idx][i * 3 + 2] / 2);
               // World coordinates become screen coordinates by subtracting the camera position.
               int destX = spawnTable[idx][i * 3] - cameraX2;
               int destY = spawnTable[idx][i * 3 + 1] - cameraY2;
               Engine.drawSprite(g, destX, destY, 73 + srcX, srcY, 16, 11, Engine.menuImages[1]);
            }
         }

         if (++animFrame2 >= 32) {
            animFrame2 = 0;
         }
      }
   }

   /**
    * Stores the text and fade count and restarts messageStep at 0 so a new message always plays
    * from its first step; the mode argument is not read here.
    */
   public static final void showMessage(String text, byte fade, byte mode) {
      if (checkSeed6 == CheckTable.keys[6]) {
         messagePending = true;
         messageText = text;
         fadeCounter = fade;
         messageStep = 0;
      }
   }

   /**
    * Draws the level-title popup at y messageTimer and then moves it for the next draw.
    */
   private static void drawPopup(Graphics g) {
      if (guardKey0 == CheckTable.keys[0]) {
         g.setClip(0, 0, 176, 208);
         g.setColor(13620624);
         g.fillRect(38, messageTimer, 100, 30);
         Engine.drawBox(g, 37, messageTimer, 102, 30, 0, 5335315, 10994737, -1, 0);
         g.setClip(0, 0, 176, 208);
         g.setFont(plainFont);
         g.setColor(9371722);
         // The title string is chosen by level, starting at messageTexts[25].
         g.drawString(messageTexts[25 + currentLevel], 88, messageTimer + 6, 17);
         messageScroll += 2;
         // If messageTimer starts at -30, scroll values 2 to 12 give six steps of +5 and bring it
         // to 0, values 14 to 28 hold it still, and from 30 on it rises 5 per draw until it
         // reaches -30 again at scroll 40, which hides the popup and resets the counter; the exact
         // test needs messageTimer to move from a multiple of 5.
         if (messageScroll <= 12) {
            messageTimer += 5;
         } else if (messageScroll <= 42 && messageScroll >= 30) {
            messageTimer -= 5;
            if (messageTimer == -30) {
               messageVisible = false;
               messageScroll = 0;
            }
         }
      }
   }

   /**
    * Draws one framed panel chosen by panel: 0 a bottom status bar, 1 and 2 plain frames, 3 the
    * skill list, 4 the item list, 5 a use/cancel choice and 6 a result screen chosen by
    * bulletCooldown; temp carries the text colour of the current row.
    */
   private static void drawPanel(Graphics g, int panel) {
      if (checkSeed6 == CheckTable.keys[6]) {
         int temp = 0;
         switch (panel) {
            case 0:
               Engine.drawBox(g, 0, 158, 175, 49, 0, 6723840, 10079334, 13056, 0);
               fillArea(g, 13421772, 4, 162, 168, 42);
               fillArea(g, 10079334, 0, 158, 70, 2);
               fillArea(g, 10079334, 2, 142, 68, 19);

               for (int i = 0; i < 2; ++i) {
                  Engine.drawEdge(g, i, 141, 1, 19, 0, 6723840, -1, -1, i);
                  Engine.drawEdge(g, 1, i + 140, 69, 1, 0, 6723840, -1, -1, i);
                  Engine.drawEdge(g, i + 69, 141, 1, 18, 6723840, 0, -1, -1, i);
               }

               Engine.drawSprite(g, 163, 197 - bobTimer, 53, 45, 7, 7, Engine.menuImages[3]);
               break;
            case 1:
               Engine.drawBox(g, 30, 56, 115, 66, 0, 6723840, 10079334, 13056, 0);
               fillArea(g, 13421772, 34, 60, 108, 59);
               break;
            case 2:
               Engine.drawBox(g, 24, 84, 127, 28, 0, 5335315, 10994737, -1, 0);
               fillArea(g, 13421772, 27, 87, 122, 23);
               break;
            case 3:
            case 4:
               Engine.drawBox(g, 34, 49, 112, 116, 0, 6723840, 10079334, 13056, 0);
               fillArea(g, 13421772, 38, 53, 105, 109);
               fillArea(g, 13421772, 34, 34, 43, 19);

               for (int i = 0; i < 4; ++i) {
                  Engine.drawEdge(g, i + 34, i + 30, 1, 23, 0, 6723840, 10079334, 13056, i);
                  Engine.drawEdge(g, i + 34, i + 30, 43 - (i << 1), 1, 0, 6723840, 10079334, 13056, i);
                  Engine.drawEdge(g, i + 73, 33 - i, 1, 20, 13056, 10079334, 6723840, 0, i);
                  Engine.drawEdge(g, i + 73, 52 - i, 4 - i, 1, 13056, 10079334, 6723840, 0, i);
               }

               fillArea(g, 13056, 37, 137, 107, 1);
               fillArea(g, 10079334, 37, 138, 107, 1);
               fillArea(g, 6723840, 36, 139, 109, 1);
               fillArea(g, 13056, 37, 140, 107, 1);
               drawCursor(g, 46, 56, 46, 128);
               if (panel == 3) {
                  Engine.drawTitle(g, "技能", 39, 35, 9371722, 16777215, plainFont, 0);
                  byte visibleRows;
                  // itemCount is updated here as a side effect, and at most three skills are shown
                  // at once.
                  if ((itemCount = countEnabledSkills(actionCodes[0])) > 3) {
                     visibleRows = 3;
                  } else {
                     visibleRows = itemCount;
                  }

                  if (visibleRows > 0) {
                     // Row y is 69 + (row - introStep2) * 20; with introStep2 2, row 3 is drawn in
                     // the second slot at y 89.
                     for (int row = introStep2; row < introStep2 + visibleRows; ++row) {
                        Engine.drawSprite(g, 40, 69 + (row - introStep2) * 20, 74, 35, 9, 9, Engine.menuImages[3]);
                        // byteTableG uses five bytes per skill: byte 0 decides whether the name is
                        // drawn, byte 1 chooses the colour of unselected rows, byte 2 indexes
                        // skillDescriptions and byte 4 indexes messageTexts for the name.
                        if (row == selectedIndex + introStep2) {
                           temp = 9371722;
                           fillArea(g, 15593673, 38, 65 + (row - introStep2) * 20, 105, 20);
                           Engine.drawSprite(g, 40, 69 + (row - introStep2) * 20, 64, 35, 9, 9, Engine.menuImages[3]);
                           drawLabel(g, skillDescriptions[byteTableG[actionCodes[0]][row * 5 + 2]], 36, 145, 105);
                        } else if (byteTableG[actionCodes[0]][row * 5 + 1] == 1) {
                           temp = 13056;
                        } else {
                           temp = 5263440;
                        }

                        if (byteTableG[actionCodes[0]][row * 5] == 1) {
                           drawText(g, messageTexts[byteTableG[actionCodes[0]][row * 5 + 4]], temp, 54, 64 + (row - introStep2) * 20, 20);
                        }
                     }

                     return;
                  }
               } else if (panel == 4) {
                  Engine.drawTitle(g, "物品", 39, 35, 9371722, 16777215, plainFont, 0);
                  // inventory.length >> 1 is the slot count; three rows are always read from
                  // introStep2, so inventory needs at least introStep2 + 3 slots.
                  if (inventory.length >> 1 > 0) {
                     fillArea(g, 15593673, 38, 65 + cursorRow * 20, 105, 20);

                     for (int row = introStep2; row < introStep2 + 3; ++row) {
                        Engine.drawSprite(g, 40, 69 + (row - introStep2) * 20, 74, 35, 9, 9, Engine.menuImages[3]);
                        if (row == cursorRow + introStep2) {
                           if (inventory[row << 1] != -1) {
                              temp = 9371722;
                              Engine.drawSprite(g, 40, 69 + (row - introStep2) * 20, 64, 35, 9, 9, Engine.menuImages[3]);
                              // itemTexts holds two strings per item, the name at 2*id and the
                              // description at 2*id+1; item 4 uses entries 8 and 9.
                              drawLabel(g, Engine.itemTexts[(inventory[row << 1] << 1) + 1], 36, 145, 105);
                           }
                        } else {
                           temp = 13056;
                        }

                        if (inventory[row << 1] != -1) {
                           drawText(g, Engine.itemTexts[inventory[row << 1] << 1], temp, 54, 64 + (row - introStep2) * 20, 20);
                           // The amount byte of the same slot is printed to the right of the name.
                           drawNumber(g, inventory[(row << 1) + 1], 10027059, 125, 64 + (row - introStep2) * 20, 20);
                        }
                     }

                     return;
                  }
               }
               break;
            case 5:
               Engine.drawBox(g, 45, 66, 92, 46, 0, 5335315, 10994737, -1, 0);
               fillArea(g, 13421772, 48, 69, 87, 41);
               // The highlight band and both arrows move down 20 pixels per cursorFrame step.
               fillArea(g, 15593673, 48, 69 + cursorFrame * 20, 87, 20);
               Engine.drawSprite(g, 66 - arrowOffset, 74 + cursorFrame * 20, 18, 48, 7, 8, Engine.menuImages[3]);
               Engine.drawSprite(g, 109 + arrowOffset, 74 + cursorFrame * 20, 25, 48, 7, 8, Engine.menuImages[3]);
               if (cursorFrame == 0) {
                  drawText(g, "\u4f7f \u7528", 9371722, 90, 69, 17);
                  drawText(g, "\u53d6 \u6d88", 13056, 90, 84, 17);
               } else if (cursorFrame == 1) {
                  drawText(g, "\u4f7f \u7528", 13056, 90, 69, 17);
                  drawText(g, "\u53d6 \u6d88", 9371722, 90, 84, 17);
               }
               break;
            case 6:
               switch (bulletCooldown) {
                  case 0:
                     Engine.drawBox(g, 28, 39, 120, 120, 0, 6723840, 10079334, 13056, 0);
                     fillArea(g, 13421772, 32, 43, 113, 113);
                     fillArea(g, 13421772, 28, 39, 43, 4);
                     fillArea(g, 13421772, 32, 24, 35, 18);

                     for (int i = 0; i < 4; ++i) {
                        Engine.drawEdge(g, i + 28, i + 20, 1, 23, 0, 6723840, 10079334, 13056, i);
                        Engine.drawEdge(g, i + 28, i + 20, 43 - (i << 1), 1, 0, 6723840, 10079334, 13056, i);
                        Engine.drawEdge(g, i + 67, 23 - i, 1, 20, 13056, 10079334, 6723840, 0, i);
                        Engine.drawEdge(g, i + 67, 42 - i, 4 - i, 1, 13056, 10079334, 6723840, 0, i);
                     }

                     Engine.drawTitle(g, "获得", 34, 25, 9371722, 16777215, plainFont, 0);

                     for (int i = 0; i < 3; ++i) {
                        drawText(g, infoLabels[i], 13056, 35, 49 + i * 18, 20);
                        if (i != 2) {
                           // Only the first two labels get a number from bossPosition; the third
                           // label is followed by the item names listed from y 85.
                           drawText(g, "" + bossPosition[i], 10027059, 72, 49 + i * 18, 20);
                        }
                     }

                     temp = 0;

                     // temp counts only the names actually drawn, so -1 entries leave no blank
                     // line.
                     for (int i = 0; i < 4; ++i) {
                        if (bossHits[i] != -1) {
                           drawText(g, "" + Engine.itemTexts[bossHits[i] << 1], 10027059, 72, 85 + temp * 18, 20);
                           ++temp;
                        }
                     }
                     break;
                  case 1:
                     Engine.drawBox(g, 35, 66, 105, 58, 0, 6723840, 10079334, 13056, 0);
                     fillArea(g, 13421772, 39, 70, 98, 51);
                     temp = 0;

                     for (int i = 0; i < birdFlags.length; ++i) {
                        if (birdFlags[i] == 1) {
                           drawText(g, characterNames[i], 9371722, 42, 70 + temp * 18, 20);
                           Engine.drawSprite(g, 90, 70 + temp * 18, 77, 6, 13, 14, Engine.menuImages[3]);
                           Engine.drawTitle(g, "升级", 106, 70 + temp * 18, 3495695, 16514853, plainFont, 0);
                           ++temp;
                        }
                     }
                     break;
                  case 2:
                     Engine.drawBox(g, 0, 66, 175, 68, 0, 6723840, 10079334, 13056, 0);
                     fillArea(g, 13421772, 4, 70, 168, 61);
                     temp = 0;

                     for (int i = 0; i < bossTargets.length; ++i) {
                        if (bossTargets[i] != -1) {
                           // The three fixed names use different starting offsets into
                           // messageTexts: 20, 15 and 24.
                           switch (i) {
                              case 0:
                                 drawText(g, "赵军宝", 13056, 9, 70 + temp * 18, 20);
                                 drawText(g, messageTexts[bossTargets[i] + 20], 9371722, 102, 70 + temp * 18, 20);
                                 break;
                              case 1:
                                 drawText(g, "\u6768\u7693\u5929", 13056, 9, 70 + temp * 18, 20);
                                 drawText(g, messageTexts[bossTargets[i] + 15], 9371722, 102, 70 + temp * 18, 20);
                                 break;
                              case 2:
                                 drawText(g, "\u5e54  \u5b50", 13056, 9, 70 + temp * 18, 20);
                                 drawText(g, messageTexts[bossTargets[i] + 24], 9371722, 102, 70 + temp * 18, 20);
                           }

                           drawText(g, "掌握", 10944694, 80, 70 + temp * 18, 17);
                           ++temp;
                        }
                     }
               }
         }
      }
   }

   /**
    * The box spans x 29 to 156 and its inside is filled from x 30 for 116 pixels, so the fill
    * covers part of the box's interior.
    */
   private static final void drawFrame(Graphics g, int y) {
      if (guardKey5 == CheckTable.keys[5]) {
         Engine.drawBox(g, 29, y, 128, 48, 0, 5335315, 10994737, -1, 0);
         g.setClip(0, 0, 176, 208);
         g.setColor(13620624);
         g.fillRect(30, y, 116, 48);
      }
   }

   /**
    * Draws the full-screen backdrop with a tab at the top left and a labelled button at the bottom
    * right.
    */
   private static final void drawBackPanel(Graphics g) {
      if (guardKey5 == CheckTable.keys[5]) {
         g.setColor(3862);
         g.fillRect(9, 26, 160, 175);
         Engine.drawBox(g, 4, 22, 168, 183, 1837841, 10027031, 13396070, 3348992, 0);
         Engine.drawBox(g, 4, 4, 60, 22, 1837841, 10027031, 13396070, 3348992, 0);
         fillArea(g, 3862, 4, 22, 60, 4);
         fillArea(g, 3862, 8, 8, 52, 18);

         for (int i = 0; i < 4; ++i) {
            Engine.drawEdge(g, i + 4, 22, 1, 5, 1837841, 10027031, 13396070, 3348992, i);
            Engine.drawEdge(g, i + 61, 22 - i, 1, 4, 3348992, 13396070, 10027031, 1837841, i);
            Engine.drawEdge(g, i + 61, 25 - i, 4, 1, 3348992, 13396070, 10027031, 1837841, i);
         }

         Engine.drawBox(g, 111, 182, 58, 18, 5767185, 9832960, -1, -1, 1);
         drawText(g, "\u8fd4 \u56de", 15443166, 140, 184, 17);
      }
   }

   /**
    * Draws the reward panel for 15 calls in a row, then resets rewardCount and clears hasRewards
    * instead of drawing.
    */
   private static void drawRewardPanel(Graphics g) {
      if (checkKeyF == CheckTable.keys[7]) {
         int temp = 0;
         if (rewardCount < 15) {
            Engine.drawBox(g, 28, 39, 120, 124, 0, 6723840, 10079334, 13056, 0);
            fillArea(g, 13421772, 32, 43, 113, 117);
            fillArea(g, 13421772, 28, 39, 43, 4);
            fillArea(g, 13421772, 32, 24, 35, 18);

            for (int i = 0; i < 4; ++i) {
               Engine.drawEdge(g, i + 28, i + 20, 1, 23, 0, 6723840, 10079334, 13056, i);
               Engine.drawEdge(g, i + 28, i + 20, 43 - (i << 1), 1, 0, 6723840, 10079334, 13056, i);
               Engine.drawEdge(g, i + 67, 23 - i, 1, 20, 13056, 10079334, 6723840, 0, i);
               Engine.drawEdge(g, i + 67, 42 - i, 4 - i, 1, 13056, 10079334, 6723840, 0, i);
            }

            Engine.drawTitle(g, "奖励", 48, 26, 9371722, 16777215, plainFont, 1);

            for (int i = 0; i < 3; ++i) {
               drawText(g, infoLabels[i], 13056, 35, 49 + i * 18, 20);
               if (i != 2) {
                  // rewardBuffer is read in reverse: the first label shows rewardBuffer[2] and the
                  // second shows rewardBuffer[1], while rewardBuffer[0] is kept as the reward row.
                  drawText(g, "" + rewardBuffer[2 - i], 10027059, 74, 49 + i * 18, 20);
               }
            }

            // A negative rewardBuffer[0] means no item rows are listed.
            if (rewardBuffer[0] >= 0) {
               // byteTableO rows hold pairs, and the first byte of each pair is an item id; a row
               // of length 6 lists three items at y 85, 103 and 121.
               for (int i2 = 0; i2 < byteTableO[rewardBuffer[0]].length >> 1; ++i2) {
                  byte itemId = byteTableO[rewardBuffer[0]][i2 << 1];

                  drawText(g, "" + Engine.itemTexts[itemId << 1], 10027059, 74, 85 + i2 * 18, 20);
               }
            }

            ++rewardCount;
         } else {
            rewardCount = 0;
            hasRewards = false;
         }
      }
   }

   private static final void drawLabel(Graphics g, String text, int x, int y, int width) {
      if (guardKey1 == CheckTable.keys[1]) {
         g.setFont(plainFont);
         g.setColor(13056);
         // The clip is a 21-pixel band of the given width, so longer text is cut at the band edge.
         g.setClip(x, y, width, 21);
         g.drawString(text, x, y, 20);
      }
   }

   private static void fillArea(Graphics g, int color, int x, int y, int w, int h) {
      if (guardKey4 == CheckTable.keys[4]) {
         g.setColor(color);
         // The clip stays at this rectangle after the call; later drawText and drawNumber calls
         // reset it to the full screen.
         g.setClip(x, y, w, h);
         g.fillRect(x, y, w, h);
      }
   }

   private static void drawNumber(Graphics g, int value, int color, int x, int y, int anchor) {
      if (guardKey3 == CheckTable.keys[3]) {
         String text = String.valueOf(value);
         g.setColor(color);
         g.setFont(plainFont);
         g.setClip(0, 0, 176, 208);
         g.drawString(text, x, y, anchor);
      }
   }

   private static byte getPageCount() {
      // Returns 3 when heroes[2] is active and 2 otherwise, and 0 when the check fails.
      return (byte)(guardKey3 == CheckTable.keys[3] ? (heroes[2].active2 ? 3 : 2) : 0);
   }

   private static void drawText(Graphics g, String text, int color, int x, int y, int anchor) {
      if (guardKey4 == CheckTable.keys[4]) {
         g.setColor(color);
         g.setFont(plainFont);
         g.setClip(0, 0, 176, 208);
         g.drawString(text, x, y, anchor);
      }
   }

   /**
    * Draws the two top and two bottom cursor pieces at x 46 and 90, using the source cell at x 45
    * instead of x 0 for the pair that animState marks.
    */
   private static void drawCursor(Graphics g, int topX, int topY, int bottomX, int bottomY) {
      if (guardKey1 == CheckTable.keys[1]) {
         switch (animState) {
            case 0:
               Engine.drawSprite(g, 46, topY, 0, 0, 45, 6, Engine.menuImages[3]);
               Engine.drawSpriteFrame(g, 90, topY, 0, 0, 45, 6, 2, Engine.menuImages[3]);
               Engine.drawSpriteFrame(g, 46, bottomY, 0, 0, 45, 6, 1, Engine.menuImages[3]);
               Engine.drawSpriteFrame(g, 90, bottomY, 0, 0, 45, 6, 3, Engine.menuImages[3]);
               break;
            case 1:
               Engine.drawSprite(g, 46, topY, 45, 0, 45, 6, Engine.menuImages[3]);
               Engine.drawSpriteFrame(g, 90, topY, 45, 0, 45, 6, 2, Engine.menuImages[3]);
               Engine.drawSpriteFrame(g, 46, bottomY, 0, 0, 45, 6, 1, Engine.menuImages[3]);
               Engine.drawSpriteFrame(g, 90, bottomY, 0, 0, 45, 6, 3, Engine.menuImages[3]);
               animState = 0;
               break;
            case 2:
               Engine.drawSprite(g, 46, topY, 0, 0, 45, 6, Engine.menuImages[3]);
               Engine.drawSpriteFrame(g, 90, topY, 0, 0, 45, 6, 2, Engine.menuImages[3]);
               Engine.drawSpriteFrame(g, 46, bottomY, 45, 0, 45, 6, 1, Engine.menuImages[3]);
               Engine.drawSpriteFrame(g, 90, bottomY, 45, 0, 45, 6, 3, Engine.menuImages[3]);
               animState = 0;
         }
      }
   }

   /**
    * Counts the matching slots in a first pass, sizes the array from that count, then copies in a
    * second pass that uses the same test as the first, so the filled length matches the array.
    */
   private static byte[] buildFilteredItems(int filter) {
      if (guardKey5 == CheckTable.keys[5]) {
         int temp = filter;
         int count = 0;
         // Filter 0 takes every slot, including empty ones; 1 takes items whose needInfo byte is
         // below 8; 2 takes those whose byte is not 9; 3 takes only byte 9. needInfo holds 17
         // bytes per item, and this test reads the byte at offset 1.
         switch (temp) {
            case 0:
               count = inventory.length >> 1;
               break;
            case 1:
               for (int i = 0; i < inventory.length; i += 2) {
                  if (inventory[i] != -1 && Engine.needInfo[inventory[i] * 17 + 1] < 8) {
                     ++count;
                  }
               }
               break;
            case 2:
               for (int i = 0; i < inventory.length; i += 2) {
                  if (inventory[i] != -1 && Engine.needInfo[inventory[i] * 17 + 1] != 9) {
                     ++count;
                  }
               }
               break;
            case 3:
               for (int i = 0; i < inventory.length; i += 2) {
                  if (inventory[i] != -1 && Engine.needInfo[inventory[i] * 17 + 1] == 9) {
                     ++count;
                  }
               }
         }

         // Each entry holds item id, amount and its slot in the inventory
         byte[] result = new byte[(byte)(count * 3)];
         // Any other filter value leaves count at 0, so an empty array is returned; null is
         // returned only when the check fails.
         if (result.length > 0) {
            switch (filter) {
               case 0:
                  byte out0 = 0;

                  // The stored position is the inventory index of the id byte, always even; with
                  // inventory {3, 2, -1, 0, 5, 1}, filter 0 gives {3, 2, 0, -1, 0, 2, 5, 1, 4}.
                  for (byte slot = 0; slot < inventory.length; slot += 2) {
                     result[out0] = inventory[slot];
                     result[out0 + 1] = inventory[slot + 1];
                     result[out0 + 2] = slot;
                     out0 += 3;
                  }
                  break;
               case 1:
                  byte out1 = 0;

                  for (byte slot = 0; slot < inventory.length; slot += 2) {
                     if (inventory[slot] != -1 && Engine.needInfo[inventory[slot] * 17 + 1] < 8) {
                        result[out1] = inventory[slot];
                        result[out1 + 1] = inventory[slot + 1];
                        result[out1 + 2] = slot;
                        out1 += 3;
                     }
                  }
                  break;
               case 2:
                  byte out2 = 0;

                  for (byte slot = 0; slot < inventory.length; slot += 2) {
                     if (inventory[slot] != -1 && Engine.needInfo[inventory[slot] * 17 + 1] != 9) {
                        result[out2] = inventory[slot];
                        result[out2 + 1] = inventory[slot + 1];
                        result[out2 + 2] = slot;
                        out2 += 3;
                     }
                  }
                  break;
               case 3:
                  byte out3 = 0;

                  // With items 3 and 5 in slots 0 and 4, and item 3's needInfo byte equal to 9,
                  // filter 3 yields {3, 2, 0} and filter 2 yields {5, 1, 4}.
                  for (byte slot = 0; slot < inventory.length; slot += 2) {
                     if (inventory[slot] != -1 && Engine.needInfo[inventory[slot] * 17 + 1] == 9) {
                        result[out3] = inventory[slot];
                        result[out3 + 1] = inventory[slot + 1];
                        result[out3 + 2] = slot;
                        out3 += 3;
                     }
                  }
            }
         }

         return result;
      } else {
         return null;
      }
   }
}
