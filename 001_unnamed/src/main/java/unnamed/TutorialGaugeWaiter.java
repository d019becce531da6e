/*
 * Drives a tutorial gauge helper that draws only while active. It first plays its sprite at an
 * isometric tile position, then shows the smoke and the marker while raising the host's energy. It
 * deactivates itself once the energy has reached 60 and the marker reaches its last step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.fenvinix.title.MainCanvas;

public final class TutorialGaugeWaiter
{
    private TutorialScene host;
    private Actor markerSprite;
    private Actor sprite;
    private short column;
    private short row;
    private int index;
    private boolean active;
    private int ticks;
    private long frameDelay = 33L;

    public TutorialGaugeWaiter(MainCanvas canvas, TutorialScene host, Actor markerSprite, Actor sprite, short column, short row, int index)
    {
        this.host = host;
        this.markerSprite = markerSprite;
        this.sprite = sprite;
        this.column = column;
        this.row = row;
        this.index = index;
    }

    public final void draw(Graphics g)
    {
        if (!active) {
            return;
        }

        if (sprite.frameIndex == sprite.currentSequence.length / 4 - 1) {
            host.hardSmokeSprite.setPosition(host.background.getX() + 65, host.background.getY() + 34);
            host.hardSmokeSprite.paint(g);

            // The tile position is anchorX - (row + 1) * 21 + column * 21 and anchorY + (column +
            // row) * 10; column 2 and row 1 give anchorX and anchorY + 30.
            markerSprite.setPosition(host.anchorX - (row + 1) * 21 + column * 21 + markerSprite.getWidth() / 2 - 5, host.anchorY + (column + row) * 10 - markerSprite.getHeight() / 2 - 5);

            markerSprite.paint(g);

            markerSprite.advanceTime(frameDelay);
            host.hardSmokeSprite.advanceTime(frameDelay);

            ticks += 1;
            // Energy rises by 10 once every 33 draws, so a rise of 60 takes 198 draws.
            if (ticks % 33 == 0) {
                host.energy += 10;
            }
            if (host.energy >= 60) {
                host.energy = 60;

                if (markerSprite.frameIndex == markerSprite.currentSequence.length / 4 - 2) {
                    host.hardSmokeSprite.frameIndex = 0;
                }

                if (markerSprite.frameIndex == markerSprite.currentSequence.length / 4 - 1) {
                    setActive(false);
                }
            }
        } else {
            sprite.setPosition(host.anchorX - (row + 1) * 21 + column * 21, host.anchorY + (column + row) * 10);
            sprite.paint(g);

            sprite.advanceTime(40L);
        }
    }

    public final int getIndex()
    {
        return index;
    }

    public final boolean isActive()
    {
        return active;
    }

    /**
     * Turning the helper on or off rewinds both sprites and the tick count.
     */
    public final void setActive(boolean active)
    {
        this.active = active;
        sprite.frameIndex = 0;
        markerSprite.frameIndex = 0;
        ticks = 0;

        System.gc();
    }
}
