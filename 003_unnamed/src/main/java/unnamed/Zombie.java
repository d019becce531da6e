package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy built from two sprite layers (body and leg) that share one position, plus wing, item and
 * marker overlays that are placed relative to the body at draw time.
 */
public final class Zombie
{
    // 主精灵 (body) — 身体
    private GameSprite  bodySprite;
    // 腿精灵 (leg)
    private GameSprite  legSprite;
    // 翅膀精灵 (wing)
    private GameSprite  wingSprite;
    // 武器/效果精灵 (item)
    private GameSprite  itemSprite;
    // 标记精灵 (marker)
    private GameSprite  markerSprite;
    // tick 计数
    private int      tickCount;
    // 阶段计数
    private int      stage;
    // 帧动画间隔
    private int      frameInterval;
    // 闪烁状态
    private boolean  flashing;
    private boolean  flashToggle;
    private int      flashTimer;
  
    
	private int 	health;
	public int maxHealth;
	// hit flashes left, counted down once per isFinished() tick
	private int hitFlash;
	private int criticalFlash;
	private int savedFrame;
	private int savedLegFrame;
	private int frame;
	private int targetFrame;
	private boolean active;
	private boolean visible;
	private int startFrame ;
	private boolean dead;
	 private int holdFrames ;
	private int delay;
	public int dyingState;
	public int hurtState;
	public int attackFrame;
 
    
    
    private String name;
    
    
    
    
    private byte[] hitFlags = new byte[9];

    /**
     * All four sprite resources must exist under "/newsprite/". load returns null for a
     * missing file, and the marker copy below would then fail on a null item sprite.
     */
    public Zombie(final InfoHeader infoheader)
    {
    	
        bodySprite = GameSprite.load(infoheader.author, "/newsprite/");
        legSprite = GameSprite.load(infoheader.description, "/newsprite/");
        wingSprite = GameSprite.load(infoheader.imagePath, "/newsprite/");
        itemSprite = GameSprite.load(infoheader.soundPath, "/newsprite/");
        // 初始化 marker
        markerSprite = new GameSprite(itemSprite);
        markerSprite.visible = false;
        markerSprite.setSequence(1);
        
        this.startFrame = infoheader.format;
		this.holdFrames = infoheader.hp;
	   this.dyingState = infoheader.mp;
	   this.hurtState = infoheader.attack;
	   this.attackFrame = infoheader.defense;
	   this.delay = infoheader.speedBonus;
	   
	   this.name = infoheader.name;
	   this.tickCount = infoheader.width;
		this.stage =  infoheader.height;
		this.health =  infoheader.speed;
		this.maxHealth = infoheader.speed;
		this.savedFrame = infoheader.startX;
		this.savedLegFrame = infoheader.startY;
		this.frameInterval = infoheader.frameCount;
	   this.frame =  infoheader.endX;
	   this.targetFrame = infoheader.endY;
		this.active = infoheader.loop;
		this.visible = infoheader.flip;
		
		
	
     
        
        
      
        
        // Both layers always start on the attack sequence. This overrides the frame and
        // targetFrame values just read from the header.
        bodySprite.setSequence(attackFrame);
        frame = attackFrame;
        legSprite.setSequence(attackFrame);
        targetFrame = attackFrame;
    }

    // 複製建構子 (Zombie(Zombie))
    public Zombie(final Zombie e)
    {
        final GameSprite body = e.bodySprite;
        final GameSprite leg = e.legSprite;
        final GameSprite wing = e.wingSprite;
        final GameSprite item = e.itemSprite;
        bodySprite = new GameSprite(body);
        legSprite = new GameSprite(leg);
        wingSprite = new GameSprite(wing);
        itemSprite = new GameSprite(item);
        
        markerSprite = new GameSprite(itemSprite);
        markerSprite.visible = false;
        markerSprite.setSequence(1);
        
        this.startFrame = e.startFrame;
		this.holdFrames = e.holdFrames;
	   this.dyingState = e.dyingState;
	   this.hurtState = e.hurtState;
	   this.attackFrame = e.attackFrame;
	   this.delay = e.delay;
	   
	   this.name = e.name;
	   this.tickCount = e.tickCount;
		this.stage =  e.stage;
		this.health =  e.health;
		this.maxHealth = e.maxHealth;
		this.savedFrame = e.savedFrame;
		this.savedLegFrame = e.savedLegFrame;
		this.frameInterval = e.frameInterval;
	   this.frame =  e.frame;
	   this.targetFrame = e.targetFrame;
		this.active = e.active;
		this.visible =e.visible;
		
		
		
        this.bodySprite.setSequence(attackFrame);
        frame = attackFrame;
        legSprite.setSequence(attackFrame);
        targetFrame = attackFrame;
       
    }

    public final short getWidth()
    {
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
        return active;
    }

    public final boolean isCriticalHit()
    {
        return visible;
    }

    public final void setActive(final boolean active)
    {
        this.active = active;
    }

    public final void setCriticalHit(final boolean visible)
    {
        this.visible = visible;
    }
    /**
     * The active and visible fields are reused as hit results: active becomes true when the body
     * is hit, visible when the leg is hit. A hidden layer always counts as not hit.
     */
    public final void checkHit(final int hitMinX, final int hitMinY, final int hitMaxX, final int hitMaxY)
    {
        if (bodySprite.visible)
        {
            active = bodySprite.getCollider().intersects(hitMinX, hitMinY, hitMaxX, hitMaxY, bodySprite.x, bodySprite.y);
        }
        else
        {
            active = false;
        }
        if (legSprite.visible)
        {
            visible = legSprite.getCollider().intersects(hitMinX, hitMinY, hitMaxX, hitMaxY, legSprite.x, legSprite.y);
            return;
        }
        visible = false;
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
        bodySprite.flash = hitFlash > 0;
        legSprite.flash = criticalFlash > 0;
        if (hitFlash > 0) --hitFlash;
        if (criticalFlash > 0) --criticalFlash;
        // When the attack or walk sequence reaches its last frame, both layers switch to
        // holdFrames.
        if (frame == attackFrame)
        {
            if (bodySprite.frame == bodySprite.frames.length - 1)
            {
                setState(holdFrames);
            }
        }
        else if (frame == dyingState)
        {
            if (bodySprite.frame == bodySprite.frames.length - 1)
            {
                return true;
            }
        }
        else if (frame == hurtState && bodySprite.frame == bodySprite.frames.length - 1)
        {
            setState(holdFrames);
        }
        // The frame position is kept in savedFrame and savedLegFrame. The sprites' own frameIndex
        // is overwritten from them before stepping and read back after, so a setSequence reset in
        // between does not carry over.
        bodySprite.frame = savedFrame;
        legSprite.frame  = savedLegFrame;
        bodySprite.nextFrame();
        legSprite.nextFrame();
        savedFrame = bodySprite.frame;
        savedLegFrame = legSprite.frame;
        // The tick counter, and so the stage clock, pauses while the idle sequence is playing.
        if (frame != dyingState)
        {
            ++tickCount;
        }
        // frameInterval must be nonzero. Example: with interval 5, stage advances every 5 non-idle
        // ticks, so going from stage 0 to 12 takes 60 ticks.
        if (tickCount % frameInterval == 0)
        {
            // One interval after stage reaches 12, stage wraps back to 0. The dead flag stays set
            // until clearDead.
            if (stage > 11)
            {
                stage = 0;
            }
            else
            {
                // The item sprite shows frame 0 to 11 by stage, so its current sequence needs at
                // least 12 entries.
                itemSprite.frame = stage;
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
        // While flashing, the wing, item and marker visibility flips on every call.
        if (flashing)
        {
            ++flashTimer;
                if (flashTimer % 1 == 0)
                {
                    if (flashToggle)
                    {
                        flashToggle = false;
                        wingSprite.visible = flashToggle;
                        itemSprite.visible = flashToggle;
                        markerSprite.visible = flashToggle;
                    }
                    else
                    {
                        flashToggle = true;
                        wingSprite.visible = flashToggle;
                        itemSprite.visible = flashToggle;
                        markerSprite.visible = flashToggle;
                    }
                }
            }
            else
            {
                // Outside flashing, the wing and item are forced visible. The marker is left as
                // the stage block set it.
                wingSprite.visible = true;
                itemSprite.visible = true;
                flashTimer = 0;
            }
        return false;
    }

    // setState(int) — 同时设置主/腿的动画序列
    public final void setState(final int frame)
    {
        bodySprite.setSequence(frame);
        legSprite.setSequence(frame);
        this.frame = frame;
        savedFrame = 0;
        savedLegFrame = 0;
    }

    // paintUnder() — 绘制位置感知装饰层 (item + marker)
    public final void paintUnder(final Graphics gfx)
    {
        // Centres the item on the body and raises it by a quarter of the body height. Example:
        // body at 10,20 and 40x40 with a 16x16 item gives 10+20-8=22 and 20+20-8-10=22.
        itemSprite.setPosition(bodySprite.x + bodySprite.getWidth() / 2 - itemSprite.getWidth() / 2, bodySprite.y + bodySprite.getHeight() / 2 - itemSprite.getHeight() / 2 - bodySprite.getHeight() / 4);
        // The marker uses the item's size so that it lines up exactly with the item. It is drawn
        // first, so the item appears on top.
        markerSprite.setPosition(bodySprite.x + bodySprite.getWidth() / 2 - itemSprite.getWidth() / 2, bodySprite.y + bodySprite.getHeight() / 2 - itemSprite.getHeight() / 2 - bodySprite.getHeight() / 4);
        markerSprite.paint(gfx);
        itemSprite.paint(gfx);
    }

    // getState()
    public final int getState()
    {
        return frame;
    }

    // setPhase(int) — 设置两个精灵的动画序列
    public final void setPhase(final int phase)
    {
        bodySprite.setSequence(phase);
        legSprite.setSequence(phase);
    }

    // paint(Graphics) — 绘制主精灵、腿精灵
    public final void paint(final Graphics g)
    {
        // The leg is drawn after the body, so it is painted over it.
        bodySprite.paint(g);
        legSprite.paint(g);
    }

    public final void setHealth(final int health)
    {
        this.health = health;
    }

    // the hit layer (body) and the critical layer each flash white for two ticks
    public final void setHitFlash(final boolean on)
    {
        hitFlash = on ? 2 : 0;
        bodySprite.flash = on;
    }

    public final void setCriticalFlash(final boolean on)
    {
        criticalFlash = on ? 2 : 0;
        legSprite.flash = on;
    }

    // getHealth() — 获取当前血量
    public final int getHealth()
    {
        return health;
    }

    // paintOver() — 按 health 选择血条层级并绘制 (wing)
    public final void paintOver(final Graphics g)
    {
        // The bar frame counts down from the last one as health rises. Example: with 4 frames,
        // health 3 picks frame 0 and health 0 picks frame 3. Health must stay between 0 and
        // length-1. Any other sequence length leaves frameIndex as it was.
        if (wingSprite.visible)
        {
            if (wingSprite.frames.length == 2)
            {
                wingSprite.frame = 1 - health;
            }
            else if (wingSprite.frames.length == 4)
            {
                wingSprite.frame = 3 - health;
            }
            else if (wingSprite.frames.length == 7)
            {
                wingSprite.frame = 6 - health;
            }
            else if (wingSprite.frames.length == 10)
            {
                wingSprite.frame = 9 - health;
            }
            // Uses the same anchor as the item overlay, so the bar sits where the item is drawn.
            wingSprite.setPosition(bodySprite.x + bodySprite.getWidth() / 2 - itemSprite.getWidth() / 2, bodySprite.y + bodySprite.getHeight() / 2 - itemSprite.getHeight() / 2 - bodySprite.getHeight() / 4);
            wingSprite.paint(g);
        }
    }

    // setSecondaryVisible(boolean) — 隐藏腿精灵（参数不使用）
    public final void setSecondaryVisible(final boolean visible)
    {
        legSprite.visible = false;
    }

    // setPosition(int, int) — 同时设置主/腿的位置
    public final void setPosition(final int x, final int y)
    {
        bodySprite.setPosition(x, y);
        legSprite.setPosition(x, y);
    }

    // getX()
    public final int getX()
    {
        return bodySprite.x;
    }
}
