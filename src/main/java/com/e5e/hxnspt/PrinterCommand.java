package com.e5e.hxnspt;

/**
 * 文件描述 打印指令类型
 */
public enum PrinterCommand {
    /**
     * Command language sent to a printer; choose the one it understands.
     */
    ESC,TSC,CPCL;
}
