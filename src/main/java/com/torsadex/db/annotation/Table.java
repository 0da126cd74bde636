/*
 * Runtime class annotation that FinalDb reads by reflection to choose the table name for a model
 * class.
 */
package com.torsadex.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The table a model class is stored in (FinalDb); without it the class's simple name is used. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	/**
	 * Table name used in every statement; FinalDb quotes it but does not check it.
	 */
	String name();
}
