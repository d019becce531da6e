package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy built from two sprite layers (body and head) that share one position, plus health bar,
 * clock and marker overlays that are placed relative to the body at draw time.
 */
public final class Zombie
{
    // 主精灵 (body) — 身体
    private GameSprite  bodySprite;
    // 头部精灵 (head)
    private GameSprite  headSprite;
    // 血条精灵 (health bar)
    private GameSprite  healthBarSprite;
    // 计时精灵 (clock)
    private GameSprite  clockSprite;
    // 标记精灵 (marker)
    private GameSprite  markerSprite;
    // tick 计数
    private int      tickCount;
    // 阶段计数
    private int      stage;
    // 帧动画间隔
    private int      clockInterval;
    // 闪烁状态
    private boolean  flashing;
    /**
     * While flashing, this flips on every isFinished call and is copied into the visibility of the
     * health bar, clock and marker.
     */
    private boolean  flashToggle;
    /**
     * Counts isFinished calls while flashing, and is reset to 0 when flashing stops.
     */
    private int      flashTimer;
  
    
	private int 	health;
	public int maxHealth;
	// hit flashes left, counted down once per isFinished() tick
	private int hitFlash;
	/**
	 * Head counterpart of hitFlash. setCriticalFlash sets it, and it drives headSprite.flash.
	 */
	private int criticalFlash;
	/**
	 * Frame positions that last between ticks. isFinished writes them into the sprites before
	 * stepping, and setState resets both to 0.
	 */
	private int bodyFrame;
	private int headFrame;
	/**
	 * The current sequence number shared by both layers, which getState returns. It is compared
	 * with spawnState, hurtState and dyingState to decide what happens at the end of a sequence.
	 */
	private int frame;
	private int targetState;
	private boolean hit;
	private boolean criticalHit;
	private int startFrame ;
	/**
	 * Set when the stage clock reaches 12, read by hasHitPlayer and cleared only by setHitPlayer.
	 */
	private boolean dead;
	 private int holdState ;
	private int delay;
	public int dyingState;
	public int hurtState;
	public int spawnState;
 
    
    
    private String name;
    
    
    
    
    private byte[] hitFlags = new byte[9];

    /**
     * All four sprite resources must exist under "/newsprite/". load returns null for a
     * missing file, and the marker copy below would then fail on a null clock sprite.
     */
    public Zombie(final InfoHeader infoheader)
    {
    	
        bodySprite = GameSprite.load(infoheader.bodySprite, "/newsprite/");
        headSprite = GameSprite.load(infoheader.headSprite, "/newsprite/");
        healthBarSprite = GameSprite.load(infoheader.healthBarSprite, "/newsprite/");
        clockSprite = GameSprite.load(infoheader.clockSprite, "/newsprite/");
        // 初始化 marker
        markerSprite = new GameSprite(clockSprite);
        markerSprite.visible = false;
        markerSprite.setSequence(1);
        
        this.startFrame = infoheader.format;
		this.holdState = infoheader.holdState;
	   this.dyingState = infoheader.dyingState;
	   this.hurtState = infoheader.hurtState;
	   this.spawnState = infoheader.spawnState;
	   this.delay = infoheader.delay;
	   
	   this.name = infoheader.name;
	   this.tickCount = infoheader.tickCount;
		this.stage =  infoheader.stage;
		this.health =  infoheader.health;
		// maxHealth keeps the starting health, while health changes through damage and setHealth.
		this.maxHealth = infoheader.health;
		this.bodyFrame = infoheader.bodyFrame;
		this.headFrame = infoheader.headFrame;
		this.clockInterval = infoheader.clockInterval;
	   this.frame =  infoheader.state;
	   this.targetState = infoheader.targetState;
		this.hit = infoheader.hit;
		this.criticalHit = infoheader.criticalHit;
		
		
	
     
        
        
      
        
        // Both layers always start on the spawn sequence. This overrides the frame and
        // targetState values just read from the header.
        bodySprite.setSequence(spawnState);
        frame = spawnState;
        headSprite.setSequence(spawnState);
        targetState = spawnState;
    }

    // 複製建構子 (Zombie(Zombie))
    public Zombie(final Zombie e)
    {
        final GameSprite body = e.bodySprite;
        final GameSprite head = e.headSprite;
        final GameSprite healthBar = e.healthBarSprite;
        final GameSprite clock = e.clockSprite;
        // Each layer is a new GameSprite object, so this zombie's position and sequence fields are
        // separate from the source's.
        bodySprite = new GameSprite(body);
        headSprite = new GameSprite(head);
        healthBarSprite = new GameSprite(healthBar);
        clockSprite = new GameSprite(clock);
        
        // The marker is rebuilt from this zombie's clock, so it starts hidden whatever the
        // source's marker showed.
        markerSprite = new GameSprite(clockSprite);
        markerSprite.visible = false;
        markerSprite.setSequence(1);
        
        // dead, flashing, flashToggle, flashTimer, hitFlash and criticalFlash are not copied and
        // start at false or 0.
        this.startFrame = e.startFrame;
		this.holdState = e.holdState;
	   this.dyingState = e.dyingState;
	   this.hurtState = e.hurtState;
	   this.spawnState = e.spawnState;
	   this.delay = e.delay;
	   
	   this.name = e.name;
	   this.tickCount = e.tickCount;
		this.stage =  e.stage;
		this.health =  e.health;
		this.maxHealth = e.maxHealth;
		this.bodyFrame = e.bodyFrame;
		this.headFrame = e.headFrame;
		this.clockInterval = e.clockInterval;
	   this.frame =  e.frame;
	   this.targetState = e.targetState;
		this.hit = e.hit;
		this.criticalHit =e.criticalHit;
		
		
		
        // As in the header constructor, the copy restarts on the spawn sequence. tickCount and
        // stage carry over, so the stage clock continues from the source's.
        this.bodySprite.setSequence(spawnState);
        frame = spawnState;
        headSprite.setSequence(spawnState);
        targetState = spawnState;
       
    }

    public final short getWidth()
    {
        // Size of the body layer only, narrowed to short.
        return (short)bodySprite.getWidth();
    }

    public final short getHeight()
    {
        return (short)bodySprite.getHeight();
    }

    public final String getName()
    {
        return name;
    }

    public final boolean isHit()
    {
        return hit;
    }

    public final boolean isCriticalHit()
    {
        return criticalHit;
    }

    public final void setHit(final boolean hit)
    {
        this.hit = hit;
    }

    public final void setCriticalHit(final boolean criticalHit)
    {
        this.criticalHit = criticalHit;
    }
    /**
     * hit becomes true when the body is hit, criticalHit when the head is hit. A hidden layer
     * always counts as not hit.
     */
    public final void checkHit(final int hitMinX, final int hitMinY, final int hitMaxX, final int hitMaxY)
    {
        if (bodySprite.visible)
        {
            hit = bodySprite.getCurrentFrame().intersects(hitMinX, hitMinY, hitMaxX, hitMaxY, bodySprite.x, bodySprite.y);
        }
        else
        {
            hit = false;
        }
        if (headSprite.visible)
        {
            criticalHit = headSprite.getCurrentFrame().intersects(hitMinX, hitMinY, hitMaxX, hitMaxY, headSprite.x, headSprite.y);
            return;
        }
        criticalHit = false;
    }

    // 扣血，最低为 0
    public final void damage(final int damage)
    {
        // Negative damage raises health, and there is no upper bound. Example: health 3 and damage
        // 5 gives 0.
        health -= damage;
        if (health < 0)
        {
            health = 0;
        }
    }

    public final boolean hasHitPlayer()
    {
        return dead;
    }

    // 清除死亡标记（参数不使用）
    public final void setHitPlayer(final boolean flag)
    {
        dead = false;
    }

    // isFinished() — 每帧更新: 动画 + 阶段 + 闪烁
    public final boolean isFinished()
    {
        // The flash flags are read before the counters drop. Example: after setHitFlash(true) the
        // counter is 2, so the body flashes on the next two calls and stops on the third.
        bodySprite.flash = hitFlash > 0;
        headSprite.flash = criticalFlash > 0;
        if (hitFlash > 0) --hitFlash;
        if (criticalFlash > 0) --criticalFlash;
        // When the spawn or hurt sequence reaches its last frame, both layers switch to
        // holdState.
        if (frame == spawnState)
        {
            if (bodySprite.frame == bodySprite.frames.length - 1)
            {
                // setState zeroes bodyFrame and headFrame, and the step below still runs in this
                // same call.
                setState(holdState);
            }
        }
        else if (frame == dyingState)
        {
            if (bodySprite.frame == bodySprite.frames.length - 1)
            {
                // Returns before the step, tick and stage code, so the last dying frame stays on
                // screen. Example: after setState(dyingState) with three frames, the calls return
                // false, false, true.
                return true;
            }
        }
        else if (frame == hurtState && bodySprite.frame == bodySprite.frames.length - 1)
        {
            setState(holdState);
        }
        // The frame position is kept in bodyFrame and headFrame. The sprites' own frameIndex
        // is overwritten from them before stepping and read back after, so a setSequence reset in
        // between does not carry over.
        bodySprite.frame = bodyFrame;
        headSprite.frame  = headFrame;
        bodySprite.nextFrame();
        headSprite.nextFrame();
        bodyFrame = bodySprite.frame;
        headFrame = headSprite.frame;
        // The tick counter, and so the stage clock, pauses while the dying sequence is playing.
        if (frame != dyingState)
        {
            ++tickCount;
        }
        // clockInterval must be nonzero. Example: with interval 5, stage advances every 5 non-dying
        // ticks, so going from stage 0 to 12 takes 60 ticks.
        if (tickCount % clockInterval == 0)
        {
            // One interval after stage reaches 12, stage wraps back to 0. The dead flag stays set
            // until clearDead.
            if (stage > 11)
            {
                stage = 0;
            }
            else
            {
                // The clock sprite shows frame 0 to 11 by stage, so its current sequence needs at
                // least 12 entries.
                clockSprite.frame = stage;
                if (frame != dyingState)
                {
                    ++stage;
                }
                // The timeline is: stages 0 to 9 normal, 10 and 11 flashing with the marker shown,
                // and 12 marks the enemy dead.
                if (stage == 12)
                {
                    flashing = false;
                   dead = true;
                }
                 else if (stage >= 10 && stage <= 11)
                {
                    flashing = true;
                    markerSprite.visible = true;
                }
                else if (stage < 10)
                {
                    flashing = false;
                    markerSprite.visible = false;
                }
            }
        }
        // While flashing, the health bar, clock and marker visibility flips on every call.
        if (flashing)
        {
            ++flashTimer;
                if (flashTimer % 1 == 0)
                {
                    if (flashToggle)
                    {
                        flashToggle = false;
                        healthBarSprite.visible = flashToggle;
                        clockSprite.visible = flashToggle;
                        markerSprite.visible = flashToggle;
                    }
                    else
                    {
                        flashToggle = true;
                        healthBarSprite.visible = flashToggle;
                        clockSprite.visible = flashToggle;
                        markerSprite.visible = flashToggle;
                    }
                }
            }
            else
            {
                // Outside flashing, the health bar and clock are forced visible. The marker is
                // left as the stage block set it.
                healthBarSprite.visible = true;
                clockSprite.visible = true;
                flashTimer = 0;
            }
        return false;
    }

    // setState(int) — 同时设置主/腿的动画序列
    public final void setState(final int frame)
    {
        bodySprite.setSequence(frame);
        headSprite.setSequence(frame);
        this.frame = frame;
        bodyFrame = 0;
        headFrame = 0;
    }

    // paintUnder() — 绘制位置感知装饰层 (clock + marker)
    public final void paintUnder(final Graphics gfx)
    {
        // Centres the clock on the body and raises it by a quarter of the body height. Example:
        // body at 10,20 and 40x40 with a 16x16 clock gives 10+20-8=22 and 20+20-8-10=22.
        clockSprite.setPosition(bodySprite.x + bodySprite.getWidth() / 2 - clockSprite.getWidth() / 2, bodySprite.y + bodySprite.getHeight() / 2 - clockSprite.getHeight() / 2 - bodySprite.getHeight() / 4);
        // The marker uses the clock's size so that it lines up exactly with the clock. It is drawn
        // first, so the clock appears on top.
        markerSprite.setPosition(bodySprite.x + bodySprite.getWidth() / 2 - clockSprite.getWidth() / 2, bodySprite.y + bodySprite.getHeight() / 2 - clockSprite.getHeight() / 2 - bodySprite.getHeight() / 4);
        markerSprite.paint(gfx);
        clockSprite.paint(gfx);
    }

    // getState()
    public final int getState()
    {
        return frame;
    }

    // setPhase(int) — 设置两个精灵的动画序列
    public final void setPhase(final int phase)
    {
        // Unlike setState, this leaves frame, bodyFrame and headFrame alone, so the next
        // isFinished steps the new sequences from the old positions.
        bodySprite.setSequence(phase);
        headSprite.setSequence(phase);
    }

    // paint(Graphics) — 绘制主精灵、腿精灵
    public final void paint(final Graphics g)
    {
        // The head is drawn after the body, so it is painted over it.
        bodySprite.paint(g);
        headSprite.paint(g);
    }

    public final void setHealth(final int health)
    {
        // There is no clamping here. paintOver expects health between 0 and the bar's frame count
        // minus 1.
        this.health = health;
    }

    // the hit layer (body) and the critical layer each flash white for two ticks
    public final void setHitFlash(final boolean on)
    {
        // Switching off clears the counter at once, so the next isFinished leaves the layer
        // unflashed.
        hitFlash = on ? 2 : 0;
        bodySprite.flash = on;
    }

    public final void setCriticalFlash(final boolean on)
    {
        criticalFlash = on ? 2 : 0;
        headSprite.flash = on;
    }

    // getHealth() — 获取当前血量
    public final int getHealth()
    {
        return health;
    }

    // paintOver() — 按 health 选择血条层级并绘制 (health bar)
    public final void paintOver(final Graphics g)
    {
        // The bar frame counts down from the last one as health rises. Example: with 4 frames,
        // health 3 picks frame 0 and health 0 picks frame 3. Health must stay between 0 and
        // length-1. Any other sequence length leaves frameIndex as it was.
        if (healthBarSprite.visible)
        {
            if (healthBarSprite.frames.length == 2)
            {
                healthBarSprite.frame = 1 - health;
            }
            else if (healthBarSprite.frames.length == 4)
            {
                healthBarSprite.frame = 3 - health;
            }
            else if (healthBarSprite.frames.length == 7)
            {
                healthBarSprite.frame = 6 - health;
            }
            else if (healthBarSprite.frames.length == 10)
            {
                healthBarSprite.frame = 9 - health;
            }
            // Uses the same anchor as the clock overlay, so the bar sits where the clock is drawn.
            healthBarSprite.setPosition(bodySprite.x + bodySprite.getWidth() / 2 - clockSprite.getWidth() / 2, bodySprite.y + bodySprite.getHeight() / 2 - clockSprite.getHeight() / 2 - bodySprite.getHeight() / 4);
            healthBarSprite.paint(g);
        }
    }

    // setSecondaryVisible(boolean) — 隐藏头部精灵（参数不使用）
    public final void setSecondaryVisible(final boolean visible)
    {
        headSprite.visible = false;
    }

    // setPosition(int, int) — 同时设置主/腿的位置
    public final void setPosition(final int x, final int y)
    {
        // Only the two layers move here. The overlays are placed from the body in paintUnder and
        // paintOver.
        bodySprite.setPosition(x, y);
        headSprite.setPosition(x, y);
    }

    // getX()
    public final int getX()
    {
        return bodySprite.x;
    }
}
