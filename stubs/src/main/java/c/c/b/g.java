// Stand-in for the minified library class c.c.b.g that ads/AdMobFullAd.java calls (a parameter
// null check of a shrunk build, not served to this build): only the member it uses.
package c.c.b;

public final class g {

  private g() {}

  /** Throws IllegalArgumentException naming the parameter when value is null. */
  public static void b(Object value, String name) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter specified as non-null is null: parameter " + name);
    }
  }
}
