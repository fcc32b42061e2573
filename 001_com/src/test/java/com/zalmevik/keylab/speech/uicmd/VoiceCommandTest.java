/*
 * Binds the command target to a voice core service, registers a listener that records each opened
 * title, and gives it a list of lower-case entry titles. It then feeds spoken texts through say
 * and checks which title each one resolves to. Setup registers the core's binder for the core's
 * start intent, so the target's real bind call connects to it, and idles the main looper so the
 * connection arrives before the listener is set.
 */
package com.zalmevik.keylab.speech.uicmd;

import static com.zalmevik.multiscreen.screenhelper.EntranceReportVoiceTest.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.keylab.speech.core.AiCoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Voice commands as NewEntranceActivity drives AiCoreTarget (bind in onStart; listener and its
 * lower-cased entry titles in onResume), with the voice core stand-in delivering NLU results.
 * (From the app's start, with NewEntranceActivity's own entries: EntranceReportVoiceTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {

    private final AiCoreStandIn core = new AiCoreStandIn();
    /**
     * The titles passed to doCommands, in the order they arrive.
     */
    private final List<String> opened = new ArrayList<>();

    @Before
    public void bindCoreAndRegisterTitles() {
        Application app = RuntimeEnvironment.getApplication();
        // Only an intent with this action and this package is answered with the core binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.zalmevik.speech.core.STARTSERVICE").setPackage("com.keylab.speech.core.vidaa"),
                new ComponentName("com.keylab.speech.core.vidaa", "com.keylab.speech.core.AiCoreService"), core);
        AiCoreTarget target = AiCoreTarget.getInstance();
        target.bindAiCore(app);
        // Idling delivers the service connection; the final assertNotNull checks that the core
        // then received a listener from the target.
        shadowOf(Looper.getMainLooper()).idle();
        target.setUICmdsListener(new AiCoreTarget.ICommandsInterface() {
            @Override
            public boolean doCommands(String action, String title, int index, int para1, int cmdType, String extracmd) {
                opened.add(title);
                // Returning true reports the command as handled.
                return true;
            }

            @Override
            public void onShowMediaList(String param) {
            }
        });
        // The fixed list is wrapped in an ArrayList so the target receives a mutable list.
        target.setLocalCmdlist(new ArrayList<>(Arrays.asList(
                "iphone", "видео из приложений", "компьютер", "экран 2")));
        assertNotNull(core.listener());
    }

    @Test
    public void nluResultNamingAnEntryOpensIt() throws Exception {
        // say returns the title matched for the spoken text; here the words differ from the title
        // only in case.
        assertEquals("компьютер", say(core, "Компьютер"));
        assertEquals("видео из приложений", say(core, "видео из приложении")); // one letter wrong
        assertEquals("экран 2", say(core, "Экран II"));                         // Roman numeral for the 2
        // Each successful match calls doCommands once, in the same order as the spoken texts.
        assertEquals(Arrays.asList("компьютер", "видео из приложений", "экран 2"), opened);
    }
}
