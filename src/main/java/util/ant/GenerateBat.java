/*
 * Ant task that writes a java launch command to a file. It parses the xms and xmx attributes as
 * integers and appends both values after "java ". It then builds a classpath from every file under
 * path with a recursive walk and appends the executor class. The text is written to a file at the
 * parent path of path.
 */
package util.ant;

import java.io.File;
import java.io.FileWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * 命令格式
 * java -Xms128M -Xmx128M -classpath 某些包名.jar;另外一些包名.jar YourMainClass
 */
public class GenerateBat extends Task {
	private String xms = null;
	private String xmx = null;
	private String executorClass = null;
	private String path = null;

	public void setExecutorClass(String executorClass) {
		this.executorClass = executorClass;
	}

	public void setXms(String xms) {
		this.xms = xms;
	}

	public void setXmx(String xmx) {
		this.xmx = xmx;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void execute() throws BuildException {
		log("" + xms);
		log("" + xmx);
		log("executorClass:" + executorClass);
		log("path:" + path);
		try {
			String result = "java ";
			// parseInt throws NumberFormatException on a missing or non-numeric value, and the
			// catch below turns that into a BuildException.
			int Xms = Integer.parseInt(xms);
			int Xmx = Integer.parseInt(xmx);
			result += "" + Xms + "" + Xmx + "";
			result += " -classpath ";
			// With an empty prefix, entries start with the name of path itself. Example: a
			// directory lib holding a.jar and sub/b.jar gives lib/a.jar;lib/sub/b.jar, in the
			// order File.list returns.
			String jars = getClassPath(new File(path), "");
			result += jars + "  ";
			result += executorClass + " ";
			String parent = new File(path).getParent();
			String newpath = parent + "";
			FileWriter writer = new FileWriter(newpath);
			writer.write(result);
			writer.flush();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException("GenerateBat eror!");
		}
	}

	/**
	 * visit appends into this static string instead of returning pieces; getClassPath clears it
	 * first, so each call starts empty.
	 */
	private static String result = "";

	/**
	 * The nested call's return value is ignored and only its appends count; directories add no
	 * entry of their own. A non-directory argument returns null and adds nothing, and a directory
	 * whose list is null returns the text so far.
	 */
	private static String visit(File file, String prefix) {
		if (file.isDirectory()) {
			String filename = file.getName();
			String[] children = file.list();
			if (children == null)
				return result;
			for (int i = 0; i < children.length; i++) {
				String name = "";
				if (!(new File(file, children[i]).isDirectory())) {
					name = prefix + filename + "/"
							+ new File(file, children[i]).getName() + ";";
				} else {
					visit(new File(file, children[i]), prefix + filename + "/");
				}
				result += name;
			}
			return result;
		}
		return null;
	}

	public static String getClassPath(File file, String prefix) {
		result = "";
		visit(file, prefix);
		// Drops the trailing semicolon; a walk that finds no files leaves the result empty.
		if (result.length() >= 1)
			result = result.substring(0, result.length() - 1);
		return result;
	}
}
