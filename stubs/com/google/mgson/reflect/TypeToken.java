// Stand-in for the repackaged Gson type capture com.google.mgson.reflect.TypeToken: a subclass
// names the type in its superclass, e.g. new TypeToken<List<X>>() {}.getType().
// It does not extend com.google.gson.reflect.TypeToken, which refuses indirect subclasses.
package com.google.mgson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {

	private final Type type;

	protected TypeToken() {
		Type superclass = getClass().getGenericSuperclass();
		// A raw subclass ("extends TypeToken") names no type; Object then lets Gson use the
		// runtime class of the value being written.
		type = superclass instanceof ParameterizedType
				? ((ParameterizedType) superclass).getActualTypeArguments()[0]
				: Object.class;
	}

	public Type getType() {
		return type;
	}
}
