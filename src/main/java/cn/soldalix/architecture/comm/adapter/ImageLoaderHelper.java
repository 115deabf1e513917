package cn.soldalix.architecture.comm.adapter;

/**
 * Binds one item of a list into its row holder; a list adapter hands its rows to it.
 */
public interface ImageLoaderHelper<T, H> {

    void convertItem(H holder, T item);
}
