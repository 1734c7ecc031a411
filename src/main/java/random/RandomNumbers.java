package random;

import java.util.Random;

/** The random number source shared by the formulas (rand, random) and the triangle randomizers. */
public class RandomNumbers {

  /**
   * All callers share one generator, so one setSeed call makes every formula and randomizer repeat
   * its sequence.
   */
  private static Random random = new Random();

  /** Returns an integer between lo and hi, both included. */
  public static int getRandomInt(int lo, int hi) {
    // Bounds given in either order are accepted.
    if (hi < lo) { int t = lo; lo = hi; hi = t; }
    // hi - lo + 1 must fit in an int. For example, lo 3 and hi 5 give 3 + nextInt(3), which is 3,
    // 4 or 5.
    return lo + random.nextInt(hi - lo + 1);
  }

  /** Returns a number in [0,1). */
  public static double getRandomDouble() { return random.nextDouble(); }

  /** Returns a number in [lo,hi). */
  public static double getRandomDouble(double lo, double hi) { return lo + (hi - lo) * random.nextDouble(); }

  public static void setSeed(long seed) { random.setSeed(seed); }
}
