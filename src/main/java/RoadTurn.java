/*
 * Places, moves and draws one bike sprite row (blue for bikeType 1, red otherwise) on the track.
 * Each drawRow picks the straight, turn or mirrored-turn image from the canvas's current segment.
 * When frame and distance match one of six rows, it sets the row's strip, inset and bottom y,
 * tests the roadside slots and, with no hit, lets settle drift sway. draw paints that strip
 * clipped to one lane width and relies on the values set by the latest drawRow.
 * checkObstacleCollision and checkBikeCollision shift sway, pushOffset and the canvas lean.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RoadTurn {
	private XBike_M2 game;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Horizontal inset of the current row, rising from 3 at laneIndex 1 to 25 at laneIndex 6.
	 */
	private int laneOffset;
	/**
	 * Bottom y of the row for the BOTTOM|LEFT anchor, from 183 at laneIndex 1 down to 128 at
	 * laneIndex 6.
	 */
	private int laneY;
	private int scrollOffset;
	private int laneWidth;
	/**
	 * Starts as the constructor's lane; drawRow places a row only while it is in 0..11, two values
	 * per laneIndex.
	 */
	int distance;
	int laneIndex;
	/**
	 * Sideways drift changed by settle, slot hits and obstacle hits; reset to 0 together with
	 * laneIndex.
	 */
	int sway;
	/**
	 * Sum of ±15 shoves from bike contacts; reset only when distance leaves 0..11.
	 */
	int pushOffset;
	int progress;
	private int baseX;
	int rank;
	boolean checksObstacles;
	private boolean hitObstacle;
	private boolean hitFront;
	private boolean hitBack;
	/**
	 * The two slot flags are never both true, since each is recomputed only while the other is
	 * false.
	 */
	private boolean hitLeftSlot;
	private boolean hitRightSlot;
	private Image image;
	private Image straightImage;
	private Image turnImage;
	private Image flippedTurnImage;
	/**
	 * Copied from the canvas on turns and zeroed on straights, so formulas that always add them
	 * add nothing on a straight.
	 */
	private int curveOffset;
	private int curveBend;

	RoadTurn(XBike_M2 game, int bikeType, int baseX, int lane) {
		this.game = game;
		this.baseX = baseX;
		this.distance = lane;
		try {
			if (bikeType == 1) {
				this.straightImage = 
                    Image.createImage("/blustraight.png");
				this.turnImage = Image
						.createImage("/bluturn.png");
				this.flippedTurnImage = Image
						.createImage("/f_bluturn.png");
			} else {
				this.straightImage = 
                    Image.createImage("/redstraight.png");
				this.turnImage = Image
						.createImage("/redturn.png");
				this.flippedTurnImage = Image
						.createImage("/f_redturn.png");
			}
			this.image = this.straightImage;
		} catch (final Exception e) {
		}

		this.viewWidth = 176;
		this.viewHeight = 208;
		this.checksObstacles = true;
	}

	public final void drawRow(Graphics g, int frame) {
		if (game.gameCanvas.curveTypes[game.gameCanvas.segmentIndex] == 0) {
			this.image = this.straightImage;
			this.laneWidth = 30;
			this.curveOffset = 0;
			this.curveBend = 0;
		} else {
			if (game.gameCanvas.curveTypes[game.gameCanvas.segmentIndex] == 1) {
				this.image = this.turnImage;
			} else if (game.gameCanvas.curveTypes[game.gameCanvas.segmentIndex] == 2) {
				this.image = this.flippedTurnImage;
			}

			this.laneWidth = 32;
			this.curveOffset = game.gameCanvas.curveOffset;
			this.curveBend = game.gameCanvas.curveBend;
		}

		// Each branch needs one exact frame value and a matching distance pair. Example: frame 19
		// with distance 5 gives laneIndex 3, laneOffset 17, laneY 159, and scrollOffset 60 on a
		// straight or 64 on a turn.
		if (frame == 2 && this.distance >= 0 && this.distance < 2) {
			this.scrollOffset = 0;
			this.laneOffset = 3;
			this.laneY = 183;
			this.laneIndex = 1;
			// If either slot is hit, settle is skipped and control falls to the end, so that
			// call's slot nudge replaces the drift.
			this.checkSlotCollision(g, frame);
			if (!this.hitLeftSlot && !this.hitRightSlot) {
				this.settle();
				return;
			}
		} else if (frame == 6 && this.distance >= 2 && this.distance < 4) {
			this.scrollOffset = this.laneWidth;
			this.laneOffset = 14;
			this.laneY = 169;
			this.laneIndex = 2;
			this.checkSlotCollision(g, frame);
			if (!this.hitLeftSlot && !this.hitRightSlot) {
				this.settle();
				return;
			}
		} else if (frame == 19 && this.distance >= 4 && this.distance < 6) {
			this.scrollOffset = this.laneWidth << 1;
			this.laneOffset = 17;
			this.laneY = 159;
			this.laneIndex = 3;
			this.checkSlotCollision(g, frame);
			if (!this.hitLeftSlot && !this.hitRightSlot) {
				this.settle();
				return;
			}
		} else if (frame == 36 && this.distance >= 6 && this.distance < 8) {
			this.scrollOffset = this.laneWidth * 3;
			this.laneOffset = 20;
			this.laneY = 146;
			this.laneIndex = 4;
			this.checkSlotCollision(g, frame);
			if (!this.hitLeftSlot && !this.hitRightSlot) {
				this.settle();
				return;
			}
		} else if (frame == 64 && this.distance >= 8 && this.distance < 10) {
			this.scrollOffset = this.laneWidth << 2;
			this.laneOffset = 22;
			this.laneY = 136;
			this.laneIndex = 5;
			this.checkSlotCollision(g, frame);
			if (!this.hitLeftSlot && !this.hitRightSlot) {
				this.settle();
				return;
			}
		} else if (frame == 80 && this.distance >= 10 && this.distance < 12) {
			this.scrollOffset = this.laneWidth * 5;
			this.laneOffset = 25;
			this.laneY = 128;
			this.laneIndex = 6;
			this.checkSlotCollision(g, frame);
			if (!this.hitLeftSlot && !this.hitRightSlot) {
				this.settle();
				return;
			}
		} else if (this.distance < 0 || this.distance >= 12) {
			this.laneIndex = 0;
			this.sway = 0;
			this.pushOffset = 0;
		}

	}

	/**
	 * On turns sway moves one step per call (+1 on type 1, -1 on type 2). On a straight it steps
	 * back toward 0, e.g. 3 becomes 2, 1, 0 over three calls.
	 */
	private void settle() {
		if (game.gameCanvas.curveTypes[game.gameCanvas.segmentIndex] == 1) {
			++this.sway;
		} else if (game.gameCanvas.curveTypes[game.gameCanvas.segmentIndex] == 2) {
			--this.sway;
		} else if (this.sway > 0) {
			--this.sway;
		} else if (this.sway < 0) {
			++this.sway;
		}

	}

	/**
	 * Runs only when laneIndex equals the canvas blockStage. A 30-wide box at the bike's x+30 is
	 * tested against a 30-wide rider box at obstacleX+54 or obstacleX+110, depending on the obstacle lane.
	 * A hit kicks sway 15 the matching way.
	 */
	public final void checkObstacleCollision(Graphics g) {
		if (this.laneIndex == game.gameCanvas.blockStage) {
			if (game.gameCanvas.obstacleLane == "left") {
				this.hitObstacle = BikeRaceCanvas.intersects(this.laneOffset
						+ game.gameCanvas.roadShift + this.curveOffset
						+ this.curveBend + this.sway + this.pushOffset
						+ this.baseX + 30, 30, game.gameCanvas.obstacleX + 54
						+ game.gameCanvas.roadShift, 30);
				if (this.hitObstacle) {
					this.sway += 15;
				}
			} else if (game.gameCanvas.obstacleLane == "right") {
				this.hitObstacle = BikeRaceCanvas.intersects(this.laneOffset
						+ game.gameCanvas.roadShift + this.curveOffset
						+ this.curveBend + this.sway + this.pushOffset
						+ this.baseX + 30, 30, game.gameCanvas.obstacleX + 110
						+ game.gameCanvas.roadShift, 30);
				if (this.hitObstacle) {
					this.sway -= 15;
				}
			}
		}

	}

	/**
	 * Only laneIndex 1 tests the front box, and the back box is tested only when the front missed,
	 * so front wins. A front hit adds 15 to pushOffset and raises the canvas lean; a back hit does the
	 * opposite.
	 */
	public final void checkBikeCollision(Graphics g) {
		if (game.gameCanvas.curveTypes[game.gameCanvas.segmentIndex] == 2) {
			if (this.laneIndex == 1) {
				// The mirrored image is placed from its right edge (minus its width) with
				// curveOffset subtracted. Its boxes sit at +60 and +75, against +30 and +45 on the
				// other types.
				this.hitFront = BikeRaceCanvas.intersects(
						-this.image.getWidth() + 60 + this.laneOffset
								+ this.scrollOffset
								+ game.gameCanvas.roadShift - this.curveOffset
								+ this.curveBend + this.sway + this.pushOffset
								+ this.baseX, 15,
						game.gameCanvas.screenWidth / 2,
						game.gameCanvas.bikeImage.getWidth() / 2);
			} else {
				this.hitFront = false;
			}

			if (!this.hitFront) {
				this.hitBack = BikeRaceCanvas.intersects(
						-this.image.getWidth() + 75 + this.laneOffset
								+ this.scrollOffset
								+ game.gameCanvas.roadShift - this.curveOffset
								+ this.curveBend + this.sway + this.pushOffset
								+ this.baseX, 15,
						game.gameCanvas.screenWidth / 2
								- game.gameCanvas.bikeImage.getWidth() / 2,
						game.gameCanvas.bikeImage.getWidth() / 2);
			} else {
				this.hitBack = false;
			}
		} else if (game.gameCanvas.curveTypes[game.gameCanvas.segmentIndex] == 1) {
			// The front target starts at the screen centre and the back target half a bike width
			// left of it, each half the bike image wide; e.g. screenWidth 176 and a 40-wide bike
			// give starts 88 and 68, each 20 wide.
			if (this.laneIndex == 1) {
				this.hitFront = BikeRaceCanvas.intersects(this.laneOffset + 30
						- this.scrollOffset + game.gameCanvas.roadShift
						+ this.curveOffset + this.curveBend + this.sway
						+ this.pushOffset + this.baseX, 15,
						game.gameCanvas.screenWidth / 2,
						game.gameCanvas.bikeImage.getWidth() / 2);
			} else {
				this.hitFront = false;
			}

			if (!this.hitFront) {
				this.hitBack = BikeRaceCanvas.intersects(this.laneOffset + 45
						- this.scrollOffset + game.gameCanvas.roadShift
						+ this.curveOffset + this.curveBend + this.sway
						+ this.pushOffset + this.baseX, 15,
						game.gameCanvas.screenWidth / 2
								- game.gameCanvas.bikeImage.getWidth() / 2,
						game.gameCanvas.bikeImage.getWidth() / 2);
			} else {
				this.hitBack = false;
			}
		} else {
			// The straight branch leaves out curveOffset and curveBend, which drawRow has zeroed
			// anyway.
			if (this.laneIndex == 1) {
				this.hitFront = BikeRaceCanvas.intersects(this.laneOffset + 30
						- this.scrollOffset + game.gameCanvas.roadShift
						+ this.sway + this.pushOffset + this.baseX, 15,
						game.gameCanvas.screenWidth / 2,
						game.gameCanvas.bikeImage.getWidth() / 2);
			} else {
				this.hitFront = false;
			}

			if (!this.hitFront) {
				this.hitBack = BikeRaceCanvas.intersects(this.laneOffset + 45
						- this.scrollOffset + game.gameCanvas.roadShift
						+ this.sway + this.pushOffset + this.baseX, 15,
						game.gameCanvas.screenWidth / 2
								- game.gameCanvas.bikeImage.getWidth() / 2,
						game.gameCanvas.bikeImage.getWidth() / 2);
			} else {
				this.hitBack = false;
			}
		}

		// pushOffset keeps accumulating across calls until drawRow clears the row.
		if (this.hitFront) {
			++game.gameCanvas.lean;
			this.pushOffset += 15;
		} else if (this.hitBack) {
			--game.gameCanvas.lean;
			this.pushOffset -= 15;
		}

	}

	private void checkSlotCollision(Graphics g, int frame) {
		// Nothing is recomputed while the canvas isn't moving, but the flags keep their last
		// values, so an earlier hit keeps moving sway by one per call.
		if (game.gameCanvas.moving) {
			if (!this.hitRightSlot) {
				// The box y is laneY - 8, which is 175 down to 120 over the six rows, always
				// inside the 120..238 band, so only x decides. The left slot runs from -30 to 176
				// - roadWidth/2 + roadShift - frame; e.g. roadWidth 100, roadShift 0 and frame 2
				// end it at 124, so x must be at most 94.
				this.hitLeftSlot = overlaps(-30, 120, 30 + this.laneOffset
						+ game.gameCanvas.roadShift + this.curveOffset
						+ this.curveBend + this.sway + this.pushOffset
						+ this.baseX, this.laneY - 8, this.viewWidth / 2
						- game.gameCanvas.roadWidth / 2
						+ game.gameCanvas.roadShift + 118 - frame, 118, 30, 30);
			}

			if (!this.hitLeftSlot) {
				// The right slot starts at screenWidth/2 + roadWidth/2 + roadShift - 88 + frame.
				// Its width subtracts the same sum built with viewWidth from 206, so with
				// screenWidth 176 it always ends at 206.
				this.hitRightSlot = overlaps(game.gameCanvas.screenWidth / 2
						+ game.gameCanvas.roadWidth / 2
						+ game.gameCanvas.roadShift - 88 + frame, 120,
						30 + this.laneOffset + game.gameCanvas.roadShift
								+ this.curveOffset + this.curveBend
								+ this.sway + this.pushOffset + this.baseX,
						this.laneY - 8, 206 - (this.viewWidth / 2
								+ game.gameCanvas.roadWidth / 2
								+ game.gameCanvas.roadShift - 88 + frame),
						118, 30, 30);
			}
		}

		if (this.hitLeftSlot) {
			++this.sway;
		} else if (this.hitRightSlot) {
			--this.sway;
		}

	}

	/**
	 * Each branch clips to a laneWidth-wide column and draws the whole image shifted so that only
	 * one strip shows; anchor 36 is Graphics.BOTTOM|LEFT, putting the image's bottom at laneY.
	 */
	public final void draw(Graphics g) {
		if (game.gameCanvas.curveTypes[game.gameCanvas.segmentIndex] == 2) {
			// For the mirrored image the visible columns start at width - 34 - scrollOffset, so
			// its strips are counted from the right end.
			g.setClip(
					30 + this.laneOffset + game.gameCanvas.roadShift
							- this.curveOffset + this.curveBend + this.sway
							+ this.pushOffset + this.baseX, 0, this.laneWidth,
					this.viewHeight);
			g.drawImage(this.image, -this.image.getWidth() + 64
					+ this.laneOffset + this.scrollOffset
					+ game.gameCanvas.roadShift - this.curveOffset
					+ this.curveBend + this.sway + this.pushOffset
					+ this.baseX, this.laneY, 36);
		} else if (game.gameCanvas.curveTypes[game.gameCanvas.segmentIndex] == 1) {
			g.setClip(
					this.laneOffset + 30 + game.gameCanvas.roadShift
							+ this.curveOffset + this.curveBend + this.sway
							+ this.pushOffset + this.baseX, 0, this.laneWidth,
					this.viewHeight);
			// The image sits scrollOffset left of the clip, so columns scrollOffset up to
			// scrollOffset + laneWidth show.
			g.drawImage(this.image, this.laneOffset + 30 - this.scrollOffset
					+ game.gameCanvas.roadShift + this.curveOffset
					+ this.curveBend + this.sway + this.pushOffset
					+ this.baseX, this.laneY, 36);
		} else {
			g.setClip(
					this.laneOffset + 30 + game.gameCanvas.roadShift
							+ this.sway + this.pushOffset + this.baseX, 0,
					this.laneWidth, this.viewHeight);
			g.drawImage(this.image, this.laneOffset + 30 - this.scrollOffset
					+ game.gameCanvas.roadShift + this.sway + this.pushOffset
					+ this.baseX, this.laneY, 36);
		}

		g.setClip(0, 0, this.viewWidth, this.viewHeight);
	}

	// True when a 30-wide box at x lies inside the slot starting at slotX with
	// slotWidth, and its y lies within the fixed band 120..238.
	private static boolean overlaps(int slotX, int slotY, int x, int y,
			int slotWidth, int slotHeight, int width, int height) {
		return 
                slotX <= x && 
                slotX + slotWidth >= x + 30 && 
                120 <= y && 120 + 118 >= y + 30;
	}
}
