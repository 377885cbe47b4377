package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;

/**
 * Every field is static, so all instances of this canvas share one set of menu and editor state.
 */
public final class GameCanvas extends Canvas implements GameConstants, Runnable {
	// Top-level screen state
	private static int screenState = -1;
	// Sub-state within the current screen
	private static int subState = -1;
	// Currently active game mode
	public static int mode = -1;
	// Panel shown in game mode 3
	private static int panelState = -1;
	// Sub-panel within panel 1 of game mode 3
	private static int detailState = -1;
	// Panel shown in game mode 5
	private static int battleState = -1;
	// Sub-panel of that panel
	private static int battleSubState = -1;
	// Three actors; the third one is only selectable when its flag is set
	public static Player2[] actors = new Player2[3];
	// Selected option among three (0, 1, or 2)
	public static byte phase = 0;
	public static int mapHeight;
	// X origin of the popup option box
	private static int cameraTimer;
	// Y origin of the popup option box
	private static int cursorY;
	// Reset to 120 on every tap while nothing in the editor has focus
	private static int animTimer;
	// Index of the highlighted option in two- and three-choice menus
	private static int optionIndex;
	// Selected row in the current menu
	public static int selectedRow;
	// Set when a new entry is picked on the seven-entry bar
	private static boolean autoSaveDue = false;
	// Time of the last such pick
	private static long startTime = System.currentTimeMillis();
	// Last pointer result: 1 = selection changed, 2 = already selected entry tapped
	private static byte actionCode = 0;
	// Selected cell in the editor grids
	private static int cursorCol2;
	// Secondary cursor, reset when a cell of the sixteen-cell grid is picked
	private static int cursorRow2;
	// Editor focus: -1 none, 0 eight-cell grid, 1 sixteen-cell grid
	private static byte editState;

	/**
	 * Turns a tap into selection state and returns nothing. Callers read selectedRow, optionIndex,
	 * phase, cursorCol2, editState and actionCode afterwards. Only screen states 3 and 4 react to
	 * taps. A tap that hits no box leaves actionCode as it was, because nothing here ever sets it
	 * back to 0.
	 */
	public final void pointerPressed(int pressX, int pressY) {
		switch (screenState) {
			case 3:
				switch (subState) {
					case 0:
						return;
					case 1:
						// Three stacked 50 px rows start at y 62, 113 and 164 (51 px apart) and
						// span x 20..220. The same boxes serve sub-panels 6 and 7 of panel 5 and
						// game mode 9.
						if (isInsideRect(pressX, pressY, 20, 62, 220, 112)) {
							if (phase != 0) {
								phase = 0;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 20, 113, 220, 163)) {
							if (phase != 1) {
								phase = 1;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 20, 164, 220, 214)) {
							if (phase != 2) {
								phase = 2;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						break;
					case 2:
						// Two buttons at x 66..178, at y 61..93 and 101..133.
						if (isInsideRect(pressX, pressY, 66, 61, 178, 93)) {
							if (optionIndex != 0) {
								optionIndex = 0;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 66, 101, 178, 133)) {
							if (optionIndex != 1) {
								optionIndex = 1;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						break;
					case 3:
					case 4:
						return;
					default:
						// Six rows, each 18 px tall and 20 px apart, start at y 198 (198, 218, ...
						// 298) over x 161..236.
						if (isInsideRect(pressX, pressY, 161, 198, 236, 216)) {
							if (selectedRow != 0) {
								selectedRow = 0;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 161, 218, 236, 236)) {
							if (selectedRow != 1) {
								selectedRow = 1;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 161, 238, 236, 256)) {
							if (selectedRow != 2) {
								selectedRow = 2;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 161, 258, 236, 276)) {
							if (selectedRow != 3) {
								selectedRow = 3;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 161, 278, 236, 296)) {
							if (selectedRow != 4) {
								selectedRow = 4;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 161, 298, 236, 316)) {
							if (selectedRow != 5) {
								selectedRow = 5;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						break;
				}
				break;
			case 4:
				// Modes 0, 1, 2 and 4 ignore taps.
				switch (mode) {
					case 0:
						return;
					case 1:
						return;
					case 2:
						return;
					case 3:
						switch (panelState) {
							case 0:
								// In panel 0 a tap only picks an actor tab, and actionCode is not
								// touched. The three tabs are 15 px wide at x 8..23, 43 px tall,
								// and start at y 32, 81 and 130. The editor and panel 2 reuse the
								// same boxes.
								if (isInsideRect(pressX, pressY, 8, 32, 23, 75)) {
									selectedRow = 0;
									return;
								}
								if (isInsideRect(pressX, pressY, 8, 81, 23, 124)) {
									selectedRow = 1;
									return;
								}
								// The rectangle test comes first, so actors[2] is read only for
								// taps on the third tab. By then actors[2] must be non-null, or
								// this line throws a NullPointerException.
								if (isInsideRect(pressX, pressY, 8, 130, 23, 173) && actors[2].active3) {
									selectedRow = 2;
									return;
								}
								break;

							case 1:
								switch (detailState) {
									case 1:
										return;

									case 3:
										break;

									case 4:
										// Two-option popup: the boxes sit at cameraTimer + 6..29,
										// with rows at cursorY + 8 and cursorY + 28, each 11 px
										// tall.
										if (isInsideRect(pressX, pressY, cameraTimer + 6, cursorY + 8, cameraTimer + 29, cursorY + 19)) {
											if (optionIndex != 0) {
												optionIndex = 0;
												actionCode = 1;
											} else {
												actionCode = 2;
											}
										} else if (isInsideRect(pressX, pressY, cameraTimer + 6, cursorY + 28, cameraTimer + 29, cursorY + 39)) {
											if (optionIndex != 1) {
												optionIndex = 1;
												actionCode = 1;
											} else {
												actionCode = 2;
											}
										}
										break;

									default:
										switch (editState) {
											case -1:
												// With nothing focused, a tap only moves focus or
												// picks a tab, and never sets actionCode. The
												// eight-cell grid is three 20 px columns at x 30, 60
												// and 90 over rows at y 35, 55 and 75. The centre
												// square (60..80, 55..75) is left out, so the
												// indices run 0-2 along the top row, 3 and 4 in the
												// middle row, and 5-7 along the bottom row.
												if (isInsideRect(pressX, pressY, 8, 32, 23, 75)) {
													selectedRow = 0;
												} else if (isInsideRect(pressX, pressY, 8, 81, 23, 124)) {
													selectedRow = 1;
												} else if (isInsideRect(pressX, pressY, 8, 130, 23, 173)) {
													if (actors[2].active3) {
														selectedRow = 2;
													}
												} else if (isInsideRect(pressX, pressY, 30, 35, 50, 55)) {
													cursorCol2 = 0;
													editState = 0;
												} else if (isInsideRect(pressX, pressY, 60, 35, 80, 55)) {
													cursorCol2 = 1;
													editState = 0;
												} else if (isInsideRect(pressX, pressY, 90, 35, 110, 55)) {
													cursorCol2 = 2;
													editState = 0;
												} else if (isInsideRect(pressX, pressY, 30, 55, 50, 75)) {
													cursorCol2 = 3;
													editState = 0;
												} else if (isInsideRect(pressX, pressY, 90, 55, 110, 75)) {
													cursorCol2 = 4;
													editState = 0;
												} else if (isInsideRect(pressX, pressY, 30, 75, 50, 95)) {
													cursorCol2 = 5;
													editState = 0;
												} else if (isInsideRect(pressX, pressY, 60, 75, 80, 95)) {
													cursorCol2 = 6;
													editState = 0;
												} else if (isInsideRect(pressX, pressY, 90, 75, 110, 95)) {
													cursorCol2 = 7;
													editState = 0;
												} else if (isInsideRect(pressX, pressY, 127, 103, 147, 123)) {
													cursorCol2 = 0;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 147, 103, 167, 123)) {
													cursorCol2 = 1;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 167, 103, 187, 123)) {
													cursorCol2 = 2;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 187, 103, 207, 123)) {
													cursorCol2 = 3;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 127, 123, 147, 143)) {
													cursorCol2 = 4;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 147, 123, 167, 143)) {
													cursorCol2 = 5;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 167, 123, 187, 143)) {
													cursorCol2 = 6;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 187, 123, 207, 143)) {
													cursorCol2 = 7;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 127, 143, 147, 163)) {
													cursorCol2 = 8;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 147, 143, 167, 163)) {
													cursorCol2 = 9;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 167, 143, 187, 163)) {
													cursorCol2 = 10;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 187, 143, 207, 163)) {
													cursorCol2 = 11;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 127, 163, 147, 183)) {
													cursorCol2 = 12;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 147, 163, 167, 183)) {
													cursorCol2 = 13;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 167, 163, 187, 183)) {
													cursorCol2 = 14;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 187, 163, 207, 183)) {
													cursorCol2 = 15;
													cursorRow2 = 0;
													editState = 1;
												}
												// This runs after the whole chain, so the timer
												// restarts even when the tap lands outside every tab
												// and cell.
												animTimer = 120;
												break;

											case 0:
												// With a grid focused, a tab tap drops the focus
												// only when it names a different actor. Tapping the
												// current tab does nothing and leaves actionCode
												// alone. The branch for the sixteen-cell grid below
												// repeats this.
												if (isInsideRect(pressX, pressY, 8, 32, 23, 75)) {
													if (selectedRow != 0) {
														selectedRow = 0;
														editState = -1;
													}
												} else if (isInsideRect(pressX, pressY, 8, 81, 23, 124)) {
													if (selectedRow != 1) {
														selectedRow = 1;
														editState = -1;
													}
												} else if (isInsideRect(pressX, pressY, 8, 130, 23, 173)) {
													if (actors[2].active3) {
														if (selectedRow != 2) {
															selectedRow = 2;
															editState = -1;
														}
													}
												} else if (isInsideRect(pressX, pressY, 30, 35, 50, 55)) {
													if (cursorCol2 != 0) {
														cursorCol2 = 0;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 60, 35, 80, 55)) {
													if (cursorCol2 != 1) {
														cursorCol2 = 1;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 90, 35, 110, 55)) {
													if (cursorCol2 != 2) {
														cursorCol2 = 2;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 30, 55, 50, 75)) {
													if (cursorCol2 != 3) {
														cursorCol2 = 3;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 90, 55, 110, 75)) {
													if (cursorCol2 != 4) {
														cursorCol2 = 4;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 30, 75, 50, 95)) {
													if (cursorCol2 != 5) {
														cursorCol2 = 5;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 60, 75, 80, 95)) {
													if (cursorCol2 != 6) {
														cursorCol2 = 6;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 90, 75, 110, 95)) {
													if (cursorCol2 != 7) {
														cursorCol2 = 7;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 127, 103, 147, 123)) {
													cursorCol2 = 0;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 147, 103, 167, 123)) {
													cursorCol2 = 1;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 167, 103, 187, 123)) {
													cursorCol2 = 2;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 187, 103, 207, 123)) {
													cursorCol2 = 3;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 127, 123, 147, 143)) {
													cursorCol2 = 4;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 147, 123, 167, 143)) {
													cursorCol2 = 5;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 167, 123, 187, 143)) {
													cursorCol2 = 6;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 187, 123, 207, 143)) {
													cursorCol2 = 7;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 127, 143, 147, 163)) {
													cursorCol2 = 8;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 147, 143, 167, 163)) {
													cursorCol2 = 9;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 167, 143, 187, 163)) {
													cursorCol2 = 10;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 187, 143, 207, 163)) {
													cursorCol2 = 11;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 127, 163, 147, 183)) {
													cursorCol2 = 12;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 147, 163, 167, 183)) {
													cursorCol2 = 13;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 167, 163, 187, 183)) {
													cursorCol2 = 14;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 187, 163, 207, 183)) {
													cursorCol2 = 15;
													editState = 1;
													actionCode = 1;
												}
												break;

											case 1:
												if (isInsideRect(pressX, pressY, 8, 32, 23, 75)) {
													if (selectedRow != 0) {
														selectedRow = 0;
														editState = -1;
													}
												} else if (isInsideRect(pressX, pressY, 8, 81, 23, 124)) {
													if (selectedRow != 1) {
														selectedRow = 1;
														editState = -1;
													}
												} else if (isInsideRect(pressX, pressY, 8, 130, 23, 173)) {
													if (actors[2].active3) {
														if (selectedRow != 2) {
															selectedRow = 2;
															editState = -1;
														}
													}
												} else if (isInsideRect(pressX, pressY, 127, 103, 147, 123)) {
													if (cursorCol2 != 0) {
														cursorCol2 = 0;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 147, 103, 167, 123)) {
													if (cursorCol2 != 1) {
														cursorCol2 = 1;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 167, 103, 187, 123)) {
													if (cursorCol2 != 2) {
														cursorCol2 = 2;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 187, 103, 207, 123)) {
													if (cursorCol2 != 3) {
														cursorCol2 = 3;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 127, 123, 147, 143)) {
													if (cursorCol2 != 4) {
														cursorCol2 = 4;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 147, 123, 167, 143)) {
													if (cursorCol2 != 5) {
														cursorCol2 = 5;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 167, 123, 187, 143)) {
													if (cursorCol2 != 6) {
														cursorCol2 = 6;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 187, 123, 207, 143)) {
													if (cursorCol2 != 7) {
														cursorCol2 = 7;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 127, 143, 147, 163)) {
													if (cursorCol2 != 8) {
														cursorCol2 = 8;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 147, 143, 167, 163)) {
													if (cursorCol2 != 9) {
														cursorCol2 = 9;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 167, 143, 187, 163)) {
													if (cursorCol2 != 10) {
														cursorCol2 = 10;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 187, 143, 207, 163)) {
													if (cursorCol2 != 11) {
														cursorCol2 = 11;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 127, 163, 147, 183)) {
													if (cursorCol2 != 12) {
														cursorCol2 = 12;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 147, 163, 167, 183)) {
													if (cursorCol2 != 13) {
														cursorCol2 = 13;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 167, 163, 187, 183)) {
													if (cursorCol2 != 14) {
														cursorCol2 = 14;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 187, 163, 207, 183)) {
													if (cursorCol2 != 15) {
														cursorCol2 = 15;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 30, 35, 50, 55)) {
													cursorCol2 = 0;
													editState = 0;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 60, 35, 80, 55)) {
													cursorCol2 = 1;
													editState = 0;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 90, 35, 110, 55)) {
													cursorCol2 = 2;
													editState = 0;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 30, 55, 50, 75)) {
													cursorCol2 = 3;
													editState = 0;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 90, 55, 110, 75)) {
													cursorCol2 = 4;
													editState = 0;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 30, 75, 50, 95)) {
													cursorCol2 = 5;
													editState = 0;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 60, 75, 80, 95)) {
													cursorCol2 = 6;
													editState = 0;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 90, 75, 110, 95)) {
													cursorCol2 = 7;
													editState = 0;
													actionCode = 1;
												}
												break;
										}
										return;
								}
								// Sub-panels 3 and 4 also reach the three-choice popup
								if (isInsideRect(pressX, pressY, cameraTimer + 6, cursorY + 8, cameraTimer + 29, cursorY + 19)) {
									if (optionIndex != 0) {
										optionIndex = 0;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								// The three-choice rows sit 17 px apart (cursorY + 8, + 25, + 42),
								// closer than the 20 px spacing of the two-option popups. All are
								// 23 px wide from cameraTimer + 6.
								if (isInsideRect(pressX, pressY, cameraTimer + 6, cursorY + 25, cameraTimer + 29, cursorY + 36)) {
									if (optionIndex != 1) {
										optionIndex = 1;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								if (isInsideRect(pressX, pressY, cameraTimer + 6, cursorY + 42, cameraTimer + 29, cursorY + 53)) {
									if (optionIndex != 2) {
										optionIndex = 2;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								break;

							case 2:
								// Focus values -1, 0 and 1 all get the same tab handling. The
								// selection changes without setting actionCode, and editState is
								// left as it is. Any other focus value ignores the tap.
								switch (editState) {
									case -1:
									case 0:
									case 1:
										if (isInsideRect(pressX, pressY, 8, 32, 23, 75)) {
											selectedRow = 0;
											return;
										}
										if (isInsideRect(pressX, pressY, 8, 81, 23, 124)) {
											selectedRow = 1;
											return;
										}
										if (isInsideRect(pressX, pressY, 8, 130, 23, 173) && actors[2].active3) {
											selectedRow = 2;
										}
										return;
									default:
										break;
								}
								return;

							case 3:
								switch (editState) {
									case -1:
										// Four 21 px slots in one row at y 231..253, starting at x
										// 61, 93, 125 and 157 (32 px apart).
										if (isInsideRect(pressX, pressY, 61, 231, 82, 253)) {
											if (selectedRow != 0) {
												selectedRow = 0;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 93, 231, 114, 253)) {
											if (selectedRow != 1) {
												selectedRow = 1;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 125, 231, 146, 253)) {
											if (selectedRow != 2) {
												selectedRow = 2;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 157, 231, 178, 253)) {
											if (selectedRow != 3) {
												selectedRow = 3;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										return;
									case 0:
										// In this focus state every slot hit reports 1, even when
										// the slot is already selected, so actionCode 2 never
										// comes from this branch.
										if (isInsideRect(pressX, pressY, 61, 231, 82, 253)) {
											selectedRow = 0;
											actionCode = 1;
											return;
										}
										if (isInsideRect(pressX, pressY, 93, 231, 114, 253)) {
											selectedRow = 1;
											actionCode = 1;
											return;
										}
										if (isInsideRect(pressX, pressY, 125, 231, 146, 253)) {
											selectedRow = 2;
											actionCode = 1;
											return;
										}
										if (isInsideRect(pressX, pressY, 157, 231, 178, 253)) {
											selectedRow = 3;
											actionCode = 1;
											return;
										}
										return;
									case 1:
										// Same two-row popup geometry as sub-panel 4 of panel 1.
										if (isInsideRect(pressX, pressY, cameraTimer + 6, cursorY + 8, cameraTimer + 29, cursorY + 19)) {
											if (optionIndex != 0) {
												optionIndex = 0;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, cameraTimer + 6, cursorY + 28, cameraTimer + 29, cursorY + 39)) {
											if (optionIndex != 1) {
												optionIndex = 1;
												actionCode = 1;
												return;
											}
											actionCode = 2;
										}
										return;
									default:
										break;
								}
								return;

							case 4:
								return;

							case 5:
								switch (detailState) {
									case 5:
										// Two buttons side by side at x 68..100 and 137..170, both
										// at y 164..193. They write cursorCol2, not selectedRow.
										if (isInsideRect(pressX, pressY, 68, 164, 100, 193)) {
											if (cursorCol2 != 0) {
												cursorCol2 = 0;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 137, 164, 170, 193)) {
											if (cursorCol2 != 1) {
												cursorCol2 = 1;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										break;
									case 6:
									case 7:
										if (isInsideRect(pressX, pressY, 20, 62, 220, 112)) {
											if (phase != 0) {
												phase = 0;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 20, 113, 220, 163)) {
											if (phase != 1) {
												phase = 1;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 20, 164, 220, 214)) {
											if (phase != 2) {
												phase = 2;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										break;
									default:
										// Seven rows, each 18 px tall and 22 px apart, start at y
										// 104 (104, 126, ... 236) over x 93..140.
										if (isInsideRect(pressX, pressY, 93, 104, 140, 122)) {
											if (selectedRow != 0) {
												selectedRow = 0;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 93, 126, 140, 144)) {
											if (selectedRow != 1) {
												selectedRow = 1;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 93, 148, 140, 166)) {
											if (selectedRow != 2) {
												selectedRow = 2;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 93, 170, 140, 188)) {
											if (selectedRow != 3) {
												selectedRow = 3;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 93, 192, 140, 210)) {
											if (selectedRow != 4) {
												selectedRow = 4;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 93, 214, 140, 232)) {
											if (selectedRow != 5) {
												selectedRow = 5;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 93, 236, 140, 254)) {
											if (selectedRow != 6) {
												selectedRow = 6;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										break;
								}
								break;

							default:
								// Six rows, each 19 px tall and 26 px apart, start at y 105 (105,
								// 131, ... 235) over x 94..142.
								if (isInsideRect(pressX, pressY, 94, 105, 142, 124)) {
									if (selectedRow != 0) {
										selectedRow = 0;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								if (isInsideRect(pressX, pressY, 94, 131, 142, 150)) {
									if (selectedRow != 1) {
										selectedRow = 1;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								if (isInsideRect(pressX, pressY, 94, 157, 142, 176)) {
									if (selectedRow != 2) {
										selectedRow = 2;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								if (isInsideRect(pressX, pressY, 94, 183, 142, 202)) {
									if (selectedRow != 3) {
										selectedRow = 3;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								if (isInsideRect(pressX, pressY, 94, 209, 142, 228)) {
									if (selectedRow != 4) {
										selectedRow = 4;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								if (isInsideRect(pressX, pressY, 94, 235, 142, 254)) {
									if (selectedRow != 5) {
										selectedRow = 5;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								break;
						}
						break;

					case 4:
						return;

					case 5:
						switch (battleState) {
							case 0:
								return;
							case 1:
								// Only sub-state -1 reacts to taps; any other value ignores them.
								switch (battleSubState) {
									case -1:
										// Seven 21 px cells at y 222..243 starting at x 48, so the
										// entry is (x - 48) / 21. A tap at x 100 lands in 90..111
										// and picks entry 2. Only a new pick sets autoSaveDue and
										// restarts startTime. Tapping the current entry gives
										// actionCode 2 and leaves both untouched.
										if (isInsideRect(pressX, pressY, 48, 222, 69, 243)) {
											if (selectedRow != 0) {
												selectedRow = 0;
												actionCode = 1;
												autoSaveDue = true;
												startTime = System.currentTimeMillis();
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 69, 222, 90, 243)) {
											if (selectedRow != 1) {
												selectedRow = 1;
												actionCode = 1;
												autoSaveDue = true;
												startTime = System.currentTimeMillis();
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 90, 222, 111, 243)) {
											if (selectedRow != 2) {
												selectedRow = 2;
												actionCode = 1;
												autoSaveDue = true;
												startTime = System.currentTimeMillis();
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 111, 222, 132, 243)) {
											if (selectedRow != 3) {
												selectedRow = 3;
												actionCode = 1;
												autoSaveDue = true;
												startTime = System.currentTimeMillis();
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 132, 222, 153, 243)) {
											if (selectedRow != 4) {
												selectedRow = 4;
												actionCode = 1;
												autoSaveDue = true;
												startTime = System.currentTimeMillis();
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 153, 222, 174, 243)) {
											if (selectedRow != 5) {
												selectedRow = 5;
												actionCode = 1;
												autoSaveDue = true;
												startTime = System.currentTimeMillis();
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 174, 222, 195, 243)) {
											if (selectedRow != 6) {
												selectedRow = 6;
												actionCode = 1;
												autoSaveDue = true;
												startTime = System.currentTimeMillis();
												return;
											}
											actionCode = 2;
										}
										break;
									default:
										break;
								}
								break;
							case 6:
								return;
							default:
								break;
						}
						break;

					case 9:
						if (isInsideRect(pressX, pressY, 20, 62, 220, 112)) {
							if (phase != 0) {
								phase = 0;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 20, 113, 220, 163)) {
							if (phase != 1) {
								phase = 1;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 20, 164, 220, 214)) {
							if (phase != 2) {
								phase = 2;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						break;

					default:
						break;
				}
				break;

			default:
				break;
		}
	}
}
