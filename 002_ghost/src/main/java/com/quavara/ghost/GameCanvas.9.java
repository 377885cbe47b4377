/*
 * Draws every screen of the game onto a 176×208 canvas from a single paint method. The state bytes
 * screenState, menuMode, gameMode, activeSlot, actionType2 and others pick the branch to draw.
 * Paint also moves several animations forward each time it runs: the story scroll, the blink
 * counter, the sliding panels, the back button and the message timeout. Their speed therefore
 * follows the repaint rate. Almost all state is held in static fields that other code sets, with
 * bitmaps and layout tables read from GameLoader's static arrays. A common overlay is then drawn
 * on top of every screen: a timed message panel, the text in message and debugText.
 */
package com.quavara.ghost;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.CheckTable;

/**
 * The canvas takes the shared fonts and text tables through GameConstants. All state is static
 * except the mini-game fields at the end, so every screen reads one global set of values. The
 * drawing coordinates assume a 176×208 display: 88 and 104 are its centre lines, and 188 is the
 * soft-key row.
 */
public final class GameCanvas extends Canvas implements GameConstants, Runnable
{

    /**
     * Nested switches pick what to draw. screenState picks the top-level screen. For screenState
     * 3, gameMode picks the in-game view, and deeper bytes pick overlays. Each call can also
     * change animation fields, so two paints in a row with the same state may draw different
     * frames.
     */
    protected final void paint(Graphics g)
    {
        // integrity check: skip drawing when the guard value does not match
        if(CheckTable.checkValues[3] != guardKey3)
        {
            // Nothing at all is drawn, not even the common overlay at the end, while the table
            // entry differs from guardKey3.
            return;
        }
        // Value 1 is the logo or intro screen, 2 the main menu, 3 the game views, and 4 a plain
        // two-label text screen. Any other value draws only the common overlay.
        switch(screenState)
        {
        case 1: // '\001'
            GameLoader.fillBackground(g, 0xffffff);
            switch(introStep)
            {
            case 0: // '\0'
            case 1: // '\001'
                // Java's operator precedence makes this (208 - h) >> 1, which centres the image
                // vertically. For example, an image 100 px tall lands at y 54. Anchor 17 is
                // HCENTER|TOP, so x 88 centres it horizontally.
                g.drawImage(GameLoader.logoImages[21], 88, 208 - GameLoader.logoImages[21].getHeight() >> 1, 17);
                break;

            default:
                // From introStep 2 on, one image is built from pieces of logoImages[21]. stepCount
                // selects a group in stageGroup, and no pieces are drawn once stepCount reaches
                // the end of stageGroup.
                int loop = 0;
                int k2 = 0;
                if(stepCount < GameLoader.stageGroup.length)
                {
                    // Each group layout holds four bytes per piece, so length >> 2 gives the piece
                    // count; a 12-entry layout draws 3 pieces. Byte 1 of a piece is a rectangle
                    // id, and id << 2 indexes rectTable's x, y, width and height quadruple. Bytes
                    // 2 and 3 are offsets added to the origin (26, 64).
                    for(k2 = GameLoader.groupLayouts[GameLoader.stageGroup[stepCount]].length >> 2; loop < k2; loop++)
                        GameLoader.drawRegion(g, 26 + GameLoader.groupLayouts[GameLoader.stageGroup[stepCount]][2 + (loop << 2)], 64 + GameLoader.groupLayouts[GameLoader.stageGroup[stepCount]][3 + (loop << 2)], GameLoader.rectTable[GameLoader.groupLayouts[GameLoader.stageGroup[stepCount]][1 + (loop << 2)] << 2], GameLoader.rectTable[(GameLoader.groupLayouts[GameLoader.stageGroup[stepCount]][1 + (loop << 2)] << 2) + 1], GameLoader.rectTable[(GameLoader.groupLayouts[GameLoader.stageGroup[stepCount]][1 + (loop << 2)] << 2) + 2], GameLoader.rectTable[(GameLoader.groupLayouts[GameLoader.stageGroup[stepCount]][1 + (loop << 2)] << 2) + 3], GameLoader.logoImages[21]);

                }
                break;
            }
            break;

        case 2: // '\002'
            GameLoader.fillBackground(g, 0);
            // menuMode 0 draws only the black fill. Modes 1 to 4 draw the back panel and the menu
            // page of the same number. Any other value draws the six-row main menu.
            switch(menuMode)
            {
            case 0: // '\0'
                break;

            case 1: // '\001'
                drawBackPanel(g);
                drawMenuPage(g, 1);
                break;

            case 2: // '\002'
                drawBackPanel(g);
                drawMenuPage(g, 2);
                break;

            case 3: // '\003'
                drawBackPanel(g);
                drawMenuPage(g, 3);
                break;
            case 4: // '\004'
                drawBackPanel(g);
                drawMenuPage(g, 4);
                break;
            default:
                byte byte0 = 6;
                g.drawImage(GameLoader.menuImages[0], 0, 0, 20);
                // This overlay is drawn only when animTimer is a multiple of 7, which gives it a
                // brief flash as the timer advances.
                if(animTimer % 7 == 0)
                    GameLoader.drawRegion(g, 33, 31 + 33, 17, 0, 109, 106, GameLoader.menuImages[1]);
                // Six rows are drawn 19 px apart. Row 2, for example, sits at y 92 + 38 = 130 when
                // selected. The selected row is built from a left cap at x 86, a 60 px body and a
                // 13 px right cap. Each row's two 15×15 glyphs come from sheet row 38 + i*15.
                // Selected rows take glyphs from source x 0 and 15, and unselected rows take them
                // from source x 30 and 45.
                for(int i = 0; i < byte0; i++)
                    if(i == selectedIndex)
                    {
                        int i2 = 86;
                        int j2 = 92;
                        GameLoader.drawRegion(g, i2, j2 + i * 19, 0, 0, 24, 20, GameLoader.menuImages[4]);
                        GameLoader.drawRegion(g, i2 + 17, j2 + i * 19, 0, 18, 60, 20, GameLoader.menuImages[2]);
                        GameLoader.drawRegion(g, i2 + 77, j2 + i * 19, 47, 18, 13, 20, GameLoader.menuImages[2]);
                        for(int l2 = 0; l2 < 2; l2++)
                            GameLoader.drawRegion(g, i2 + 32 + l2 * 22, j2 + 3 + i * 19, 0 + l2 * 15, 38 + i * 15, 15, 15, GameLoader.menuImages[2]);

                    } else
                    {
                        int j3 = 118;
                        int l3 = 93;
                        GameLoader.drawRegion(g, j3, l3 + i * 19, 0, 0, 58, 18, GameLoader.menuImages[2]);
                        for(int i4 = 0; i4 < 2; i4++)
                            GameLoader.drawRegion(g, j3 + 14 + i4 * 22, l3 + 2 + i * 19, 30 + i4 * 15, 38 + i * 15, 15, 15, GameLoader.menuImages[2]);

                    }
                // The animated cursor frame is drawn last so it sits over the rows. It uses the
                // loader's startPositions and the shared cursorY.
                GameLoader.drawFrameEx(g, (byte)0, animTimer, loader.startPositions, GameLoader.cursorY, GameLoader.menuImages[1], 0);
                break;
            }
            break;

        case 3: // '\003'
            // gameMode 0 is the scrolling story, 1 the loading screen, and 2 the field view. Then
            // 3 is the field with a sub-screen, 4 the field with a menu, 5 battle, 7 the mini
            // game, 8 a sliding result panel, 16 a cutscene, and 9 a single menu page.
            switch(gameMode)
            {
            case 0: // '\0'
            {
                GameLoader.fillBackground(g, 0);
                g.setClip(0, 0, 176, 208);
                // Only title images 0 and 1 are drawn. introStep2 switches to 1 once the scroll
                // passes 300, and any other value hides the title.
                if(introStep2 >= 0 && introStep2 <= 1)
                    g.drawImage(GameLoader.titleImages[introStep2], 88, 5, 17);
                // advance the scrolling intro text
                switch(introState)
                {
                case 0: // '\0'
                    // explosionX is the scroll offset and grows by exitFlag on each paint until it
                    // reaches 700. In state 0 the blink counter runs only after the scroll has
                    // stopped, so the skip label stays still while the text is moving.
                    if(explosionX < 700)
                    {
                        // explosionY is the divisor that turns the offset into the first visible
                        // line. It stays 104 before the text reaches the window top, so the
                        // quotient is 0 for offsets 1 to 103. From then on the divisor is the 20
                        // px line pitch.
                        if((explosionX += exitFlag) < 104)
                            explosionY = 104;
                        else
                            explosionY = 20;
                        if(explosionX >= 300)
                            introStep2 = 1;
                    } else
                    if(blinkTick < 8)
                        blinkTick++;
                    else
                        blinkTick = 0;
                    break;

                case 1: // '\001'
                    // State 1 scrolls in the same way, but the blink counter always advances. The
                    // skip label therefore blinks from the start.
                    if(explosionX < 700)
                    {
                        if((explosionX += exitFlag) < 104)
                            explosionY = 104;
                        else
                            explosionY = 20;
                        if(explosionX >= 300)
                            introStep2 = 1;
                    }
                    if(blinkTick < 8)
                        blinkTick++;
                    else
                        blinkTick = 0;
                    break;
                }
                int firstLine = (explosionX - 104) / explosionY;
                g.setFont(GameConstants.plainFont);
                g.setColor(0xd59712);
                g.setClip(10, 104, 156, 99);
                // Only six consecutive lines are drawn each frame. That is enough to fill the 99
                // px window at a 20 px pitch with one line to spare for the partly hidden edge.
                for(int line = firstLine; line < firstLine + 6; line++)
                    g.drawString(GameConstants.storyLines[line], 88, 188 - explosionX + line * 20, 17);

                GameLoader.drawRegion(g, 0, 104, 0, 0, 176, 15, GameLoader.titleImages[2]);
                GameLoader.drawRegionEx(g, 0, 188, 0, 0, 176, 15, 1, GameLoader.titleImages[2]);
                g.setColor(0xffffff);
                g.setClip(141, 188, 35, 20);
                // blinkTick cycles through 0 to 8, which is nine frames. Values 0 to 3 and 8 take
                // the first branch and values 4 to 7 the second. In the first branch the label
                // drops to y 192, but only once scrolling is finished or in state 1.
                switch(blinkTick % 8)
                {
                case 0: // '\0'
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                    if(introState == 0 && explosionX >= 700 || introState == 1)
                        g.drawString("\u8df3\u8fc7", 141, 192, 20);
                    break;

                default:
                    g.drawString("\u8df3\u8fc7", 141, 188, 20);
                    break;
                }
                break;
            }

            case 1: // '\001'
                try
                {
                    // When attackTimer is 2, only the progress bar is redrawn. The rest of the
                    // loading screen is left as it was. The bar has a blue frame, a red interior
                    // 104 px wide, and a blue part dirtyFlags px wide growing leftward from x 140.
                    if(attackTimer == 2)
                    {
                        g.setClip(35, 103, 106, 8);
                        g.setColor(255);
                        g.fillRect(35, 103, 106, 8);
                        g.setColor(0xff0000);
                        g.fillRect(36, 104, 104, 6);
                        g.setColor(255);
                        g.fillRect(140 - dirtyFlags, 104, dirtyFlags, 6);
                    } else
                    {
                        // The full loading screen is redrawn here. The dark fill of width
                        // dirtyFlags grows from the right edge at x 140, so dirtyFlags is the
                        // progress in pixels from 0 to 104. At 26, for example, a quarter of each
                        // panel is shaded.
                        g.setClip(0, 0, 176, 208);
                        g.setColor(0);
                        g.fillRect(0, 0, 176, 208);
                        g.setColor(0xf9ab3c);
                        g.fillRect(36, 35, 104, 106);
                        g.fillRect(36, 169, 104, 28);
                        g.setColor(0x894a0a);
                        g.fillRect(140 - dirtyFlags, 35, dirtyFlags, 106);
                        g.fillRect(140 - dirtyFlags, 169, dirtyFlags, 28);
                        g.setColor(0xdb5530);
                        g.setFont(GameConstants.plainFont);
                        g.drawString(lastSaveMsg, 88, 12, 17);
                        // The 52 px artwork is drawn once normally and once with drawRegionEx's
                        // extra argument 2 beside it. The two halves fill the 104 px panel.
                        GameLoader.drawRegion(g, 36, 35, 0, 0, 52, 106, GameLoader.loadImage);
                        GameLoader.drawRegionEx(g, 88, 35, 0, 0, 52, 106, 2, GameLoader.loadImage);
                        GameLoader.drawRegion(g, 36, 169, 0, 108, 52, 28, GameLoader.loadImage);
                        GameLoader.drawRegionEx(g, 88, 169, 0, 108, 52, 28, 2, GameLoader.loadImage);
                        // cursorFrame 1 to 3 widens the crop of the strip at source y 136 by 5 px
                        // per step, from 36 up to 51. So more of that strip becomes visible as the
                        // frame advances.
                        int j4 = 36;
                        switch(cursorFrame)
                        {
                        case 1: // '\001'
                            j4 = 41;
                            break;

                        case 2: // '\002'
                            j4 = 46;
                            break;

                        case 3: // '\003'
                            j4 = 51;
                            break;
                        }
                        GameLoader.drawRegion(g, 62, 178, 0, 136, j4, 13, GameLoader.loadImage);
                    }
                }
                catch(Exception _ex)
                {
                    // The exception text is stored in message, which the common overlay draws at
                    // the end of paint. A failure in this branch therefore shows on screen instead
                    // of stopping the repaint.
                    message = (new StringBuffer()).append("game_load paint: ").append(_ex).toString();
                    System.out.println((new StringBuffer()).append("paint game_load: ").append(_ex).toString());
                }
                break;
            case 2: // '\002'
                drawMap(g);
                // Levels 2, 3, 4 and 7 never draw warp points. The same check is repeated in
                // gameModes 3 and 4.
                if(currentLevel != 2 && currentLevel != 3 && currentLevel != 4 && currentLevel != 7)
                    drawWarpPoints(g);
                paintSprites(g);
                // While paused2 is set, dialogId and endingState together choose how slidePanels
                // is called. The first argument is 0, 1, 2 or 3. drawLabels is added only in the
                // states listed with it. Any other state draws no panel.
                if(paused2)
                {
                    int k4 = dialogId;                
                    g.setFont(GameConstants.plainFont);
                    switch(k4)
                    {
                    case 1: // '\001'
                    case 3: // '\003'
                    case 4: // '\004'
                        switch(endingState)
                        {
                        case 2: // '\002'
                            slidePanels(g, 1, 6, 14);
                            break;

                        case 3: // '\003'
                            slidePanels(g, 0, 6, 14);
                            drawLabels(g);
                            break;

                        case 5: // '\005'
                            slidePanels(g, 2, 6, 14);
                            break;

                        case 4: // '\004'
                            slidePanels(g, 0, 6, 14);
                            break;
                        }
                        break;

                    case 2: // '\002'
                        switch(endingState)
                        {
                        case 3: // '\003'
                        case 5: // '\005'
                        case 7: // '\007'
                            slidePanels(g, 0, 6, 14);
                            drawLabels(g);
                            break;

                        case 2: // '\002'
                        case 4: // '\004'
                        case 6: // '\006'
                        case 8: // '\b'
                            slidePanels(g, 1, 6, 14);
                            break;

                        case 9: // '\t'
                            slidePanels(g, 2, 6, 14);
                            break;
                        }
                        break;

                    case 5: // '\005'
                        switch(endingState)
                        {
                        case 3: // '\003'
                            slidePanels(g, 0, 6, 14);
                            drawLabels(g);
                            break;

                        case 5: // '\005'
                            slidePanels(g, 2, 6, 14);
                            break;

                        case 2: // '\002'
                        case 4: // '\004'
                            slidePanels(g, 0, 6, 14);
                            break;

                        case 1: // '\001'
                            slidePanels(g, 1, 6, 14);
                            break;
                        }
                        break;

                    case 6: // '\006'
                        switch(endingState)
                        {
                        case 2: // '\002'
                        case 6: // '\006'
                            slidePanels(g, 1, 6, 14);
                            break;

                        case 4: // '\004'
                        case 7: // '\007'
                        case 8: // '\b'
                        case 10: // '\n'
                            slidePanels(g, 0, 6, 14);
                            break;

                        case 3: // '\003'
                        case 9: // '\t'
                            slidePanels(g, 0, 6, 14);
                            drawLabels(g);
                            break;

                        case 5: // '\005'
                        case 11: // '\013'
                            slidePanels(g, 2, 6, 14);
                            break;
                        }
                        break;
                    case 7: // '\007'
                        switch(endingState)
                        {
                        case 2: // '\002'
                            slidePanels(g, 1, 6, 14);
                            break;

                        case 3: // '\003'
                        case 5: // '\005'
                            slidePanels(g, 0, 6, 14);
                            drawLabels(g);
                            break;

                        case 4: // '\004'
                        case 6: // '\006'
                            slidePanels(g, 0, 6, 14);
                            break;

                        case 7: // '\007'
                            slidePanels(g, 2, 6, 14);
                            break;
                        }
                        break;

                    case 8: // '\b'
                        switch(endingState)
                        {
                        case 2: // '\002'
                            slidePanels(g, 1, 6, 14);
                            break;

                        case 3: // '\003'
                            slidePanels(g, 0, 6, 14);
                            drawLabels(g);
                            break;

                        case 5: // '\005'
                            slidePanels(g, 2, 6, 14);
                            break;

                        case 4: // '\004'
                            slidePanels(g, 0, 6, 14);
                            break;
                        }
                        break;

                    // Dialog 0 is the only one that passes 5 and 10 instead of 6 and 14 as
                    // slidePanels' last two arguments. Its state 6 passes 10 and 10.
                    case 0: // '\0'
                        switch(endingState)
                        {
                        case 1: // '\001'
                        case 4: // '\004'
                            slidePanels(g, 0, 5, 10);
                            drawLabels(g);
                            break;

                        case 2: // '\002'
                        case 3: // '\003'
                            slidePanels(g, 0, 5, 10);
                            break;

                        case 5: // '\005'
                            slidePanels(g, 3, 5, 10);
                            break;

                        case 6: // '\006'
                            slidePanels(g, 2, 10, 10);
                            break;

                        case 0: // '\0'
                            slidePanels(g, 1, 5, 10);
                            break;
                        }
                        break;
                    }
                } else
                {
                    // When not paused, the same nine-frame blink cycle swaps the 13×13 icon at
                    // (158, 190). Source x 51 is used for five frames and source x 64 for four.
                    if(blinkTick < 8)
                        blinkTick++;
                    else
                        blinkTick = 0;
                    switch(blinkTick % 8)
                    {
                    case 0: // '\0'
                    case 1: // '\001'
                    case 2: // '\002'
                    case 3: // '\003'
                        GameLoader.drawRegion(g, 128 + 30, 182 + 8, 38 + 13, 0 + 7, 13, 13, GameLoader.menuImages[3]);
                        break;

                    case 4: // '\004'
                    case 5: // '\005'
                    case 6: // '\006'
                    case 7: // '\007'
                        GameLoader.drawRegion(g, 128 + 30, 182 + 8, 38 + 26, 0 + 7, 13, 13, GameLoader.menuImages[3]);
                        break;
                    }
                }
                // The overlays are drawn in a fixed order: level-6 sprites, reward panel, popup,
                // transition, and last the status bar. Each one covers the ones before it.
                if(currentLevel == 6)
                    drawSprites(g);
                if(hasRewards)
                    drawRewardPanel(g);
                if(messageVisible)
                    drawPopup(g);
                if(dialogOpen)
                    renderTransition(g);
                drawStatusBar(g);
                break;

            case 3: // '\003'
                // The world is drawn underneath only for slot -1 or 6. Every other slot draws its
                // sub-screen straight over whatever the previous frame left.
                if(activeSlot == -1 || activeSlot == 6)
                {
                    drawMap(g);
                    if(currentLevel != 2 && currentLevel != 3 && currentLevel != 4 && currentLevel != 7)
                        drawWarpPoints(g);
                    paintSprites(g);
                    if(currentLevel == 6)
                        drawSprites(g);
                }
                // The first argument to drawPetSlots is getPageCount() for slots 0, 1 and 3, a
                // fixed 4 for slot 2, and 1 for slots 4 and 5. The second argument is 56 or 39 to
                // match. Slot 6 is split further by cutsceneKind.
                switch(activeSlot)
                {
                case 1: // '\001'
                    drawPetSlots(g, getPageCount(), 56);
                    drawScreen(g, 1);
                    break;
                case 0: // '\0'
                    drawPetSlots(g, getPageCount(), 56);
                    drawScreen(g, 0);
                    break;
                case 2: // '\002'
                    drawPetSlots(g, 4, 39);
                    drawScreen(g, 2);
                    break;
                case 3: // '\003'
                    drawPetSlots(g, getPageCount(), 56);
                    drawScreen(g, 3);
                    break;
                case 4: // '\004'
                    drawPetSlots(g, 1, 39);
                    drawScreen(g, 4);
                    break;
                case 5: // '\005'
                    drawPetSlots(g, 1, 39);
                    drawScreen(g, 5);
                    break;
                case 6: // '\006'
                    switch(cutsceneKind)
                    {
                    case 5: // '\005'
                        drawScreen(g, 7);
                        break;
                    case 6: // '\006'
                        GameLoader.fillBackground(g, 0);
                        drawBackPanel(g);
                        drawMenuPage(g, 5);
                        if(showSecondPage)
                            drawMenuPage(g, 6);
                        break;
                    case 7: // '\007'
                        GameLoader.fillBackground(g, 0);
                        drawBackPanel(g);
                        drawMenuPage(g, 1);
                        break;
                    default:
                        drawScreen(g, 6);
                        break;
                    }
                    break;
                default:
                    drawScreen(g, -1);
                    break;
                }
                if(messageVisible)
                    drawPopup(g);
                drawStatusBar(g);
                break;

            case 4: // '\004'
                if(shopSelect != 2 && shopSelect != 3)
                {
                    drawMap(g);
                    if(currentLevel != 2 && currentLevel != 3 && currentLevel != 4 && currentLevel != 7)
                        drawWarpPoints(g);
                    paintSprites(g);
                    if(currentLevel == 6)
                        drawSprites(g);
                }
                drawMenu(g);
                if(hasRewards)
                    drawRewardPanel(g);
                drawStatusBar(g);
                break;

            case 5: // '\005'
                // The battle scene is skipped only when fadeMode and fadeTarget are both 1. In
                // that case just the transition and status bar are drawn.
                if(fadeMode != 1 || fadeTarget != 1)
                {
                    drawMap(g);
                    paintEntities(g);
                    drawStatusBar2(g);
                    // actionType2 picks the overlay for the current battle phase. actionCodes[0]
                    // is used as the acting hero's index, and actionCodes[3] as the targeted entry
                    // of enemies2.
                    switch(actionType2)
                    {
                    default:
                        break;
                    case 0: // '\0'
                        // Markers over the heroes and the row of five command icons appear only
                        // while actionStep is -1. The icons are 18 px apart starting at x 42, and
                        // each takes its glyph from source x 19 + 14*i.
                        if(actionStep == -1)
                        {
                            drawMarkers(g, heroes.length, selectedIndex, 0);
                            for(int l4 = 0; l4 < 5; l4++)
                            {
                                GameLoader.drawRegion(g, 42 + l4 * 18, 149, 0, 20, 19, 19, GameLoader.menuImages[3]);
                                GameLoader.drawRegion(g, 45 + l4 * 18, 151, 19 + l4 * 14, 20, 14, 14, GameLoader.menuImages[3]);
                            }

                        }
                        break;

                    case 1: // '\001'
                        // Steps 0 and 4 draw nothing. Steps 2, 3 and 5 draw panels 3, 4 and 5. Any
                        // other step marks the acting hero and draws the tab icons, with the tab
                        // cursor only while cooldownActive is set.
                        switch(actionStep)
                        {
                        case 1: // '\001'
                            Combatant.playPassiveEffect(g, heroes[actionCodes[0]].posX, heroes[actionCodes[0]].posY, 0, 10);
                            break;

                        case 2: // '\002'
                            drawPanel(g, 3);
                            break;

                        case 3: // '\003'
                            drawPanel(g, 4);
                            break;

                        case 5: // '\005'
                            drawPanel(g, 5);
                            break;

                        default:
                            drawMarkers(g, heroes.length, actionCodes[0], 0);
                            drawTabIcons(g);
                            if(cooldownActive)
                                drawTabCursor(g);
                            break;
                        case 0: // '\0'
                        case 4: // '\004'
                            break;
                        }
                        break;
                    case 2: // '\002'
                        // attackMode 0 marks the single target at selectedIndex using marker style
                        // 1. attackMode 1 passes -1 and style 2 so that all activeCount entries
                        // are marked. Other values draw no marker.
                        if(attackMode == 0)
                            drawMarkers(g, activeCount, selectedIndex, 1);
                        else
                        if(attackMode == 1)
                            drawMarkers(g, activeCount, -1, 2);
                        break;

                    case 3: // '\003'
                        byte byte1;
                        // A negative pose index draws no effect. Otherwise the effect id passed
                        // last usually equals the pose index. It is placed on the acting hero, or
                        // for poses 1, 15, 16, 17 and 19 on the targeted enemy.
                        if((byte1 = getPoseIndex()) >= 0)
                            switch(byte1)
                            {
                            case 0: // '\0'
                                Combatant.playActionEffect(g, heroes[actionCodes[0]].posX, heroes[actionCodes[0]].posY, heroes[actionCodes[0]].facing, 0, 0);
                                break;

                            case 1: // '\001'
                                Combatant.playActionEffect(g, enemies2[actionCodes[3]].posX, enemies2[actionCodes[3]].posY, heroes[actionCodes[0]].facing, 19, 1);
                                break;

                            case 5: // '\005'
                                // Some poses draw an effect only for a given hero kind and state.
                                // Pose 5 needs kind 1 in state 11, and pose 6 needs kind 0 in
                                // state 10. Pose 8 passes -7, -6 or -5 depending on kind and
                                // state.
                                if(heroes[actionCodes[0]].kind == 1)
                                    switch(heroes[actionCodes[0]].state)
                                    {
                                    case 11: // '\013'
                                        Combatant.playActionEffect(g, heroes[actionCodes[0]].posX, heroes[actionCodes[0]].posY, heroes[actionCodes[0]].facing, 0, 5);
                                        break;
                                    }
                                break;

                            case 6: // '\006'
                                if(heroes[actionCodes[0]].kind == 0 && heroes[actionCodes[0]].state == 10)
                                    Combatant.playActionEffect(g, heroes[actionCodes[0]].posX, heroes[actionCodes[0]].posY, heroes[actionCodes[0]].facing, 0, 6);
                                break;

                            case 7: // '\007'
                                Combatant.playActionEffect(g, heroes[actionCodes[0]].posX, heroes[actionCodes[0]].posY, heroes[actionCodes[0]].facing, 0, 7);
                                break;

                            case 8: // '\b'
                                if(heroes[actionCodes[0]].kind == 1)
                                {
                                    if(heroes[actionCodes[0]].state == 9)
                                        Combatant.playActionEffect(g, heroes[actionCodes[0]].posX, heroes[actionCodes[0]].posY, heroes[actionCodes[0]].facing, -7, 8);
                                } else
                                if(heroes[actionCodes[0]].kind == 0)
                                    switch(heroes[actionCodes[0]].state)
                                    {
                                    case 8: // '\b'
                                        Combatant.playActionEffect(g, heroes[actionCodes[0]].posX, heroes[actionCodes[0]].posY, heroes[actionCodes[0]].facing, -6, 8);
                                        break;

                                    case 9: // '\t'
                                        Combatant.playActionEffect(g, heroes[actionCodes[0]].posX, heroes[actionCodes[0]].posY, heroes[actionCodes[0]].facing, -5, 8);
                                        break;
                                    }
                                break;

                            case 11: // '\013'
                                Combatant.playActionEffect(g, heroes[actionCodes[0]].posX, heroes[actionCodes[0]].posY, heroes[actionCodes[0]].facing, 10, 11);
                                break;

                            case 13: // '\r'
                                Combatant.playActionEffect(g, heroes[actionCodes[0]].posX, heroes[actionCodes[0]].posY, heroes[actionCodes[0]].facing, 9, 13);
                                break;

                            case 16: // '\020'
                                Combatant.playActionEffect(g, enemies2[actionCodes[3]].posX, enemies2[actionCodes[3]].posY, heroes[actionCodes[0]].facing, -2, 16);
                                break;

                            case 17: // '\021'
                                Combatant.playActionEffect(g, enemies2[actionCodes[3]].posX, enemies2[actionCodes[3]].posY, heroes[actionCodes[0]].facing, -2, 17);
                                break;

                            case 15: // '\017'
                                Combatant.playActionEffect(g, enemies2[actionCodes[3]].posX, enemies2[actionCodes[3]].posY, heroes[actionCodes[0]].facing, -2, 15);
                                break;

                            case 19: // '\023'
                                if(heroes[actionCodes[0]].kind == 2 && heroes[actionCodes[0]].state == 7)
                                    Combatant.playActionEffect(g, enemies2[actionCodes[3]].posX, enemies2[actionCodes[3]].posY, heroes[actionCodes[0]].facing, -15, 19);
                                break;

                            case 20: // '\024'
                                Combatant.playActionEffect(g, heroes[actionCodes[0]].posX, heroes[actionCodes[0]].posY, heroes[actionCodes[0]].facing, -12, 20);
                                break;
                            }
                        break;
                    case 4: // '\004'
                        // The effect follows the kind of enemies2[selectedIndex]: kind 2 gives
                        // effect 4, kind 4 gives 2, and kind 5 gives 3. Other kinds draw nothing.
                        switch(enemies2[selectedIndex].kind)
                        {
                        case 2: // '\002'
                            Combatant.playActionEffect(g, enemies2[selectedIndex].posX, enemies2[selectedIndex].posY, enemies2[selectedIndex].facing, 15, 4);
                            break;

                        case 4: // '\004'
                            Combatant.playActionEffect(g, enemies2[selectedIndex].posX, enemies2[selectedIndex].posY, enemies2[selectedIndex].facing, 15, 2);
                            break;

                        case 5: // '\005'
                            Combatant.playActionEffect(g, enemies2[selectedIndex].posX, enemies2[selectedIndex].posY, enemies2[selectedIndex].facing, 15, 3);
                            break;
                        }
                        break;

                    case 5: // '\005'
                        // Each birdFlags entry equal to 1 puts effect 14 on the hero at the same
                        // index. birdFlags must therefore not be longer than heroes.
                        for(int k5 = 0; k5 < birdFlags.length; k5++)
                            if(birdFlags[k5] == 1)
                                Combatant.playPassiveEffect(g, heroes[k5].posX, heroes[k5].posY, -2, 14);

                        drawPanel(g, 6);
                        break;

                    case 6: // '\006'
                        // When the acting hero's block flag is 0, effect 9 is drawn. With
                        // targetMode 0 it goes on selectedIndex; with targetMode 1 it goes on the
                        // hero whose index is stored in the actor's pendingSlots[5]. Any other
                        // block flag draws hero markers instead.
                        if(blockFlags[actionCodes[0]] == 0)
                        {
                            switch(targetMode)
                            {
                            case 0: // '\0'
                                Combatant.playPassiveEffect(g, heroes[selectedIndex].posX, heroes[selectedIndex].posY, 0, 9);
                                break;

                            case 1: // '\001'
                                Combatant.playPassiveEffect(g, heroes[heroes[actionCodes[0]].pendingSlots[5]].posX, heroes[heroes[actionCodes[0]].pendingSlots[5]].posY, 0, 9);
                                break;
                            }
                        } else
                        {
                            drawMarkers(g, heroes.length, selectedIndex, 0);
                        }
                        break;

                    case 7: // '\007'
                        // aimKind 2, 3 and 4 draw effects 9, 12 and 18 on heroes[aimIndex]. Other
                        // values draw nothing.
                        switch(aimKind)
                        {
                        case 2: // '\002'
                            Combatant.playPassiveEffect(g, heroes[aimIndex].posX, heroes[aimIndex].posY, 0, 9);
                            break;

                        case 3: // '\003'
                            Combatant.playPassiveEffect(g, heroes[aimIndex].posX, heroes[aimIndex].posY, -1, 12);
                            break;

                        case 4: // '\004'
                            Combatant.playPassiveEffect(g, heroes[aimIndex].posX, heroes[aimIndex].posY, -2, 18);
                            break;
                        }
                        break;
                    }
                }
                if(dialogOpen)
                    renderTransition(g);
                drawStatusBar(g);
                break;

            case 7: // '\007'
                switch(miniGameState)
                {
                default:
                    break;
                case 0: // '\0'
                    int k1 = 176;
                    int i2 = 208;
                    // menuKind 1 is the result screen and 0 is the live grid. Both use the
                    // instance fields caughtCount, hudAlpha, cellIndex, holdTimer, holding and
                    // canContinue, not the static state.
                    switch(menuKind)
                    {
                    case 1: // '\001'
                        g.setClip(0, 0, 176, 208);
                        g.setColor(0);
                        g.fillRect(0, 0, 176, 208);
                        g.setColor(0xffffff);
                        // While hudAlpha is below 9, only the success text can appear, once
                        // caughtCount reaches 5. At exactly 9 the outcome is final, success or
                        // failure. Above 9 no text is drawn and canContinue keeps its last value.
                        if(hudAlpha < 9)
                        {
                            if(caughtCount >= 5)
                            {
                                g.drawString("\u6293 \u9e1f \u6210 \u529f\uff01", k1 >> 1, i2 >> 1, 17);
                                canContinue = true;
                            }
                        } else
                        if(hudAlpha == 9)
                            if(caughtCount >= 5)
                            {
                                g.drawString("\u6293 \u9e1f \u6210 \u529f\uff01", k1 >> 1, i2 >> 1, 17);
                                canContinue = true;
                            } else
                            {
                                g.drawString("\u6293 \u9e1f \u5931 \u8d25\uff01", k1 >> 1, i2 >> 1, 17);
                                canContinue = false;
                            }
                        g.setColor(0xffff00);
                        // canContinue also decides which soft-key label is drawn and where: near
                        // the right edge at x 160, or at the left edge at x 5.
                        if(canContinue)
                            g.drawString("\u7ee7 \u7eed", k1 - 16, i2 - 20, 20);
                        else
                            g.drawString("\u91cd\u65b0\u5f00\u59cb", 5, i2 - 20, 20);
                        break;
                    case 0: // '\0'
                        drawGrid(g);
                        if(holding)
                        {
                            // holdTimer 0 to 3 selects one of four sprites from mapImage row y 70,
                            // and -1 draws none. Each is drawn at the x, y pair that
                            // getCellPosition returns for cellIndex.
                            switch(holdTimer)
                            {
                            case 0: // '\0'
                                int ai[] = getCellPosition(cellIndex);
                                GameLoader.drawRegion(g, ai[0], ai[1], 0, 70, 27, 31, GameLoader.mapImage);
                                break;

                            case 1: // '\001'
                                int ai1[] = getCellPosition(cellIndex);
                                GameLoader.drawRegion(g, ai1[0], ai1[1], 28, 70, 43, 46, GameLoader.mapImage);
                                break;

                            case 2: // '\002'
                                int ai2[] = getCellPosition(cellIndex);
                                GameLoader.drawRegion(g, ai2[0], ai2[1], 72, 70, 34, 31, GameLoader.mapImage);
                                break;

                            case 3: // '\003'
                                int ai3[] = getCellPosition(cellIndex);
                                GameLoader.drawRegion(g, ai3[0], ai3[1], 108, 70, 34, 31, GameLoader.mapImage);
                                break;
                            }
                        }
                        drawMarkedCells(g);
                        drawAnimItems(g, animItems);
                        g.setClip(0, 0, 176, 208);
                        g.setColor(0xff0000);
                        // The running count is drawn after a full-screen clip reset. Without it,
                        // the text would be cut by whatever clip the grid and item drawing left
                        // behind.
                        g.drawString((new StringBuffer()).append("\u5df2\u6210\u529f\u6355\u83b7\u9e1f\uff1a").append(caughtCount).append(" \u53ea").toString(), k1 >> 1, 184, 17);
                        if(isFightStarted)
                            drawSplash(g);
                        break;
                    }
                    break;
                }
                drawStatusBar(g);
                break;

            case 8: // '\b'
                // bounds[0] is the top edge of the black backdrop, and bounds[1] is the y of the
                // panel artwork. Both move together while the panel slides.
                if(bossFlag)
                {
                    g.setColor(0);
                    g.setClip(0, bounds[0], 176, 208);
                    g.fillRect(0, bounds[0], 176, 208);
                    GameLoader.drawRegion(g, 88 - 71, bounds[1], 0, 0, 70, 25, GameLoader.mapImage);
                    GameLoader.drawRegion(g, 88, bounds[1], 0, 25, 70, 25, GameLoader.mapImage);
                    GameLoader.drawRegion(g, 48, bounds[1] + 33, 0, 51, 80, 67, GameLoader.mapImage);
                    // slide the panel in, then let it bounce a few times
                    switch(explosionIndex)
                    {
                    case 0: // '\0'
                        if(bounds[0] < 0)
                        {
                            bounds[0] += 64;
                            bounds[1] += 64;
                            if(bounds[0] >= 0)
                            {
                                bounds[0] = 0;
                                bounds[1] = 26;
                                explosionIndex = 1;
                            }
                        }
                        break;
                    case 1: // '\001'
                        bounds[1] -= 30;
                        explosionIndex = 2;
                        break;
                    case 2: // '\002'
                        bounds[1] += 30;
                        explosionIndex = 3;
                        break;
                    case 3: // '\003'
                        bounds[1] -= 15;
                        explosionIndex = 4;
                        break;
                    case 4: // '\004'
                        bounds[1] += 15;
                        explosionIndex = 5;
                        break;
                    case 5: // '\005'
                        bounds[1] -= 5;
                        explosionIndex = 6;
                        break;
                    case 6: // '\006'
                        bounds[1] += 5;
                        explosionIndex = 7;
                        autoMode = true;
                        break;
                    default:
                        break;
                    }
                }
                if(autoMode)
                {
                    GameLoader.drawButton(g, backButtonX, 188, 58, 18, 0x580011, 0x960a00, -1, -1, 1);
                    drawText(g, "\u8fd4 \u56de", 0xeba4de, backButtonX + 12, 190, 20);
                    // The button slides left by paletteSpeed per paint and is clamped at 118. From
                    // 176 at speed 20 it goes 156, 136, 116 and is clamped to 118. Reaching 118
                    // sets backReady.
                    if(backButtonX > 118 && (backButtonX -= paletteSpeed) <= 118)
                        backButtonX = 118;
                    if(backButtonX == 118)
                        backReady = true;
                }
                break;

            case 16: // '\020'
                drawMap(g);
                paintSprites(g);
                g.setClip(0, 0, 176, 208);
                g.setColor(0);
                g.setFont(GameConstants.plainFont);
                // cursorFrame 0 draws black bars dirtyFlags px tall from the top and bottom. Frame
                // 1 blacks the screen and draws text with a 1 px grey shadow. Frame 2 grows
                // dirtyFlags on each paint and draws a frame of that size. Frames 3 and 4 show
                // help pages.
                switch(cursorFrame)
                {
                case 0: // '\0'
                    g.fillRect(0, 0, 176, dirtyFlags);
                    g.fillRect(0, 208 - dirtyFlags, 176, dirtyFlags);
                    break;
                case 1: // '\001'
                    g.fillRect(0, 0, 176, 208);
                    g.setColor(0x757373);
                    // creditLines[0] holds (dx, dy) pairs, and selectedIndex << 1 picks the pair.
                    // Index 2, for example, reads entries 4 and 5. The same offset moves the
                    // shadow, the text and the 19×23 image, so they shake together.
                    g.drawString("\u554a\uff01\uff01\uff01\uff01\uff01\uff01", 88 + creditLines[0][selectedIndex << 1] + 1, 104 + creditLines[0][(selectedIndex << 1) + 1] - 9, 17);
                    g.setColor(0xffffff);
                    g.drawString("\u554a\uff01\uff01\uff01\uff01\uff01\uff01", 88 + creditLines[0][selectedIndex << 1], 104 + creditLines[0][(selectedIndex << 1) + 1] - 10, 17);
                    GameLoader.drawRegion(g, 15 + creditLines[0][selectedIndex << 1], 80 + creditLines[0][(selectedIndex << 1) + 1], 0, 0, 19, 23, GameLoader.menuImages[4]);
                    break;
                case 2: // '\002'
                    // On each paint dirtyFlags grows by creditLines[1][selectedIndex]. This value
                    // is the frame size passed to drawFrame.
                    dirtyFlags += creditLines[1][selectedIndex];
                    g.fillRect(0, 0, 176, 208);
                    drawFrame(g, dirtyFlags);
                    break;
                case 3: // '\003'
                    g.fillRect(0, 0, 176, 208);
                    drawFrame(g, 82);
                    g.setClip(0, 0, 176, 208);
                    g.setColor(0x8f004a);
                    // Help lines are centred at x 88, starting at y 91 with a 20 px pitch, over a
                    // frame fixed at size 82.
                    for(int i3 = 0; i3 < GameConstants.helpTexts[3].length; i3++)
                        g.drawString(GameConstants.helpTexts[3][i3], 88, 91 + i3 * 20, 17);

                    break;
                case 4: // '\004'
                    g.fillRect(0, 0, 176, 208);
                    drawFrame(g, 82);
                    g.setClip(0, 0, 176, 208);
                    g.setColor(0x8f004a);
                    for(int j3 = 0; j3 < GameConstants.helpTexts[4].length; j3++)
                        g.drawString(GameConstants.helpTexts[4][j3], 88, 91 + j3 * 20, 17);

                    break;
                default:
                    break;
                }
                break;

            case 9: // '\t'
                GameLoader.fillBackground(g, 0);
                drawBackPanel(g);
                drawMenuPage(g, 1);
                break;
            }
            break;

        case 4: // '\004'
            GameLoader.fillBackground(g, 0);
            g.setColor(0xffffff);
            g.setFont(GameConstants.plainFont);
            g.drawString(GameConstants.choiceLabels[2], 88, 110, 17);
            g.drawString(GameConstants.choiceLabels[0], 5, 188, 20);
            break;

        default:
            break;
        }
        // The message panel is drawn over any screen, including the text screen, for as many
        // paints as fadeCounter holds. Each paint lowers fadeCounter by one, and the panel is
        // hidden once the counter is 0 or below. Only messageStep 0 draws the panel; other steps
        // just count down.
        if(messagePending)
        {
            g.setColor(0x4e0202);
            g.setFont(GameConstants.plainFont);
            switch(messageStep)
            {
            case 0: // '\0'
                drawPanel(g, 2);
                drawText(g, messageText, 0x8f004a, 88, 93, 17);
                break;
            }
            if(fadeCounter > 0)
                fadeCounter--;
            if(fadeCounter <= 0)
                messagePending = false;
        }
        // The clip is reset so the message label and debugText are not cut by a clip that an
        // earlier branch left in place, such as the 35×20 skip-label clip.
        g.setClip(0, 0, 176, 208);
        g.setFont(GameConstants.plainFont);
        g.setColor(0xffffff);
        GameLoader.drawLabel(g, message, 0, 140, 25, 20);
        g.drawString(debugText, 0, 0, 20);
    }

    /**
     * Top-level screen selector read by paint: 1 is the intro, 2 the menu, 3 the game, 4 the text
     * screen.
     */
    private static byte screenState;
    private static byte menuMode;
    public static byte gameMode;
    private static byte activeSlot;
    private static byte cutsceneKind;
    private static byte actionType2;
    private static byte actionStep;
    private static GameLoader loader;
    public static Player heroes[];
    public static Pet currentScene;
    private static Npc buttons[];
    private static Enemy enemies[];
    public static Enemy enemies2[];
    public static byte phase;
    public static byte tileMap[];
    public static byte tileFlags[];
    public static String statusText;
    private static boolean showSecondPage;
    public static byte currentLevel;
    private static byte animTimer;
    public static short cameraX;
    public static short cameraY;
    public static short cameraX2;
    public static short cameraY2;
    /**
     * Pixel amount shared by several screens: loading progress in gameMode 1, the bar height in
     * cutscene frame 0, and the growing frame size in cutscene frame 2.
     */
    private static short dirtyFlags;
    private static byte cursorFrame;
    private static byte shopSelect;
    public static byte selectedIndex;
    private static byte cursorX2;
    private static byte cursorY2;
    public static byte inventory[];
    private static byte attackTimer;
    private static byte battleStep;
    private static byte battlePhase;
    /**
     * Battle action data. Index 0 is used as the acting hero's slot, and index 3 as the target's
     * slot in enemies2.
     */
    public static byte actionCodes[];
    private static byte blockFlags[];
    private static byte attackMode;
    public static byte stepCount;
    public static byte modeTimer;
    private static boolean cooldownActive;
    private static byte introStep2;
    private static byte exitFlag;
    public static boolean paused2;
    private static byte endingState;
    private static byte introState;
    public static byte dialogId;
    private static byte miniGameState;
    private static String lastSaveMsg;
    public static byte activeCount;
    private static byte introStep;
    private static byte targetMode;
    private static byte fadeMode;
    private static byte fadeTarget;
    private static boolean dialogOpen;
    /**
     * Two rows are used: row 0 holds per-index (dx, dy) pairs for the shaking cutscene text, and
     * row 1 holds per-index growth steps for dirtyFlags.
     */
    private static byte[][] creditLines;
    public static String message;
    private static String debugText;
    private static boolean messagePending;
    /**
     * Number of paints the pending message stays visible. It is decremented only inside paint.
     */
    private static byte fadeCounter;
    private static byte messageStep;
    private static String messageText;
    private static boolean messageVisible;
    private static boolean hasRewards;
    private static byte paletteSpeed;
    private static boolean bossFlag;
    private static boolean autoMode;
    /**
     * Index 0 is the top of the result backdrop, and index 1 is the y of its artwork.
     */
    private static short bounds[];
    /**
     * Step of the result panel's slide and bounce sequence. Value 7 and above means the panel has
     * settled.
     */
    private static byte explosionIndex;
    private static short backButtonX;
    private static boolean backReady;
    /**
     * Story scroll offset in pixels, advanced by exitFlag and capped at 700.
     */
    private static short explosionX;
    private static byte explosionY;
    /**
     * Blink counter cycling through 0 to 8. It is shared by the story skip label and the field
     * icon.
     */
    private static byte blinkTick;
    private static byte birdFlags[];
    private static byte aimKind;
    private static byte aimIndex;
    private static boolean isFightStarted;
    private static byte menuKind;
    /**
     * Birds caught in the mini game. Five or more counts as success on the result screen.
     */
    private byte caughtCount = 0;
    /**
     * Result-screen counter. The outcome is decided only when it equals 9.
     */
    private byte hudAlpha = 0;
    private byte cellIndex = 0;
    private Vector animItems = new Vector();
    private byte holdTimer = -1;
    private boolean holding = false;
    private boolean canContinue = false;
    /**
     * Value compared in paint against CheckTable.checkValues[3]. If they differ, paint returns
     * before drawing anything.
     */
    public static int guardKey3 = 0xb8b9;
}
