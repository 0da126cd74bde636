/*
 * Runtime field annotation that FinalDb reads by reflection to choose the key field and the name
 * of its column.
 */
package com.torsadex.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the primary key field (FinalDb); without it the field named id is the key. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
	/**
	 * Column name used for the key instead of the field's own name.
	 */
	String column();
}
