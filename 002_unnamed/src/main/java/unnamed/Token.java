package unnamed;

import com.fenvinix.title.GameMain;

/**
 * Enemy state driven by random rolls; decide() picks the next action, and turn() sets the facing
 * and the 40-unit displacement.
 */
public final class Token
{
	GameMain game;
	Player player;
	Level world;
	int action=-1;
	byte facing;
	byte turnX=0;
	byte turnY=0;
	byte delay;
	boolean armed;
	boolean needsChoice;
	boolean idle;
	boolean walking;
	boolean attacking;
	boolean jumping;
	boolean spinning;
	private int specialChance=10;
	int choice=-1;
	private int actChance=5;
	int mode=-1;
	boolean dodging;
	boolean rushing;
	boolean swayLeft;
	boolean swayRight;
	boolean frozen;
	byte leftTimer;
	long startTime;
	byte rightTimer;
	byte frozenTimer;
	int hits;
	long frozenSince;
	int phase=-1;
	int soundSlot;
	Animation shieldSprite;
	Animation walkSprite;
	Animation attackSprite;
	Animation jumpSprite;
	Animation spinSprite;
	Animation hurtSprite;
	Animation deathSprite;
	Animation rushSprite;
	Animation swaySprite;
	Animation[] sprites;
	boolean wasHit;
	boolean wasDead;
	boolean wasStunned;
	boolean paused;
	boolean finished;
	
	public Token(GameMain root, Player target, Level setting)
	{
		this.game=root;
		player=target;
		world=setting;
		action=-1;
		choice=-1;
		mode=-1;
		leftTimer=10;
		rightTimer=10;
		frozenTimer=30;
		facing=10;
		sprites=new Animation[4];
	}

	/**
	 * Rolls a new action. A special mode can replace it only while no mode is set. Once mode holds
	 * a value, this method never clears it.
	 */
	public final void decide()
	{
		action=-1;
		action=GameMain.randomInt(6);

		// Occasionally pick a special mode from those allowed by the saved level.
		if (player.active&&game.savedLevel>0&&action!=6&&mode==-1&&!needsChoice
			&&GameMain.randomInt(100)<actChance)
		{
			// Only modes 0 to 4 set a flag. A higher roll still fills mode, so the ordinary roll
			// below is skipped, and so are further special picks.
			mode=GameMain.randomInt(game.savedLevel);
			if (mode==0)
			{
				dodging=true;
			}
			else if (mode==1)
			{
				// Action 6 is what isHidden() reports.
				action=6;
			}
			else if (mode==2)
			{
				rushing=true;
			}
			else if (mode==3)
			{
				if (Math.abs(GameMain.random.nextInt()%2)==0)
				{
					swayLeft=true;
					leftTimer=10;
				}
				else
				{
					swayRight=true;
					rightTimer=10;
				}
			}
			else if (mode==4)
			{
				frozen=true;
				frozenSince=System.currentTimeMillis();
				frozenTimer=30;
			}
		}

		// Arming and the animation choice apply only to an ordinary, non-hidden action.
		if (action!=6&&mode==-1)
		{
			if (GameMain.randomInt(100)<specialChance)
			{
				armed=true;
				shieldSprite=new Animation(world.shieldRef);
			}

			if (player.active&&needsChoice)
			{
				if (game.savedLevel>0)
				{
					choice=GameMain.randomInt(5);
				}
				else
				{
					choice=GameMain.randomInt(4);
				}

				// Choices 1 and 2 are rolled a second time.
				if (choice==1||choice==2)
				{
					if (game.savedLevel>0)
					{
						choice=GameMain.randomInt(5);
					}
					else
					{
						choice=GameMain.randomInt(4);
					}
				}

				if (choice==0)
				{
					idle=true;
				}
				else if (choice==1)
				{
					walking=true;
					walkSprite=new Animation(world.walkRef);
				}
				else if (choice==2)
				{
					attacking=true;
					attackSprite=new Animation(world.attackRef);
				}
				else if (choice==3)
				{
					jumping=true;
					jumpSprite=new Animation(world.jumpRef);
				}
				else if (choice==4)
				{
					spinning=true;
					spinSprite=new Animation(world.spinRef);
				}
				// Cleared so the choice is made once per request, even when the roll matches no
				// branch.
				needsChoice=false;
			}
		}

		// An armed flag left over from an earlier call stops a hidden action; the action is rolled
		// again.
		if (action==6&&armed)
		{
			action=GameMain.randomInt(6);
		}
		// Facing 11 differs from the initial 10, so isIdle() is false after any decision.
		facing=11;
		turnY=-40;
	}

	/**
	 * Steps 1 to 4 count as low and 5 to 8 as high. Only one axis is written, so the other keeps
	 * its earlier value. An unknown step still sets facing, moves nothing and returns 0.
	 */
	public final int turn(int step)
	{
		// Sets the facing and displacement for the step and returns the opposite step.
		facing=(byte)step;

		switch (step)
		{
			case 1:
				turnY=-40;
				return 2;
			case 2:
				turnY=40;
				return 1;
			case 3:
				turnX=-40;
				return 4;
			case 4:
				turnX=40;
				return 3;
			case 5:
				turnY=-40;
				return 6;
			case 6:
				turnY=40;
				return 5;
			case 7:
				turnX=-40;
				return 8;
			case 8:
				turnX=40;
				return 7;
			default:
				break;
		}
		return 0;
	}

	public final boolean isHidden()
	{		
		if (action==6)
		{
			return true;
		}
		return false;
	}

	public final boolean isDodging()
	{
		if (dodging)
		{
			return true;
		}
		return false;
	}

	public final boolean isRushing()
	{		
		if (rushing)
		{
			return true;
		}
		return false;
	}

	/**
	 * A state only counts while both displacements are zero.
	 */
	public final boolean isInState(int state)
	{
		if (isStill()&&action==state)
		{
			return true;
		}
		return false;
	}

	public final boolean isFacingLow()
	{
		if (facing>0&&facing<=4)
		{
			return true;
		}
		return false;
	}

	public final boolean isFacingHigh()
	{
		if (facing>=5&&facing<=8)
		{
			return true;
		}
		return false;
	}

	public final boolean isIdle()
	{
		if (facing==10&&isStill())
		{
			return true;
		}
		return false;
	}

	public final boolean isStill()
	{
		if (turnX==0&&turnY==0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Runs only while phase is -1. If every sprite is busy, phase stays -1 and the next call tries
	 * again.
	 */
	public final void startPlayback(int randSeed, int randBehaviour,
		int randFrame)
	{
		if (phase==-1)
		{
			// The result is unused; the call only advances the generator.
			GameMain.randomInt(5);
			// Assumes at least five explosion sprites.
			for (int i=0; i<5; i++)
			{
				// Reuse the first sprite whose sequence has finished.
				if (world.explosionSprites[i].frameIndex>=world.explosionSprites[i].currentSequence.length
					/4-1)
				{
					world.explosionSprites[i].setSequence(randFrame);
					world.explosionSprites[i].setOffset(randSeed, randBehaviour);

					world.explosionSprites[i].frameIndex=0;
					soundSlot=i;
					phase=0;
					world.playSound("broken.WAV");
					break;
				}
			}
		}
	}
}
