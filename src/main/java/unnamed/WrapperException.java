package unnamed;

/**
 * Unchecked, so a checked cause can pass through methods without throws clauses.
 */
public final class WrapperException extends RuntimeException {

  /**
   * Creates an instance with the given reason and throwable.
   */
  public WrapperException(String reason, Throwable throwable) {
    super(reason, throwable);
  }

}
