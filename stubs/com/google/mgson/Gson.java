// Stand-in for the repackaged Gson com.google.mgson.Gson: hands the work to
// com.google.gson.Gson, naming fields by the mgson @SerializedName where one is present.
package com.google.mgson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.GsonBuilder;
import com.google.mgson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class Gson {

	private final com.google.gson.Gson gson = new GsonBuilder()
			.setFieldNamingStrategy(new FieldNamingStrategy() {
				@Override
				public String translateName(Field f) {
					SerializedName name = f.getAnnotation(SerializedName.class);
					return name != null ? name.value() : f.getName();
				}
			}).create();

	public <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	public <T> T fromJson(String json, Type typeOfT) {
		return gson.fromJson(json, typeOfT);
	}

	public String toJson(Object src) {
		return gson.toJson(src);
	}

	public String toJson(Object src, Type typeOfSrc) {
		return gson.toJson(src, typeOfSrc);
	}
}
