package engine.script;

/**
 * Animated sprite whose position is kept in 8.8 fixed point. setPosition(10, 3) stores 2560 and
 * 768, and drawing shifts them back to pixels.
 */
public class Block {
	int posX;
	int posY;
	byte type;
	ShapeTable shape;
	boolean[] flags;
	byte shapeIndex;
	byte state;
	byte frame;
	byte subFrame;
	boolean changed = false;
	byte[] bounds;
	short scriptIndex;
	short id;

	/**
	 * The type is stored as a byte and indexes SceneManager.shapeTables, so it must be a valid index
	 * there. The pending values stay -1 until setPending is called.
	 */
	public Block(int blockType) {
		this.flags = new boolean[3];
		this.bounds = new byte[4];
		this.scriptIndex = -1;
		this.id = -1;
		this.type = (byte) blockType;
		this.shape = SceneManager.shapeTables[this.type];
	}

	/**
	 * flags and bounds are shared with other, not copied, so a later change through either block
	 * shows in both. type, id and scriptIndex are not copied.
	 */
	void copyFrom(Block other) {
		this.posX = other.posX;
		this.posY = other.posY;
		this.shape = other.shape;
		this.flags = other.flags;
		this.shapeIndex = other.shapeIndex;
		this.state = other.state;
		this.frame = other.frame;
		this.subFrame = other.subFrame;
		this.changed = other.changed;
		this.bounds = other.bounds;
	}

	void setType(int newType) {
		this.type = (byte) newType;
		this.shape = SceneManager.shapeTables[this.type];
	}

	/**
	 * Restarts the animation from frame 0 and clears changed. State -1 sets shapeIndex to -1, which
	 * makes advance return -1 and leaves the bounds unchanged.
	 */
	void setState(int newState) {
		this.changed = false;
		this.state = (byte) newState;
		if (this.state == -1) {
			this.shapeIndex = -1;
			this.frame = -1;
			this.updateBounds();
		} else {
			this.subFrame = 0;
			this.frame = 0;
			this.shapeIndex = (byte) this.shape.getFrameShape(this.state, this.frame);
			this.updateBounds();
		}
	}

	void setPending(int id, int scriptIndex) {
		this.id = (short) id;
		this.scriptIndex = (short) scriptIndex;
	}

	/**
	 * Each entry of boxes is 8 bytes; bytes 0 to 3 give the x, y, width and height of the box
	 * used here. Mirroring negates the x offset and the width.
	 */
	void updateBounds() {
		byte[] offsets = this.shape.boxes;
		if (this.shapeIndex != -1 && offsets != null) {
			this.bounds[1] = offsets[this.shapeIndex * 8 + 1];
			this.bounds[3] = offsets[this.shapeIndex * 8 + 3];
			if (this.flags[0]) {
				this.bounds[0] = (byte) (-offsets[this.shapeIndex * 8 + 0]);
				this.bounds[2] = (byte) (-offsets[this.shapeIndex * 8 + 2]);
			} else {
				this.bounds[0] = offsets[this.shapeIndex * 8 + 0];
				this.bounds[2] = offsets[this.shapeIndex * 8 + 2];
			}

		}
	}

	/**
	 * Drawing also ticks the animation by one sub-frame, so a block that is not drawn does not
	 * animate.
	 */
	public void draw() {
		if (this.shape != null) {
			this.shape.drawShape(this.posX >> 8, this.posY >> 8, this.flags[0], this.flags[1], this.shapeIndex);
			this.advance(0);
		}
	}

	/**
	 * A step of 0 counts one tick of the current frame and moves on once the count reaches that
	 * frame's tick count. A non-zero step jumps frames. Past the last frame the frame is held and
	 * changed is set, which think and onStateEnd read as the animation having finished.
	 */
	int advance(int step) {
		if (this.shapeIndex < 0) {
			return -1;
		} else if (step != 0) {
			this.frame += step;
			if (this.frame >= this.shape.counts[this.state]) {
				--this.frame;
				this.changed = true;
			}
			this.shapeIndex = (byte) this.shape.getFrameShape(this.state, this.frame);
			this.updateBounds();
			this.subFrame = 0;
			return this.shapeIndex;
		} else {
			if (this.subFrame < 0) {
				return -1;             //不合理的frame时， 返回-1
			} else {
				++this.subFrame;
				if (this.subFrame < this.shape.getFrameTicks(this.state, this.frame)) {
					return this.shapeIndex;
				} else {
					this.advance(1);
					return this.shapeIndex;
				}
			}
		}
	}

	void setMirrored(boolean mirrored) {
		if (this.flags[0] != mirrored) {
			this.flags[0] = mirrored;
			this.updateBounds();
		}
	}

	/**
	 * flags[2] stops all per-type updates; onStateEnd sets it.
	 */
	public void update() {
		if (!this.flags[2]) {
			if (this.shapeIndex != -1) {
				switch (this.type) {
					case 1:
						slideShips();
						break;
					case 2:
						finishExplosion();
						break;
					case 3:
						// Type 3 only reacts to input while ScriptEngine.halted is true.
						if (ScriptEngine.halted) {
							this.think();
						}
						break;
					case 6:
						this.onStateEnd();
				}

			}
		}
	}

	/**
	 * Returns left, top, right and bottom relative to the position. With an x of 2 and a width of
	 * 10, the unmirrored result is 2 and 12. Mirrored, these are stored as -2 and -10, giving left
	 * -12 and right -2.
	 */
	byte[] getBounds() {
		if (this.bounds == null) {
			this.updateBounds();
		}

		byte[] result = new byte[4];
		result[1] = this.bounds[1];
		result[3] = (byte) (this.bounds[3] + this.bounds[1]);
		if (this.flags[0]) {
			result[0] = (byte) (this.bounds[0] + this.bounds[2]);
			result[2] = this.bounds[0];
		} else {
			result[0] = this.bounds[0];
			result[2] = (byte) (this.bounds[0] + this.bounds[2]);
		}

		return result;
	}

	/**
	 * Same layout, built from bytes 4 to 7 on every call. It is all zeros when there is no
	 * shapeIndex or no offsets, and fitsAt treats that zero-width box as no overlap.
	 */
	byte[] getShapeBounds() {
		byte[] offsets = this.shape.boxes;
		byte[] result = new byte[4];
		if (this.shapeIndex != -1 && offsets != null) {
			result[1] = offsets[this.shapeIndex * 8 + 4 + 1];
			result[3] = (byte) (offsets[this.shapeIndex * 8 + 4 + 1] + offsets[this.shapeIndex * 8 + 4 + 3]);
			if (this.flags[0]) {
				result[0] = (byte) (-(offsets[this.shapeIndex * 8 + 4 + 0] + offsets[this.shapeIndex * 8 + 4 + 2]));
				result[2] = (byte) (-offsets[this.shapeIndex * 8 + 4 + 0]);
			} else {
				result[0] = offsets[this.shapeIndex * 8 + 4 + 0];
				result[2] = (byte) (offsets[this.shapeIndex * 8 + 4 + 0] + offsets[this.shapeIndex * 8 + 4 + 2]);
			}

			return result;
		} else {
			return result;
		}
	}

	boolean collidesWith(Block other) {
		return this.fitsAt(other.posX, other.posY, other.getShapeBounds());
	}

	boolean collidesWithBounds(Block other) {
		return this.fitsAt(other.posX, other.posY, other.getBounds());
	}

	/**
	 * Edges are inclusive, so boxes that only touch count as overlapping.
	 */
	boolean fitsAt(int x, int y, byte[] box) {
		if (box[0] == box[2]) {
			return false;
		} else {
			byte[] own = this.getBounds();
			// The shift applies after the subtraction, so the pixel difference is floored: a
			// fixed-point difference of -1 gives -1 pixel.
			int dx = x - this.posX >> 8;
			int dy = y - this.posY >> 8;
			if (dx + box[0] > own[2]) {
				return false;
			} else if (dy + box[1] > own[3]) {
				return false;
			} else if (dx + box[2] < own[0]) {
				return false;
			} else {
				return dy + box[3] >= own[1];
			}
		}
	}

	public void setPosition(int x, int y) {
		this.posX = x << 8;
		this.posY = y << 8;
	}

	/**
	 * Only states 2 to 5 act. The first active sprite whose bounds meet this block becomes
	 * SceneManager.hotspot. A sprite of type 0 in state 0 or 1 gives state 5 or 4; any other type
	 * gives 3.
	 */
	void think() {
		Block sprite = null;
		byte oldState = this.state;
		byte newState;
		byte current = newState = this.state;
		switch (current) {
			case 2:
				this.handleInput();

				for (int i = 0; i < SceneManager.activeSprites.size(); ++i) {
					sprite = (Block) SceneManager.activeSprites.elementAt(i);
					if (sprite.collidesWithBounds(this)) {
						SceneManager.hotspot = sprite;
						if (sprite.type == 0) {
							if (sprite.state == 0) {
								newState = 5;
							} else if (sprite.state == 1) {
								newState = 4;
							}
						} else {
							newState = 3;
						}
						break;
					}

					sprite = null;
				}
				break;
			case 3:
				// Key 5 starts the script held in the hotspot's scriptIndex instead of moving.
				if (SceneManager.getKeyState((byte) 5) >= 1) {
					ScriptEngine.startScript(SceneManager.hotspot.scriptIndex);
				} else {
					this.handleInput();


					// With no active sprites the loop does not run and the state stays as it is.
					for (int i = 0; i < SceneManager.activeSprites.size(); ++i) {
						sprite = (Block) SceneManager.activeSprites.elementAt(i);
						if (sprite.collidesWithBounds(this)) {
							SceneManager.hotspot = sprite;
							if (sprite.type == 0) {
								if (sprite.state == 0) {
									newState = 5;
								} else if (sprite.state == 1) {
									newState = 4;
								}
							} else {
								newState = 3;
							}
							break;
						}

						newState = 2;
						sprite = null;
					}
				}
				break;
			case 4:
			case 5:
				if (SceneManager.getKeyState((byte) 5) >= 1) {
					ScriptEngine.startScript(SceneManager.hotspot.scriptIndex);
				} else {
					this.handleInput();


					for (int i = 0; i < SceneManager.activeSprites.size(); ++i) {
						sprite = (Block) SceneManager.activeSprites.elementAt(i);
						if (sprite.collidesWithBounds(this)) {
							SceneManager.hotspot = sprite;
							if (sprite.type == 0) {
								if (sprite.state == 0) {
									newState = 5;
								} else if (sprite.state == 1) {
									newState = 4;
								}
							} else {
								newState = 3;
							}
							break;
						}

						newState = 2;
						sprite = null;
					}
				}
		}

		// changed re-enters the same state, so an ended animation starts again.
		if (oldState != newState || this.changed) {
			this.setState(newState);
		}
		sprite = null;

	}

	/**
	 * States 12 to 14 act only once their animation has ended. flags[2] then stops further
	 * updates, and state 14 also falls back to state 2.
	 */
	public void onStateEnd() {
		byte state = this.state;
		switch (state) {
			case 12:
				if (this.changed) {
					SceneManager.loadStage = -1;
					this.flags[2] = true;
				}
				break;
			case 13:
				if (this.changed) {
					SceneManager.loadStage = -1;
					this.flags[2] = true;
				}
				break;
			case 14:
				if (this.changed) {
					SceneManager.loadStage = -1;
					this.flags[2] = true;
					this.setState(2);
				}
		}

	}

	/**
	 * Moves at most 4 pixels (1024) per call, in one direction only; keys are checked in the order
	 * 4, 6, 2, 8. A position past an edge is pushed back by one step rather than clamped. 45056
	 * and 53248 are 176 and 208 pixels.
	 */
	private void handleInput() {
		int step = 1024;
		if (SceneManager.getKeyState((byte) 4) >= 1) {
			this.posX -= step;
		} else if (SceneManager.getKeyState((byte) 6) >= 1) {
			this.posX += step;
		} else if (SceneManager.getKeyState((byte) 2) >= 1) {
			this.posY -= step;
		} else if (SceneManager.getKeyState((byte) 8) >= 1) {
			this.posY += step;
		}

		if (this.posX < step) {
			this.posX += step;
		} else if (this.posX > 45056 - step) {
			this.posX -= step;
		}

		if (this.posY < step) {
			this.posY += step;
		} else if (this.posY > 53248 - step) {
			this.posY -= step;
		}

	}

	/**
	 * While selected is non-zero, slides a block whose state matches one of the two shipTypes
	 * entries 2 pixels (512) per call. Positions are measured from x = 88. Modes 2 and 5 pair with
	 * the entry before; the others pair with the entry after.
	 */
	public void slideShips() {
		byte state = this.state;
		int offset = 88;
		int rightLimit = 0;
		int leftLimit = 0;
		byte left;
		byte right;
		if (SceneManager.selectedPart == 2 || SceneManager.selectedPart == 5) {
			right = SceneManager.shipTypes[SceneManager.selectedPart];
			left = SceneManager.shipTypes[SceneManager.selectedPart - 1];
		} else {
			left = SceneManager.shipTypes[SceneManager.selectedPart];
			right = SceneManager.shipTypes[SceneManager.selectedPart + 1];
		}

		int pos;
		if (left == state && SceneManager.selected > 0) {
			switch (state) {
				case 1:
				case 4:
					if (SceneManager.selectedPart != 0 && SceneManager.selectedPart != 3) {
						leftLimit = 32;
					} else {
						leftLimit = 16;
					}
					break;
				case 2:
				case 5:
					if (SceneManager.selectedPart != 0 && SceneManager.selectedPart != 3) {
						leftLimit = 16;
					} else if (right != 1 && right != 4) {
						leftLimit = -12;
					} else {
						leftLimit = 0;
					}
					break;
				case 3:
				case 6:
					if (SceneManager.selectedPart != 0 && SceneManager.selectedPart != 3) {
						leftLimit = 0;
					} else if (right != 1 && right != 4) {
						leftLimit = -28;
					} else {
						leftLimit = -16;
					}
			}

			pos = this.posX >> 8;
			if (pos - offset >= leftLimit) {
				// Value 2 marks the left entry as in place; value 4 marks the right one.
				SceneManager.selected |= 2;
			} else {
				this.posX += 512;
			}
		}

		if (right == state && SceneManager.selected > 0) {
			switch (state) {
				case 1:
				case 4:
					if (SceneManager.selectedPart != 0 && SceneManager.selectedPart != 3) {
						rightLimit = 16;
					} else {
						rightLimit = 0;
					}
					break;
				case 2:
				case 5:
					if (SceneManager.selectedPart != 0 && SceneManager.selectedPart != 3) {
						if (left != 1 && left != 4) {
							rightLimit = 0;
						} else {
							rightLimit = -12;
						}
					} else {
						rightLimit = -28;
					}
					break;
				case 3:
				case 6:
					if (SceneManager.selectedPart != 0 && SceneManager.selectedPart != 3) {
						if (left != 1 && left != 4) {
							rightLimit = -16;
						} else {
							rightLimit = -28;
						}
					} else {
						rightLimit = -44;
					}
			}

			pos = this.posX >> 8;
			if (pos - offset <= rightLimit) {
				SceneManager.selected |= 4;
			} else {
				this.posX -= 512;
			}
		}

		// both sides in place: swap the two entries
		if (SceneManager.selected == 7) {
			// 7 needs bit 1 set as well as both arrivals. Clearing selected stops any further
			// sliding.
			SceneManager.selected = 0;
			if (SceneManager.selectedPart != 2 && SceneManager.selectedPart != 5) {
				SceneManager.shipTypes[SceneManager.selectedPart] = (byte) right;
				SceneManager.shipTypes[SceneManager.selectedPart + 1] = (byte) left;
			} else {
				SceneManager.shipTypes[SceneManager.selectedPart] = (byte) left;
				SceneManager.shipTypes[SceneManager.selectedPart - 1] = (byte) right;
			}
		}

	}

	/**
	 * In state 0, once the animation ends, loadStage is set to -1.
	 */
	void finishExplosion() {
		byte state = this.state;
		switch (state) {
			case 0:
				if (this.changed) {
					SceneManager.loadStage = -1;
				}
		}
	}
}
