package unnamed;

import com.fenvinix.title.GameMain;

/**
 * One board cell: token type, state and specials driven by random rolls; roll() rolls a new token,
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
	int bonusKind=-1;
	private int blockerChance=5;
	int blockerKind=-1;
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
	boolean heldByFrozen;
	boolean shineDone;
	boolean curseDone;
	boolean popDone;
	boolean addTimeDone;
	
	public Token(GameMain main, GameFlow gameFlow, GameBoard board)
	{
		this.main=main;
		this.gameFlow=gameFlow;
		this.board=board;
		type=-1;
		bonusKind=-1;
		blockerKind=-1;
		coverTimer=10;
		stoneTimer=10;
		curseTimer=30;
		state=10;
		frozenParts=new Sprite2[4];
	}

	/**
	 * Rolls a new type. A blocker kind can replace it only while none is set. Once blockerKind holds
	 * a value, this method never clears it.
	 */
	public final void roll()
	{
		type=-1;
		type=GameMain.randomInt(6);

		// Occasionally pick a blocker kind from those allowed by the saved level.
		if (gameFlow.active&&main.savedLevel>0&&type!=6&&blockerKind==-1&&!bigMatch
			&&GameMain.randomInt(100)<blockerChance)
		{
			// Only kinds 0 to 4 set a flag. A higher roll still fills blockerKind, so the ordinary roll
			// below is skipped, and so are further special picks.
			blockerKind=GameMain.randomInt(main.savedLevel);
			if (blockerKind==0)
			{
				hasIce1=true;
			}
			else if (blockerKind==1)
			{
				// Type 6 is what isStone() reports.
				type=6;
			}
			else if (blockerKind==2)
			{
				hasIce2=true;
			}
			else if (blockerKind==3)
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
			else if (blockerKind==4)
			{
				hasCurse=true;
				timerStart=System.currentTimeMillis();
				curseTimer=30;
			}
		}

		// The blink roll and the bonus choice apply only to an ordinary type, not a stone.
		if (type!=6&&blockerKind==-1)
		{
			if (GameMain.randomInt(100)<specialChance)
			{
				hasBlink=true;
				blinkFx=new Sprite2(board.blinkFxTemplate);
			}

			if (gameFlow.active&&bigMatch)
			{
				if (main.savedLevel>0)
				{
					bonusKind=GameMain.randomInt(5);
				}
				else
				{
					bonusKind=GameMain.randomInt(4);
				}

				// Choices 1 and 2 are rolled a second time.
				if (bonusKind==1||bonusKind==2)
				{
					if (main.savedLevel>0)
					{
						bonusKind=GameMain.randomInt(5);
					}
					else
					{
						bonusKind=GameMain.randomInt(4);
					}
				}

				if (bonusKind==0)
				{
					hasAddTime=true;
				}
				else if (bonusKind==1)
				{
					hasShine=true;
					shineFx=new Sprite2(board.shineFxTemplate);
				}
				else if (bonusKind==2)
				{
					hasFrozen=true;
					frozenFx=new Sprite2(board.frozenFxTemplate);
				}
				else if (bonusKind==3)
				{
					hasCurseMark=true;
					curseFx=new Sprite2(board.curseFxTemplate);
				}
				else if (bonusKind==4)
				{
					hasPop=true;
					popFx=new Sprite2(board.popFxTemplate);
				}
				// Cleared so the choice is made once per request, even when the roll matches no
				// branch.
				bigMatch=false;
			}
		}

		// A blink flag left over from an earlier call stops a stone; the type is rolled
		// again.
		if (type==6&&hasBlink)
		{
			type=GameMain.randomInt(6);
		}
		// State 11 differs from the initial 10, so isEmpty() is false after any roll.
		state=11;
		moveY=-40;
	}

	/**
	 * Steps 1 to 4 count as low and 5 to 8 as high. Only one axis is written, so the other keeps
	 * its earlier value. An unknown step still sets state, moves nothing and returns 0.
	 */
	public final int exchange(int step)
	{
		// Sets the state and displacement for the step and returns the opposite step.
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

	public final boolean isStone()
	{		
		if (type==6)
		{
			return true;
		}
		return false;
	}

	public final boolean hasOneIceLayer()
	{
		if (hasIce1)
		{
			return true;
		}
		return false;
	}

	public final boolean hasTwoIceLayers()
	{		
		if (hasIce2)
		{
			return true;
		}
		return false;
	}

	/**
	 * A type only counts while both displacements are zero.
	 */
	public final boolean matches(int tokenType)
	{
		if (isAtRest()&&type==tokenType)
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

	public final boolean isSwappingBack()
	{
		if (state>=5&&state<=8)
		{
			return true;
		}
		return false;
	}

	public final boolean isEmpty()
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
	 * Runs only while explosionFrame is -1. If every sprite is busy, it stays -1 and the next call tries
	 * again.
	 */
	public final void startExplosion(int x, int y,
		int sequence)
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
					board.explosionSprites[i].setSequence(sequence);
					board.explosionSprites[i].setOffset(x, y);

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
