/*
 * Servlet exposing the Spring context through static lookups and caching every DataSource and
 * SessionFactory bean by bean name. The context comes from the web application once init has run,
 * otherwise from Config's standalone context.
 */
package com.solnelio.engine.common;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class WebConfig extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static ApplicationContext context;
	public static HashMap<String, DataSource> dataSource = new HashMap<String, DataSource>();
	public static HashMap<String, SessionFactory> sessionFactory = new HashMap<String, SessionFactory>();

	public WebConfig() {
		super();
	}

	@Override
	public void init() throws ServletException {
		// Until the container calls init, getContext falls back to Config.ctx.
		context = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
	}

	/**
	 * 根据spring beanid获得实例
	 */
	public static Object getBean(final String id) {
		// Goes through getContext, so the first lookup also fills both bean maps.
		return WebConfig.getContext().getBean(id);
	}

	/**
	 * 获取spring上下文，并缓存其中的DataSource和SessionFactory
	 */
	public static synchronized ApplicationContext getContext() {
		// Reading Config.ctx runs Config's static initializer if it has not run yet.
		if (WebConfig.context == null) {
			WebConfig.context = Config.ctx;
		}
		// Rescans while dataSource is empty; bean mainDataSource, for example, is cached under
		// that same key, and synchronized stops two threads from filling the maps at once.
		if (WebConfig.dataSource.isEmpty()) {
			String[] result = WebConfig.context.getBeanDefinitionNames();
			for (int i = 0; i < result.length; i++) {
				String key = result[i];
				if (key.endsWith("DataSource")) {
					WebConfig.dataSource.put(key, (DataSource) WebConfig.context.getBean(result[i]));
				}
				if (key.endsWith("SessionFactory")) {
					WebConfig.sessionFactory.put(key, (SessionFactory) WebConfig.context.getBean(result[i]));
				}
			}
		}
		return WebConfig.context;
	}

}
