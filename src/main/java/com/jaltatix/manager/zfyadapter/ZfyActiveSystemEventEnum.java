/*
 * Lists open and close events for three features, plus three talk states.
 */
package com.jaltatix.manager.zfyadapter;

//执法仪系统事件：激光、闪光灯、夜视和对讲状态
public enum ZfyActiveSystemEventEnum {
    OPEN_LASER,
    CLOSE_LASER,
    OPEN_FLASH,
    CLOSE_FLASH,
    OPEN_NIGHT,
    CLOSE_NIGHT,
    SELF_TALK,
    OTHER_TALK,
    NO_TALK
}
