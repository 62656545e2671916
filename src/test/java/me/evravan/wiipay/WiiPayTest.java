/*
 * Drives the plugin end to end through a test Server that loads the compiled classes, takes
 * console lines such as join, op, as and balance, and prints every message to standard output.
 * Each test starts from a config.yml holding only interval 0 and captures System.out. run creates
 * and enables the server on its first call, so a test can rewrite config.yml before that call.
 * After each test the plugin is disabled and stdout is restored. Timed tests sleep past one-second
 * intervals so the scheduled payer can fire.
 */
package me.evravan.wiipay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The stand-in server loads target/classes by plugin.yml; surefire runs in target/.
public class WiiPayTest {

    /**
     * Relative to the working directory; it matches plugins/<name>/config.yml, which Server.load
     * gives the plugin when its plugin.yml name is WiiPay.
     */
    private static final File CONFIG = new File("plugins/WiiPay/config.yml");
    /**
     * A player's messages print as [name] then the text, so this begins any message sent to Steve.
     */
    private static final String STEVE = "[Steve] " + WiiPay.WIIPAY_MESSAGE_PREFIX;
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @Before
    public void start() throws Exception {
        writeConfig("interval: 0"); // no payday unless a test asks for one
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void stop() {
        // Disables the plugin; tests that set an interval rely on its onDisable to stop the payer
        // thread, because Server.stop cancels no task itself.
        server.stop();
        System.setOut(stdout);
    }

    private void writeConfig(String yaml) throws Exception {
        // Needed before the plugin has ever run, when plugins/WiiPay does not exist yet.
        CONFIG.getParentFile().mkdirs();
        Files.writeString(CONFIG.toPath(), yaml);
    }

    // The output of the lines, then config.yml.
    private String run(String... lines) throws Exception {
        // A test that sets server to null gets a new server on its next run, with empty balances
        // and a plugin enabled again from the current config.yml.
        if (server == null) {
            server = new Server();
            server.load(new File("classes"));
        }
        // Clears output from earlier calls, so the result holds only what was printed since, payer
        // messages included.
        out.reset();
        for (String line : lines) {
            server.dispatch(line);
        }
        // The saved config is appended so assertions can check persisted values such as "interval:
        // 1\n".
        return out + Files.readString(CONFIG.toPath());
    }

    private static void assertContains(String output, String... parts) {
        for (String part : parts) {
            assertTrue(output + " lacks " + part, output.contains(part));
        }
    }

    @Test
    public void enableWritesTheBundledConfigAndSchedulesThePayer() throws Exception {
        // With no config.yml, enabling must copy the bundled one; run() sends no lines, so its
        // output ends with the file just written.
        CONFIG.delete();
        assertTrue(run().endsWith(Files.readString(new File("classes/config.yml").toPath())));
        // Dropping the server makes the next run enable a new plugin that reads the rewritten
        // config.
        server.stop();
        server = null;
        writeConfig("interval: 1\nsalary: {player: {Steve: 5}}");
        run("join Steve");
        Thread.sleep(1500);
        // Steve, at 5 a payday, must have been paid exactly once within these 1.5 seconds.
        assertContains(run("balance Steve"), "Steve has 5.0\n");
    }

    @Test
    public void gateGivesUsageAndRefusesPlayersWhoAreNotOp() throws Exception {
        // Covers no arguments, an unknown subcommand, a player who is not op, an op, and the
        // console; the leading newline picks the console's message, which has no [name] before it.
        assertContains(run("wiipay", "wiipay fly", "join Steve", "as Steve wiipay pay", "op Steve", "as Steve wiipay pay 0", "wiipay pay 0"),
                "/wiipay pay [n] |", "fly is not a valid", STEVE + "You have no permission",
                STEVE + "You cannot execute", "\n" + WiiPay.WIIPAY_MESSAGE_PREFIX + "You cannot execute");
    }

    @Test
    public void stopCancelsThePayer() throws Exception {
        run("join Steve", "wiipay setuser Steve 5", "wiipay interval 1");
        // The first payday of 5 falls within these 300 ms; after stop no further payday may
        // follow.
        Thread.sleep(300);
        server.stop();
        Thread.sleep(1500);
        assertContains(run("balance Steve"), "Steve has 5.0\n");
    }

    @Test
    public void payRunsOneOrSeveralPaydays() throws Exception {
        // With no bonus configured, the vip salary of 5 gives 5, then 3 times 5 = 15, so 20 in
        // all.
        assertContains(run("join Steve vip", "wiipay setgroup vip 5", "wiipay pay", "wiipay pay 3", "balance Steve"),
                "Starting one wiipay day", STEVE + "You received 5.0 euro's from craftserver.example.",
                STEVE + "You received 15.0 euro's", "Steve has 20.0\n");
    }

    @Test
    public void intervalIsSavedAndBelowOneStopsThePaydays() throws Exception {
        assertContains(run("join Steve", "wiipay setuser Steve 5", "wiipay interval 1"), "set to 1seconds.", "interval: 1\n");
        Thread.sleep(1500);
        // A one-second interval pays 5 twice within 1.5 seconds; interval 0 must then keep the
        // balance at 10.
        assertContains(run("wiipay interval 0", "balance Steve"), "Disabling wiipay.", "Steve has 10.0\n");
        Thread.sleep(1500);
        assertContains(run("balance Steve"), "Steve has 10.0\n");
    }

    @Test
    public void setgroupSavesTheSalaryOfAKnownGroup() throws Exception {
        String output = run("join Steve vip", "wiipay setgroup vip 2.5", "wiipay setgroup god 9");
        // A group is known only once a joined player has it; god is rejected and must not be
        // saved.
        assertContains(output, "for group vip set to 2.5", "The group god does not exist.", "    vip: 2.5\n");
        assertFalse(output.contains("god:"));
    }

    @Test
    public void setuserSavesTheSalaryOfANamedPlayer() throws Exception {
        // The double space yields an empty player name, which must be refused.
        assertContains(run("wiipay setuser Steve 7", "wiipay setuser  7"), "for player Steve set to 7.0", "A valid playername", "    Steve: 7.0\n");
    }

    @Test
    public void showGivesTheSendersGroups() throws Exception {
        assertContains(run("join Steve vip member", "op Steve", "as Steve wiipay show"), STEVE + "player Steveis in groups [vip, member]");
    }

    @Test
    public void listGivesTheGroupsWithASalary() throws Exception {
        // member's salary of 0 and admin's missing salary must both leave those groups out of the
        // list.
        String output = run("join Steve vip member admin", "wiipay setgroup vip 5", "wiipay setgroup member 0", "wiipay list");
        assertContains(output, "vip=");
        assertFalse(output.contains("member=") || output.contains("admin="));
    }

    @Test
    public void payRuleTakesThePlayerSalaryElseTheHighestGroupPlusTheBonus() throws Exception {
        writeConfig("interval: 0\nbonus-per-player: 1\nsalary: {player: {Steve: 7, Bob: -3}, group: {vip: 5, admin: 8}}");
        // Steve takes his own 7 over his groups, plus bonus 1 * 3 = 10; Alex takes max(5, 8) + 3 =
        // 11; Bob gets -3 + 3 = 0.
        assertContains(run("join Steve vip admin", "join Alex vip admin", "join Bob", "wiipay pay", "balance Steve", "balance Alex", "balance Bob"),
                "Steve has 10.0\nAlex has 11.0\nBob has 0.0\n");
        // A zero payday must send Bob no message.
        assertFalse(out.toString().contains("[Bob]"));
    }

    @Test
    public void badNumbersAndSyntaxGiveTheirMessages() throws Exception {
        // Each bad number or missing argument must give its own message.
        assertContains(run("wiipay pay x", "wiipay interval x", "wiipay interval", "wiipay setuser Steve x", "wiipay setuser Steve"),
                "x is not a valid number;", "x is not a number;", "/wiipay interval <pay", "pay amount must be a valid number.  x", "/wiipay setuser <player");
    }
}
