/*
 * Drives one enemy on the map. setup stores its kind, spawn data and opening frame. updateAi runs
 * each tick as an AI pass followed by an animation and movement pass. drawEnemy paints the current
 * frame and any floating damage number set by showHitEffect. The AI wanders, chases hero 1, then
 * walks back to where the chase began, and checkDirection undoes a turn that would walk into a
 * blocked spot. Every method first compares guardKeyA or guardKeyB with a CheckTable.checks entry
 * and does nothing, or returns 0 or null, when they differ.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;

import unnamed.CheckTable;

public final class Enemy extends Combatant {
	
  public Enemy() {}

  int spawnX;
  int spawnY;
  int spawnCol;
  int spawnRow;
  private byte kind2;
  /**
   * AI mode: 1 wanders, 2 chases, 3 walks back to lockPos; it only runs for kind2 1 with dir other
   * than -1.
   */
  byte state2;
  /**
   * Position where the current chase started; mode 3 walks back to it, and a chase ends once the
   * enemy is 200 or more away from it.
   */
  private int[] lockPos = new int[2];
  byte dir;
  /**
   * Idle countdown in ticks before a random action and facing are picked.
   */
  private byte waitTimer;
  private byte frame;
  public static int guardKeyA = 0x6DEC;
  public static int guardKeyB = 0x6001;
  int offsetX;
  int offsetY;
  int[] lastPos = new int[2];
  /**
   * Static, so all enemies share it: updateAi fills it with state, facing and frameIndex before
   * the AI step, and checkDirection restores from it in the same call, so it only holds meaning
   * between those two points.
   */
  private static byte[] savedState = new byte[3];
  
  /**
   * state2 is set to 1 only when dir is not -1 and k is 1; otherwise it keeps its old value.
   */
  public final void setup( byte k, byte dir, byte state, int x, int y, int col, int row )
  {
	  if (guardKeyB != CheckTable.checks[19]) return;
    try
    {
      kind2 = k;
      this.dir = dir;
      this.state = state;
      spawnX = x;
      spawnY = y;
      spawnCol = col;
      spawnRow = row;
      if( this.dir != -1 )
      {
        if( kind2 == 1 ) {
          state2 = 1; // STATE_IDLE
        }
      }
      
      // Clears the chase anchor so no earlier one remains.
      for (int i = 0; i < 2; i++) lockPos[i] = 0;

      // animFrames holds four rows per kind, one per facing, so kind 2 facing 3 reads row 11; the
      // first entry of the chosen state becomes the starting frame.
      super.frameIndex = (byte)GameLoader.animFrames[kind * 4 + facing][this.state][0];
    }
    catch( Exception e )
    {
      System.out.println( "enemy init" + kind + " " + facing + " " + this.state + " " + e );
    }
  }

  public final void updateAi() {
    if (guardKeyB != CheckTable.checks[19]) return;
    try{
      if( this.dir != -1 ) {
    	  try {
          
	        int axis = 0;
	        
	        // dx and dy are positive when this enemy is right of or below hero 1.
	        int dx = this.posX - GameCanvas.heroes[1].posX;//人物坐标与地方坐标的差值
	        int dy = this.posY - GameCanvas.heroes[1].posY;
	        
	        // Snapshot taken before any AI change, so checkDirection can put it back if the new
	        // heading is blocked.
	        savedState[0] = state;
	        savedState[1] = facing;
	        savedState[2] = frameIndex;
          
	        switch( this.kind2 ) {
	          case 1:
	            switch( this.state2 )
	 	        {
	 	        case 1:
	
	 	 	         //search
		 	 	    if (GameLoader.distance(Math.abs(dx), Math.abs(dy)) <= 60
		 	 	       && GameCanvas.heroes[1].flashing == false) {
			 	 	    this.state2 = 2;
			 	 	    this.setAction((byte) 1);
			 	 	    this.lockPos[0] = this.posX;
			 	 	    this.lockPos[1] = this.posY;
			 	 	    break;
		 	 	    }
	 	        	// While standing in state 0 the timer is armed to 20 and counts down once per
	 	        	// tick, so a random action and facing are picked on the 20th idle tick, and
	 	        	// only if state is still 0.
	 	        	if (this.state == 0 && this.waitTimer == 0) this.waitTimer = 20;
	 	        	if (this.waitTimer > 0) this.waitTimer--;
	 	 	    if (this.waitTimer == 0 && this.state == 0)
	 		 	    {
	 			 	    this.setAction(GameData.byteBlockA[Math.abs(GameLoader.randomInt()) % GameData.byteBlockA.length]);
	 			 	    this.facing = GameData.byteBlockB[Math.abs(GameLoader.randomInt()) % GameData.byteBlockB.length];
	 		 	    }
	 	 	    this.moveStep = 2;
	
	 	 	    break;
	 	        case 2:
	 	        	if (GameCanvas.heroes[1].flashing == false)
			        {
			 	 	    // An axis is allowed only while its gap is not already small: an x gap
			 	 	    // under 15 or a y gap under 5 disables it.
			 	 	    boolean selX = true;
			 	 	    boolean selY = true;
			        	if (Math.abs(dx) < 15)
			 	 	    {
			 			  selX = false;
			 	 	    }
			 	 	    if (Math.abs(dy) < 5)
			 	 	    {
			 		   	   selY = false;
			 	 	    }
			 	 	    int v = Math.abs(dx) - Math.abs(dy);
			 	 	    
			 	 	    // axis 2 turns horizontally and axis 1 vertically, and the second test
			 	 	    // wins when both match. For dx 20 and dy 30, v is -10, so axis is 2 and
			 	 	    // facing becomes 2. If neither test matches, axis stays 0 and facing is
			 	 	    // unchanged.
			 	 	    if (v < 0 && selX || !selY) axis = 2;
			 	 	    if (v >= 0 && selY || !selX) axis = 1;
			        	switch( axis ) {
	 			 	    //x
	 			 	    case 2:
	 				 	    if (dx < 0) this.facing = 3;
	 				 	    else this.facing = 2;
	 				 	    if (this.state != 1)
	 				 	    {
	 				 		    this.setAction((byte)1);
	 				 	    }
	 			          break;
	 	 			      //y
	 			 	    case 1:
	 			
	 				 	    if (dy < 0) this.facing = 1;
	 				 	    else this.facing = 0;
	 				 	    if (this.state != 1)
	 				 	    {
	 				 		    this.setAction((byte)1);
	 				 	    }
	 				 	    break;
			        	}

	 	        	}
	 	        	else
	 	        	{
	 	        		// A flashing hero ends the chase at once and sends the enemy back to
	 	        		// lockPos, skipping the leash check and checkDirection.
	 	        		this.state2 = 3;
	 	        		break;
	 	        	}
	 	        	// Leash check: straying 200 or more from the chase start also ends the chase.
	 	        	int distance = GameLoader.distance(Math.abs(this.posX - this.lockPos[0]), Math.abs(this.posY - this.lockPos[1]));
	 	        	if (distance >= 200) {
	 	        		this.state2 = 3;
	 	        	}

	 	             this.moveStep = 3;
	 	             this.checkDirection();
	 	 	    break;
	 	        case 3: //AI_CHASE2

	 	 	    // moveStep is not set here, so the walk back keeps the step of 3 set during the
	 	 	    // chase.
	 	 	    int v1 = this.posX - this.lockPos[0];
	 	 	    int v2 = this.posY - this.lockPos[1];
	 	 	    //terminal condition turn to IDLE
	 	 	    int currentD = GameLoader.distance(Math.abs(v1), Math.abs(v2));
	 	 	    // Within 10 of the anchor the enemy goes back to wandering; otherwise it closes a
	 	 	    // vertical gap over 5 first, then the horizontal one.
	 	 	    if (currentD < 10) this.state2 = 1;
	 	 	    else
	 	 	    {
	 	 		    if (Math.abs(v2) > 5)
	 	 		    {
	 	 			    if (v2 < 0) this.facing = 1;
	 	 			    else this.facing = 0;
	 	 		    }
	 	 		    else
	 	 		    {
	 	 			    if (v1 < 0) this.facing = 3;
	 	 			    else this.facing = 2;
	 	 		    }
		 	 	    if (this.state != 1) this.setAction((byte)1);
		 	 		this.checkDirection();
	 	 	    }
	 	 	    break;
	 	        }
	            break;
	        default:
	          break;
	        }
    	}
    	catch(Exception e){
            System.out.println( "enemyThinking: " + e + " " + this.state2 + " " + this.state);
    	}        

      }
      // dpr records how far the step got and is printed with a caught exception to show which
      // lookup failed.
      int dpr = 0;
      try
      {
    	  
          // Past the last frame, the action falls back to 3 in game mode 5 or to 0 otherwise,
          // unless it is already 5 or 2.
          if (frameTick >= GameLoader.animFrames[kind * 4 + facing][state].length )
          {
            if( GameCanvas.gameMode == 5 ) {
              if (this.state != 5) this.setAction((byte)3);
            } 
              else {
                  if (this.state != 2) this.setAction((byte)0);
              }
            setFrame( 0 );
            // -1 lets the increment at the end of the tick land on frame 0; state 5 instead steps
            // back one, so it keeps showing its last frame every tick.
            if (this.state != 5) frameTick = -1;
            else { 
                frameTick--; 
                setFrame(frameTick);
            }
          }
          else
          {
            if( state != -1 ) {
              setFrame( frameTick );
            }
            switch( state )
            {
              //move
              case 1:
                // Walking moves only when canMove accepts the foot box shifted by the offset. The
                // clamps below then keep the frame within 0 to cameraX and 0 to cameraY on the
                // side it faces.
                int[] npost = directionOffset( moveStep );
                //check if out of map
                if (GameCanvas.canMove( getBounds( 0,0 ), npost[0], npost[1] )) {
                  translate(npost[0], npost[1]);
                }
                switch( this.facing ) {
                  case 0: // up
                    if( getFrameY( frameIndex ) < 0 ) this.posY = (short)(getFrameHeight( frameIndex ) - 40);
                    break;
                  case 1: // down
                    if(getFrameY( frameIndex ) > GameCanvas.cameraY - getFrameHeight( frameIndex ) || GameCanvas.cameraY -(getFrameY( frameIndex ) + getFrameHeight( frameIndex )) <= moveStep)
                      this.posY = (short)(GameCanvas.cameraY - 40);
                    break;
                  case 2: // left
                    if(getFrameX( frameIndex ) < 0 ) this.posX =(short)( (getFrameWidth( frameIndex ) - 22) >> 1 );
                    break;
                  case 3: // right
                    if( getFrameX( frameIndex ) > GameCanvas.cameraX - getFrameWidth( frameIndex ) || GameCanvas.cameraX -(getFrameX( frameIndex ) + getFrameWidth( frameIndex )) <= moveStep )
                      this.posX = (short)( GameCanvas.cameraX - ((22 - getFrameWidth( frameIndex )) >> 1 ) - getFrameWidth( frameIndex ) );
                    break;
                }
                break;
              // State 2 moves without the canMove test, and kind 17 does not move at all in it.
              case 2:
                if( kind != 17 )
                {
                  int[] npost2 = directionOffset( moveStep );
                  this.translate(npost2[0], npost2[1]);
                }
                break;
              case 4:
              case 5:
              case 7:
              case 8:
              case 9:
              case 10:
              case 11:
              case 15:
                dpr = 1;
                // States 7 to 11 read enemyParts row state minus 7; a 1 at the current tick counts
                // a hit and starts the attack phase. States 4, 5 and 15 have no such row.
                if( state != 4 && state != 5 && state != 15 ) {               	  
                  if( GameLoader.enemyParts[kind][ state - 7 ][ frameTick ] == 1 ) {
                	  GameCanvas.modeTimer++;
                    GameCanvas.startAttackPhase();
                  }
                }
                dpr = 2;
                // enemyExtra rows are indexed by state minus 3 and hold x,y pairs per tick, so
                // tick 3 reads entries 6 and 7; a row of length 1 or less means no offset.
                if( GameLoader.enemyExtra[kind][ state - 3 ].length > 1 ) {
                  this.offsetX = GameLoader.enemyExtra[kind][ state - 3 ][frameTick << 1];
                  this.offsetY = GameLoader.enemyExtra[kind][ state - 3 ][(frameTick << 1) + 1];
                }
                dpr = 3;
                // On the last frame each of these states ends with the same setGameState call.
                // States other than 4, 5 and 15 first jump to the spawn point chosen by
                // activeCount and selectedIndex, while 4, 5 and 15 reset the step, kill count and
                // timer.
                if (frameTick >= GameLoader.animFrames[kind * 4 + facing][state].length - 1){
                  dpr = 4;
                  if(state != 4 && state != 5 && state != 15)
                  {
                	  this.posX = (short)(GameLoader.spawnPoints[GameCanvas.activeCount-1][GameCanvas.selectedIndex<<1] + GameCanvas.cameraX2);
                      this.posY = (short)(GameLoader.spawnPoints[GameCanvas.activeCount-1][(GameCanvas.selectedIndex<<1)+1] + GameCanvas.cameraY2);
                  }
                  if (state != 5){
                	  this.offsetX = 0;
                	  this.offsetY = 0;
                  }
                  if(state == 4 || state == 5 || state == 15)
                  {
                	  GameCanvas.gameStep = 0;
                	  GameCanvas.g_nKillEnemy = 0;
                	  GameCanvas.elapsedTime=System.currentTimeMillis();
                  }
                  GameCanvas.setGameState( (byte) 3, (byte) 5, (byte) 8, (byte) -1 );
                }
                break;
            }
          }
          frameTick++;
      }catch( Exception e )
      {
        System.out.println( "enemy.actionUpdate: " + e + " " + kind + " " + state + " " + facing + " " + frameTick + " debug: " + dpr );
      }
      // Counting down by 2 from the 30 set in showHitEffect keeps the damage number up for 15
      // ticks.
      if( damageTimer > 0 ) {
        damageTimer -= 2;
      }
    }catch(Exception e ) {
      System.out.println("enemyUpdate: " + e );
    }
  }

  /**
   * enemyFrames[kind][frame] gives the sprite index at slot 1 and x, y offsets at slots 2 and 3.
   * enemySprites stores four values per sprite, so sprite 5 has its width at 22 and its height at
   * 23.
   */
  public final int getFrameX(int frameid) {
	  if (guardKeyA != CheckTable.checks[18]) return 0;
      return posX + GameLoader.enemyFrames[kind][frameid][2];
  }

  public final int getFrameY(int frameid) {
	  if (guardKeyB != CheckTable.checks[19]) return 0;
      return posY + GameLoader.enemyFrames[kind][frameid][3];
  }

  public final int getFrameWidth(int frameid) {
	  if (guardKeyB != CheckTable.checks[19]) return 0;
      return GameLoader.enemySprites[kind][(GameLoader.enemyFrames[kind][frameid][1] << 2) + 2];
  }

  public final int getFrameHeight(int frameid) {
	  if (guardKeyA != CheckTable.checks[18]) return 0;
      return GameLoader.enemySprites[kind][(GameLoader.enemyFrames[kind][frameid][1] << 2) + 3];
  }

  /**
   * Sets both the frame used for geometry and the image drawn, from matching animFrames and
   * animImages entries.
   */
  private final void setFrame(int frame) {
	  if (guardKeyA != CheckTable.checks[18]) return;
      frameIndex = (byte)GameLoader.animFrames[kind * 4 + facing][state][frame];
      this.frame = (byte)GameLoader.animImages[kind * 4 + facing][state][frame];
  }
  private final void checkDirection() {
	  if (guardKeyB != CheckTable.checks[19]) return;
    try {
      // A new facing restarts the animation from its first frame.
      if (this.facing != savedState[1]) frameTick = 0;
      switch( this.state2 ) {
        case 2: //AI_CHASE
        case 3:
          int[] s2 = directionOffset(moveStep);
          // frameTick was already advanced after last tick's frame was set, so tick minus 1 is the
          // frame shown now.
          if (frameTick != 0) frameIndex = (byte)GameLoader.animFrames[kind * 4 + facing][state][frameTick - 1];
          else frameIndex = (byte)GameLoader.animFrames[kind * 4 + facing][state][frameTick];
          // This tests the same moveStep the walk applies later in updateAi. A blocked heading
          // drops a chase to the walk back, and the walk back to wandering, and the snapshot
          // undoes this tick's turn.
          if(!GameCanvas.canMove(this.getBounds(0,0),s2[0], s2[1]) ) {
            // blocked: fall back to the next AI state and restore the saved action
            if(this.state2 == 2) { // AI_CHASE
              this.state2 = 3;
            } else if(this.state2 == 3) { // AI_CHASE2
              this.state2 = 1; // AI_WAIT
            }
            this.setAction(savedState[0]);
            this.facing = savedState[1];
            this.frameIndex = savedState[2];
          }
          break;
      }
    } catch(Exception e ) {
      System.out.println("directionCheck: " + e );
    }
  }

  /**
   * Returns a foot box and ignores x and y. It uses the frame's x and width, with its top at posY
   * plus 32 and a height of 8, so its bottom is at posY plus 40, the baseline also used by
   * drawEnemy and the clamps. For posY 100 the box spans 132 to 140.
   */
  public final int[] getBounds(int x, int y) {
	  if (guardKeyB != CheckTable.checks[19]) return null;
    int[] b = new int[ 4 ];
    b[0] = getFrameX( frameIndex );
    b[1] = this.posY + 40 - 8;
    b[2] = getFrameWidth( frameIndex );
    b[3] = 8; // hard-code
    return b;
  }
  public final void showHitEffect(short d,boolean c,boolean m)
  {
	  if (guardKeyB != CheckTable.checks[19]) return;
    damageNumber = d;
    damageTimer = 30;
    critical = c;
    // The position is taken once, so the number stays put on screen while the enemy moves.
    damageX = (short)GameCanvas.toViewX( getFrameX( frameIndex ) );
    damageY = (short)GameCanvas.toViewY( getFrameY(frameIndex)  - 10 );
    missed = m;
  }
  public final void drawEnemy(Graphics g)
  {
	  if (guardKeyA != CheckTable.checks[18]) return;
    int dpr = 0;
    try {
      // In state 5, kind 7 still takes the sprite path; other kinds draw only the actor.
      if( state == 5 && kind != 7 ) {
        GameLoader.drawActor(  g, frameIndex, posX, posY );
      } else {
        int ow = 0;
        int oy = 0;
        // Centres the image box inside the frame width, then adds the tick's offset; frameBoxes
        // holds four values per image, with the width at slot 2.
        int x = getFrameX( frameIndex ) + ((getFrameWidth( frameIndex ) - GameLoader.frameBoxes[ (frame << 2) + 2 ]) >> 1 ) + this.offsetX;
        dpr = 1;
        // The image top sits two thirds of its height above posY plus 40; a box height of 30 gives
        // posY plus 20.
        int y = this.posY + 40 -((GameLoader.frameBoxes[ (frame << 2) + 3 ] << 1) / 3);
        dpr = 2;
        switch( kind ) {
          case 7:
        	  // For kind 7 this skips the sprite only on the last frame of state 5.
        	  if(state == 5 && (state!=5||frameTick >= GameLoader.animFrames[kind * 4 + facing][state].length - 1)) break;
        	else GameLoader.drawSprite(g, frame, x, y, GameLoader.frameBoxes, GameLoader.pushImage );
            break;
          default:
        	  
            GameLoader.drawSprite(g, frame, x, y, GameLoader.frameBoxes, GameLoader.pushImage );
            break ;
        	  
       }
       dpr = 3;
       GameLoader.drawActorPart( g, kind, frameIndex, this.posX + offsetX, this.posY + offsetY, sheet );
      }
      if( damageTimer > 0 ) {
        // The drawn y moves from 0 to 30 below damageY as the timer runs down from 30.
        drawDamage( g, damageX, damageY + 30-damageTimer );
      }

    }catch( Exception e ) {
      GameLoader.logException( e );
      System.out.println( "enemy.paint:" + e + "  debug:" + dpr + "  imageid = " + this.sheet );
    }
  }
}
