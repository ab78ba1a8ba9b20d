// Stand-in for the repackaged Gson ("com.google.mgson") the SDK was built against: hands on to
// com.google.code.gson 2.10.1 and honours mgson's own @SerializedName. (Temporary copy for the sdk branch;
// the lead keeps one copy at merge.)
package com.google.mgson;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.GsonBuilder;
import com.google.mgson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public final class Gson {
	private final com.google.gson.Gson gson = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
		@Override
		public String translateName(Field f) {
			SerializedName name = f.getAnnotation(SerializedName.class);
			return name != null ? name.value() : FieldNamingPolicy.IDENTITY.translateName(f);
		}
	}).create();

	public String toJson(Object src) {
		return gson.toJson(src);
	}

	public String toJson(Object src, Type type) {
		return gson.toJson(src, type);
	}

	public <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}

	public <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}
}
