package unnamed;

/**
 * Marker interface without members of its own.
 */
public interface Marker2 extends Marker { }
