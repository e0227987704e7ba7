package com.dravolor.message.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field that ActionBarActivity fills after setContentView: by {@link #id()}, or by the
 * field's own name when no id is given. {@link #click()} names a public method taking a View that
 * the view's clicks are handed to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	int id() default 0;

	String click() default "";
}
