/*
 * Test Actions subclass whose methods are named as step methods in task.xml. Each builds a fresh
 * Msg to exercise one engine behaviour: marking parameters, echoing a value, snapshotting
 * parameters, returning itself, jumping and stopping.
 */
package com.solnelio.engine;

import com.solnelio.engine.transfer.Actions;
import com.solnelio.engine.wrapper.model.Msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A caller's Actions subclass, named as a step's class in the tests' task.xml. */
public class CallerActions extends Actions {

	/**
	 * Static list shared by all instances, so it records echo calls across tasks.
	 */
	public static final List<Object> echoed = new ArrayList<Object>();

	public Msg mark() {
		getInParam().put("filtered", Boolean.TRUE);
		return new Msg();
	}

	public Msg echo(Object value) {
		echoed.add(value);
		Msg msg = new Msg();
		msg.setSvalue(String.valueOf(value));
		msg.setOvalue(value);
		return msg;
	}

	public Msg params() {
		Msg msg = new Msg();
		// Copies the parameter map, so later changes to inParam do not alter the returned
		// snapshot.
		msg.setMvalue(new HashMap(getInParam()));
		return msg;
	}

	public Msg self() {
		Msg msg = new Msg();
		msg.setOvalue(this);
		return msg;
	}

	public Msg jump(String to) {
		Msg msg = new Msg();
		msg.setBreakto(to);
		return msg;
	}

	public Msg stop() {
		Msg msg = new Msg();
		msg.setWillreturn(true);
		msg.setSvalue("stopped");
		return msg;
	}
}
