package com.obtanix.sakarecordview;

/**
 * 录音界面的数据 (RecordBinding only names it)
 */
public class RecordViewModel {
}
