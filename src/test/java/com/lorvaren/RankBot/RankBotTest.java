/*
 * Checks RankBot through a real load: start writes config.yml and playertime.db into a temporary
 * plugins/RankBot folder, empties RankBot's static maps and loads the plug-in into a new Server.
 * Each test then drives joins, quits, group changes and commands through run, and checks the
 * printed replies, RankBot's static fields and the files written back.
 */
package com.lorvaren.RankBot;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

// Each test loads the plug-in from target/classes into the stand-in server, in a new folder.
class RankBotTest
{
	/**
	 * Slot 0 promotes default to member on the phrase, and slot 1 promotes member to veteran after
	 * 2 hours, which the join test treats as 120 minutes.
	 */
	static final String CONFIG = "SecretPhrase: {Phrase0: open sesame, FromGroup0: default, ToGroup0: member}\n"
		+ "HoursPlayed: {Hours1: 2, FromGroup1: member, ToGroup1: veteran}\n";

	@TempDir
	File dir;
	File folder;
	Server server;

	void start(String db) throws Exception
	{
		folder = new File(dir, "plugins/RankBot");
		folder.mkdirs();
		Files.writeString(new File(folder, "config.yml").toPath(), CONFIG);
		Files.writeString(new File(folder, "playertime.db").toPath(), db);
		// These maps are static, so they outlive the previous test's server and must be emptied
		// before the new load fills them from playertime.db.
		RankBot.playerTimeDB.clear();
		RankBot.playerLogonDB.clear();
		server = new Server(dir);
		server.load(getClass().getClassLoader());
	}

	// Runs the lines as typed and returns what was printed.
	String run(String... lines)
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on, and System.out stays swapped for the whole loop, so each println from
		// the server and the plug-in lands in out.
		System.setOut(new PrintStream(out, true));
		for(String line : lines)
			server.runLine(line);
		System.setOut(stdout);
		return out.toString();
	}

	@Test
	void enableReadsSlotsAndTimesAndWritesAllSlots() throws Exception
	{
		// The line without a comma is expected to be skipped, and Bo is expected to be stored as
		// bo.
		start("alex,300\nno comma\nBo,5\n");
		assertEquals("open sesame", RankBot.secretPhrase[0]);
		assertEquals("member", RankBot.spGroupTo[0]);
		assertEquals(2, RankBot.hoursPlayed[1]);
		assertEquals("veteran", RankBot.hoursPlayedGroupTo[1]);
		assertEquals(Map.of("alex", 300L, "bo", 5L), RankBot.playerTimeDB);
		Map<String, Map<String, Object>> config = new Yaml().load(Files.readString(new File(folder, "config.yml").toPath()));
		// 90 keys is three keys per slot for slots 0 to 29, so even the unset slot 29 is written,
		// with 0 hours.
		assertEquals(90, config.get("SecretPhrase").size());
		assertEquals(90, config.get("HoursPlayed").size());
		assertEquals(0, config.get("HoursPlayed").get("Hours29"));
	}

	@Test
	void stopWritesTimes() throws Exception
	{
		start("");
		RankBot.playerTimeDB.put("alex", 42L);
		server.stop();
		assertEquals("alex,42\n", Files.readString(new File(folder, "playertime.db").toPath()));
	}

	@Test
	void joinPromotesOnlyPastTheHoursFromTheGroup() throws Exception
	{
		// Slot 1 needs 120 minutes. alex at 121 is promoted and keeps 121 - 120 = 1, bo at exactly
		// 120 is not promoted, and cy at 300 is in default rather than member.
		start("alex,121\nbo,120\ncy,300\n");
		String out = run("group alex member", "group bo member", "join alex", "join bo", "join cy");
		assertEquals("alex: \u00a7eYou have been promoted!\n", out);
		assertEquals("[default, veteran]", RankBot.permission.getGroups("alex").toString());
		assertEquals(1L, RankBot.playerTimeDB.get("alex"));
		assertEquals(120L, RankBot.playerTimeDB.get("bo"));
		assertEquals("[default]", RankBot.permission.getGroups("cy").toString());
		RankBot.permission = null;
		assertEquals("", run("join cy"));
	}

	@Test
	void quitAddsWholeMinutes() throws Exception
	{
		start("alex,10\ncy,7\n");
		run("join alex");
		// 150000 ms is 2.5 minutes, and only the whole 2 count, so 10 + 2 = 12; bo never joined
		// and had no entry, so he gets 0, and cy never joined, so he keeps 7.
		RankBot.playerLogonDB.put("alex", System.currentTimeMillis() - 150000);
		run("quit alex", "quit bo", "quit cy");
		assertEquals(12L, RankBot.playerTimeDB.get("alex"));
		assertEquals(0L, RankBot.playerTimeDB.get("bo"));
		assertEquals(7L, RankBot.playerTimeDB.get("cy"));
	}

	@Test
	void timeShowsOwnTime() throws Exception
	{
		start("alex,300\n");
		assertEquals("alex: You do not have permission to use the time command.\n", run("alex /rb time"));
		assertEquals("alex: Your Time Played:  300 minutes (5 hours )\n", run("perm alex rankbot.time", "alex /rb time"));
		// bo has no entry in playertime.db.
		assertTrue(run("perm bo rankbot.time", "bo /rb time").contains("Log off and back on"));
	}

	@Test
	void timeForAdminFindsAnyone() throws Exception
	{
		start("alex,300\nbo,5\n");
		String all = run("perm alex rankbot.admin", "alex /rb time");
		// 5 minutes shows as 0 hours, so only whole hours are shown.
		assertTrue(all.contains("alex: alex:  300 minutes (5 hours )") && all.contains("alex: bo:  5 minutes (0 hours )"));
		// ALEX finds alex, so the lookup ignores case.
		assertEquals("alex: Time Played:  300 minutes (5 hours )\n", run("alex /rb time ALEX"));
		assertEquals("alex: Player name not found.\n", run("alex /rb time zed"));
	}

	@Test
	void phrasePromotesFromTheGroup() throws Exception
	{
		start("");
		// The phrase matches whatever its case, and bo leaves default rather than just gaining
		// member.
		assertEquals("bo: \u00a7eYou have been promoted!\n", run("bo /rankbot OPEN Sesame"));
		assertEquals("[member]", RankBot.permission.getGroups("bo").toString());
		assertTrue(run("bo /rankbot open sesame").contains("wrong rank"));
		assertTrue(run("bo /rankbot open").contains("isn't the correct"));
		// With no arguments, the usage line from plugin.yml is shown, with <command> replaced by
		// the typed label.
		assertEquals("bo: /rankbot <secret phrase>\n", run("bo /rankbot"));
		RankBot.permission = null;
		assertEquals("cy: \u00a7ePromotion needs Vault and a permissions plugin.\n", run("cy /rankbot open sesame"));
	}

	@Test
	void consoleIsRefused() throws Exception
	{
		start("");
		assertEquals("CONSOLE: RankBot Commands cannot be run from the console.\n", run("/rb time"));
	}
}
