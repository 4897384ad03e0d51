package com.garlerel.sortnetwork.task;

import android.content.Context;

import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.NetTaskStateListenner;
import com.garlerel.sortnetwork.android4task.UiHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the in-house network library: makes the HttpTask for a function id from the app's
 * task table, assets/tasks.txt, read once. Each line is `id method kind path listener` (whitespace
 * separated, `#` starts a comment); the listener class is named relative to the app package and
 * built with (int belongFunctionID, UiHandler). The url is the app's BaseConfig.BaseUrl, read by
 * reflection, + "/" + path.
 */
public class TaskFactory {

	private static TaskFactory instance;

	private final Context context;
	private Map<Integer, String[]> table;
	private String baseUrl;

	private TaskFactory(Context context) {
		this.context = context;
	}

	public static synchronized TaskFactory getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new TaskFactory(app);
		}
		return instance;
	}

	private synchronized Map<Integer, String[]> table() throws Exception {
		if (table == null) {
			Map<Integer, String[]> rows = new HashMap<Integer, String[]>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("tasks.txt"), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.replaceAll("#.*", "").trim();
					if (line.length() > 0) {
						String[] row = line.split("\\s+");
						rows.put(Integer.valueOf(row[0]), row);
					}
				}
			} finally {
				reader.close();
			}
			baseUrl = (String) Class.forName(context.getPackageName() + ".app.BaseConfig").getField("BaseUrl").get(null);
			table = rows;
		}
		return table;
	}

	public HttpTask produceNetTask(int functionId, UiHandler uiHandler) throws Exception {
		String[] row = table().get(functionId);
		if (row == null) {
			throw new IllegalArgumentException("no task " + functionId + " in tasks.txt");
		}
		NetTaskStateListenner listener = (NetTaskStateListenner) Class.forName(context.getPackageName() + "." + row[4])
				.getConstructor(int.class, UiHandler.class).newInstance(functionId, uiHandler);
		return new HttpTask(context, functionId, row[1], row[2], baseUrl + "/" + row[3], listener);
	}
}
