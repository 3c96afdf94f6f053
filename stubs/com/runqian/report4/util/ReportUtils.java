package com.runqian.report4.util;

import com.runqian.report4.usermodel.CustomDataSetConfig;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.DataSetMetaData;
import com.runqian.report4.usermodel.IReport;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the commercial report engine, which no registry serves. read() takes a report
 * definition in this stand-in's own plain text (UTF-8), one statement a line; blank lines and
 * lines starting with # are skipped:
 * <pre>
 * dataset NAME [FACTORY_CLASS]   a data set; with a factory class it is a custom data set
 * arg NAME=VALUE                 an argument of the last custom data set
 * </pre>
 */
public class ReportUtils {

	public static IReport read(InputStream in) throws Exception {
		final DataSetMetaData meta = new DataSetMetaData();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			CustomDataSetConfig custom = null;
			List<String> names = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] words = line.split("\\s+", 2);
				if (words[0].equals("dataset") && words.length == 2) {
					String[] parts = words[1].split("\\s+");
					DataSetConfig config = parts.length > 1 ? new CustomDataSetConfig() : new DataSetConfig();
					config.setName(parts[0]);
					custom = parts.length > 1 ? (CustomDataSetConfig) config : null;
					if (custom != null) {
						custom.setFactoryClass(parts[1]);
						names = new ArrayList<String>();
						values = new ArrayList<String>();
					}
					meta.addDataSetConfig(config);
				} else if (words[0].equals("arg") && custom != null && words.length == 2 && words[1].contains("=")) {
					int eq = words[1].indexOf('=');
					names.add(words[1].substring(0, eq).trim());
					values.add(words[1].substring(eq + 1).trim());
					custom.setArgNames(names.toArray(new String[0]));
					custom.setArgValue(values.toArray(new String[0]));
				} else {
					throw new Exception("Unreadable report line: " + line);
				}
			}
		} finally {
			reader.close();
		}
		return new IReport() {
			public DataSetMetaData getDataSetMetaData() {
				return meta;
			}
		};
	}
}
