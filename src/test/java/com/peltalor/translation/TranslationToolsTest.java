/*
 * Builds a scratch working directory holding a current ui.properties, then runs ResourceFileUtil
 * or ResourceFileMigrator in a child JVM there, so the tools' Windows-style paths resolve as
 * relative names under it. Each test runs its tool twice, then checks the files written under the
 * NEW name and, for the migrator, the console output kept in out.txt.
 */
package com.peltalor.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import com.peltalor.eetrader.ui.toolbar.ClientDriver;

/**
 * Runs the translation tools in a working directory of the test's own: their
 * Windows paths are plain file names there.
 */
public class TranslationToolsTest {

	private static final String CURRENT = "C:\\temp\\translate\\current\\";
	private static final String NEW = "C:\\temp\\translate\\new\\";

	/**
	 * Where backslash is no path separator, CURRENT names one directory and CURRENT plus a file
	 * name is a separate flat file, so the properties are written to both; on Windows the two
	 * writes reach the same file.
	 */
	private File workDir(String properties) throws Exception {
		File dir = ClientDriver.ownSettings("translate");
		File listed = new File(dir, CURRENT);
		listed.mkdir();
		write(new File(listed, "ui.properties"), properties);
		write(new File(dir, CURRENT + "ui.properties"), properties);
		return dir;
	}

	private void write(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	/**
	 * The child JVM shares this JVM's class path and runs in dir so relative names resolve there;
	 * its merged output goes to out.txt, and a non-zero exit fails the test.
	 */
	private void run(Class<?> main, File dir) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), main.getName());
		pb.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt"));
		assertEquals(0, pb.start().waitFor());
	}

	@Test
	public void countsTheWordsToTranslate() throws Exception {
		File dir = workDir("# comment\ntitle=Place an order {0}\nimage=buy.png\n\nbye=Good bye\\nnow\n");
		run(ResourceFileUtil.class, dir);
		run(ResourceFileUtil.class, dir); // a second run replaces the results
		List<String> lines = Files.readAllLines(new File(dir, NEW + "results.txt").toPath());
		assertEquals("ui.properties => count=6", lines.get(0));
		assertEquals("TOTAL COUNT = =6", lines.get(1));
		assertEquals(2, lines.size());
	}

	@Test
	public void migratesTranslatedAndMissingValues() throws Exception {
		File dir = workDir("greeting=Hello\nsame=Yes\n# !Missing! farewell=Goodbye\nkept=Stays\n");
		// Each line is tab-separated as key, English text, translation and file; the key lost has
		// no line in ui.properties.
		write(new File(dir, "C:\\temp\\translate\\translation.properties"),
				"greeting\tHello\tBonjour\tui.properties\nsame\tYes\tyes\tui.properties\n"
				+ "farewell\tGoodbye\tAu revoir\tui.properties\nlost\tLost\tPerdu\tui.properties\n");
		run(ResourceFileMigrator.class, dir);
		run(ResourceFileMigrator.class, dir); // a second run replaces the output
		List<String> lines = Files.readAllLines(new File(dir, NEW + "ui.properties").toPath());
		assertEquals("greeting=Bonjour", lines.get(0));
		assertEquals("same=Yes", lines.get(1));
		assertEquals("# !English! farewell=Goodbye", lines.get(2));
		assertEquals("farewell=Au revoir", lines.get(3));
		assertEquals("kept=Stays", lines.get(4));
		assertEquals(5, lines.size());
		String out = new String(Files.readAllBytes(new File(dir, "out.txt").toPath()));
		assertTrue(out, out.contains("This key has no value : lost"));
	}
}
