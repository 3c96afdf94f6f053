/*
 * Runtime-retained method annotation whose value DwrInterceptor splits on commas into argument
 * names.
 */
package com.solnelio.engine.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) // 在运行期间依然生效
@Target(ElementType.METHOD) // 只能修饰方法
public @interface Description {
	String value();
}
