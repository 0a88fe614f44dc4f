/*
 * Serializable holder for a list of video file paths that screens pass along as the "data" extra.
 * getDeletePaths returns the live list, so callers append to it directly.
 */
package net.pellato.android.duxue.module.mine.upgrabclass.entity;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 录制过程中产生的视频文件，按录制顺序排列，最后一个是要保留的成片。
 * 录制、预览、发布三个界面通过 "data" 传递它。
 */
public class RecordData implements Serializable {

    private LinkedList<String> deletePaths = new LinkedList<>();

    public LinkedList<String> getDeletePaths() {
        return deletePaths;
    }
}
