package cn.soldalix.groups.utils;

/**
 * 进度监听
 */
public interface ProgressListener {
    /**
     * 进度
     *
     * @param tag        标签
     * @param bytes      已完成字节数
     * @param length     总字节数
     * @param difference 与上次通报的差值
     */
    void onProgress(String tag, long bytes, long length, long difference);
}
