/*
 * Holds a sprite for one grid cell of a GameScene and draws it at that cell's isometric position
 * each paint call, but only while visible is set. It starts invisible, so nothing is drawn until
 * setVisible(true).
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite placed on a grid cell of the scene and drawn while visible.
 */
public final class TrashBin {
    private GameScene state;
    private Sprite sprite;
    private boolean visible;
    private short column;
    private short row;
    private int slot;

    public TrashBin(MainCanvas mainCanvas, GameScene state, Sprite sprite, short column, short row, int slot) {
        this.state = state;
        this.sprite = sprite;
        this.column = column;
        this.row = row;
        this.slot = slot;
    }

    public final void paint(Graphics g) {
        if(this.visible) {
            // Position is x = originX - (row+1)*21 + column*21 and y = originY + (column+row)*10.
            // With column 3 and row 0 this gives x = originX + 42 and y = originY + 30.
            this.sprite.setPosition(this.state.originX - (this.row + 1) * 21 + this.column * 21, this.state.originY + (this.column + this.row) * 10);
            this.sprite.paint(g);
        }
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final int getSlot() {
        return this.slot;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
}
