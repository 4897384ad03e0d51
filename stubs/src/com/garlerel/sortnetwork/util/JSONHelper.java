package com.garlerel.sortnetwork.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Stand-in for the in-house network library's JSON helper: maps JSON onto the fields of a bean by
 * name, as Gson does (nested beans, BigDecimal, lists).
 */
public class JSONHelper {

	private static final Gson gson = new Gson();

	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> parseArrayList(String jsonArray, Class<T> cls) {
		return (ArrayList<T>) gson.fromJson(jsonArray, TypeToken.getParameterized(ArrayList.class, cls).getType());
	}

	public static <T> T parseObject(String jsonObject, Class<T> cls) {
		return gson.fromJson(jsonObject, cls);
	}
}
