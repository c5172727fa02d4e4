/*
 * Moves the update dialog's progress bar as a download reports progress; total is a fraction, so
 * 0.425 becomes 42 after truncation.
 */
package com.alnorix.yixiang

import com.alnorix.yixiang.utils.DownloadUtils
import com.alnorix.yixiang.view.ProgressBarUpdate

/**
 * 下载进度监听器
 */
class DownloadProgressListener (private val activity: MainActivity) : DownloadUtils.OnProgressListener {

    /**
     * 下载进度改变
     */
    override fun onProgress(total: Float) {
        val progressBar = activity.view.findViewById<ProgressBarUpdate>(R.id.number_progress_bar)
        progressBar.progress = (total * 100).toInt()
    }

}
