/*
 * Holds a coin amount, bonus and threshold fixed at construction, plus an unlocked flag that
 * starts false and changes only through setUnlocked.
 */
package unnamed;

public final class Sink {
   private int coins;
   private int bonus;
   private boolean unlocked;
   private int threshold;

   public Sink(int coins, int bonus, int threshold) {
      this.coins = coins;
      this.bonus = bonus;
      this.threshold = threshold;
   }

   public final int getCoins() {
      return this.coins;
   }

   public final int getBonus() {
      return this.bonus;
   }

   public final boolean isUnlocked() {
      return this.unlocked;
   }

   public final int getThreshold() {
      return this.threshold;
   }

   public final void setUnlocked(boolean unlocked) {
      this.unlocked = unlocked;
   }
}
