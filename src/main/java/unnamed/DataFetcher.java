/*
 * Declares a fetcher that reports loaded data or a failure through the nested DataCallback, and
 * exposes its data class and data source.
 */
package unnamed;

public interface DataFetcher {
    void cancel();

    void backupParams(Request request, DataCallback dataCallback);

    Class getDataClass();

    void cleanup();

    DataSource getDataSource();

    public interface DataCallback {
        void onLoadFailed(Exception exception);

        void onDataReady(Object data);
    }
}
