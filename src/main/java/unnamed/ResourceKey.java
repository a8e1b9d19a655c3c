/*
 * A BaseKey that equals only other ResourceKeys with equal base state.
 */
package unnamed;

public final class ResourceKey extends BaseKey {

  @Override
  public boolean equals(Object o) {
    return o instanceof ResourceKey && super.equals(o);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
