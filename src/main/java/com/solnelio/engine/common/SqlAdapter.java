/*
 * Static helpers each put their text arguments in a list and look a function name up in the
 * dialect's registered functions. They then render that function with the list. Fifteen fall back
 * to fixed text when the name is not registered; the seven from extract onward have no fallback.
 */
package com.solnelio.engine.common;

import java.util.ArrayList;

import org.hibernate.SessionFactory;
import org.hibernate.dialect.function.SQLFunction;
import org.hibernate.engine.SessionFactoryImplementor;

/**
 * Renders SQL function calls through the session factory's Hibernate dialect, so each database
 * gets its own syntax. imp must be a SessionFactoryImplementor; a registered function renders
 * through its SQLFunction. Arguments are placed into SQL text as given, so they must already be
 * valid SQL fragments.
 */
public class SqlAdapter {
	public SqlAdapter() {
	}
	/**
	 * Without bit_and the infix operator is emitted: bitAnd(f, "a.flags", "4") gives a.flags&4.
	 */
	public static String bitAnd(SessionFactory imp,String a,String b){
		SessionFactoryImplementor factory=(SessionFactoryImplementor)imp;
		ArrayList<String> list=new ArrayList<String>();
		list.add(a);
		list.add(b);
		SQLFunction fun =factory.getDialect().getFunctions().get("bit_and");
		if(fun==null){
			return a+"&"+b;
		}
		// render receives null as the first-argument type, so only the text arguments and the
		// factory reach the function.
		return fun.render(null, list, factory);
	}
	/**
	 * Passes a, b, c in order; the fallback emits substring(a,b,c) with no spaces.
	 */
	public static String subString(SessionFactory imp,String a,String b,String c){
		SessionFactoryImplementor factory=(SessionFactoryImplementor)imp;
		ArrayList<String> list=new ArrayList<String>();
		list.add(a);
		list.add(b);
		list.add(c);
		SQLFunction fun =factory.getDialect().getFunctions().get("substring");
		if(fun==null){
			return "substring("+a+","+b+","+c+")";
		}
		return fun.render(null, list, factory);
	}
	/**
	 * Fallback wraps the one argument: count(f, "*") gives count(*).
	 */
	public static String count(SessionFactory imp,String a){
		SessionFactoryImplementor factory=(SessionFactoryImplementor)imp;
		ArrayList<String> list=new ArrayList<String>();
		list.add(a);
		SQLFunction fun =factory.getDialect().getFunctions().get("count");
		if(fun==null){
			return "count("+a+")";
		}
		return fun.render(null, list, factory);
	}
	
	/**
	 * Fallback wraps the one argument, e.g. max(f, "t.seq") gives max(t.seq).
	 */
	public static String max(SessionFactory imp,String a){
		SessionFactoryImplementor factory=(SessionFactoryImplementor)imp;
		ArrayList<String> list=new ArrayList<String>();
		list.add(a);
		SQLFunction fun =factory.getDialect().getFunctions().get("max");
		if(fun==null){
			return "max("+a+")";
		}
		return fun.render(null, list, factory);
	}
	
	/**
	 * Passes a, b, c in that order to the dialect's date_add.
	 */
	public static String dateAdd(SessionFactory imp,String a, String b,String c){
		SessionFactoryImplementor factory=(SessionFactoryImplementor)imp;
		ArrayList<String> list=new ArrayList<String>();
		list.add(a);
		list.add(b);
		list.add(c);
		SQLFunction fun =factory.getDialect().getFunctions().get("date_add");
		if(fun==null){
			return "next_day("+a+","+b+")";
		}
		return fun.render(null, list, factory);
	}
	
	/**
	 * Joins exactly two expressions; nest calls for more, e.g. strConcat(f, x, strConcat(f, y,
	 * z)).
	 */
	public static String strConcat(SessionFactory imp,String a, String b){
		SessionFactoryImplementor factory=(SessionFactoryImplementor)imp;
		ArrayList<String> list=new ArrayList<String>();
		list.add(a);
		list.add(b);
		SQLFunction fun =factory.getDialect().getFunctions().get("str_concat");
		if(fun==null){
			return "concat("+a+","+b+")";
		}
		return fun.render(null, list, factory);
	}
	
	/**
	 * Fallback puts b and c after the interval keyword: dateSub(f, "d", "3", "DAY") gives
	 * DATE_SUB(d, interval 3 DAY).
	 */
	public static String dateSub(SessionFactory imp,String a, String b, String c){
		SessionFactoryImplementor factory = (SessionFactoryImplementor)imp;
		ArrayList<String> list = new ArrayList<String>();
		list.add(a);
		list.add(b);
		list.add(c);
		SQLFunction fun = factory.getDialect().getFunctions().get("date_sub");
		if(fun==null){
			return "DATE_SUB("+a+", interval "+b+" "+c+")";
		}
		return fun.render(null, list, factory);
	}
	
	/**
	 * Fallback: coalesce(f, "t.qty", "0") gives COALESCE(t.qty, 0), with a space after the comma.
	 */
	public static String coalesce(SessionFactory imp, String _fuc, String _value){
		SessionFactoryImplementor factory = (SessionFactoryImplementor)imp;
		ArrayList<String> list = new ArrayList<String>();
		list.add(_fuc);
		list.add(_value);
		SQLFunction fun = factory.getDialect().getFunctions().get("coalesce");
		if(fun==null){
			return "COALESCE("+_fuc+", "+_value+")";
		}
		return fun.render(null, list, factory);
	}
	
	/**
	 * Fallback wraps the argument as length(x).
	 */
	public static String length(SessionFactory imp, String _str){
		SessionFactoryImplementor factory = (SessionFactoryImplementor)imp;
		ArrayList<String> list = new ArrayList<String>();
		list.add(_str);
		SQLFunction fun = factory.getDialect().getFunctions().get("length");
		if(fun==null){
			return "length("+_str+")";
		}
		return fun.render(null, list, factory);
	}
	
	/**
	 * Without a registered as function the argument comes back unchanged.
	 */
	public static String as(SessionFactory imp, String _str){
		SessionFactoryImplementor factory = (SessionFactoryImplementor)imp;
		ArrayList<String> list = new ArrayList<String>();
		list.add(_str);
		SQLFunction fun = factory.getDialect().getFunctions().get("as");
		if(fun==null){
			return _str;
		}
		return fun.render(null, list, factory);
	}
	
	/**
	 * Fallback returns _sExp alone and ignores _sValue.
	 */
	public static String ifNull(SessionFactory imp, String _sExp, String _sValue){
		SessionFactoryImplementor factory = (SessionFactoryImplementor)imp;
		ArrayList<String> list = new ArrayList<String>();
		list.add(_sExp);
		list.add(_sValue);
		SQLFunction fun = factory.getDialect().getFunctions().get("ifnull");
		if(fun==null){
			return _sExp;
		}
		return fun.render(null, list, factory);
	}
	
	/**
	 * All three expressions go to the dialect's if; the fallback returns only the first.
	 */
	public static String ifExps(SessionFactory imp, String _sExp, String _sExp2,String _sExp3){
		SessionFactoryImplementor factory = (SessionFactoryImplementor)imp;
		ArrayList<String> list = new ArrayList<String>();
		list.add(_sExp);
		list.add(_sExp2);
		list.add(_sExp3);
		SQLFunction fun = factory.getDialect().getFunctions().get("if");
		if(fun==null){
			return _sExp;
		}
		return fun.render(null, list, factory);
	}
	
	/**
	 * Fallback returns the expression without any cast and ignores _sType.
	 */
	public static String cast(SessionFactory imp, String _sExp, String _sType){
		SessionFactoryImplementor factory = (SessionFactoryImplementor)imp;
		ArrayList<String> list = new ArrayList<String>();
		list.add(_sExp);
		list.add(_sType);
		SQLFunction fun = factory.getDialect().getFunctions().get("cast");
		if(fun==null){
			return _sExp;
		}
		return fun.render(null, list, factory);
	}
	
	/**
	 * Fallback wraps the date as year(x).
	 */
	public static String year(SessionFactory imp, String _sDate){
		SessionFactoryImplementor factory = (SessionFactoryImplementor)imp;
		ArrayList<String> list = new ArrayList<String>();
		list.add(_sDate);
		SQLFunction fun = factory.getDialect().getFunctions().get("year");
		if(fun==null){
			return "year("+_sDate+")";
		}
		return fun.render(null, list, factory);
	}
	
	/**
	 * Fallback wraps the date as month(x).
	 */
	public static String month(SessionFactory imp, String _sDate){
		SessionFactoryImplementor factory = (SessionFactoryImplementor)imp;
		ArrayList<String> list = new ArrayList<String>();
		list.add(_sDate);
		SQLFunction fun = factory.getDialect().getFunctions().get("month");
		if(fun==null){
			return "month("+_sDate+")";
		}
		return fun.render(null, list, factory);
	}
	
	/**
	 * No fallback: the dialect must register extract; sType, _fs and _date are passed in that
	 * order.
	 */
	public static String extract(SessionFactory imp, String sType, String _fs, String _date )
	{
		SessionFactoryImplementor factory = (SessionFactoryImplementor)imp;
		ArrayList<String> list = new ArrayList<String>();
		list.add(sType);
		list.add(_fs);
		list.add(_date);
		SQLFunction fun = factory.getDialect().getFunctions().get("extract");
		return fun.render(null, list, factory);		
	}
	
	/**
	 * No fallback: the dialect must register locate; _p1 then _p2 are passed.
	 */
	public static String locate(SessionFactory imp, String _p1, String _p2 )
	{
		SessionFactoryImplementor factory = (SessionFactoryImplementor)imp;
		ArrayList<String> list = new ArrayList<String>();
		list.add(_p1);
		list.add(_p2);
		SQLFunction fun = factory.getDialect().getFunctions().get("locate");
		return fun.render(null, list, factory);		
	}
	
	/**
	 * No fallback: the dialect must register sqldate.
	 */
	public static String sqldate(SessionFactory imp, String _p1 )
	{
		SessionFactoryImplementor factory = (SessionFactoryImplementor)imp;
		ArrayList<String> list = new ArrayList<String>();
		list.add(_p1);
		SQLFunction fun = factory.getDialect().getFunctions().get("sqldate");
		return fun.render(null, list, factory);		
	}
	
	/**
	 * No fallback: the dialect must register trim, which receives _p1 alone.
	 */
	public static String trim(SessionFactory imp, String _p1 )
	{
		SessionFactoryImplementor factory = (SessionFactoryImplementor)imp;
		ArrayList<String> list = new ArrayList<String>();
		list.add(_p1);
		SQLFunction fun = factory.getDialect().getFunctions().get("trim");
		return fun.render(null, list, factory);		
	}
	
	/**
	 * No fallback: the dialect must register date_diff; _p1, _d1 and _d2 are passed in that order.
	 */
	public static String dateDiff(SessionFactory imp, String _p1, String _d1, String _d2 )
	{
		SessionFactoryImplementor factory = (SessionFactoryImplementor)imp;
		ArrayList<String> list = new ArrayList<String>();
		list.add(_p1);
		list.add(_d1);
		list.add(_d2);
		SQLFunction fun = factory.getDialect().getFunctions().get("date_diff");
		return fun.render(null, list, factory);		
	}
	
	/**
	 * Looks up the function named datepart, not datemonthpart; it must be registered.
	 */
	public static String datemonthpart(SessionFactory imp, String _p1)
	{
		SessionFactoryImplementor factory  = (SessionFactoryImplementor) imp;
		ArrayList<String> list = new ArrayList<String>();
		list.add(_p1);
		SQLFunction fun = factory.getDialect().getFunctions().get("datepart");
		return fun.render(null, list, factory);
	}
	
	/**
	 * No fallback: the dialect must register int_to_string.
	 */
	public static String inttostring(SessionFactory imp, String _p1)
	{
		SessionFactoryImplementor factory = (SessionFactoryImplementor)imp;
		ArrayList<String> list = new ArrayList<String>();
		list.add(_p1);
		SQLFunction fun = factory.getDialect().getFunctions().get("int_to_string");
		return fun.render(null, list, factory);
	}
	
}
