/*
 * Static helpers for the recording screens: deleting files by path, and showing a dialog whose OK
 * button reports back through a Handler.
 */
package net.pellato.android.duxue.module.mine.upgrabclass.videorecorder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.renvenia.russula.R;

import java.io.File;
import java.util.List;

/**
 * 录制视频用到的文件和对话框工具
 */
public class Util {

    /**
     * 删除给定路径的文件，不存在的跳过
     */
    public static void deleteFiles(Context context, List<String> paths) {
        // Null entries are skipped. File.delete returns false rather than throwing when a file is
        // missing, and that result is ignored, so the loop always reaches the end of the list.
        for (String path : paths) {
            if (path != null) {
                new File(path).delete();
            }
        }
    }

    /**
     * 删除录制产生的文件
     */
    public static void deleteRecordFiles(Context context, List<String> paths) {
        // Delegates entirely to deleteFiles with the same arguments.
        deleteFiles(context, paths);
    }

    /**
     * 提示对话框。点确定时 handler 收到 what 为 1 的消息；buttonCount 为 2 时另有取消按钮，只关闭对话框。
     */
    public static void showDialog(Context context, String title, String message, int buttonCount, final Handler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends an empty message whose what field is 1; the handler processes it
                        // on its own looper's thread.
                        handler.sendEmptyMessage(1);
                    }
                });
        // Any buttonCount other than 2, including 1 or 3, gives only the OK button.
        if (buttonCount == 2) {
            // With a null listener, the cancel button only dismisses the dialog and sends nothing
            // to the handler.
            builder.setNegativeButton(R.string.cancel, null);
        }
        builder.create().show();
    }
}
