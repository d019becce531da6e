/*
 * Drives one guest through being served at a sink, sitting at a seat, running a rush or swipe
 * errand, and collecting rewards, all from a single paint call that both draws and advances it.
 * The entry methods activateNextTarget, startAttack, startAnchorAction and startSwipeAction claim
 * a sink, seat, cabinet or stove in the shared GameScene and set the state flags. paint then
 * counts ticks against multiples of 33, shrinks or grows progress, and ends a visit through
 * markTargetHit or releaseTarget, both of which go through reset. progress is a bar kept between 0
 * and three track widths; paintTrack draws it, and it also selects the shadow sequence and the
 * final money award. Every money addition is capped at 999999.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Per-frame state machine for one guest. paint() both draws the guest and advances it, so every
 * timer here counts paint calls. The states are active (at a sink), attaching (at a seat,
 * optionally rushing or swiping), hitResponding and retreating; finishing runs alongside them.
 */
public final class Guest
{
	private Actor primaryFx; 
	private Actor hitEffect;   
	private Actor shadow;
	private Actor backEffect;  
	private Actor frontEffect;  
	private Actor topEffect;   
	private Actor forwardEffect;   
	private Sprite targetMarker; 
	private Sprite trackLayer;  
	private Sprite tileLayer;
	private Actor hammerEffect; 
	private Actor smashEffect;  
	private Actor deathAnims[]; 
	private Actor cursorSprite;   
	/**
	 * Bar fill in pixels, from 0 to 3 * trackLayer width. It starts full and is refilled after a
	 * finish and in releaseTarget.
	 */
	private int progress;
	/**
	 * Counts frames while progress is exactly 0. adjustProgress clears it, so an empty bar reached
	 * through adjustProgress triggers its `% 99` checks on the very next frame.
	 */
	private int idleTicks;
	private boolean active;
	private boolean attaching;
	private boolean swiping;
	private boolean rushing;
	private boolean retreating;
	private boolean hitResponding;
	private boolean finishing;
	private boolean waiting;
	/**
	 * Scales the seat timers. The seat is released every 33 * speedIndex attack ticks, and the
	 * bar-shrink steps are spaced 33 * speedIndex / 6 apart.
	 */
	private short speedIndex;
	/**
	 * An active guest is finished every 33 * spawnInterval elapsed ticks while its bar is not
	 * empty.
	 */
	private short spawnInterval;
	private int column;  
	private int row; 
	private int targetId;
	private int elapsedTicks; 
	private int attackTicks;
	/**
	 * Queue number of this guest's order item, or -1 when it has none.
	 */
	private int slotId = -1;
	private int deathTicks;
	private int retreatTicks;
	private boolean suppressCounter;
	/**
	 * Counts frames on which the finishing reward animation shows its last frame. The animation is
	 * drawn only while the count is below 2, and the payout happens once it passes 5.
	 */
	private int deathCounter; 	
	/**
	 * -1 means no effect is playing, 0 means a drop effect and 1 means a gain effect.
	 * adjustProgress sets it from the sign of its delta.
	 */
	private byte animState = -1;
	private int animTicks = -1;
	/**
	 * Counts frames on which cursorSprite shows frame 2. The cursor is drawn up to a count of 3,
	 * and primaryFx starts animating at 4.
	 */
	private int hitCount;
	/**
	 * Selects which drop effect is drawn. Each shift branch leaves one of attackMode and
	 * attackPhase set, and that value picks frontEffect, topEffect or forwardEffect.
	 */
	private byte attackMode = -1; 
	private byte attackPhase = -1;  
	/**
	 * Step count for the seat-shrink schedule, kept from 1 to 6.
	 */
	private int powerMultiplier = 1;
	
	private GameScene world;
	/**
	 * Time passed to every advanceTime call on each paint.
	 */
	private long frameTime = 33;
	
	public Guest(MainCanvas main, GameScene field, Actor indicator, Actor primaryFx, 
	     Actor hitEffect, Actor shadow, Sprite targetMarker, 
	      Sprite trackLayer, Sprite tileLayer, Actor hammerEffect, Actor smashEffect, 
	      Actor backEffect, Actor frontEffect, Actor topEffect, Actor forwardEffect, 
	      short speedIndex, short spawnInterval)
	{
		this.world = field;
		this.cursorSprite = indicator;
		this.primaryFx = primaryFx;
		this.hitEffect = hitEffect;
		this.shadow = shadow;
		this.backEffect = backEffect;
		this.frontEffect = frontEffect;
		this.topEffect = topEffect;
		this.forwardEffect = forwardEffect;
		this.targetMarker = targetMarker;
		this.trackLayer = trackLayer;
		this.tileLayer = tileLayer;
		this.hammerEffect = hammerEffect;
		this.smashEffect = smashEffect;
		this.speedIndex = speedIndex;
		this.spawnInterval = spawnInterval;
		
		// Uses the same random sequence choice as reset and the complete methods.
		primaryFx.setSequence(field.randomInt(3));
		// One reward animation per table level. upgradeLevels[4] and upgradeLevels[5] index this
		// array, so they must be 0 to 2, as must the finishing band 0 to 2.
		deathAnims = new Actor[3];
		
		for (int i = 0; i < 3; i++)
		{
			deathAnims[i] = new Actor(field.goldAnims[i]);
		}

		// Guests start with a full bar.
		progress = trackLayer.getWidth() * 3;
		System.gc();
	}
	
	public final void paint(Graphics graphics)
	{
		if (active)
		{
			// Isometric tile placement: each column step moves 21 right and 10 down, and each row
			// step moves 21 left and 10 down. Example: column 2, row 1 gives x = originX - 42 + 42
			// = originX and y = originY + 30.
			primaryFx.setPosition(world.originX - (row + 1) * 21 + column * 21, world.originY + 
					(column + row) * 10);
			primaryFx.paint(graphics, 0, 0);
			
			if (hitCount >= 4)
			{
				primaryFx.advanceTime(20);
			}
			
			shadow.setPosition(world.originX - (row + 1) * 21 + column * 21, world.originY + 
					(column + row) * 10);
			shadow.paint(graphics, 0, 0);
			
			// The cursor hint plays only until hitCount reaches 4. After that the branch above
			// animates the guest instead.
			if (hitCount <= 3)
			{
				cursorSprite.setPosition(primaryFx.offsetX, primaryFx.offsetY);
				cursorSprite.paint(graphics, 0, 0);
				cursorSprite.advanceTimeToEnd(frameTime);
				
				if (cursorSprite.frameIndex == 2)
				{
					hitCount++;
				}
			}
			
			paintTrack(graphics, primaryFx);
			
			{
				// Ends an effect only after at least 33 ticks and once its frame index equals
				// currentSequence.length / 4 - 1. Every animation in this class uses that same
				// last-frame test.
				if (animState == 0)
				{
					// attackMode is still 0 here after a low-gauge drop, because that branch
					// clears only attackPhase.
					if (attackMode == 0)
					{
						frontEffect.setPosition(primaryFx.offsetX + primaryFx.getWidth() - 8, 
								primaryFx.offsetY - 10 - frontEffect.getHeight());
						frontEffect.advanceTime(frameTime);
						frontEffect.paint(graphics, 0, 0);
						
						if (animTicks >= 33 && 
								frontEffect.frameIndex == frontEffect.currentSequence.length / 4 - 1)
						{
							frontEffect.frameIndex = 0;
							animState = -1;
							animTicks = 0;
						}
					}
					else if (attackPhase == 0)
					{
						topEffect.setPosition(primaryFx.offsetX + primaryFx.getWidth() - 8, 
								primaryFx.offsetY - 10 - topEffect.getHeight());
						topEffect.advanceTime(frameTime);
						topEffect.paint(graphics, 0, 0);
						
						if (animTicks >= 33 && 
								topEffect.frameIndex == topEffect.currentSequence.length / 4 - 1)
						{
							topEffect.frameIndex = 0;
							animState = -1;
							animTicks = 0;
						}
					}
					
					animTicks++;
				}
				else if (animState == 1)
				{
					forwardEffect.setPosition(primaryFx.offsetX + primaryFx.getWidth() - 8, 
							primaryFx.offsetY - 10 - forwardEffect.getHeight());
					forwardEffect.advanceTime(frameTime);
					forwardEffect.paint(graphics, 0, 0);
					
					if (animTicks >= 33 && 
							forwardEffect.frameIndex == forwardEffect.currentSequence.length / 4 - 
							1)
					{
						forwardEffect.frameIndex = 0;
						animState = -1;
						animTicks = 0;
					}
					
					animTicks++;
				}
				
				// Example: with spawnInterval 5 the guest finishes at elapsedTicks 165.
				// markTargetHit calls reset, which zeroes elapsedTicks, so this fires once per
				// visit.
				if (progress > 0 && elapsedTicks > 0 && elapsedTicks % 
						(33 * spawnInterval) == 0)
				{
					markTargetHit();
				}

				// With an empty bar the guest finishes at once when idleTicks is a multiple of 99,
				// including 0.
				if (progress <= 0 && idleTicks % 99 == 0)
				{
					markTargetHit();
				}
				
				if (progress == 0)
				{
					idleTicks++;
				}
				
				// Only the first patience waiter is consulted. elementAt(0) needs the Vector to be
				// non-empty, or it throws.
				PatienceWaiter patienceWaiter = 
						(PatienceWaiter) world.patienceWaiters.elementAt(0);
				
				if (!patienceWaiter.isActive())
				{
					// Periodically shift the bar depending on the gauge and litter count
					if (animState == -1 && elapsedTicks > 0 && 
							elapsedTicks % (33 * world.maxSlots) == 0)
					{
						if (world.gauge <= 50)
						{
							attackMode = 0;
						}
						else if (world.gauge > 50)
						{
							attackMode = 1;
						}

						// Litter is counted as active trash bags plus visible bins.
						int count = 0;
						
						for (int i = 0; i < world.trashBags.size(); i++)
						{
							TrashBag bag = (TrashBag) world.trashBags.elementAt(i);
							
							if (bag.isActive())
							{
								count++;
							}
						}

						for (int i = 0; i < world.trashBins.size(); i++)
						{
							TrashBin bin = (TrashBin) world.trashBins.elementAt(i);
							
							if (bin.isVisible())
							{
								count++;
							}
						}

						if (count >= 1)
						{
							attackPhase = 0;
						}
						else if (count == 0)
						{
							attackPhase = 1;
						}
						
						// For a gauge up to 50, higher bands need a larger random draw and subtract
						// less. With width 10 the drops are 20, 15, 10, 5 and 5.
						if (attackMode == 0)
						{
							if (world.gauge <= 10)
							{
								if (world.randomInt(100) > 0)
								{
									adjustProgress(-1 * (trackLayer.getWidth() << 1));
								}
							}
							else if (world.gauge > 10 && world.gauge <= 20)
							{
								if (world.randomInt(100) > 20)
								{
									adjustProgress(-1 * (trackLayer.getWidth() + trackLayer.getWidth() / 2));
								}
							}
							else if (world.gauge > 20 && world.gauge <= 30)
							{
								if (world.randomInt(100) > 20)
								{
									adjustProgress(-1 * trackLayer.getWidth());
								}
							}
							else if (world.gauge > 30 && world.gauge <= 40)
							{
								if (world.randomInt(100) > 40)
								{
									adjustProgress(-1 * (trackLayer.getWidth() / 2));
								}
							}
							else if (world.gauge > 40 && world.gauge <= 50)
							{
								if (world.randomInt(100) > 90)
								{
									adjustProgress(-1 * (trackLayer.getWidth() / 2));
								}
							}

							attackPhase = -1;
						}
						else if (attackPhase == 0)
						{
							if (count == 1)
							{
								if (world.randomInt(100) > 50)
								{
									adjustProgress(-1 * 
											(trackLayer.getWidth() / 2));
								}
							}
							else if (count == 2)
							{
								if (world.randomInt(100) > 40)
								{
									adjustProgress(-1 * 
											(trackLayer.getWidth() / 2));
								}
							}
							else if (count == 3)
							{
								if (world.randomInt(100) > 30)
								{
									adjustProgress(-1 * 
											trackLayer.getWidth());
								}
							}
							else if (count >= 4 && count <= 5)
							{
								if (world.randomInt(100) > 20)
								{
									adjustProgress(-1 * 
											trackLayer.getWidth());
								}
							}
							else if (count >= 5 && count <= 7)
							{
								if (world.randomInt(100) > 20)
								{
									adjustProgress(-1 * 
											(trackLayer.getWidth() + trackLayer.getWidth() / 2));
								}
							}
							else if (count >= 8)
							{
								if (world.randomInt(100) > 1)
								{
									adjustProgress(-1 * (trackLayer.getWidth() << 1));
								}
							}

							// Keeping attackPhase at 0 makes the next frames draw topEffect.
							attackMode = -1;
						}
						else if (attackMode == 1 && attackPhase == 1)
						{
							if (world.gauge > 50)
							{
								if (world.randomInt(100) > 50)
								{
									adjustProgress(trackLayer.getWidth() / 2);
								}
							}
							
							attackMode = -1;
							attackPhase = -1;
						}
					}
				}
				
				// Incremented after the checks, so the `elapsedTicks > 0` guards skip the first
				// frame.
				elapsedTicks++;
			}
		}
		else if (attaching)
		{
			// A seated guest is drawn 4 pixels right and 5 up from its tile position.
			hitEffect.setPosition(world.originX - (row + 1) * 21 + column * 
					21 + 4, 
					world.originY + (column + row) * 10 - 5);
			hitEffect.paint(graphics, 0, 0);
			shadow.setPosition(world.originX - (row + 1) * 21 + 
					column * 21 + 4, world.originY + (column + row) * 10 - 5);
			shadow.paint(graphics, 0, 0);
			
			if (rushing)
			{
				smashEffect.setPosition(hitEffect.offsetX + 4, hitEffect.offsetY - 
						smashEffect.getHeight() - 20);
				smashEffect.paint(graphics, 0, 0);
				smashEffect.advanceTime(frameTime);
			}
			else if (swiping)
			{
				hammerEffect.setPosition(hitEffect.offsetX + 4, hitEffect.offsetY - 
						hammerEffect.getHeight() - 20);
				hammerEffect.paint(graphics, 0, 0);
				hammerEffect.advanceTime(frameTime);
			}
			
			// Becomes 1 when an enabled seat carries this targetId. The marker is drawn above the
			// guest, and the bar-shrink below is skipped.
			int result = 0;
			
			for (int i = 0; i < world.seats.size(); i++)
			{
				Seat seat = (Seat)world.seats.elementAt(i);
				
				if (seat.isEnabled() && seat.getUpper() == targetId)
				{
					result = 1;
					targetMarker.setPosition(hitEffect.offsetX + 
							(hitEffect.getWidth() - 
							targetMarker.getWidth()) / 
							2, hitEffect.offsetY - 
							targetMarker.getHeight() / 
							3);
					targetMarker.paint(graphics);
				}
			}
			
			paintTrack(graphics, hitEffect);
			
			if (animState == 0)
			{
				backEffect.setPosition(hitEffect.offsetX + hitEffect.getWidth() - 8, 
						hitEffect.offsetY - 10 - backEffect.getHeight());
				backEffect.advanceTime(frameTime);
				backEffect.paint(graphics, 0, 0);
				
				if (animTicks >= 33 && 
						backEffect.frameIndex == backEffect.currentSequence.length / 4 - 1)
				{
					backEffect.frameIndex = 0;
					animState = -1;
					animTicks = 0;
				}
				
				animTicks++;
			}
			else if (animState == 1)
			{
				forwardEffect.setPosition(hitEffect.offsetX + hitEffect.getWidth() - 8, 
						hitEffect.offsetY - 10 - forwardEffect.getHeight());
				forwardEffect.advanceTime(frameTime);
				forwardEffect.paint(graphics, 0, 0);
				
				if (animTicks >= 33 && 
						forwardEffect.frameIndex == forwardEffect.currentSequence.length / 4 - 1)
				{
					forwardEffect.frameIndex = 0;
					animState = -1;
					animTicks = 0;
				}
				
				animTicks++;
			}

			// Example: speedIndex 4 releases the seat at attackTicks 132. reset zeroes
			// attackTicks, so this happens once per seating.
			if (progress > 0 && attackTicks > 0 && attackTicks % 
					(33 * speedIndex) == 0)
			{
				releaseTarget();
			}

			if (progress <= 0 && idleTicks % 99 == 0)
			{
				releaseTarget();
			}
			
			if (progress == 0)
			{
				idleTicks++;
			}
			
			PatienceWaiter patienceWaiter = 
					(PatienceWaiter) world.patienceWaiters.elementAt(0);
			NewspaperWaiter newspaperWaiter = 
					(NewspaperWaiter) world.newspaperWaiters.elementAt(0);

			// Java evaluates (33 * speedIndex) / 6 * powerMultiplier from left to right. Example:
			// speedIndex 4 gives 132 / 6 = 22, so the bar shrinks at ticks 22, 44, ... up to 132.
			// The multiplier stops at 6, so no step fires after the sixth.
			if (result != 1 && (patienceWaiter.isActive() == false && 
					newspaperWaiter.isActive() == false))
			{
				if (attackTicks == 33 * speedIndex / 6 * powerMultiplier)
				{
					// Changes progress directly rather than through adjustProgress, so idleTicks
					// and the shadow sequence are left as they were. animState is set by hand
					// below so that backEffect plays.
					progress -= trackLayer.getWidth() / 2;

					if (progress <= 0)
					{
						progress = 0;
					}
					
					powerMultiplier++;
					
					if (powerMultiplier >= 7)
					{
						powerMultiplier = 6;
					}
					
					animState = 0;
				}
			}
			
			attackTicks++;
		}
		else if (hitResponding)
		{
			// While not waiting, the guest is drawn at its tile, and the sap animation appears
			// once the first stove waiter reaches frame 6.
			if (!waiting)
			{
				hitEffect.setPosition(world.originX - (row + 1) * 21 + column * 21 + 2,
						world.originY + (column + row) * 10 - 7);
				hitEffect.paint(graphics, 0, 0);
				shadow.setPosition(world.originX - (row + 1) * 21 + column * 21 + 2, 
						world.originY + (column + row) * 10 - 7);
				shadow.paint(graphics, 0, 0);
				
				StoveWaiter anim = 
						(StoveWaiter)world.stoveWaiters.elementAt(0);
				
				if (anim.getFrame() >= 6)
				{
					world.sapAnim.setPosition(hitEffect.offsetX + 7, hitEffect.offsetY - 7);
					world.sapAnim.paint(graphics, 0, 0);
				}
			}
			
			// sapAnim advances every frame, even while the reward plays.
			world.sapAnim.advanceTime(frameTime);
			
			if (!waiting)
			{
				// After 33 * unitStatsF[level][0] ticks the guest is reset and waits. reset does
				// not move hitEffect, so the reward below appears where the guest last stood.
				deathTicks++;
				
				if (deathTicks >= 33 * 
						LevelTables.unitStatsF[world.upgradeLevels[5]][0])
				{
					reset();
					deathTicks = 0;
					waiting = true;
				}
			}
			else
			{
				deathAnims[world.upgradeLevels[5]].advanceTimeToEnd(frameTime);
				deathAnims[world.upgradeLevels[5]].setPosition(hitEffect.offsetX + 10, 
						hitEffect.offsetY - 20);
				deathAnims[world.upgradeLevels[5]].paint(graphics, 0, 0);

				if (deathAnims[world.upgradeLevels[5]].frameIndex == 
						deathAnims[world.upgradeLevels[5]].
						currentSequence.length / 4 - 1)
				{  
					// The payout is unitStatsF[level][1]. It is also shown through popupAmount.
					world.money += LevelTables.unitStatsF[world.upgradeLevels[5]][1];
					
					if (world.money >= 999999)
					{
						world.money = 999999;
					}

					world.popupAmount = LevelTables.unitStatsF[world.upgradeLevels[5]][1];
					
					deathAnims[world.upgradeLevels[5]].frameIndex = 0;
					// Clearing both flags leaves the guest idle, ready for a new start call.
					waiting = false;
					hitResponding = false;
					
					world.sapAnim.frameIndex = 0;
				}
			}
		}
		else if (retreating)
		{
			if (!waiting)
			{
				// Same timing as hitResponding, using unitStatsE and upgradeLevels[4].
				retreatTicks++;
				
				if (retreatTicks >= 33 * 
						LevelTables.unitStatsE[world.upgradeLevels[4]][0])
				{
					reset();
					retreatTicks = 0;
					waiting = true;
				}
			}
			else
			{
				CabinetWaiter cabinetWaiter = (CabinetWaiter)world.cabinetWaiters.elementAt(0);

				// The reward waits until the cabinet waiter is neither active nor animating;
				// upgradeLevels[4] must be 0 to 2.
				if (!cabinetWaiter.isActive() && !cabinetWaiter.isAnimating())
				{
					deathAnims[world.upgradeLevels[4]].advanceTimeToEnd(frameTime);
					// This position does not depend on column or row. It works out to originX +
					// 41, originY - 5.
					deathAnims[world.upgradeLevels[4]].setPosition(
							world.originX - 21 + 42 + 20, world.originY + 20 - 25);
					deathAnims[world.upgradeLevels[4]].paint(graphics, 0, 0);

					if (deathAnims[world.upgradeLevels[4]].frameIndex == 
							deathAnims[world.upgradeLevels[4]].
							currentSequence.length / 4 - 1)
					{  
						world.money += LevelTables.unitStatsE[world.upgradeLevels[4]][1];

						if (world.money >= 999999)
						{
							world.money = 999999;
						}

						world.popupAmount = 
								LevelTables.unitStatsE[world.upgradeLevels[4]][1];

						deathAnims[world.upgradeLevels[4]].frameIndex = 0;
						waiting = false;
						retreating = false;
						retreatTicks = 0;

						// Lets the cabinet waiter start its next round.
						cabinetWaiter.clearComplete();
					}
				}
			}
		}
		
		// Checked after the state branches, so a finishing reward can play on the same frame as
		// any of them.
		if (finishing)
		{
			int result = 0;
			
			// The reward appears at the sink position where primaryFx was last placed.
			int posX = primaryFx.offsetX;
			int posY = primaryFx.offsetY;
			long time = frameTime;

			// Bands by integer division: progress 0 to 14 uses animation 0, 15 to 29 uses 1, and
			// 30 or more uses 2. A fuller bar gives the larger animation.
			if (progress / 5 <= 2)
			{
				if (deathCounter < 2)
				{
					deathAnims[0].advanceTimeToEnd(time);
					deathAnims[0].setPosition(posX + 10, posY - 20);
					deathAnims[0].paint(graphics, 0, 0);
				}

				if (deathAnims[0].frameIndex == 
						deathAnims[0].currentSequence.length / 4 - 1)
				{
					deathCounter++;
					
					if (deathCounter > 5)
					{
						// addScore reads progress before the refill below, so the award matches
						// the bar at finish.
						addScore();

						progress = trackLayer.getWidth() * 3;
						idleTicks = 0;
						deathAnims[0].frameIndex = 0;
						result = 1;
						
						Sink sink = null;
						
						for (int i = 0; i < world.sinks.size(); i++)
						{
							sink = (Sink) world.sinks.elementAt(i);

							// Unlocks the sink again so that activateNextTarget can hand it to a
							// guest.
							if (sink.getThreshold() == targetId)
							{
								sink.setUnlocked(false);
								break;
							}
						}
					}
				}
			}
			else if (progress / 5 > 2 && progress / 5 <= 5)
			{
				if (deathCounter < 2)
				{
					deathAnims[1].advanceTimeToEnd(time);
					deathAnims[1].setPosition(posX + 10, posY - 20);
					deathAnims[1].paint(graphics, 0, 0);
				}

				if (deathAnims[1].frameIndex == 
						deathAnims[1].currentSequence.length / 4 - 1)
				{
					deathCounter++;
					
					if (deathCounter > 5)
					{
						addScore();
						
						progress = trackLayer.getWidth() * 3;
						idleTicks = 0;
						deathAnims[1].frameIndex = 0;
						result = 2;
						
						Sink sink = null;
						
						for (int i = 0; i < world.sinks.size(); i++)
						{
							sink = (Sink) world.sinks.elementAt(i);

							if (sink.getThreshold() == targetId)
							{
								sink.setUnlocked(false);
								break;
							}
						}
					}
				}
			}
			else if (progress / 5 > 5)
			{
				if (deathCounter < 2)
				{
					deathAnims[2].advanceTimeToEnd(time);
					deathAnims[2].setPosition(posX + 10, posY - 20);
					deathAnims[2].paint(graphics, 0, 0);
				}

				if (deathAnims[2].frameIndex == 
						deathAnims[2].currentSequence.length / 4 - 1)
				{
					deathCounter++;
					
					if (deathCounter > 5)
					{
						addScore();
						
						progress = trackLayer.getWidth() * 3;
						idleTicks = 0;
						deathAnims[2].frameIndex = 0;
						result = 3;
						
						Sink sink = null;
						
						for (int i = 0; i < world.sinks.size(); i++)
						{
							sink = (Sink) world.sinks.elementAt(i);

							if (sink.getThreshold() == targetId)
							{
								sink.setUnlocked(false);
								break;
							}
						}
					}
				}
			}
			
			// Only a completed payout ends finishing and clears the counter for the next visit.
			if (result != 0)
			{
				deathCounter = 0;
				finishing = false;
			}
		}
	}
	
	// Draws three empty bar segments above the actor, then the filled part up to progress
	private void paintTrack(Graphics graphics, Actor e)
	{
		// Draws three segment frames centred over the actor, two track heights above it. The start
		// x is offsetX + (actorWidth - 3 * trackWidth) / 2.
		for (int i = 0; i < 3; i++)
		{
			trackLayer.setPosition(e.offsetX + (e.getWidth() - 3 * 
					trackLayer.getWidth()) / 2 + i * trackLayer.getWidth(), 
					e.offsetY - (trackLayer.getHeight() << 1));
			trackLayer.paint(graphics);
		}
		
		// Each full segment is drawn as trackWidth tiles, with tile j using frame j. Example:
		// width 10 and progress 23 give two full segments, then 3 tiles into the third.
		for (int i = 0; i < progress / trackLayer.getWidth(); i++)
		{
			for (int j = 0; j < trackLayer.getWidth(); j++)
			{
				tileLayer.setFrame(j);
				tileLayer.setPosition(e.offsetX + (e.getWidth() - 3 * 
						trackLayer.getWidth()) / 2 + i * trackLayer.getWidth() + 
						j * tileLayer.getWidth(), e.offsetY - (trackLayer.getHeight() << 1));
				tileLayer.paint(graphics);
			}
		}
		
		for (int i = 0; i < progress % trackLayer.getWidth(); i++)
		{
			tileLayer.setFrame(i);
			tileLayer.setPosition(e.offsetX + (e.getWidth() - 3 * 
					trackLayer.getWidth()) / 2 + progress / trackLayer.getWidth() * 
					trackLayer.getWidth() + i * tileLayer.getWidth(), 
					e.offsetY - (trackLayer.getHeight() << 1));
			tileLayer.paint(graphics);
		}
	}
	
	public final int getTargetId()
	{
		return targetId;
	}
	
	public final boolean isFinishing()
	{
		return finishing;
	}
	
	public final boolean isWaiting()
	{
		return waiting;
	}
	
	public final boolean isActive()
	{
		return active;
	}
	
	public final boolean isAttaching()
	{
		return attaching;
	}
	
	public final boolean isRushing()
	{
		return rushing;
	}
	
	public final boolean isRetreating()
	{
		return retreating;
	}
	
	public final boolean isSwiping()
	{
		return swiping;
	}
	
	public final boolean isHitResponding()
	{
		return hitResponding;
	}
	
	public final int getSlotId()
	{
		return slotId;
	}
	
	/**
	 * Example: speedIndex 4 and attackTicks 100 with moveBy(2) give speedIndex 6 and attackTicks
	 * 34. Ticks are clamped at 0, and powerMultiplier restarts the shrink schedule.
	 */
	public final void moveBy(int delta)
	{
		speedIndex += delta;
		attackTicks -= delta * 33;
		
		if (attackTicks <= 0)
		{
			attackTicks = 0;
		}
		
		powerMultiplier = 1;
	}
	
	/**
	 * A delta of zero counts as a gain and plays forwardEffect.
	 */
	public final void adjustProgress(int delta)
	{
		if (delta < 0)
		{
			animState = 0;
		}
		else
		{
			animState = 1;
		}

		progress += delta;
		idleTicks = 0;

		if (progress >= trackLayer.getWidth() * 3)
		{
			progress = trackLayer.getWidth() * 3;
		}

		if (progress <= 0)
		{
			progress = 0;
		}
		
		// levelFlags needs an entry for each index up to 3 * width / 5. With width 10 that is
		// index 6.
		shadow.setSequence(LevelTables.levelFlags[progress / 5]);
	}
	
	/**
	 * Ignored while finishing. A guest that is attaching first gives up its seat and order items,
	 * and suppressCounter keeps that hand-over from counting as a new spawn. If no locked sink
	 * remains, the guest stays reset and idle, and suppressCounter stays set for the next call.
	 */
	public final void activateNextTarget()
	{
		if (finishing) return;
		
		// Frees the current seat and removes its order items before the guest moves to a sink.
		if (attaching)
		{
			int id = -1;
			
			for (int i = 0; i < world.seats.size(); i++)
			{
				Seat seat = (Seat)world.seats.elementAt(i);
				
				if (seat.getUpper() == targetId)
				{
					id = i;
					break;
				}
			}

			if (id != -1)
			{
				Seat seat = (Seat) world.seats.elementAt(id);

				seat.setSelected(false);
				seat.setHighlighted(false);
				seat.setEnabled(false);
				
				for (int i = 0; i < world.orderItems.size(); i++)
				{
					OrderItem item = (OrderItem)world.orderItems.elementAt(i);
					
					if (item.getValue() == seat.getUpper())
					{
						world.orderItems.removeElementAt(i);
					}
				}

				suppressCounter = true;
				reset();
			}
		}

		// The first locked sink in Vector order is taken. column and row come from that sink's
		// coins and bonus.
		Sink sink = null;
		
		for (int i = 0; i < world.sinks.size(); i++)
		{
			sink = (Sink) world.sinks.elementAt(i);

			if (!sink.isUnlocked())
			{
				active = true;
				column = sink.getCoins();
				row = sink.getBonus();
				targetId = sink.getThreshold();
				sink.setUnlocked(true);
				
				if (!suppressCounter)
				{
					world.spawnCounter++;
					world.servedCount++;
				}

				// doorOpening is set on every hand-out, while the counters are skipped after a
				// seat hand-over.
				world.doorOpening = true;
				suppressCounter = false;
				return;
			}
		}
	}
	
	/**
	 * Takes the first seat that is neither selected nor highlighted, and registers an order item
	 * numbered by queueCount. It does not check finishing or waiting, and nothing changes when
	 * every seat is taken.
	 */
	public final void startAttack()
	{
		for (int i = 0; i < world.seats.size(); i++)
		{
			Seat seat = (Seat)world.seats.elementAt(i);

			if (!seat.isSelected() && !seat.isHighlighted())
			{
				hitEffect.setSequence(0);
				attaching = true;
				targetId = seat.getUpper();
				column = seat.getLevel();
				row = seat.getLower();
				seat.setSelected(true);
				seat.setHighlighted(true);
				world.spawnCounter++;
				world.servedCount++;
				world.doorOpening = true;
				
				{
					slotId = world.queueCount;
					world.orderItems.addElement(new OrderItem(world.queueCount, 
							targetId));
					world.queueCount++;
				}
				
				return;
			}
		}
	}
	
	/**
	 * Makes seats.size() random draws instead of scanning, so it can give up while a free seat
	 * remains. On success it claims the seat and the cabinet and stores targetId in the cabinet.
	 * No order item is added.
	 */
	public final void startAnchorAction()
	{
		if (!waiting)
		{
			Cabinet cabinet = (Cabinet) world.cabinets.elementAt(0);
			
			if (!cabinet.isSelected())
			{
				for (int i = 0; i < world.seats.size(); i++)
				{
					int index = 0;
					index = world.randomInt(world.seats.size());
					Seat seat = (Seat)world.seats.elementAt(index);

					if (!seat.isSelected())
					{
						hitEffect.setSequence(0);
						attaching = true;
						rushing = true;
						targetId = seat.getUpper();
						column = seat.getLevel();
						row = seat.getLower();
						seat.setSelected(true);
						cabinet.setSelected(true);
						cabinet.setIndex(targetId);
						world.spawnCounter++;
						world.servedCount++;
						return;
					}
				}
			}
		}
	}

	/**
	 * Mirrors startAnchorAction, but claims the first stove and sets swiping.
	 */
	public final void startSwipeAction()
	{
		if (!waiting)
		{
			Stove stove = (Stove) world.stoves.elementAt(0);
			
			if (!stove.isSelected())
			{
				for (int i = 0; i < world.seats.size(); i++)
				{
					int index = 0;
					index = world.randomInt(world.seats.size());
					Seat seat = (Seat)world.seats.elementAt(index);

					if (!seat.isSelected())
					{
						hitEffect.setSequence(0);
						attaching = true;
						swiping = true;
						targetId = seat.getUpper();
						column = seat.getLevel();
						row = seat.getLower();
						seat.setSelected(true);
						stove.setSelected(true);
						stove.setIndex(targetId);
						world.spawnCounter++;
						world.servedCount++;
						return;
					}
				}
			}
		}
	}

	/**
	 * Acts only when some sink carries this targetId. finishing is set before reset, and reset
	 * leaves it untouched, so the reward sequence in paint takes over.
	 */
	private void markTargetHit()
	{
		Sink sink = null;
		
		for (int i = 0; i < world.sinks.size(); i++)
		{
			sink = (Sink) world.sinks.elementAt(i);

			if (sink.getThreshold() == targetId)
			{
				slotId = -1;
				finishing = true;
				reset();
				return;
			}
		}
	}
	
	/**
	 * Acts only while attaching. It releases the matching seat and any cabinet or stove claim,
	 * then refills the bar. Order items are removed only for a plain seating, because a rush or
	 * swipe never adds one.
	 */
	private void releaseTarget()
	{
		if (attaching)
		{
			for (int i = 0; i < world.seats.size(); i++)
			{
				Seat seat = (Seat)world.seats.elementAt(i);

				if (seat.getUpper() == targetId)
				{
					seat.setSelected(false);
					seat.setHighlighted(false);
					seat.setEnabled(false);
					slotId = -1;
					
					if (!rushing && !swiping)
					{
						for (int j = 0; j < world.orderItems.size(); j++)
						{
							OrderItem item = (OrderItem)world.orderItems.elementAt(j);

							if (item.getValue() == seat.getUpper())
							{
								world.orderItems.removeElementAt(j);
							}
						}
					}
							
					if (rushing)
					{
						Cabinet cabinet = (Cabinet) world.cabinets.elementAt(0);
						
						if (cabinet.isSelected())
						{
							cabinet.setSelected(false);
							cabinet.setIndex(-1);
						}
					}

					if (swiping)
					{
						Stove stove = (Stove) world.stoves.elementAt(0);
						
						if (stove.isSelected())
						{
							stove.setSelected(false);
							stove.setIndex(-1);
						}
					}

					reset();
					progress = trackLayer.getWidth() * 3;
					idleTicks = 0;
					
					return;
				}
			}
		}
	}
	
	private void addScore()
	{
		// levelTimes is indexed like levelFlags, by progress / 5, and needs the same length.
		world.money += LevelTables.levelTimes[progress / 5];
		
		if (world.money >= 999999)
		{
			world.money = 999999;
		}

		world.popupAmount = LevelTables.levelTimes[progress / 5];
	}
	
	/**
	 * Clears per-visit state only. It leaves finishing, waiting, retreating, hitResponding,
	 * progress and idleTicks alone, so callers can set those around it.
	 */
	private void reset()
	{
		primaryFx.setSequence(world.randomInt(3));
		hitEffect.setSequence(0);
		shadow.setSequence(0);
		cursorSprite.frameIndex = 0;
		hitCount = 0;
		animState = -1;
		powerMultiplier = 1;
		
		active = false;
		attaching = false;
		rushing = false;
		swiping = false;
		
		attackTicks = 0;
		elapsedTicks = 0;
		
		System.gc();
	}
	
	/**
	 * Ignored while waiting or when no seat carries id. During a rush with the cabinet selected,
	 * the guest is retargeted to the cabinet's position and moves into retreating.
	 */
	public final void completeAction(int id)
	{
		if (waiting)
		{
			return;
		}
		
		if (attaching)
		{
			int index_ = -1;
			
			for (int i = 0; i < world.seats.size(); i++)
			{
				Seat seat = (Seat)world.seats.elementAt(i);

				if (seat.getUpper() == id)
				{
					index_ = i;
					break;
				}
			}

			if (index_ == -1)
			{
				return;
			}

			Seat seat = (Seat) world.seats.elementAt(index_);
			
			// Moves the guest to the cabinet's x, y and size for the retreat reward. Unlike reset,
			// this path leaves animState, hitCount and powerMultiplier unchanged.
			if (rushing)
			{
				Cabinet cabinet = (Cabinet) world.cabinets.elementAt(0);
				
				if (cabinet.isSelected())
				{
					column = cabinet.getX();
					row = cabinet.getY();
					targetId = cabinet.getSize();
					
					cabinet.setSelected(false);
					cabinet.setIndex(-1);
					retreating = true;
				}
			}

			seat.setSelected(false);
			seat.setHighlighted(false);
			seat.setEnabled(false);
			slotId = -1;
			primaryFx.setSequence(world.randomInt(3));
			hitEffect.setSequence(0);
			shadow.setSequence(0);

			active = false;
			attaching = false;
			rushing = false;
			swiping = false;
			
			attackTicks = 0;
			elapsedTicks = 0;
		}
	}

	/**
	 * Ignored while waiting or when no seat carries id. During a swipe with the stove selected,
	 * the stove's key, width and height become column, row and targetId, and the guest moves into
	 * hitResponding.
	 */
	public final void completeSwipe(int id)
	{
		if (waiting)
		{
			return;
		}
		
		if (attaching)
		{
			int index_ = -1;
			
			for (int i = 0; i < world.seats.size(); i++)
			{
				Seat seat = (Seat)world.seats.elementAt(i);

				if (seat.getUpper() == id)
				{
					index_ = i;
					break;
				}
			}

			if (index_ == -1)
			{
				return;
			}

			Seat seat = (Seat) world.seats.elementAt(index_);
			
			if (swiping)
			{
				Stove stove = (Stove) world.stoves.elementAt(0);
				
				if (stove.isSelected())
				{
					column = stove.getKey();
					row = stove.getWidth();
					targetId = stove.getHeight();
					
					hitResponding = true;
					
					stove.setSelected(false);
					stove.setIndex(-1);
				}
			}

			seat.setSelected(false);
			seat.setHighlighted(false);
			seat.setEnabled(false);
			slotId = -1;
			primaryFx.setSequence(world.randomInt(3));
			hitEffect.setSequence(0);
			shadow.setSequence(0);

			active = false;
			attaching = false;
			rushing = false;
			swiping = false;
			
			attackTicks = 0;
			elapsedTicks = 0;
		}
	}
	
	/**
	 * Leaves retreating, hitResponding, progress and every counter as they are.
	 */
	public final void resetFlags()
	{
		active = false;
		attaching = false;
		rushing = false;
		swiping = false;
		finishing = false;
		waiting = false;
	}
}
