/*
 * Builds shared state once, when the class loads: a ForkJoinPool with parallelism 200 and a Spring
 * context from the classpath applicationContext.xml. It also collects every WrapperImpl bean of
 * that context as an IWrapper list.
 */
package com.solnelio.engine.common;

import com.solnelio.engine.wrapper.domain.dao.IWrapper;
import com.solnelio.engine.wrapper.domain.impl.WrapperImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ForkJoinPool;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Config {

	public static ClassPathXmlApplicationContext ctx = null;
	public static List<IWrapper> list = new ArrayList<IWrapper>();
	public static ForkJoinPool fjpool;
	static {
		fjpool = new ForkJoinPool(200);
		ctx = new ClassPathXmlApplicationContext("/applicationContext.xml");
		list.addAll(ctx.getBeansOfType(WrapperImpl.class).values());
	}

	/**
	 * 根据spring beanid获得实例
	 */
	public static Object getBean(final String id) {
		// Any access to this class, including this call, first runs the static initializer.
		return ctx.getBean(id);
	}
}
