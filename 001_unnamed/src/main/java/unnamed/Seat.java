/*
 * Holds a level, lower and upper value fixed at construction, and three flags (selected, enabled
 * and highlighted) that start false and change only through their setters. The newspaper waiter
 * sets enabled on every seat it finds without it.
 */
package unnamed;

public final class Seat
{
    private int level;
    private int lower;
    private int upper;
    private boolean selected;
    private boolean enabled;
    private boolean highlighted;

    public Seat(int level, int lower, int upper)
    {
        this.level = level;
        this.lower = lower;
        this.upper = upper;
    }

    public final int getLevel()
    {
        return level;
    }

    public final int getLower()
    {
        return lower;
    }

    public final int getUpper()
    {
        return upper;
    }

    public final boolean isSelected()
    {
        return selected;
    }

    public final void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public final boolean isHighlighted()
    {
        return highlighted;
    }

    public final void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
    }
}
