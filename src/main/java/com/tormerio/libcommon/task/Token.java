package com.tormerio.libcommon.task;

/**
 * 任务持有的令牌。
 *
 */
public interface Token {

}
