package unnamed;

/**
 * An item of the app's indexed (A-Z) lists: the index list library's entity under the name the
 * app's beans implement.
 */
public interface IndexableEntity extends me.yokeyword.indexablerv.IndexableEntity {
}
