/*
 * Runs one persistence operation against several IWrapper back ends in parallel with fork/join. A
 * root task built with a wrapper list first gives objects lacking a 32-character id a fresh id. It
 * then forks one child per wrapper, holding that wrapper as impl and a copy of the argument array.
 * Each child dispatches on type to the matching IWrapper method and returns a one-element list
 * holding its Msg. The root joins the children and concatenates their lists. Ids are set on the
 * caller's own objects, so every child persists the same ids.
 */
package com.solnelio.engine.cluster;

import com.solnelio.engine.common.UUID;
import com.solnelio.engine.wrapper.domain.dao.IWrapper;
import com.solnelio.engine.wrapper.model.Msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RecursiveTask;

import org.hibernate.Session;
import org.jdom.Element;
import org.jdom.JDOMException;

public class ClusterHibernate extends RecursiveTask<List> {

	private List<IWrapper> wrapperList;
	private Element nAction;
	private Map _mParam;
	private IWrapper impl;
	private Session imp;
	private String type;
	/**
	 * arg[0] holds the object or list; for saveList the root replaces the array with [objects to
	 * save, objects to update].
	 */
	private Object[] arg;

	public ClusterHibernate(List<IWrapper> wrapperList, Element nAction, Map _mParam, IWrapper impl, String type,
			Object[] arg) {
		super();
		this.wrapperList = wrapperList;
		this.nAction = nAction;
		this._mParam = _mParam;
		this.impl = impl;
		this.type = type;
		this.arg = arg;
	}

	@Override
	protected List compute() {
		ArrayList list = new ArrayList();
		ArrayList<ClusterHibernate> res = new ArrayList<>();

		// 为没有32位主键的对象分配主键，并为每个wrapper派生一个子任务
		if (wrapperList != null) {
			ArrayList<UUID> saveList = new ArrayList<>();
			ArrayList<UUID> updateList = new ArrayList<>();
			// Decided once for every wrapper. For "save", an id of exactly 32 characters means the
			// object exists, so this.type becomes "update". Otherwise a fresh id is set.
			if (type.equalsIgnoreCase("save")){
				// A random UUID string is 36 characters with four hyphens, so removing them leaves
				// exactly the 32 characters the length test expects.
				String uuid = java.util.UUID.randomUUID().toString().replace("-", "");
				UUID ojb = (UUID) arg[0];
				if (ojb.getId() != null && ojb.getId().length() == 32) {
					this.type = "update";
				} else {
					ojb.setId(uuid);
				}
			}else if (type.equalsIgnoreCase("saveList")){
				// Example: three objects, one with a 32-character id, leave saveList with the two
				// freshly identified objects and updateList with one.
				for (Iterator iterator = ((List) arg[0]).iterator(); iterator.hasNext();) {
					String uuid = java.util.UUID.randomUUID().toString().replace("-", "");
					UUID ojb = (UUID) iterator.next();
					if (ojb.getId() != null && ojb.getId().length() == 32) {
						updateList.add(ojb);
					} else {
						ojb.setId(uuid);
						saveList.add(ojb);
					}
				}
				arg = new Object[2];
				arg[0] = saveList;
				arg[1] = updateList;					
			}else if(type.equalsIgnoreCase("saveOrUpdate")){
				String uuid = java.util.UUID.randomUUID().toString().replace("-", "");
				UUID ojb = (UUID) arg[0];
				if (ojb.getId() != null && ojb.getId().length() == 32) {

				} else {
					ojb.setId(uuid);
				}					
			}else if(type.equalsIgnoreCase("saveOrUpdateList")){
				// Every object goes into saveList whatever its id; only missing or other-length
				// ids are replaced, and updateList stays empty.
				for (Iterator iterator = ((List) arg[0]).iterator(); iterator.hasNext();) {
					String uuid = java.util.UUID.randomUUID().toString().replace("-", "");
					UUID ojb = (UUID) iterator.next();
					if (ojb.getId() != null && ojb.getId().length() == 32) {
	
					} else {
						ojb.setId(uuid);
					}
					saveList.add(ojb);
					arg = new Object[2];
					arg[0] = saveList;
					arg[1] = updateList;						
				}
			}
			
			// Children get a null wrapperList so they fork no further; arg.clone() copies only the
			// array, so the lists and objects inside are shared by all children.
			for (int i = 0; i < wrapperList.size(); i++) {
				ClusterHibernate join = new ClusterHibernate(null, nAction, _mParam, wrapperList.get(i), type,
						arg.clone());
				join.fork();
				res.add(join);
				System.out.println("compelte");
			}
		}
		long start = System.currentTimeMillis();
		if (impl != null) {
			start = System.currentTimeMillis();
			System.out.println("start" + start);
			Msg result = null;
			try {
				// A type matching no branch leaves result null, and that null is still added to
				// the returned list.
				if (type.equalsIgnoreCase("exeSql")) {
					result = impl.exeSql(nAction, _mParam);
				} else if (type.equalsIgnoreCase("save")) {
					result = impl.save(arg[0]);
				} else if (type.equalsIgnoreCase("saveOrUpdate")) {
					result = impl.saveOrUpdate(arg[0]);
				} else if (type.equalsIgnoreCase("saveList")) {
					result = impl.saveList((List) arg[0]);
					// Results of updating existing objects are appended to a copy of the save
					// result's value list, so the lists shared with the other children stay unchanged.
					if (((List) arg[1]).size() > 0) {
						result.setLvalue(new ArrayList(result.getLvalue()));
						result.getLvalue().addAll(impl.updateList((List) arg[1]).getLvalue());
					}
				} else if (type.equalsIgnoreCase("saveOrUpdateList")) {
					result = impl.saveOrUpdateList((List) arg[0]);
				} else if (type.equalsIgnoreCase("delete")) {
					result = impl.delete(arg[0]);
				} else if (type.equalsIgnoreCase("deleteList")) {
					result = impl.deleteList((List) arg[0]);
				} else if (type.equalsIgnoreCase("update")) {
					result = impl.update(arg[0]);
				} else if (type.equalsIgnoreCase("updateList")) {
					result = impl.updateList((List) arg[0]);
				}
				
			} catch (JDOMException e) {
				e.printStackTrace();
				// compute cannot throw checked exceptions, so the error is wrapped unchecked; join
				// in the root rethrows it.
				throw new RuntimeException(e);
			}
			list.add(result);
			System.out.println("cluster" + (System.currentTimeMillis() - start));
			return list;
		} else {
			// Children are joined in fork order, so the combined list follows wrapperList order,
			// one Msg per wrapper.
			for (int i = 0; i < res.size(); i++) {
				list.addAll(res.get(i).join());
			}
			res.clear();
			return list;
		}
	}
}
