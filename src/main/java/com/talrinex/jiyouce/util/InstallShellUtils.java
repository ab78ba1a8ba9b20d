/*
 * Runs a command string in a child sh, or su when isRoot is set, by writing it to the shell's
 * standard input followed by exit. It can then read all of standard output and standard error,
 * waits for the exit code and destroys the process. Results come back in a CommandResult, and an
 * exception leaves the result at -1.
 */
package com.talrinex.jiyouce.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

/**
 * 在shell（isRoot时为su）里执行命令
 */
public class InstallShellUtils {

	public static class CommandResult {
		public int result;
		public String successMsg;
		public String errorMsg;

		public CommandResult(int result, String successMsg, String errorMsg) {
			this.result = result;
			this.successMsg = successMsg;
			this.errorMsg = errorMsg;
		}
	}

	public static CommandResult execCommand(String command, boolean isRoot, boolean isNeedResultMsg) {
		int result = -1;
		String successMsg = null;
		String errorMsg = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.write(command.getBytes("UTF-8"));
			// The trailing exit ends the shell after the command, so waitFor can return.
			os.writeBytes("\nexit\n");
			os.flush();
			os.close();
			if (isNeedResultMsg) {
				successMsg = read(new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")));
				errorMsg = read(new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8")));
			}
			result = process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return new CommandResult(result, successMsg, errorMsg);
	}

	private static String read(BufferedReader reader) throws Exception {
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		// Lines are joined with no separator between them.
		reader.close();
		return sb.toString();
	}
}
