package unnamed;

/**
 * Singleton sentinel value; all instances are equal.
 */
public final class EmptyValue extends Sentinel {
  public static final EmptyValue INSTANCE = new EmptyValue();

  /**
   * Equality is by type, so every EmptyValue equals INSTANCE. The constant hash code keeps
   * hashCode consistent with that.
   */
  @Override public boolean equals(Object other) {
    return other instanceof EmptyValue;
  }

  @Override public int hashCode() {
    return EmptyValue.class.hashCode();
  }
}
