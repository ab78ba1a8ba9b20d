// Stand-in for the repackaged Gson annotation com.google.mgson.annotations.SerializedName:
// the JSON name of a field. com.google.mgson.Gson reads it.
package com.google.mgson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {
	String value();
}
