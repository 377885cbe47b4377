/*
 * Models one character that walks, animates and fights, with combat stats derived from the Assets
 * tables by type, level and equipment. setup resets level, experience, gauges and equipment from
 * the type's row of equipTable, and the stat getters later read those values. onKey turns
 * direction keys into facing changes and clamped, collision-checked steps. update runs once per
 * tick: it either plays a scripted facing/action sequence or advances the current animation,
 * firing hit checks on flagged frames and ending attack actions. The draw methods turn statBarA,
 * statBarB, comboGauge and exp into bar widths and paint the sprite at its animation frame.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor extends Sprite {
   /**
    * Set to true only as the last step of setup.
    */
   boolean   initialized;
   int       comboGauge;   // percentage 0-100
   /**
    * Cycles 0 to 3 in drawEffect while the gauge is full, then wraps to 0.
    */
   private int effectFrame;
   int       attackOffsetX;
   int       attackOffsetY;
   boolean   alive;
   /**
    * Every entry is reset to -1 in setup.
    */
   private byte[] slotIds = new byte[10];
   byte[] equipSlots = new byte[4];
   /**
    * Index into Assets.spriteSizes, which has four entries per sprite. It is updated together with
    * frame in setFrame.
    */
   private byte spriteFrame;
   int       level;
   int       exp;
   int       expBase;
   int       strength;
   int       agility;
   int       intellect;
   int       vitality;
   int       wisdom;
   int       charm;
   int       spirit;
   int       luck;
   int       rage;
   int       focus;
   int       expCap;
   /**
    * These bytes are percentages. critBonus scales both attack getters, and baseAttack plus
    * bonusAttack scales both defense getters, using integer division.
    */
   byte      baseAttack = 0;
   byte      defenseBonus = 0;
   byte      critBonus = 0;
   byte      speedBonus = 0;
   byte      bonusAttack = 0;
   byte      luckBonus = 0;
   /**
    * Eight equipment slots, where -1 means empty. Slot 0 feeds the attack and defense bases, slots
    * 2 and 4 feed both attack values, and slots 1, 3, 5, 6 and 7 feed both defense values.
    */
   byte[]    equipment = new byte[8];
   /**
    * X position of the combo gauge for each type, so drawEffect handles types 0 to 2.
    */
   public static final short[] barX = {33, 104, 175};
   /**
    * Three rows of eight starting equipment ids, one row per type. setup copies the row that
    * starts at type << 3.
    */
   private static final byte[] equipTable = {
      -1, -1, -1, -1, -1, -1, -1, -1,
      -1, -1, -1, -1, -1, -1, -1, -1,
      -1, -1, 71, -1, -1, -1, -1, -1
   };
   byte scriptId;
   int[]     scratch = new int[3];
   int[]     savedPos = {-1, -1, -1, -1, -1, -1};

   /**
    * Resets progression and combat state before use. strength, agility, intellect and vitality are
    * always set to 20, whatever the arguments.
    */
   public final void setup(int level_, int type_, int expBar, int col_, int row_,
         int atkX, int atkY, int atkW, int atkH, boolean visible) {
      this.level = level_;
      this.exp = 0;
      this.expBase = expBar;
      this.comboGauge = 0;
      this.strength = 20;
      this.agility = 20;
      this.intellect = 20;
      this.vitality = 20;
      this.expCap = 999999;
      alive = true;
      for (int i = 0; i < 10; i++) slotIds[i] = -1;
      // Uses the type, facing and actionState already held by the sprite. Animation rows hold four
      // facings per type, so type 1 facing 3 reads row 7.
      frame = Assets.animFrames[(type << 2) + facing][actionState][0];
      for (int i = 0; i < equipment.length; i++) {
         // For type 2, this copies equipTable[16] through equipTable[23].
         equipment[i] = equipTable[i + (type << 3)];
      }
      for (int i = 0; i < equipSlots.length; i++) equipSlots[i] = -1;
      effectFrame = 0;
      initialized = true;
   }

   /**
    * In idle state 0, a direction key only turns the actor and switches to walking state 1; the
    * move happens on the next key. In state 1 each direction key moves one step. Any other action
    * state ignores keys.
    */
   public final void onKey(int key) {
      int[] pos;
      switch (actionState) {
         case 0:
            setFacing(key);
            switch (key) {
               case 2: case 4: case 6: case 8:
               case 19: case 20: case 21: case 22:
                  actionState = 1;
                  return;
               default:
                  return;
            }
         case 1:
            setFacing(key);
            switch (key) {
               case 2: case 19: {
                  // The edge test uses the raw step, while the move itself uses the
                  // collision-resolved delta. Near the top, the actor is instead moved by -posY to
                  // reach row 0, and any negative posY left over is clamped to 0.
                  pos = computeMove(0, -moveStep);
                  if (posY - moveStep > 0) moveBy(0, pos[1]);
                  else moveBy(0, -posY);
                  if (posY < 0) { posY = 0; return; }
                  break;
               }
               case 4: case 21: {
                  pos = computeMove(-moveStep, 0);
                  if (posX - moveStep > 0) moveBy(pos[0], 0);
                  else moveBy(-posX, 0);
                  if (posX < 0) { posX = 0; return; }
                  break;
               }
               case 6: case 22: {
                  pos = computeMove(moveStep, 0);
                  // Near the right edge the move is m - (posX + width) - 1. For example, with m
                  // 240, width 20, posX 215 and moveStep 8, 223 is not below 220, so the move is 4
                  // and posX becomes 219.
                  if (posX + moveStep < GameState.m - width) moveBy(pos[0], 0);
                  else moveBy(GameState.m - (posX + width) - 1, 0);
                  if (posX > GameState.m - width) { posX = GameState.m - width; return; }
                  break;
               }
               case 8: case 20: {
                  pos = computeMove(0, moveStep);
                  if (posY + moveStep < GameState.n - height) moveBy(0, pos[1]);
                  else moveBy(0, GameState.n - (posY + height) - 1);
                  if (posY > GameState.n - height) { posY = GameState.n - height; return; }
                  break;
               }
               default:
                  // Any non-direction key while walking drops back to idle.
                  actionState = 0;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Screen position adds per-frame offsets from entries 2 and 3 of frameInfo[type][frame]. The
    * size getters below use entry 1 times four to pick a record in frameSizes.
    */
   public final int getScreenX() { return posX + Assets.frameInfo[type][frame][2]; }
   public final int getScreenY() { return posY + Assets.frameInfo[type][frame][3]; }
   public final int getFrameWidth() { return Assets.frameSizes[type][(Assets.frameInfo[type][frame][1] << 2) + 2]; }
   public final int getFrameHeight() { return Assets.frameSizes[type][(Assets.frameInfo[type][frame][1] << 2) + 3]; }

   /**
    * Facing codes are 0 and 1 for decreasing and increasing Y, and 2 and 3 for decreasing and
    * increasing X. Keys that are not directions leave facing unchanged.
    */
   private final void setFacing(int key) {
      switch (key) {
         case 2: case 19: facing = 0; return;
         case 8: case 20: facing = 1; return;
         case 4: case 21: facing = 2; return;
         case 6: case 22: facing = 3; return;
      }
   }

   /** Moves one step in the facing direction, kept inside the map bounds */
   private void clampMove() {
      // Used by scripted walking. It takes the full moveStep with no collision check, but applies
      // the same edge clamping as onKey.
      int clamp;
      switch (facing) {
         case 0:
            clamp = posY - moveStep;
            if (clamp > 0) moveBy(0, -moveStep);
            else moveBy(0, -posY);
            if (posY < 0) { posY = 0; }
            break;
         case 1:
            clamp = posY + moveStep;
            if (clamp < GameState.n - height) moveBy(0, moveStep);
            else moveBy(0, GameState.n - (posY + height) - 1);
            if (posY > GameState.n - height) { posY = GameState.n - height; }
            break;
         case 2:
            clamp = posX - moveStep;
            if (clamp > 0) moveBy(-moveStep, 0);
            else moveBy(-posX, 0);
            if (posX < 0) { posX = 0; }
            break;
         case 3:
            clamp = posX + moveStep;
            if (clamp < GameState.m - width) moveBy(moveStep, 0);
            else moveBy(GameState.m - (posX + width) - 1, 0);
            if (posX > GameState.m - width) { posX = GameState.m - width; }
            break;
      }
   }

   /**
    * breakActive clears once breakTimer counts down to zero. colorModFrame drops by 2 per tick, so
    * a popup started at 30 lasts 15 ticks.
    */
   public final void update() {
      if (breakTimer != 0) {
         breakTimer--;
         if (breakTimer <= 0) breakActive = false;
      }
      if (GameState.autoPlay) { actorAutoUpdate(); }
      else { actionUpdate(); }
      if (colorModFrame > 0) colorModFrame -= 2;
   }

   private final void actionUpdate() {
      try {
         // frameTick has run past the last frame. In mode 5, action 5 holds on its last frame
         // because the decrement cancels the increment below. Any other action switches to action
         // 3. Otherwise actions 1 and 2 loop and all others return to idle. Setting frameTick to
         // -1 makes the next frame 0.
         if (frameTick >= Assets.animFrames[(type << 2) + facing][actionState].length) {
            if (GameState.mode == 5) {
               if (actionState != 5) {
                  setAction(3);
                  setFrame(0);
                  frameTick = -1;
               } else { frameTick--; }
            } else {
               if (actionState == 1) { setFrame(0); }
               else if (actionState == 2) { setFrame(0); }
               else { setAction(0); setFrame(0); }
               frameTick = -1;
            }
         } else {
            switch (actionState) {
               case 4: case 5: case 6: case 7: case 8: case 9:
               case 10: case 11: case 12: case 13: case 14:
               case 15: case 16: {
                  // check hit frames
                  if (actionState != 6 && actionState != 4 &&
                        actionState != 5 && actionState != 15 &&
                        Assets.hitFlags[type][actionState - 7][frameTick] == 1) {
                     GameState.hitCount++;
                     GameState.checkHits();
                  }
                  // Rows hold x,y pairs per frame, so frameTick 3 reads entries 6 and 7. A row of
                  // length one or zero means no offset.
                  if (Assets.attackOffsets[type][actionState - 3].length > 1) {
                     attackOffsetX = Assets.attackOffsets[type][actionState - 3][frameTick << 1];
                     attackOffsetY = Assets.attackOffsets[type][actionState - 3][(frameTick << 1) + 1];
                  } else { attackOffsetX = 0; attackOffsetY = 0; }
                  // On the last frame of an attack, every action except 4, 5 and 15 snaps back to
                  // its type's pair in spawnPos. hitDir is set only for actions 6, 4, 5 and 15.
                  if (frameTick >= Assets.animFrames[(type << 2) + facing][actionState].length - 1) {
                     if (actionState != 4 && actionState != 5 && actionState != 15) {
                        posX = GameState.spawnPos[type << 1];
                        posY = GameState.spawnPos[(type << 1) + 1];
                     }
                     // Action 5 keeps its final offset, which paint still applies.
                     if (actionState != 5) { attackOffsetX = 0; attackOffsetY = 0; }
                     if (actionState == 6) { GameState.hitDir = 2; }
                     else if (actionState == 4 || actionState == 5 || actionState == 15) { GameState.hitDir = 1; }
                     GameState.setNextState(4, 5, 8, -1);
                  }
                  break;
               }
            }
            // This runs for every state still inside its animation, not only for attacks.
            setFrame(frameTick);
         }
         frameTick++;
      } catch (Exception e) {
         // Errors are printed with the animation state and not rethrown. frameTick is not advanced
         // when the exception happens before the increment.
         System.out.println(new StringBuffer("actor.action_update: ").append(e).append(" ").append(type).append(" ").append(actionState).append(" ").append(facing).append(" ").append(frameTick).toString());
      }
   }

   /** Steps through the scripted action sequence */
   private final void actorAutoUpdate() {
      try {
         // A negative scriptId turns scripted play off. Scripts store (facing, action) pairs, so
         // length >> 1 is the step count. The shared per-type index is advanced before reading,
         // and a 6-entry script therefore ends once the index reaches 2.
         if (scriptId > -1) {
            if (frameTick >= Assets.animFrames[(type << 2) + facing][actionState].length) {
               if (GameState.scriptIndex[type] < (Assets.scripts[GameState.scriptSet][type][scriptId].length >> 1) - 1) {
                  GameState.scriptIndex[type]++;
                  setAction(Assets.scripts[GameState.scriptSet][type][scriptId][(GameState.scriptIndex[type] << 1) + 1]);
                  facing = Assets.scripts[GameState.scriptSet][type][scriptId][GameState.scriptIndex[type] << 1];
                  setFrame(0);
                  switch (actionState) {
                     // Walking steps move once when the step begins and once on every tick that
                     // stays within the animation.
                     case 1: clampMove(); break;
                  }
               } else {
                  // At the end of the script the actor idles, and this branch repeats each time
                  // the idle animation runs out.
                  setAction(0);
                  setFrame(0);
                  frameTick = -1;
               }
            } else {
               switch (actionState) {
                  case 1: clampMove(); break;
               }
               setFrame(frameTick);
            }
            frameTick++;
         }
      } catch (Exception e) { System.out.println(new StringBuffer("actorAutoUpdate() : ").append(e).toString()); }
   }

   /**
    * frame and spriteFrame come from parallel tables at the same index. On a bad index the error
    * is printed and the assignments after the failing read are skipped.
    */
   private final void setFrame(int index) {
      try {
         frame = Assets.animFrames[(type << 2) + facing][actionState][index];
         spriteFrame = Assets.frameSprites[(type << 2) + facing][actionState][index];
      } catch (Exception e) {
         System.out.println(new StringBuffer("frameUpdate next: ").append(index).append(" ").append(actionState).append(" ").append(e).toString());
      }
   }

   /** Computed physical attack */
   public final int getPhysicalAttack() {
      // baseStats holds 14 entries per type, and equipStats holds 17 per item. For example, base
      // 10, level 3 and max MP 5 give 10 + 6 + 10 = 26, and a critBonus of 10 adds 26 * 10 / 100 =
      // 2, for 28.
      int atk = Assets.baseStats[type * 14 + 2]
            + (level << 1) + (getMaxMp() << 1);
      atk += (critBonus * atk / 100);
      if (equipment[2] != -1) atk += Assets.equipStats[equipment[2] * 17 + 4];
      if (equipment[4] != -1) atk += Assets.equipStats[equipment[4] * 17 + 4];
      return atk;
   }

   /** Computed physical defense */
   public final int getPhysicalDefense() {
      // Adds the percent from baseAttack plus bonusAttack, then column 6 of every equipped slot
      // except 0, 2 and 4.
      int def = Assets.baseStats[type * 14 + 3] + level + getMaxHp();
      def += ((baseAttack + bonusAttack) * def / 100);
      for (int i = 1; i < 8; i++) {
         if (i != 2 && i != 4 && equipment[i] != -1)
            def += Assets.equipStats[equipment[i] * 17 + 6];
      }
      return def;
   }

   /** Computed magic attack */
   public final int getMagicAttack() {
      // Same shape as getPhysicalAttack, but uses max stamina, base column 4 and equipment column
      // 5.
      int atk = Assets.baseStats[type * 14 + 4]
            + (level << 1) + (getMaxStamina() << 1);
      atk += (critBonus * atk / 100);
      if (equipment[2] != -1) atk += Assets.equipStats[equipment[2] * 17 + 5];
      if (equipment[4] != -1) atk += Assets.equipStats[equipment[4] * 17 + 5];
      return atk;
   }

   /** Computed magic defense */
   public final int getMagicDefense() {
      // Same shape as getPhysicalDefense, but uses max stamina, base column 5 and equipment column
      // 7.
      int def = Assets.baseStats[type * 14 + 5] + level + getMaxStamina();
      def += ((baseAttack + bonusAttack) * def / 100);
      for (int i = 1; i < 8; i++) {
         if (i != 2 && i != 4 && equipment[i] != -1)
            def += Assets.equipStats[equipment[i] * 17 + 7];
      }
      return def;
   }

   /** Max HP */
   public final int getMaxHp() {
      // growthStats holds six entries per type, so level 1 returns the base value. For example,
      // base 50, growth 5 and level 4 give 65.
      return Assets.baseStats[type * 14 + 11] + Assets.growthStats[type * 6 + 3] * (level - 1);
   }

   /** Max MP */
   public final int getMaxMp() {
      return Assets.baseStats[type * 14 + 8] + Assets.growthStats[type * 6] * (level - 1);
   }

   /** Max stamina */
   public final int getMaxStamina() {
      return Assets.baseStats[type * 14 + 9] + Assets.growthStats[type * 6 + 1] * (level - 1);
   }

   /** Speed */
   public final int getSpeed() {
      return Assets.baseStats[type * 14 + 10] + Assets.growthStats[type * 6 + 2] * (level - 1);
   }

   /** Hit rate */
   public final int getHitRate() {
      // Integer division drops any remainder, so each full 6 points of speed adds 1.
      return Assets.baseStats[type * 14 + 7] + getSpeed() / 6;
   }

   /** Dodge rate */
   public final int getDodgeRate() {
      // Each full 15 points of speed adds 1, and only slot 2 adds to dodge.
      int dodge = Assets.baseStats[type * 14 + 6] + getSpeed() / 15;
      if (equipment[2] != -1) dodge += Assets.equipStats[equipment[2] * 17 + 8];
      return dodge;
   }

   public final int getAttackBase() {
      // Acts as the maximum for statBarA in drawHpBar. gainExp refills statBarA to this value on
      // each level-up.
      int atk = Assets.baseStats[type * 14] + Assets.growthStats[type * 6 + 4] * (level - 1)
            + getMaxHp() * Assets.ratioStats[type << 1];
      if (equipment[0] != -1) atk += Assets.equipStats[equipment[0] * 17 + 14];
      return atk;
   }

   /**
    * Acts as the maximum for statBarB in drawMpBar. gainExp refills statBarB to this value on each
    * level-up.
    */
   public final int getDefenseBase() {
      int def = Assets.baseStats[type * 14 + 1] + Assets.growthStats[type * 6 + 5] * (level - 1)
            + getMaxStamina() * Assets.ratioStats[(type << 1) + 1];
      if (equipment[0] != -1) def += Assets.equipStats[equipment[0] * 17 + 15];
      return def;
   }

   /** Next exp for current level */
   public final int getNextExpNeeded() {
      // expBase holds the previous requirement after each level-up. From level 1 the requirement
      // is 480. After reaching level 2 expBase is 480, so the next requirement is 960. At level 3
      // it is 960 + 480 + 100 = 1540.
      if (level == 1) return 480;
      return expBase + 480 + (level - 2) * 100;
   }

   /** Gain exp */
   public final void gainExp(int amount) {
      // Only one level is gained per call, and any surplus stays in exp even if it already meets
      // the new requirement.
      exp += amount;
      if (exp >= getNextExpNeeded()) {
         if (level < 30) {
            exp -= getNextExpNeeded();
            // The requirement is computed before level++, so expBase receives the requirement just
            // met.
            expBase = getNextExpNeeded();
            level++;
            statBarA = getAttackBase();
            statBarB = getDefenseBase();
         } else {
            // At level 30, exp is pinned to the current requirement, which keeps the exp bar full.
            exp = getNextExpNeeded();
         }
      }
   }

   /** Find and claim the first unclaimed slot whose level requirement is met */
   public final byte claimSlot() {
      // Records are five bytes: field 0 is a claimed flag and field 3 is a level requirement.
      // Claiming writes 1 into the shared table, so each record is returned at most once.
      for (byte i = 0; i < GameTexts.glyphTables[type][0].length / 5; i++) {
         if (level >= GameTexts.glyphTables[type][0][i * 5 + 3] &&
               GameTexts.glyphTables[type][0][i * 5] == 0) {
            GameTexts.glyphTables[type][0][i * 5] = 1;
            return i;
         }
      }
      return -1;
   }

   /** Draw HP bar */
   public final void drawHpBar(Graphics g, int barWidth, int px, int py,
         int pw, int ph, int _n, Image gfx) {
      // Scales the current value against the level's attack base. For example, statBarA 30 of 60
      // with barWidth 40 gives a fill of 20.
      int fill = (statBarA * barWidth / getAttackBase());
      Assets.drawBar(g, px, py, pw, ph, fill, 8, gfx);
   }

   /** Draw MP bar */
   public final void drawMpBar(Graphics g, int barWidth, int px, int py,
         int pw, int ph, int _n, Image gfx) {
      // Same scaling as drawHpBar, using statBarB against getDefenseBase.
      int fill = (statBarB * barWidth / getDefenseBase());
      Assets.drawBar(g, px, py, pw, ph, fill, 8, gfx);
   }

   /** Draw combo gauge, animated while full */
   public final void drawEffect(Graphics g) {
      // The gauge is 42 pixels at 100 percent, so 50 percent gives 21. When full, effectFrame 0 to
      // 2 draw an overlay from source x 45, 86 and 127. The extra layer appears only at frame 2,
      // and frame 3 draws nothing and resets the cycle.
      int gaugeW = comboGauge * 42 / 100;
      Assets.drawBar(g, barX[type], 311, 0, 101, gaugeW, 8, Assets.barImages[2]);
      if (comboGauge == 100) {
         if (effectFrame < 3) {
            Assets.drawBar(g, barX[type] + 1, 312, 45 + effectFrame * 41, 73, 40, 6, Assets.barImages[2]);
            if (effectFrame / 2 == 1) {
               Assets.drawBar(g, barX[type] - 1, 310, 0, 72, 44, 10, Assets.barImages[2]);
            }
            effectFrame++;
         } else {
            effectFrame = 0;
         }
      }
   }

   /** Draw experience bar */
   public final void drawExpBar(Graphics g) {
      int unit = 90;
      // Exp is scaled to 90 pixels, so 240 of 480 gives 45. A value above the requirement is
      // clamped to the full width.
      int fill = exp * unit / getNextExpNeeded();
      if (exp > getNextExpNeeded()) {
         fill = unit;
      }
      Assets.drawBar(g, 27, 177, 18, 18, fill, 8, Assets.expImage);
   }

   /** Collision-resolved movement. Returns { deltaX, deltaY } */
   private final int[] computeMove(int dx, int dy) {
      // Tries the full step first. Otherwise the step from findStep may be adjusted by
      // resolveBlock when flags[10] is set, then passes through clipMove. If the hit box at the
      // result is not open, the move is cancelled to {0, 0}.
      int[] delta = new int[2];
      // When isFree reports true, the full step is taken.
      if (GameState.isFree(dx, dy)) { delta[0] = dx; delta[1] = dy; return delta; }
      int[] collider = getHitBox(0, 0);
      int[] blocker = GameState.findStep(collider, dx, dy);
      int[] otherBox = getHitBox(blocker[0], blocker[1]);
      if (Assets.flags[10] != -1) {
         blocker = GameState.resolveBlock(collider, otherBox, blocker[0], blocker[1]);
      }
      delta = GameState.clipMove(collider, otherBox, blocker[0], blocker[1]);
      int[] newPos = getHitBox(delta[0], delta[1]);
      if (!GameState.isOpen(newPos)) { delta[1] = 0; delta[0] = 0; }
      return delta;
   }

   /** Get actor's collision box */
   public final int[] getHitBox(int ox, int oy) {
      int[] box = new int[4];
      // The box is an 8-pixel strip, width - 4 wide, whose bottom edge is 40 pixels below posY. It
      // is centred in 22 pixels because subtraction binds tighter than the shift, so width 20
      // gives (22 - 16) >> 1 = 3.
      box[0] = posX + ox + (22 - (width - 4) >> 1);
      box[1] = posY + oy + 40 - 8;
      box[2] = width - 4;
      box[3] = 8;
      return box;
   }

   /** Starts a floating popup above the actor */
   public final void startAction(int actionId, boolean useCombo, boolean useParams) {
      // colorModFrame doubles as the popup timer. paint draws the popup at popupY + colorModFrame
      // - 30, so it rises from popupY by 2 pixels per update.
      this.hitPower = actionId;
      this.colorModFrame = 30;
      this.effectFlip = false;
      this.popupX = getScreenX();
      this.popupY = getScreenY() - 10;
      this.moveMode = useParams;
   }

   /** Paint actor on screen */
   public final void paint(Graphics g) {
      // tasa records how far painting got, for the error message.
      int tasa = 0;
      try {
         // Centres the sprite horizontally within the frame width and applies the attack offset.
         int imgX = getScreenX() + (getFrameWidth() - Assets.spriteSizes[(spriteFrame << 2) + 2] >> 1) + attackOffsetX;
         tasa = 1;
         int imgY;
         // Action 5 aligns the sprite's bottom with posY + 40. Other actions centre it on that
         // line, raised by 2 pixels.
         if (actionState == 5) {
            imgY = posY + 40 - Assets.spriteSizes[(spriteFrame << 2) + 3];
         } else {
            imgY = posY + 40 - (Assets.spriteSizes[(spriteFrame << 2) + 3] >> 1) - 2;
         }
         tasa = 2;
         Assets.drawSprite(g, spriteFrame, imgX, imgY, Assets.spriteSizes, Assets.spriteSheet);
         tasa = 3;
         Assets.drawFrame(g, type, frame, posX + attackOffsetX, posY + attackOffsetY);
         if (colorModFrame > 0) {
            drawPopup(g, popupX, popupY + colorModFrame - 30);
         }
         tasa = 4;
         // The hitbox overlay is drawn only in mode 5, only with slot 2 equipped and never during
         // action 16.
         if (GameState.mode == 5 && equipment[2] != -1 && actionState != 16) {
            Assets.drawHitbox(g, type, actionState, frame, posX, posY);
         }
      } catch (Exception e) {
         Assets.logError(e);
         new StringBuffer("a_paint: ").append(type).append(" ").append(tasa).append(e).toString();
         System.out.println(new StringBuffer("a_paint type: ").append(type).append(" ").append(tasa).append(e).toString());
      }
   }
}
