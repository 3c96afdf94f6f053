/*
 * Declares the persistence operations used by the workflow engine, each returning a Msg: save,
 * update, delete, merge and saveOrUpdate for one object or a list, plus SQL runs driven by an XML
 * element or an Action with a parameter map. Every operation has an overload that takes a
 * Hibernate Session from the caller and one that leaves the session to the implementation, whose
 * work commit and rollback end.
 */
package com.solnelio.engine.wrapper.domain.dao;

import com.solnelio.engine.workflow.model.Action;
import com.solnelio.engine.wrapper.model.Msg;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.jdom.Element;
import org.jdom.JDOMException;

public interface IWrapper{

	/**
	 * @param varList,the records/tables to be updated in the database
	 * @param session,the session to run the update in
	 */
	public Msg updateList(List varList,Session session);

	public Msg update(Object var,Session session);

	public Msg deleteList(List varList,Session session);

	public Msg delete(Object var,Session session);

	public Msg saveList(List varList,Session session);

	public Msg save(Object var,Session session);

	/**
	 * The SQL is described by a JDOM element, so a malformed element can surface as JDOMException.
	 */
	public Msg exeSql(Element sqlMap,Map<String, Object> parmMap) throws JDOMException;

	public Msg updateList(List varList);

	public Msg update(Object var);

	public Msg deleteList(List varList);

	public Msg delete(Object var);

	public Msg saveList(List varList);

	public Msg save(Object var);

	public void commit();

	public void rollback();

	public Msg merge(Object var);

	public Msg merge(Object var,Session session);

	public Msg saveOrUpdate(Object var,Session session);

	public Msg saveOrUpdateList(List varList,Session session);

	public Msg saveOrUpdate(Object var);

	public Msg saveOrUpdateList(List varList);


	/**
	 * Runs the SQL tied to a workflow Action, with named values from the map.
	 */
	Msg exeSql(Action nAction,Map<String, Object> _mParam) throws Exception;

	Msg exeSql(Action nAction,Map<String, Object> _mParam,Session session) throws Exception;

	Msg mergeList(List val);

	Msg mergeList(List val,Session session);

}
