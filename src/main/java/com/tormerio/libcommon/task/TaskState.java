package com.tormerio.libcommon.task;

/**
 * 任务状态定义。
 */
public enum TaskState {
    /**
     * 初始状态。
     */
    INIT,
    /**
     * 运行状态。
     */
    RUNNING,
    /**
     * 完成并且成功。
     */
    SUCCESS,
    /**
     * 完成并失败。
     */
    FAILED,
    /**
     * 任务被取消。
     */
    CANCELED
}
