/*
 * Registers a named progress task with native code on construction and keeps its id in taskId,
 * which every later call passes to JNIWrapper. Each native call returns an int status that
 * handleResult logs when nonzero, so callers never get an exception. The native task is removed
 * when the object is finalized.
 */
package com.obvovan.ptouch.sdk

import com.obvovan.sdk.lmprinter.Log

class ProgressTask(private val name: String) {
        enum class ErrorCode(val id: Int) {
            Success(0),
            TaskNotFound(-1),
            InvalidArgument(-2)
        }

    val taskId: Int = JNIWrapper.ProgressRegisterTaskJNI(name)

    /**
     * Any nonzero status, including values outside ErrorCode, is logged at Error level and then
     * ignored.
     */
    private fun handleResult(result: Int, errorMessage: String) {
        if (result == ErrorCode.Success.id) return
        Logging.sendLogWithLevelV3(
            Log.Level.Error,
            errorMessage,
            ErrorCode.Success.id,
            Logging.currentFileName,
            Logging.currentLine
        )
        when (result) {
            ErrorCode.TaskNotFound.id -> return
            ErrorCode.InvalidArgument.id -> return
        }
    }

    private fun removeTask() {
        val result = JNIWrapper.ProgressRemoveTaskJNI(taskId)
        handleResult(result, "Failed to remove task")
    }

    interface Callback {
        fun onProgress(name: String, progress: Int)
    }

    fun addCallBack(callback: Callback) {
        val result = JNIWrapper.ProgressAddCallBackJNI(taskId, callback)
        handleResult(result, "Failed to add callback")
    }

    /**
     * This runs at garbage collection, so the native task is removed at no fixed time.
     */
    protected fun finalize() {
        removeTask()
    }

    fun getTotal(): Int {

        var result = JNIWrapper.ProgressGetTotalJNI(taskId)
        // A negative status is logged and reported as a total of 0.
        if (result < 0) {
            handleResult(result, "Failed to get total")
            result = 0
        }
        return result;
    }

    fun setTotal(total: Int) {
        // Negative totals never reach native code; they are logged as InvalidArgument (-2).
        if (total < 0) {
            handleResult(ErrorCode.InvalidArgument.id, "Failed to set total")
            return
        }
        val result = JNIWrapper.ProgressSetTotalJNI(taskId, total)
        handleResult(result, "Failed to set total")
    }

    fun updateProgress(progress: Int) {
        val result = JNIWrapper.ProgressUpdateProgressJNI(taskId, progress)
        handleResult(result, "Failed to update progress")
    }
}
