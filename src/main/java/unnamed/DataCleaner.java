package unnamed;

/**
 * Deletes the records stored for one band, as after the band's own data was cleared.
 */
public final class DataCleaner {
    private final String address;

    public DataCleaner(String address) {
        this.address = address;
    }

    public void clear() {
        BraceletDbManager manager = new BraceletDbManager(address);
        try {
            manager.clear();
        } catch (Exception ignored) {
        } finally {
            manager.close();
        }
    }
}
