/*
 * End-to-end tests that drive the plug-in through the stub Server with scripted console lines and
 * compare what it prints. Each call to console starts a fresh server on the temporary plugins
 * folder, runs the lines to the end of input and returns the captured standard output, with the
 * default message prefix shortened to P. The folder lasts for one test method, so a config written
 * by config, and any files that earlier console calls left behind, are seen by later calls in the
 * same test; that is how restarts are tested.
 */
package com.quavavan.freezeplayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoreTest {

    /**
     * JUnit gives each test method a new folder, so config and saved state never carry over
     * between tests but do persist across console calls within one test.
     */
    @Rule
    public TemporaryFolder plugins = new TemporaryFolder();

    /**
     * Joins the lines with newlines and feeds them to one server run, which ends at the end of
     * input and calls onDisable before returning.
     */
    String console(String... lines) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The stubs print messages, move results and particles to System.out, so it is swapped for
        // a UTF-8 buffer; the finally block restores it even if the run throws.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            new Server(plugins.getRoot()).run(new BufferedReader(new StringReader(String.join("\n", lines))));
        } finally {
            System.setOut(out);
        }
        // Only the default prefix is shortened; a configured prefix stays in full, as the last
        // test expects.
        return buffer.toString("UTF-8").replace("§8[§bFreezePlayers§8] ", "P");
    }

    void config(String yaml) throws Exception {
        // The file must sit where Server.run points the plug-in, under the folder named by
        // plugin.yml, before console is called.
        File file = new File(plugins.getRoot(), "FreezePlayers/config.yml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), yaml.getBytes("UTF-8"));
    }

    @Test
    public void freezeHoldsAndUnfreezeReleases() throws Exception {
        // While Steve is frozen, the move to x 1 leaves him at the origin; after the unfreeze, the
        // same move takes him to 1.0.
        assertEquals("[Console] P§aFroze Steve.\n[Steve] P§cYou have been frozen by Console.\n"
                + "[Steve] P§cYou can not move while frozen.\nSteve at 0.0 64.0 0.0 0.0 0.0\n[Console] P§aUnfroze Steve.\n"
                + "[Steve] P§aYou have been unfrozen.\nSteve at 1.0 64.0 0.0 0.0 0.0\n",
                console("join Steve", "/freezeplayer Steve", "move Steve 1 64 0", "/unfreezeplayer Steve",
                        "move Steve 1 64 0"));
    }

    @Test
    public void lookingAroundIsAllowedOnlyWhenOn() throws Exception {
        // By default the yaw of 90 and pitch of 10 are kept while the position stays at the
        // origin; with canLookAround false, both go back to 0.
        assertTrue(console("join Steve", "/freezeplayer Steve", "move Steve 0 64 0 90 10")
                .endsWith("Console.\nSteve at 0.0 64.0 0.0 90.0 10.0\n"));
        config("Settings:\n  canLookAround: false\n");
        assertTrue(console("join Steve", "/freezeplayer Steve", "move Steve 0 64 0 90 10")
                .endsWith("frozen.\nSteve at 0.0 64.0 0.0 0.0 0.0\n"));
    }

    @Test
    public void frozenPlayersStayFrozenAcrossQuitKickRejoinAndRestart() throws Exception {
        // Quitting and kicking do not clear the freeze: Steve, rejoining in the same run, is still
        // held at 0.0.
        assertTrue(console("join Steve", "join Alex", "join Bob", "/freezeplayer Steve", "/freezeplayer Alex",
                "/freezeplayer Bob", "quit Steve", "kick Alex", "join Steve", "move Steve 5 64 0")
                .endsWith("Steve at 0.0 64.0 0.0 0.0 0.0\n"));
        // A new server is a restart; none of the three moves may land at 5.0, and the final
        // unfreeze of Steve is carried into the next run.
        assertFalse(console("join Steve", "join Alex", "join Bob", "move Steve 5 64 0", "move Alex 5 64 0",
                "move Bob 5 64 0", "/unfreezeplayer Steve").contains(" at 5.0"));
        // In the third run Steve moves freely, while Alex, never unfrozen, is still held at 0.0.
        String out = console("join Steve", "join Alex", "move Steve 5 64 0", "move Alex 5 64 0");
        assertTrue(out.contains("Steve at 5.0") && out.contains("Alex at 0.0"));
    }

    @Test
    public void frozenPlayersGetParticleRingsSeenWithinRange() throws Exception {
        // Far stands 2000 blocks away and sees nothing. Alex is frozen only just before quitting,
        // and both viewers stand at the same spot, so equal counts of 300 mean no particles are
        // drawn after Alex leaves.
        String out = console("join Steve", "join Alex", "join Far", "move Far 2000 64 0", "/freezeplayer Steve",
                "tick 1", "/unfreezeplayer Steve", "/freezeplayer Alex", "quit Alex", "tick 3");
        assertEquals(600, out.split(" sees ").length - 1);
        for (String viewer : new String[] {"Steve", "Alex"}) {
            assertEquals(300, out.split(viewer + " sees ").length - 1);
            // The sample points lie 0.7 from the player's axis, at heights between the feet at 64
            // and eye height, 65.62 (64 + 1.62).
            for (String at : new String[] {"0.7 65.62 0.0", "-0.7 64.96 0.0", "0.0 64.29 0.7"}) {
                assertTrue(out.contains(viewer + " sees REDSTONE at " + at + " colour 0 213 255\n"));
            }
        }
    }

    @Test
    public void commandsAnswerUsagePermissionNotFoundAndState() throws Exception {
        // Alex is not an op, so both commands are refused at first. After op, a missing argument
        // gives the usage, an unknown name gives "Could not find", and unfreezing an unfrozen
        // player or freezing a frozen one reports that state; freezing oneself is allowed.
        assertEquals("[Alex] P§cYou do not have permission.\n[Alex] P§cYou do not have permission.\n"
                + "[Alex] P§cUsage: /freezeplayer <player>\n[Alex] P§cUsage: /unfreezeplayer <player>\n"
                + "[Alex] P§cCould not find Bob.\n[Alex] P§cCould not find Bob.\n[Alex] P§cAlex is not frozen.\n"
                + "[Alex] P§aFroze Alex.\n[Alex] P§cYou have been frozen by Alex.\n[Alex] P§cAlex is already frozen.\n",
                console("join Alex", "Alex /freezeplayer Alex", "Alex /unfreezeplayer Alex", "op Alex",
                        "Alex /freezeplayer", "Alex /unfreezeplayer", "Alex /freezeplayer Bob",
                        "Alex /unfreezeplayer Bob", "Alex /unfreezeplayer Alex", "Alex /freezeplayer Alex",
                        "Alex /freezeplayer Alex"));
    }

    @Test
    public void configuredMessagesAndSettingsTurnedOffApply() throws Exception {
        // With the messages turned off, Steve gets no lines, and tick 3 prints no particles. The
        // final move to 1.0 shows that under these settings a quit and rejoin leaves Steve free,
        // unlike in the third test.
        config("Messages:\n  prefix: '&aX '\nSettings:\n  saveFrozenPlayers: false\n  particles: false\n"
                + "  messagePlayerWhenFrozen: false\n  messagePlayerWhenTriesToMove: false\n");
        assertEquals("[Console] §aX §aFroze Steve.\nSteve at 0.0 64.0 0.0 0.0 0.0\nSteve at 1.0 64.0 0.0 0.0 0.0\n",
                console("join Steve", "/freezeplayer Steve", "move Steve 1 64 0", "tick 3", "quit Steve",
                        "join Steve", "move Steve 1 64 0"));
    }
}
