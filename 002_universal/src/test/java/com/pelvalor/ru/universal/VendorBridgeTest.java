/*
 * Sends Alice commands and a scenario volume action through AliceCommandExecutor and
 * ScenarioExecutor. It does this once with the TvManager test double's vendor audio service and
 * once with TvManager.installed set to false, where volume and mute fall back to the music stream
 * of AudioManager. TvManager.reset() after each test returns the double to its boot state.
 */
package com.pelvalor.ru.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.jamdeo.tv.TvManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alice commands and a scenario volume action, with the TV maker's services and without them. */
@RunWith(RobolectricTestRunner.class)
public class VendorBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @After
    public void tvBackToBoot() { TvManager.reset(); }

    @Test
    public void aliceAndScenarioDriveTheVendorService() throws Exception {
        TvManager.reset();
        TvManager.Audio vendor = TvManager.getInstance().getAudioManager(app);
        // Absolute 30, then relative -10, leaves the vendor volume at 20.
        assertTrue(alice("{\"type\":\"volume\",\"value\":30}").ok);
        assertTrue(alice("{\"type\":\"volume\",\"value\":-10,\"relative\":true}").ok);
        assertEquals(20, vendor.getVolume());
        assertTrue(alice("{\"type\":\"mute\",\"value\":true}").ok);
        assertTrue(alice("{\"type\":\"input_source\",\"value\":\"hdmi2\"}").ok);
        JSONObject state = AliceCommandExecutor.snapshot(app);
        assertEquals(20, state.getInt("volume"));
        assertTrue(state.getBoolean("mute"));
        // The snapshot reports "three" for the "hdmi2" source that was requested.
        assertEquals("three", state.getString("input_source"));
        // The mute went to the vendor service, so the music stream itself stays unmuted.
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // A scenario volume of "60" is a percentage and sets the vendor volume to 60.
        ScenarioExecutor.runBlocking(app, volumeScenario("60"), "manual");
        assertEquals(60, vendor.getVolume());
    }

    @Test
    public void withoutTheVendorServiceTheMusicStreamIsUsed() throws Exception {
        TvManager.installed = false;
        assertTrue(alice("{\"type\":\"mute\",\"value\":true}").ok);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // Without the vendor service, switching the source fails with "source_failed", and the
        // snapshot reports "one".
        assertEquals("source_failed", alice("{\"type\":\"input_source\",\"value\":\"hdmi1\"}").error);

        ScenarioExecutor.runBlocking(app, volumeScenario("60"), "manual");
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Percent scales the stream maximum. With a maximum of 15, round(9.0) = 9, and the
        // snapshot maps back to round(9 * 100 / 15) = 60.
        assertEquals(Math.round(max * 0.6f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        JSONObject state = AliceCommandExecutor.snapshot(app);
        assertEquals(Math.round(Math.round(max * 0.6f) * 100f / max), state.getInt("volume"));
        assertTrue(state.getBoolean("mute"));
        assertEquals("one", state.getString("input_source"));
    }

    private AliceCommandExecutor.Result alice(String command) throws Exception {
        return AliceCommandExecutor.execute(app, new JSONObject(command));
    }

    private static ScenarioModel volumeScenario(String percent) {
        ScenarioModel scenario = new ScenarioModel(null, "Громкость");
        scenario.actions.add(new ScenarioModel.ScenarioAction(ScenarioModel.ScenarioAction.VOLUME, percent));
        return scenario;
    }
}
