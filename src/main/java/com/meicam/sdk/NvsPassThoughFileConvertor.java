/*
 * Wraps a native pass-through file converter identified by the long handle m_internalObject, which
 * each public method forwards to a static native function. open hands input and output paths,
 * rate-control regions and a mode to native code. startConvert returns native's success flag, and
 * progress, finish and error codes arrive through the registered callback. finalize releases the
 * native object.
 */
package com.meicam.sdk;

public class NvsPassThoughFileConvertor {
    
    public interface ConvertorCallback {
        /**
         * 转码进度回调
         * @param progress - 转码进度
         */
        void onConvertorProgress(float progress);

        /**
         * 转码完成回调
         */
        void onConvertorFinish();

        /**
         * 转码过程中错误信息回调
         * @param errorCode - 错误信息
         */
        void onConvertorError(int errorCode);
    }

    /**
     * Zero means no native object is attached, and finalize then skips cleanup.
     */
    protected long m_internalObject = 0;
    /**
     * Holds the callback from this object as well as handing it to native code.
     */
    private ConvertorCallback m_convertorCallback;

    private static native boolean nativeConvertorOpen(long internalObject, String inputFile, String outputFile, NvsRateControlRegion[] rateControlRegions, int mode);
    private static native void nativeConvertorCleanup(long internalObject);
    private static native boolean nativeStartConvert(long internalObject);
    private static native void nativeSetConvertorCallback(long internalObject, ConvertorCallback callback);
    private static native void nativeConvertorStop(long internalObject);
    private static native void nativeConvertorClose(long internalObject);

    public void close() {
        // Does not reset the handle, so finalize still runs native cleanup on it later.
        nativeConvertorClose(m_internalObject);
    }

    protected void setInternalObject(long internalObject) {
        m_internalObject = internalObject;
    }

    @Override
    protected void finalize() throws Throwable {
        if (m_internalObject != 0) {
            nativeConvertorCleanup(m_internalObject);
            // Zeroing the handle makes a repeated finalize skip the native cleanup call.
            m_internalObject = 0;
        }
        super.finalize();
    }

    /**
     * 打开转码通道设置需要转码文件属性
     * @param inputFile - string
     * @param outputFile - string
     * @param rateControlRegions - 码率控制数组
     * @param cropOption - 选项
     * @return true - 成功
     *         false - 失败
     */
    public boolean open( String inputFile, String outputFile, NvsRateControlRegion[] rateControlRegions, int cropOption) {
        // cropOption is passed through as the native mode argument.
        return nativeConvertorOpen(m_internalObject, inputFile, outputFile, rateControlRegions, cropOption);
    }

    /**
     * 开始转码
     * @return true - 成功
     *         false - 失败
     */
    public boolean startConvert() {
        return nativeStartConvert(m_internalObject);
    }

    /**
     * 停止转码
     */
    public void stop() {
        nativeConvertorStop(m_internalObject);
    }

    /**
     * 设置转码通道回调
     * @param callback - 回调结果
     */
    public void setConvertorCallback(ConvertorCallback callback) {
        m_convertorCallback = callback;
        nativeSetConvertorCallback(m_internalObject, callback);
    }
}
