/*
 * Callback interface whose one method signals that a download has finished.
 */
package com.evdeto.jlpay.interfaceimp;

/**
 * 下载完成回调方法
 */
public interface DownloadStauts {
    void onFinish();
}
