package unnamed;

import com.fenvinix.title.GameMain;

/**
 * One board cell: token type, state and specials driven by random rolls; animate() rolls a new token,
 * and exchange() sets the state and the 40-unit displacement of a swap.
 */
public final class Token
{
	GameMain main;
	GameFlow gameFlow;
	GameBoard board;
	int type=-1;
	byte state;
	byte moveX=0;
	byte moveY=0;
	byte animStep;
	boolean hasBlink;
	boolean bigMatch;
	boolean hasAddTime;
	boolean hasShine;
	boolean hasFrozen;
	boolean hasCurseMark;
	boolean hasPop;
	private int specialChance=10;
	int targetId=-1;
	private int actChance=5;
	int pairId=-1;
	boolean hasIce1;
	boolean hasIce2;
	boolean hasCover;
	boolean hasStone;
	boolean hasCurse;
	byte coverTimer;
	long coverEffectTime;
	byte stoneTimer;
	byte curseTimer;
	int timerCount;
	long timerStart;
	int explosionFrame=-1;
	int explosionIndex;
	Sprite2 blinkFx;
	Sprite2 shineFx;
	Sprite2 frozenFx;
	Sprite2 curseFx;
	Sprite2 popFx;
	Sprite2 curseEffect;
	Sprite2 stoneEffect;
	Sprite2 coverEffect;
	Sprite2 frozenSprite;
	Sprite2[] frozenParts;
	boolean spawning;
	boolean lockDone;
	boolean curseDone;
	boolean stoneDone;
	boolean addTimeDone;
	
	public Token(GameMain root, GameFlow target, GameBoard setting)
	{
		this.main=root;
		gameFlow=target;
		board=setting;
		type=-1;
		targetId=-1;
		pairId=-1;
		coverTimer=10;
		stoneTimer=10;
		curseTimer=30;
		state=10;
		frozenParts=new Sprite2[4];
	}

	/**
	 * Rolls a new action. A special mode can replace it only while no mode is set. Once mode holds
	 * a value, this method never clears it.
	 */
	public final void animate()
	{
		type=-1;
		type=GameMain.randomInt(6);

		// Occasionally pick a special mode from those allowed by the saved level.
		if (gameFlow.active&&main.savedLevel>0&&type!=6&&pairId==-1&&!bigMatch
			&&GameMain.randomInt(100)<actChance)
		{
			// Only modes 0 to 4 set a flag. A higher roll still fills mode, so the ordinary roll
			// below is skipped, and so are further special picks.
			pairId=GameMain.randomInt(main.savedLevel);
			if (pairId==0)
			{
				hasIce1=true;
			}
			else if (pairId==1)
			{
				// Action 6 is what isIdle() reports.
				type=6;
			}
			else if (pairId==2)
			{
				hasIce2=true;
			}
			else if (pairId==3)
			{
				if (Math.abs(GameMain.random.nextInt()%2)==0)
				{
					hasCover=true;
					coverTimer=10;
				}
				else
				{
					hasStone=true;
					stoneTimer=10;
				}
			}
			else if (pairId==4)
			{
				hasCurse=true;
				timerStart=System.currentTimeMillis();
				curseTimer=30;
			}
		}

		// Arming and the animation choice apply only to an ordinary, non-hidden action.
		if (type!=6&&pairId==-1)
		{
			if (GameMain.randomInt(100)<specialChance)
			{
				hasBlink=true;
				blinkFx=new Sprite2(board.effect18);
			}

			if (gameFlow.active&&bigMatch)
			{
				if (main.savedLevel>0)
				{
					targetId=GameMain.randomInt(5);
				}
				else
				{
					targetId=GameMain.randomInt(4);
				}

				// Choices 1 and 2 are rolled a second time.
				if (targetId==1||targetId==2)
				{
					if (main.savedLevel>0)
					{
						targetId=GameMain.randomInt(5);
					}
					else
					{
						targetId=GameMain.randomInt(4);
					}
				}

				if (targetId==0)
				{
					hasAddTime=true;
				}
				else if (targetId==1)
				{
					hasShine=true;
					shineFx=new Sprite2(board.effect20);
				}
				else if (targetId==2)
				{
					hasFrozen=true;
					frozenFx=new Sprite2(board.effect19);
				}
				else if (targetId==3)
				{
					hasCurseMark=true;
					curseFx=new Sprite2(board.effect22);
				}
				else if (targetId==4)
				{
					hasPop=true;
					popFx=new Sprite2(board.effect21);
				}
				// Cleared so the choice is made once per request, even when the roll matches no
				// branch.
				bigMatch=false;
			}
		}

		// An armed flag left over from an earlier call stops a hidden action; the action is rolled
		// again.
		if (type==6&&hasBlink)
		{
			type=GameMain.randomInt(6);
		}
		// Facing 11 differs from the initial 10, so canFall() is false after any decision.
		state=11;
		moveY=-40;
	}

	/**
	 * Steps 1 to 4 count as low and 5 to 8 as high. Only one axis is written, so the other keeps
	 * its earlier value. An unknown step still sets facing, moves nothing and returns 0.
	 */
	public final int exchange(int step)
	{
		// Sets the facing and displacement for the step and returns the opposite step.
		state=(byte)step;

		switch (step)
		{
			case 1:
				moveY=-40;
				return 2;
			case 2:
				moveY=40;
				return 1;
			case 3:
				moveX=-40;
				return 4;
			case 4:
				moveX=40;
				return 3;
			case 5:
				moveY=-40;
				return 6;
			case 6:
				moveY=40;
				return 5;
			case 7:
				moveX=-40;
				return 8;
			case 8:
				moveX=40;
				return 7;
			default:
				break;
		}
		return 0;
	}

	public final boolean isIdle()
	{		
		if (type==6)
		{
			return true;
		}
		return false;
	}

	public final boolean isSolid()
	{
		if (hasIce1)
		{
			return true;
		}
		return false;
	}

	public final boolean isFalling()
	{		
		if (hasIce2)
		{
			return true;
		}
		return false;
	}

	/**
	 * A state only counts while both displacements are zero.
	 */
	public final boolean matches(int state)
	{
		if (isAtRest()&&type==state)
		{
			return true;
		}
		return false;
	}

	public final boolean isSwapping()
	{
		if (state>0&&state<=4)
		{
			return true;
		}
		return false;
	}

	public final boolean isMovable()
	{
		if (state>=5&&state<=8)
		{
			return true;
		}
		return false;
	}

	public final boolean canFall()
	{
		if (state==10&&isAtRest())
		{
			return true;
		}
		return false;
	}

	public final boolean isAtRest()
	{
		if (moveX==0&&moveY==0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Runs only while phase is -1. If every sprite is busy, phase stays -1 and the next call tries
	 * again.
	 */
	public final void startExplosion(int randSeed, int randBehaviour,
		int randFrame)
	{
		if (explosionFrame==-1)
		{
			// The result is unused; the call only advances the generator.
			GameMain.randomInt(5);
			// Assumes at least five explosion sprites.
			for (int i=0; i<5; i++)
			{
				// Reuse the first sprite whose sequence has finished.
				if (board.explosionSprites[i].frameIndex>=board.explosionSprites[i].currentSequence.length
					/4-1)
				{
					board.explosionSprites[i].setSequence(randFrame);
					board.explosionSprites[i].setOffset(randSeed, randBehaviour);

					board.explosionSprites[i].frameIndex=0;
					explosionIndex=i;
					explosionFrame=0;
					board.playSound("broken.WAV");
					break;
				}
			}
		}
	}
}
