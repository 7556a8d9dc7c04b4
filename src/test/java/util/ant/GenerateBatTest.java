/*
 * Runs the GenerateBat Ant task through a freshly initialised Ant project and checks the java
 * command line it writes for a folder holding two empty files, and that it throws BuildException
 * when given the temporary folder's root.
 */
package util.ant;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateBatTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Registers the task under a name so that createTask gives a task bound to the project, then
	 * runs it with fixed settings. Only the path differs between the tests.
	 */
	private static void run(String path) {
		Project project = new Project();
		project.init();
		project.addTaskDefinition("generatebat", GenerateBat.class);
		GenerateBat task = (GenerateBat) project.createTask("generatebat");
		task.setXms("128");
		task.setXmx("256");
		task.setExecutorClass("Main");
		task.setPath(path);
		task.perform();
	}

	@Test
	public void writesJavaLineToFileNamedAfterParent() throws Exception {
		File dir = new File("generatebat-test"), out = new File("null");
		File a = new File(dir, "a"), b = new File(dir, "b");
		// Removes output left by an earlier run, so the read below sees only this run's file.
		out.delete();
		try {
			dir.mkdir();
			a.createNewFile();
			b.createNewFile();
			run(dir.getPath());
			String line = new String(Files.readAllBytes(out.toPath()), "UTF-8");
			String d = dir.getPath() + "/";
			// The order of the two files on the classpath follows the directory listing, which is
			// not fixed, so "b;a" is turned into "a;b" before the comparison.
			assertEquals("java 128256 -classpath " + d + "a;" + d + "b  Main ",
					line.replace(d + "b;" + d + "a", d + "a;" + d + "b"));
		} finally {
			a.delete();
			b.delete();
			dir.delete();
			out.delete();
		}
	}

	@Test(expected = BuildException.class)
	public void failsWhenParentIsADirectory() {
		run(tmp.getRoot().getPath());
	}
}
