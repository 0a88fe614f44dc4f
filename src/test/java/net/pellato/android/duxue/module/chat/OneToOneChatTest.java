/*
 * Drives a parent's one-to-one chat from start to end. The test seeds a school, a class, a teacher
 * and a parent on the test server, logs the parent in and waits for the chat connection. It then
 * injects a teacher message and opens that conversation from the chat tab. Three messages go out:
 * emoji plus text, a picked photo and a camera shot. After each one the test re-reads the
 * conversation's last message until its status is SUCCESS, and the server's file records count
 * one, then two uploads. A final injected reply must become visible in the message list.
 */
package net.pellato.android.duxue.module.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The parent opens the teacher's message from the chat tab, answers with an emoji and text, a photo and a camera shot; the teacher's reply shows. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneChatTest {
    @Test
    public void textPhotoAndReply() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        MainActivity main = host.logIn("13800000002", "123456");
        // The teacher message is injected only after the chat connection reports connected.
        host.until(() -> EMChatManager.getInstance().isConnected(), 10000);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The uuid comes from the seeded user record and travels with the injected message.
        String uuid = (String) host.server.record("user", teacher).get("uuid");
        Incoming.chat(teacher, uuid, "王老师", klass, "明天带水彩笔");
        host.until(() -> host.texts().contains("王老师"), 10000);
        host.clickItem("王老师");
        host.until(() -> host.current() instanceof ChatActivity && host.texts().contains("明天带水彩笔"), 5000);

        host.current().findViewById(R.id.face_btn).performClick();
        host.run(300);
        android.view.View grid = host.current().findViewById(R.id.emojicons);
        // Descends through first children until a GridView is reached, so every level above the
        // grid must be a ViewGroup whose first child leads down to it, or the cast throws.
        while (!(grid instanceof android.widget.GridView)) {
            grid = ((android.view.ViewGroup) grid).getChildAt(0);
        }
        ((android.widget.GridView) grid).performItemClick(null, 0, 0); // the first emoji
        ((android.widget.EditText) host.current().findViewById(R.id.msg_input)).append("收到，谢谢老师");
        host.current().findViewById(R.id.msg_send).performClick();
        // The supplier re-reads the conversation, keyed by the teacher id as a string, on every
        // call. Each later wait therefore sees the newest last message, not the one current when
        // the supplier was made.
        java.util.function.Supplier<EMMessage> sent = () -> EMChatManager.getInstance().getConversation(String.valueOf(teacher)).getLastMessage();
        // The body must hold the first grid item's emoji, written as a UTF-16 surrogate pair,
        // directly before the appended text. This proves the emoji was inserted ahead of the typed
        // words.
        host.until(() -> sent.get() != null && sent.get().status == EMMessage.Status.SUCCESS
                && sent.get().getStringAttribute("body", "").contains("\uD83D\uDE00收到，谢谢老师"), 10000);

        host.current().findViewById(R.id.photo).performClick();
        host.pickPhotos(40, 30);
        // The status alone would already match the earlier text message, so the body must also
        // carry the photo type marker.
        host.until(() -> sent.get().getStringAttribute("body", "").contains("\"type\":\"1\"")
                && sent.get().status == EMMessage.Status.SUCCESS, 20000);
        // Exactly one file record shows the picked 40x30 picture was uploaded once.
        assertEquals(1, host.server.records("file").size());

        host.current().findViewById(R.id.camera).performClick();
        host.run(300);
        // The JPEG must exist at the EXTRA_OUTPUT path before RESULT_OK is answered, because the
        // result data passed back is null and the shot is only at that path.
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(((Uri) host.outside().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())); // the camera app's shot
        host.answer(Activity.RESULT_OK, null);
        // A second file record is what distinguishes the camera upload, since a SUCCESS status
        // would still hold from the photo.
        host.until(() -> host.server.records("file").size() == 2 && sent.get().status == EMMessage.Status.SUCCESS, 20000);

        Incoming.chat(teacher, uuid, "王老师", klass, "好的");
        android.widget.ListView list = (android.widget.ListView) host.current().findViewById(R.id.lmlv_chat);
        host.until(() -> {
            list.setSelection(list.getCount() - 1); // the user scrolls down to the new message
            return host.texts().contains("好的");
        }, 5000);
        host.stop();
    }
}
