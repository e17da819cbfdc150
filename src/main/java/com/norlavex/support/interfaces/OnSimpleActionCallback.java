package com.norlavex.support.interfaces;

/**
 * OnSimpleActionCallback.java
 * 简单动作回调接口
 */
public interface OnSimpleActionCallback {
    /**
     * 动作结果
     *
     * @param result  0 success, 1 cancel, 2 error
     * @param message the answer (text or JSON)
     */
    public void onAction(final int result, final String message);
}
