// Stand-in for the backend's database (part of the AppHandler.ashx stand-in): tables of rows kept in memory,
// every value a string; the reference data of stubs/server/data.json is loaded into tables of the same names, and
// its "pictures" (path, Base64 data) are served like stored images.
package com.my.remote.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
	private static final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	private static final Map<String, Integer> ids = new HashMap<>();
	private static final Map<String, byte[]> images = new HashMap<>();
	private static Map<String, List<Map<String, String>>> data;

	/** Empties every table and loads the reference data again. */
	public static synchronized void reset() {
		if (data == null) {
			try {
				data = new Gson().fromJson(Files.readString(Paths.get("stubs/server/data.json"), StandardCharsets.UTF_8),
						new TypeToken<Map<String, List<Map<String, String>>>>() {}.getType());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		tables.clear();
		ids.clear();
		images.clear();
		for (Map.Entry<String, List<Map<String, String>>> e : data.entrySet())
			for (Map<String, String> row : e.getValue())
				table(e.getKey()).add(new LinkedHashMap<>(row));
		for (Map<String, String> p : table("pictures"))
			images.put(p.get("path"), Base64.getDecoder().decode(p.get("data")));
	}

	public static synchronized List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** An id no row of the table has yet. */
	public static synchronized String nextId(String table) {
		int n = ids.getOrDefault(table, 0);
		do
			n++;
		while (first(table, "id", String.valueOf(n)) != null);
		ids.put(table, n);
		return String.valueOf(n);
	}

	/** Adds a row with a fresh id and the given keys and values (k1, v1, k2, v2...). */
	public static synchronized Map<String, String> insert(String table, String... kv) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put("id", nextId(table));
		for (int i = 0; i < kv.length; i += 2)
			row.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		table(table).add(row);
		return row;
	}

	public static synchronized List<Map<String, String>> find(String table, String key, String value) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> row : table(table))
			if (value != null && value.equals(row.get(key)))
				l.add(row);
		return l;
	}

	public static synchronized Map<String, String> first(String table, String key, String value) {
		List<Map<String, String>> l = find(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Every row of every table. */
	public static synchronized List<Map<String, String>> rows() {
		List<Map<String, String>> l = new ArrayList<>();
		for (List<Map<String, String>> t : tables.values())
			l.addAll(t);
		return l;
	}

	/** Stores a Base64 image and answers its path for the image port; "" when there is no image. */
	public static synchronized String saveImage(String base64) {
		if (base64 == null || base64.isEmpty())
			return "";
		String path = "upload/" + (images.size() + 1) + ".jpg";
		images.put(path, Base64.getMimeDecoder().decode(base64));
		return path;
	}

	public static synchronized byte[] image(String path) {
		return images.get(path);
	}
}
