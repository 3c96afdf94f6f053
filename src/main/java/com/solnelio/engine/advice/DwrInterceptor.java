/*
 * Intercepts method calls and reroutes those carrying @Description to a TaskService DWR call; all
 * other calls proceed to the real method. The annotation value names the method's arguments. Those
 * arguments are gathered into a name-to-value map, along with simple-typed attributes of an HTTP
 * session passed among them. A task id is also taken from the arguments, and the id and map
 * together replace the real invocation.
 */
package com.solnelio.engine.advice;

import com.solnelio.engine.annotation.Description;
import com.solnelio.engine.service.TaskService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class DwrInterceptor implements MethodInterceptor {
	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Object result = null;
		boolean flag = invocation.getMethod().isAnnotationPresent(Description.class);

		if (flag) {
			Description des = invocation.getMethod().getAnnotation(Description.class);
			// A value of "" splits into one empty name, which the equal-count branch treats as "no
			// names".
			String[] paramName = des.value().split(",");
			Object[] values = invocation.getArguments();
			Map<String, Object> map = new HashMap<String, Object>();
			String taskid = null;
			// Equal counts map names to arguments one to one and read the id from the argument
			// named taskid; with names "" and one argument, that sole argument is the id.
			if (values.length == paramName.length) {
				if (paramName[0].compareToIgnoreCase("") != 0) {
					for (int i = 0; i < paramName.length; i++) {
						String para= paramName[i].trim();
						map.put(para, values[i]);
					}
					taskid = map.get("taskid").toString();
				} else {
					taskid = values[0].toString();
				}
			} else if (values.length == (paramName.length + 1)) {
				for (int i = 0; i < paramName.length; i++) {
					String para= paramName[i].trim();
					map.put(para, values[i + 1]);
				}
				taskid = values[0].toString();
			}
			// Session attributes are added only when an argument was named http_session. They
			// never override a named argument and are copied only if their runtime class is one of
			// the listed value types.
			HttpSession session = (HttpSession) map.get("http_session");
			if (session != null) {
				for (int i = 0; i < session.getValueNames().length; i++) {
					String key = session.getValueNames()[i];

					if (!map.containsKey(key)) {
						Object value = session.getAttribute(key);
						String clazz =value.getClass().getName();
						if (clazz.compareToIgnoreCase("java.lang.String") == 0
								|| clazz.compareToIgnoreCase("java.lang.Integer") == 0
								|| clazz.compareToIgnoreCase("java.lang.Float") == 0
								|| clazz.compareToIgnoreCase("java.lang.Long") == 0
								|| clazz.compareToIgnoreCase("java.math.BigDecimal") == 0
								|| clazz.compareToIgnoreCase("java.lang.Boolean") == 0
								|| clazz.compareToIgnoreCase("java.lang.Double") == 0
								|| clazz.compareToIgnoreCase("java.util.Date") == 0) {
							map.put(key, value);
						}
					}
				}
			}

			// The annotated method body never runs, and its return value is whatever doDwrCall
			// returns.
			TaskService ts = new TaskService();
			result = ts.doDwrCall(taskid, map);
		} else {
			result = invocation.proceed();
		}

		return result;
	}

}
