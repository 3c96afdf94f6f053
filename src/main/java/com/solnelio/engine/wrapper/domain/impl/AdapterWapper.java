/*
 * Wraps a WrapperImpl and gives it one shared Hibernate Session with an open transaction, so the
 * session-less operations need no session from the caller. Each such operation calls getSession,
 * which opens the session and begins its transaction only when none is held, then passes it to the
 * matching session overload of the wrapped object. Successive calls therefore share one
 * transaction until commit or rollback closes it and clears the field. The next operation after
 * that opens a fresh session.
 */
package com.solnelio.engine.wrapper.domain.impl;

import com.solnelio.engine.workflow.model.Action;
import com.solnelio.engine.wrapper.domain.dao.IWrapper;
import com.solnelio.engine.wrapper.model.Msg;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.jdom.Element;
import org.jdom.JDOMException;

public class AdapterWapper implements IWrapper {

	Logger log=Logger.getLogger(this.getClass());
	private WrapperImpl wapper = null;
	/**
	 * Null means no unit of work is open. getSession sets it, and commit or rollback clear it.
	 */
	private Session session;

	public AdapterWapper(WrapperImpl wapper){
		this.wapper=wapper;
	}

	/**
	 * @return the wapper
	 */
	public IWrapper getWapper() {
		return wapper;
	}

	/**
	 * @param wapper the wapper to set
	 */
	public void setWapper(WrapperImpl wapper) {
		this.wapper = wapper;
	}

	/**
	 * Lazily opens a session and begins a transaction on first use.
	 */
	public Session getSession() {
		// Only the first call after construction, commit or rollback opens a session. For example,
		// save, update and then commit run in one session and one transaction.
		if(session==null){
			log.info("start session:");
			setSession(wapper.getSessionFactory().openSession());
			// The transaction starts here so that commit and rollback can later reach it through
			// getTransaction.
			session.beginTransaction();
			log.info("opensession session:");

		}
		return session;
	}

	/**
	 * A session set here is used as it stands: getSession sees it as non-null and begins no
	 * transaction on it.
	 */
	public void setSession(Session session) {
		this.session = session;
	}

	@Override
	public Msg exeSql(Action nAction,Map<String, Object> _mParam) throws Exception {
		// Sends the call to the wrapped three-argument exeSql, inside the shared transaction.
		return wapper.exeSql(nAction, _mParam,getSession());
	}

	@Override
	public Msg updateList(List _lValue) {
		return wapper.updateList(_lValue,getSession());
	}

	@Override
	public Msg update(Object _oValue) {
		return wapper.update(_oValue,getSession());
	}

	@Override
	public Msg deleteList(List _lValue) {
		return wapper.deleteList(_lValue,getSession());
	}

	@Override
	public Msg delete(Object _oValue) {
		return wapper.delete(_oValue,getSession());
	}

	@Override
	public Msg saveList(List _lValue) {
		return wapper.saveList(_lValue,getSession());
	}

	@Override
	public Msg save(Object _oValue, Session session) {
		return null;
	}

	@Override
	public void commit() {
		// Does nothing when no operation has run since the last commit or rollback.
		if(session!=null){
		log.info("stop session:");
		session.getTransaction().commit();
		session.close();
		// Clearing the field makes the next operation open a new session instead of reusing the
		// closed one.
		session=null;
		}
	}

	@Override
	public Msg updateList(List _lValue, Session session) {
		return null;
	}

	@Override
	public Msg update(Object _oValue, Session session) {
		return null;
	}

	@Override
	public Msg deleteList(List _lValue, Session session) {
		return null;
	}

	@Override
	public Msg delete(Object _oValue, Session session) {
		return null;
	}

	@Override
	public Msg saveList(List _lValue, Session session) {
		return null;
	}

	@Override
	public Msg save(Object _oValue) {
		return wapper.save(_oValue,getSession());
	}

	@Override
	public void rollback() {
		// Does nothing when no session is open.
		if(session!=null){
		log.info("stop session:");
		// Discards every change made through this adapter since the session was opened. The
		// session is closed and dropped even when the rollback fails.
		try {
		session.getTransaction().rollback();
		} finally {
		session.close();
		session=null;
		}
		}
	}

	@Override
	public Msg saveOrUpdate(Object _oValue) {
		return wapper.saveOrUpdate(_oValue,getSession());
	}

	@Override
	public Msg saveOrUpdate(Object _oValue, Session session) {
		return null;
	}

	@Override
	public Msg saveOrUpdateList(List _lValue, Session session) {
		return null;
	}

	@Override
	public Msg saveOrUpdateList(List _lValue) {
		return wapper.saveOrUpdateList(_lValue,getSession());
	}

	@Override
	public Msg exeSql(Action nAction, Map<String, Object> _sParam,
			Session session) throws JDOMException {
		return null;
	}

	@Override
	public Msg exeSql(Element _eSqlMap, Map<String, Object> _mParam)
			throws JDOMException {
		return null;
	}

	@Override
	public Msg merge(Object _oValue) {
		return wapper.merge(_oValue,getSession());
	}

	@Override
	public Msg merge(Object _oValue, Session session) {
		return null;
	}

	@Override
	public Msg mergeList(List _oValue) {
		// Like the other session-less calls, this joins the open transaction and is only persisted
		// once commit runs.
		return wapper.mergeList(_oValue,getSession());
	}


	@Override
	public Msg mergeList(List _oValue, Session session) {
		return null;
	}

}
