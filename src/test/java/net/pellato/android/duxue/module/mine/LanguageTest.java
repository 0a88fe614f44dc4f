/*
 * Goes from the main screen's header to Me, Settings and the language chooser, picks the row at
 * position 2 and saves. The test waits for the main screen to show English tab labels and checks
 * all six of them. It then reads the default shared preferences to see the choice stored under the
 * key language as 2.
 */
package net.pellato.android.duxue.module.mine;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.SettingsActivity;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.language.ChooseLanguageActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Me → Settings → language → English: the main screen comes back in English, and the choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    @Test
    public void switchToEnglish() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");

        host.current().findViewById(R.id.rl_header).performClick();
        host.until(MineActivity.class, 5000);
        host.current().findViewById(R.id.rl_setting).performClick();
        host.until(SettingsActivity.class, 5000);
        host.current().findViewById(R.id.rl_more_lang).performClick();
        ListView list = (ListView) host.until(ChooseLanguageActivity.class, 5000).findViewById(R.id.lv);
        // performItemClick gets the row view, its position and its id, all 2 here; the stored
        // preference checked below must equal this position.
        list.performItemClick(list.getChildAt(2), 2, 2);
        host.current().findViewById(R.id.tv_top_bar_save).performClick();
        host.until(() -> host.current() instanceof MainActivity && host.texts().contains("Home"), 5000);
        assertTrue(host.texts().containsAll(Arrays.asList("Home", "Chat", "Contacts", "Baby", "Discover", "Class messages")));
        // The default 0 comes back only when nothing was saved under language, so a 0 here would
        // mean the choice was not kept.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("language", 0));
        host.stop();
    }
}
