package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;

/**
 * Static lookup tables keyed by actor, its equipment[2] value, animation id and frame. Every
 * method reads shared static state, so results change whenever actors, battleSlots or dialogId
 * change.
 */
public final class GameCanvas extends Canvas implements GameConstants, Runnable {

	public static int mode = -1;

	/**
	 * Entries start null. All three lookups dereference actors[0] or actors[1] when that actor is
	 * selected, so those entries must be filled before a lookup runs.
	 */
	public static Player2[] actors = new Player2[3];

	public static byte phase = 0;

	public static int selectedRow;
	/**
	 * All four slots start at -1, which matches no case in getAnimId, so no animation is chosen
	 * until a selection is stored.
	 */
	public static int[] battleSlots = new int[] { -1, -1, -1, -1 };

	private static int dialogId;

	// Maps the current selection in battleSlots to an animation id, or -1 if there is none.
	private static final int getAnimId() {
		// For 0 and 1 the result also depends on that actor's equipment[2]. For 2 it depends only
		// on the later slots, and any other value yields -1.
		switch (battleSlots[0]) {
		case 0:
			// When equipment[2] is -1 only this short table applies; its closing break leaves the
			// outer switch, so an unmatched slot returns -1 instead of reaching the general table
			// below.
			if (actors[0].equipment[2] == -1) {
				switch (battleSlots[1]) {
				case 2:
					switch (battleSlots[2]) {
					case 0:
						return 4;
					}
					break;
				case 3:
					switch (dialogId) {
					case 57:
					case 58:
					case 59:
						return 1;
					}
					break;
				case 4:
					switch (battleSlots[2]) {
					case 0:
						return 14;
					}
					break;
				}
				break;
			}

			// Reached for every equipment[2] value except -1, including 4, 5 and 6, which the
			// other two methods handle separately.
			switch (battleSlots[1]) {
			case 0:
				return 5;
			case 2:
				switch (battleSlots[2]) {
				case 0:
					return 4;
				case 1:
					return 3;
				case 2:
					return 24;
				}
				break;
			case 3:
				switch (dialogId) {
				case 57:
				case 58:
				case 59:
					return 1;
				}
				break;
			case 4:
				switch (battleSlots[2]) {
				case 0:
					return 14;
				}
				break;
			}
			break;
		case 1:
			if (actors[1].equipment[2] == -1) {
				switch (battleSlots[1]) {
				case 2:
					switch (battleSlots[2]) {
					case 2:
						return 10;
					case 3:
						return 11;
					}
					break;
				case 3:
					switch (dialogId) {
					case 57:
					case 58:
					case 59:
						return 1;
					}
					break;
				case 4:
					switch (battleSlots[2]) {
					case 0:
						return 13;
					}
					break;
				}
				break;
			}

			// Like -1 above, equipment 0 has its own table and never reaches the shared one
			// further down.
			if (actors[1].equipment[2] == 0) {
				switch (battleSlots[1]) {
				case 0:
					return 0;
				case 2:
					switch (battleSlots[2]) {
					case 2:
						return 10;
					case 3:
						return 11;
					}
					break;
				case 3:
					switch (dialogId) {
					case 57:
					case 58:
					case 59:
						return 1;
					}
					break;
				case 4:
					switch (battleSlots[2]) {
					case 0:
						return 13;
					}
					break;
				}
				break;
			}

			// Any equipment value outside -1, 0, 1, 2, 3 and 7 gives no animation for this actor.
			if (actors[1].equipment[2] != 2 && actors[1].equipment[2] != 1 && actors[1].equipment[2] != 3
					&& actors[1].equipment[2] != 7) {
				break;
			}
			switch (battleSlots[1]) {
			case 0:
				return 8;
			case 2:
				switch (battleSlots[2]) {
				case 1:
					return 2;
				case 2:
					return 10;
				case 3:
					return 11;
				}
				break;
			case 3:
				switch (dialogId) {
				case 57:
				case 58:
				case 59:
					return 1;
				}
				break;
			case 4:
				switch (battleSlots[2]) {
				case 0:
					return 13;
				}
				break;
			}
			break;
		case 2:
			switch (battleSlots[1]) {
			case 0:
				return 22;
			case 2:
				switch (battleSlots[2]) {
				case 0:
				case 1:
					return 12;
				case 2:
					return 11;
				}
				break;
			}
			break;
		}
		return -1;
	}

	// Returns the x/y position for the given actor's animation frame; both stay 0 when none applies.
	public static final int[] getOffsetPosition(int actorId, int animId, int animFrameId, int posX, int posY) {

		// Java zero-fills this array, so an unmatched combination returns {0, 0} rather than
		// posX/posY, and that can't be told apart from a computed point that lands on the origin.
		final int[] position = new int[2];

		// Only actor ids 0 and 1 have tables; any other id returns {0, 0}.
		switch (actorId) {
		case 0:
			// Actor 0 with equipment 4, 5 or 6 skips to the table after this block, and with 2 it
			// uses the table just below. With any other value the break leaves the outer switch,
			// so the result is {0, 0}.
			if (actors[0].equipment[2] != 4 && actors[0].equipment[2] != 5 && actors[0].equipment[2] != 6) {
				if (actors[0].equipment[2] == 2) {
					switch (animId) {
					case 3:
						switch (animFrameId) {
						case 3:
							// Example: posX 100 and posY 50 give (87, 65).
							position[0] = posX - 13;
							position[1] = posY + 15;
							break;
						case 4:
							position[0] = posX - 14;
							position[1] = posY + 15;
							break;
						}
						break;
					case 4:
						switch (animFrameId) {
						case 19:
							// Only animations 4 and 6 add the actor's bonusX/bonusY to the fixed
							// offset; the rest ignore them. Example: posX 100 with bonusX 3 gives
							// x = 87.
							position[0] = posX - 16 + actors[0].bonusX;
							position[1] = posY + 11 + actors[0].bonusY;
							break;
						}
						break;
					case 6:
						switch (animFrameId) {
						case 3:
							position[0] = posX - 13 + actors[0].bonusX;
							position[1] = posY + 15 + actors[0].bonusY;
							break;
						case 14:
							position[0] = posX - 13 + actors[0].bonusX;
							position[1] = posY + 8 + actors[0].bonusY;
							break;
						}
						break;
					case 9:
						switch (animFrameId) {
						case 3:
							position[0] = posX - 13;
							position[1] = posY + 15;
							break;
						case 12:
							position[0] = posX - 2;
							position[1] = posY;
							break;
						case 13:
							position[0] = posX + 6;
							position[1] = posY - 1;
							break;
						case 14:
							position[0] = posX - 13;
							position[1] = posY + 8;
							break;
						}
						break;
					case 10:
						switch (animFrameId) {
						case 3:
							position[0] = posX - 13;
							position[1] = posY + 15;
							break;
						case 4:
							position[0] = posX - 14;
							position[1] = posY + 15;
							break;
						case 7:
							position[0] = posX - 12;
							position[1] = posY + 21;
							break;
						case 14:
							position[0] = posX - 13;
							position[1] = posY + 8;
							break;
						case 26:
							position[0] = posX + 4;
							position[1] = posY + 36;
							break;
						case 27:
							position[0] = posX + 9;
							position[1] = posY + 31;
							break;
						}
						break;
					case 12:
						switch (animFrameId) {
						case 3:
							position[0] = posX - 13;
							position[1] = posY + 15;
							break;
						case 4:
							position[0] = posX - 14;
							position[1] = posY + 15;
							break;
						case 7:
							position[0] = posX - 12;
							position[1] = posY + 21;
							break;
						case 12:
							position[0] = posX - 2;
							position[1] = posY;
							break;
						case 13:
							position[0] = posX + 6;
							position[1] = posY - 1;
							break;
						case 14:
							position[0] = posX - 13;
							position[1] = posY + 8;
							break;
						case 26:
							position[0] = posX + 4;
							position[1] = posY + 36;
							break;
						case 27:
							position[0] = posX + 9;
							position[1] = posY + 31;
							break;
						}
						break;
					case 16:
						// Animation 16 varies by dialogId; for ids other than 57, 58 or 59 nothing
						// is set.
						switch (dialogId) {
						case 57:
							switch (animFrameId) {
							case 5:
								position[0] = posX - 5;
								position[1] = posY + 17;
								break;
							}
							break;
						case 58:
							switch (animFrameId) {
							case 5:
								position[0] = posX - 9;
								position[1] = posY + 16;
								break;
							}
							break;
						case 59:
							switch (animFrameId) {
							case 5:
								position[0] = posX - 8;
								position[1] = posY + 19;
								break;
							}
							break;
						}
						break;
					}
				}
				break;
			}

			// Table for equipment 4, 5 and 6. Its offsets differ from the equipment 2 table, for
			// example (-14, +12) instead of (-13, +15) for animation 3, frame 3.
			switch (animId) {
			case 3:
				switch (animFrameId) {
				case 3:
					position[0] = posX - 14;
					position[1] = posY + 12;
					break;
				case 4:
					position[0] = posX - 15;
					position[1] = posY + 12;
					break;
				}
				break;
			case 4:
				switch (animFrameId) {
				case 19:
					position[0] = posX - 16 + actors[0].bonusX;
					position[1] = posY + 8 + actors[0].bonusY;
					break;
				}
				break;
			case 6:
				switch (animFrameId) {
				case 3:
					position[0] = posX - 14 + actors[0].bonusX;
					position[1] = posY + 12 + actors[0].bonusY;
					break;
				case 14:
					position[0] = posX - 13 + actors[0].bonusX;
					position[1] = posY + 5 + actors[0].bonusY;
					break;
				}
				break;
			case 8:
				switch (animFrameId) {
				case 3:
					position[0] = posX - 14;
					position[1] = posY + 12;
					break;
				case 7:
					position[0] = posX - 18;
					position[1] = posY + 20;
					break;
				case 14:
					position[0] = posX - 13;
					position[1] = posY + 5;
					break;
				case 26:
					position[0] = posX + 7;
					position[1] = posY + 37;
					break;
				case 27:
					position[0] = posX + 8;
					position[1] = posY + 30;
					break;
				}
				break;
			case 10:
				switch (animFrameId) {
				case 3:
					position[0] = posX - 14;
					position[1] = posY + 12;
					break;
				case 4:
					position[0] = posX - 15;
					position[1] = posY + 12;
					break;
				case 7:
					position[0] = posX - 18;
					position[1] = posY + 20;
					break;
				case 14:
					position[0] = posX - 13;
					position[1] = posY + 5;
					break;
				case 26:
					position[0] = posX + 7;
					position[1] = posY + 37;
					break;
				case 27:
					position[0] = posX + 8;
					position[1] = posY + 30;
					break;
				}
				break;
			case 12:
				switch (animFrameId) {
				case 3:
					position[0] = posX - 14;
					position[1] = posY + 12;
					break;
				case 4:
					position[0] = posX - 15;
					position[1] = posY + 12;
					break;
				case 7:
					position[0] = posX - 18;
					position[1] = posY + 20;
					break;
				case 12:
					position[0] = posX - 4;
					position[1] = posY - 1;
					break;
				case 13:
					position[0] = posX + 1;
					position[1] = posY - 1;
					break;
				case 14:
					position[0] = posX - 13;
					position[1] = posY + 5;
					break;
				case 26:
					position[0] = posX + 7;
					position[1] = posY + 37;
					break;
				case 27:
					position[0] = posX + 8;
					position[1] = posY + 30;
					break;
				}
				break;
			case 16:
				switch (dialogId) {
				case 57:
					switch (animFrameId) {
					case 5:
						position[0] = posX - 5;
						position[1] = posY + 17;
						break;
					}
					break;
				case 58:
					switch (animFrameId) {
					case 5:
						position[0] = posX - 9;
						position[1] = posY + 16;
						break;
					}
					break;
				case 59:
					switch (animFrameId) {
					case 5:
						position[0] = posX - 8;
						position[1] = posY + 19;
						break;
					}
					break;
				}
				break;
			}
			break;

		case 1:
			// Equipment 0 uses this table, and its closing break keeps it from reaching the table
			// for 1, 2, 3 and 7.
			if (actors[1].equipment[2] == 0) {
				switch (animId) {
				case 3:
					switch (animFrameId) {
					case 3:
						position[0] = posX - 2;
						position[1] = posY + 27;
						break;
					case 4:
						position[0] = posX - 2;
						position[1] = posY + 28;
						break;
					}
					break;
				case 4:
				case 5:
					switch (animFrameId) {
					case 7:
						position[0] = posX - 4 + actors[1].bonusX;
						position[1] = posY + 24 + actors[1].bonusY;
						break;
					}
					break;
				case 6:
					switch (animFrameId) {
					case 3:
						position[0] = posX - 2 + actors[1].bonusX;
						position[1] = posY + 27 + actors[1].bonusY;
						break;
					case 11:
						position[0] = posX - 4 + actors[1].bonusX;
						position[1] = posY + 31 + actors[1].bonusY;
						break;
					case 12:
						position[0] = posX - 2 + actors[1].bonusX;
						position[1] = posY + 26 + actors[1].bonusY;
						break;
					}
					break;
				case 8:
					switch (animFrameId) {
					case 3:
						position[0] = posX - 2;
						position[1] = posY + 27;
						break;
					}
					break;
				case 10:
					switch (animFrameId) {
					case 3:
						position[0] = posX - 2;
						position[1] = posY + 27;
						break;
					case 4:
						position[0] = posX - 2;
						position[1] = posY + 28;
						break;
					}
					break;
				case 16:
					switch (dialogId) {
					case 57:
						switch (animFrameId) {
						case 19:
							position[0] = posX - 7;
							position[1] = posY + 11;
							break;
						}
						break;
					case 58:
						switch (animFrameId) {
						case 19:
							position[0] = posX - 10;
							position[1] = posY + 10;
							break;
						}
						break;
					case 59:
						switch (animFrameId) {
						case 19:
							position[0] = posX - 8;
							position[1] = posY + 12;
							break;
						}
						break;
					}
					break;
				}
				break;
			}

			// Any equipment value other than 0, 1, 2, 3 or 7 leaves both coordinates at 0.
			if (actors[1].equipment[2] != 2 && actors[1].equipment[2] != 1 && actors[1].equipment[2] != 3
					&& actors[1].equipment[2] != 7) {
				break;
			}
			switch (animId) {
			case 3:
				switch (animFrameId) {
				case 3:
					position[0] = posX - 8;
					position[1] = posY + 13;
					break;
				case 4:
					position[0] = posX - 8;
					position[1] = posY + 14;
					break;
				}
				break;
			case 4:
			case 5:
				switch (animFrameId) {
				case 7:
					position[0] = posX - 10 + actors[1].bonusX;
					position[1] = posY + 10 + actors[1].bonusY;
					break;
				}
				break;
			case 6:
				switch (animFrameId) {
				case 3:
					position[0] = posX - 8 + actors[1].bonusX;
					position[1] = posY + 13 + actors[1].bonusY;
					break;
				case 11:
					position[0] = posX - 10 + actors[1].bonusX;
					position[1] = posY + 17 + actors[1].bonusY;
					break;
				case 12:
					position[0] = posX - 8 + actors[1].bonusX;
					position[1] = posY + 12 + actors[1].bonusY;
					break;
				}
				break;
			case 9:
			// Animations 9 and 11 share these offsets.
			case 11:
				switch (animFrameId) {
				case 3:
					position[0] = posX - 8;
					position[1] = posY + 13;
					break;
				case 19:
					position[0] = posX - 12;
					position[1] = posY + 18;
					break;
				case 20:
					position[0] = posX + 14;
					position[1] = posY + 28;
					break;
				case 36:
					position[0] = posX + 15;
					position[1] = posY + 24;
					break;
				}
				break;
			case 16:
				switch (dialogId) {
				case 57:
					switch (animFrameId) {
					case 19:
						position[0] = posX - 7;
						position[1] = posY + 11;
						break;
					}
					break;
				case 58:
					switch (animFrameId) {
					case 19:
						position[0] = posX - 10;
						position[1] = posY + 10;
						break;
					}
					break;
				case 59:
					switch (animFrameId) {
					case 19:
						position[0] = posX - 8;
						position[1] = posY + 12;
						break;
					}
					break;
				}
				break;
			}
			break;
		}

		return position;
	}

	// Returns the pose index for the given actor's animation frame, or -1 if there is none.
	public static final byte getPoseType(int actorId, int animId, int animFrameId) {
		// Uses the same actor and equipment[2] dispatch as getOffsetPosition. Actor 0 is covered
		// with 2 or with 4, 5 and 6, actor 1 with 0 or with 1, 2, 3 and 7, and everything else
		// returns -1.
		switch (actorId) {
		case 0:
			if (actors[0].equipment[2] != 4 && actors[0].equipment[2] != 5 && actors[0].equipment[2] != 6) {
				// Actor 0 with equipment 2 yields pose indexes 0 to 6 here, while 4, 5 and 6 yield
				// 9 to 14 below. Both share 15 to 17 for animation 16.
				if (actors[0].equipment[2] == 2) {
					switch (animId) {
					case 3:
						switch (animFrameId) {
						case 3:
						case 4:
							return 0;
						}
						break;
					case 4:
						switch (animFrameId) {
						case 19:
							return 0;
						}
						break;
					case 6:
						switch (animFrameId) {
						case 3:
						case 14:
							return 0;
						}
						break;
					case 9:
						switch (animFrameId) {
						case 3:
							return 0;
						case 7:
							return 1;
						case 14:
							return 0;
						case 26:
							return 3;
						case 27:
							return 2;
						}
						break;
					case 10:
						switch (animFrameId) {
						case 3:
						case 4:
							return 0;
						case 7:
							return 1;
						case 14:
							return 0;
						case 26:
							return 3;
						case 27:
							return 2;
						}
						break;
					case 12:
						switch (animFrameId) {
						case 3:
						case 4:
							return 0;
						case 7:
							return 1;
						case 12:
							return 5;
						case 13:
							return 6;
						case 14:
							return 0;
						case 26:
							return 3;
						case 27:
							return 2;
						}
						break;
					case 16:
						// The frame is tested before dialogId here, the reverse of
						// getOffsetPosition; the result is the same.
						switch (animFrameId) {
						case 5:
							switch (dialogId) {
							case 57:
								return 16;
							case 58:
								return 15;
							case 59:
								return 17;
							}
							break;
						}
						break;
					}
				}
				break;
			}

			switch (animId) {
			case 3:
				switch (animFrameId) {
				case 3:
				case 4:
					return 11;
				}
				break;
			case 4:
				switch (animFrameId) {
				case 19:
					return 11;
				}
				break;
			case 6:
				switch (animFrameId) {
				case 3:
				case 14:
					return 11;
				}
				break;
			case 8:
				switch (animFrameId) {
				case 3:
					return 11;
				case 7:
					return 12;
				case 14:
					return 11;
				case 26:
					return 14;
				case 27:
					return 13;
				}
				break;
			case 10:
				switch (animFrameId) {
				case 3:
				case 4:
					return 11;
				case 7:
					return 12;
				case 14:
					return 11;
				case 26:
					return 14;
				case 27:
					return 13;
				}
				break;
			case 12:
				switch (animFrameId) {
				case 3:
				case 4:
					return 11;
				case 7:
					return 12;
				case 12:
					return 9;
				case 13:
					return 10;
				case 14:
					return 11;
				case 26:
					return 14;
				case 27:
					return 13;
				}
				break;
			case 16:
				switch (animFrameId) {
				case 5:
					switch (dialogId) {
					case 57:
						return 16;
					case 58:
						return 15;
					case 59:
						return 17;
					}
					break;
				}
				break;
			}
			break;
		case 1:
			// Equipment 0 maps every listed frame to pose 4.
			if (actors[1].equipment[2] == 0) {
				switch (animId) {
				case 3:
					switch (animFrameId) {
					case 3:
					case 4:
						return 4;
					}
					break;
				case 4:
				case 5:
					switch (animFrameId) {
					case 7:
						return 4;
					}
					break;
				case 6:
					switch (animFrameId) {
					case 3:
					case 11:
					case 12:
						return 4;
					}
					break;
				case 8:
					switch (animFrameId) {
					case 3:
						return 4;
					}
					break;
				case 10:
					switch (animFrameId) {
					case 3:
					case 4:
						return 4;
					}
					break;
				case 16:
					switch (animFrameId) {
					case 19:
						switch (dialogId) {
						case 57:
							return 16;
						case 58:
							return 15;
						case 59:
							return 17;
						}
						break;
					}
					break;
				}
				break;
			}

			if (actors[1].equipment[2] != 2 && actors[1].equipment[2] != 1 && actors[1].equipment[2] != 3
					&& actors[1].equipment[2] != 7) {
				break;
			}
			switch (animId) {
			case 3:
				switch (animFrameId) {
				case 3:
				case 4:
					return 0;
				}
				break;
			case 4:
			case 5:
				switch (animFrameId) {
				case 7:
					return 0;
				}
				break;
			case 6:
				switch (animFrameId) {
				case 3:
				case 11:
				case 12:
					return 0;
				}
				break;
			case 9:
				switch (animFrameId) {
				case 3:
					return 0;
				case 19:
					return 1;
				case 20:
					return 3;
				case 36:
					return 2;
				}
				break;
			// Animation 11 has a pose only for frame 3, unlike animation 9.
			case 11:
				switch (animFrameId) {
				case 3:
					return 0;
				}
				break;
			case 16:
				switch (animFrameId) {
				case 19:
					switch (dialogId) {
					case 57:
						return 16;
					case 58:
						return 15;
					case 59:
						return 17;
					}
					break;
				}
				break;
			}
			break;
		}

		return -1;
	}
}
