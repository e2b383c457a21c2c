import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/** SoundPlayer, through GameOptions, as far as the player that MicroEmulator hands it. */
public class SoundTest {

    private static Object field(String name) throws Exception {
        Field sp = SoundPlayer.class.getDeclaredField("sp");
        sp.setAccessible(true);
        Field f = SoundPlayer.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(sp.get(null));
    }

    @After
    public void stop() {
        SoundPlayer.stopAll();
    }

    @Test
    public void effectsAndMusicGetAPlayerOnlyWithSoundOnAndStopAllReleasesIt() throws Exception {
        Games.emulator();
        GameOptions.options[2] = 1;
        GameOptions.playEffect(GameCanvas.startMusic);
        assertNull(field("player"));
        GameOptions.options[2] = 0;
        GameOptions.playEffect(GameCanvas.startMusic);
        assertNotNull(field("player"));
        assertEquals(GameCanvas.startMusic, field("fn"));
        SoundPlayer.stopAll();
        assertNull(field("player"));
        // a looped track holds until stopAll
        GameOptions.playMusic(GameCanvas.gamesMusic);
        GameOptions.playMusic(GameCanvas.ingameMusic);
        assertEquals(GameCanvas.gamesMusic, field("fn"));
        SoundPlayer.stopAll();
        GameOptions.playMusic(GameCanvas.ingameMusic);
        assertEquals(GameCanvas.ingameMusic, field("fn"));
        // an effect replaces the looped track, and the next loop request plays it again
        GameOptions.playEffect(GameCanvas.startMusic);
        GameOptions.playMusic(GameCanvas.ingameMusic);
        assertEquals(GameCanvas.ingameMusic, field("fn"));
        assertNotNull(field("player"));
    }

    @Test
    public void aFileThatFailedToLoadIsLoadedAgainOnItsNextPlay() throws Exception {
        Games.emulator();
        // only wav and mid get a player, so this load fails
        SoundPlayer.playOnce("/sound/start.amr");
        assertNull(field("player"));
        SoundPlayer.playOnce("/sound/start.amr");
        assertNull(field("player"));
        assertEquals("/sound/start.amr", field("fn"));
    }
}
