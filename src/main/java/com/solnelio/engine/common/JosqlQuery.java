/*
 * Runs JoSQL queries over in-memory Java collections and offers two conversion helpers. The query
 * helpers parse the statement and execute it against the given list. They print the stack trace of
 * a parse or execution error instead of throwing it.
 */
package com.solnelio.engine.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.josql.Query;
import org.josql.QueryExecutionException;
import org.josql.QueryParseException;
import org.josql.QueryResults;

public class JosqlQuery {

	/**
	 * 将Set转换为List
	 */
	public static List setToList(Set set) {
		List list = new ArrayList();

		// Elements follow the set's iteration order, so a HashSet yields no fixed order.
		for (Object object : set) {
			list.add(object);
		}
		return list;
	}
	/**
	 * 用Josql来查询集合
	 * Gives an empty list if parsing or execution fails.
	 */
	public static List getJosqlResult(String sql,List list) {
		Query q = new Query();
		try {
			q.parse(sql);
			QueryResults qr = q.execute(list);
			// Reassigning the parameter changes only the local reference; the caller's list object
			// is untouched by it.
			list = qr.getResults();
		} catch (QueryParseException e1) {
			e1.printStackTrace();
			list = new ArrayList();
		} catch (QueryExecutionException e) {
			e.printStackTrace();
			list = new ArrayList();
		}
		return list;
	}

	/**
	 * Takes list before sql, unlike the other helpers. It returns the group-by results, or the
	 * empty HashMap created above when parsing or execution fails.
	 */
	public static Map getJosqlGroupResult(List list,String sql) {
		Query query = new Query();
		Map gbRes = new HashMap();
		try {
			query.parse(sql);
			QueryResults qr = query.execute(list);
			gbRes = qr.getGroupByResults();
		} catch (QueryParseException e1) {
			e1.printStackTrace();
		} catch (QueryExecutionException e) {
			e.printStackTrace();
		}
		return gbRes;
	}

	/**
	 * o must be a Number and passes through double first: 1.005 becomes 1.00499... and rounds to
	 * 1.00 at scale 2, while an exact tie such as 2.5 at scale 0 rounds down to 2.
	 */
	public static BigDecimal objToBigDecimal(Object o, int scale) {
		return new BigDecimal(((Number) o).doubleValue()).setScale(scale, BigDecimal.ROUND_HALF_DOWN);
	}

	/**
	 * Returns the first row, or null when there is none or the query fails.
	 */
	public static Object getJosqlObject(String sql,List list) {
		Query q = new Query();
		try {
			q.parse(sql);
			QueryResults qr = q.execute(list);
			list = qr.getResults();
		} catch (QueryParseException e1) {
			e1.printStackTrace();
			list = new ArrayList();
		} catch (QueryExecutionException e) {
			e.printStackTrace();
			list = new ArrayList();
		}
		if (list.isEmpty()) {
			return null;
		} else {
			// Only the first row is returned; any further rows are dropped.
			return list.get(0);
		}
	}
}
