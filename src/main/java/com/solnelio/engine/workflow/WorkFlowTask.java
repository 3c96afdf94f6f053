/*
 * Runs workflow tasks that are defined in the classpath resource /task.xml. The first execution
 * calls generateTaskMap, which parses actions, tasks and filters into static maps of Task objects.
 * executeTask then runs every filter task and afterwards the requested task through walkMapTask,
 * which walks the steps in order, stores each step's Msg under its step id, follows breakto jumps
 * and stops when a Msg asks to return. walkTask interprets the XML elements directly instead: it
 * resolves action classes by reflection, can cache step results in the Ehcache wrapper, and
 * removes cached entries that are recorded in keymap.
 */
package com.solnelio.engine.workflow;

import com.solnelio.engine.cache.EhcacheWrapper;
import com.solnelio.engine.cluster.ClusterHibernate;
import com.solnelio.engine.common.Config;
import com.solnelio.engine.common.WebConfig;
import com.solnelio.engine.transfer.Actions;
import com.solnelio.engine.transfer.Tasks;
import com.solnelio.engine.workflow.model.Action;
import com.solnelio.engine.workflow.model.Iaction;
import com.solnelio.engine.workflow.model.Param;
import com.solnelio.engine.workflow.model.Step;
import com.solnelio.engine.workflow.model.Task;
import com.solnelio.engine.wrapper.domain.dao.IWrapper;
import com.solnelio.engine.wrapper.domain.impl.AdapterWapper;
import com.solnelio.engine.wrapper.domain.impl.WrapperImpl;
import com.solnelio.engine.wrapper.model.Msg;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinTask;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class WorkFlowTask implements IWorkFlowTask {

	/**
	 * Maps "taskid:<id>" to every cache key written for that task by walkTask, so that a later
	 * task listing the id under cache/task can remove them all; it is static and shared by all
	 * instances.
	 */
	public static HashMap<String, ArrayList<String>> keymap = new HashMap<String, ArrayList<String>>();

	private Logger log = Logger.getLogger(this.getClass());
    /**
     * Holds the Msg results of steps in elements marked cache="true"; each key combines the task
     * id, the actionid attribute and the printed parameter map.
     */
    private EhcacheWrapper<String,Msg> cache;

	private Document doc;

	public Document getDoc() {
		return doc;
	}

	public void setDoc(Document doc) {
		this.doc = doc;
	}

	
	/**
	 * Passed unchanged to every action and to the cluster job; executeTask runs with this list.
	 */
	public List<IWrapper> wrapperList;

	

	public List<IWrapper> getWrapperList() {
		return wrapperList;
	}

	public void setWrapperList(List<IWrapper> wrapperList) {
		this.wrapperList = wrapperList;
	}

	@Override
	public Msg executeTask(String _sTaskid, Map _mParam) throws Exception {
		return executeFilter(_sTaskid, _mParam, wrapperList);
	}

	/**
	 * Task id to Task, parsed from /Root/TaskConfig/Tasks/task; it stays null until the first
	 * executeFilter or an explicit generateTaskMap call, and both executeTaskWork overloads read
	 * it without loading it.
	 */
	public static HashMap<String, Task> taskMap = null;
	 
	/**
	 * Filter tasks parsed from /Root/TaskConfig/Filters/task with the same action table as
	 * taskMap.
	 */
	public static HashMap<String, Task> filterMap = null;

	/**
	 * Each filter gets a fresh msg_map but receives the previous filter's Msg as its incoming msg;
	 * a filter whose Msg sets willreturn does not stop the named task, and only the named task's
	 * Msg is returned.
	 */
	private Msg executeFilter(String _sTaskid, Map _mParam, List<IWrapper> wrapper_list) throws Exception {
		Iterator fiter;
		Msg msg = new Msg();

		// The first call loads both taskMap and filterMap from /task.xml, and they are shared by
		// all instances. Other threads wait for the load and then see both maps.
		synchronized (WorkFlowTask.class) {
			if (taskMap == null) {
				generateTaskMap();
			}
		}

		// filterMap is a HashMap, so the filters run in no defined order relative to each other.
		fiter = filterMap.values().iterator();

		while (fiter.hasNext()) {
			Task object = (Task) fiter.next();
			Map<String, Msg> msg_map = new HashMap<String, Msg>();
			msg = walkMapTask(_mParam, msg, msg_map, object, null, wrapper_list);
		}
		msg = executeTaskWork(_sTaskid, _mParam, wrapper_list);
		return msg;

	}

	@Override
	public Msg executeTaskWork(String _sTaskid, Map _mParam, List<IWrapper> wrapper_list) throws Exception {
		long start = System.currentTimeMillis();

		Msg msg = new Msg();

		Map<String, Msg> msg_map = new HashMap<String, Msg>();

		msg = walkMapTask(_mParam, msg, msg_map, taskMap.get(_sTaskid), null, wrapper_list);
		if (msg != null && msg.isWillreturn()) {
			return msg;
		}
		log.info("方案" + _sTaskid + "总共耗时:" + (System.currentTimeMillis() - start));
		return msg;
	}

	public Msg walkMapTask(Map _mParam, Msg msg, Map<String, Msg> msg_map, Task task, String breakto,
			List<IWrapper> wrapper_list) throws Exception {
		// With breakto set, steps are skipped until one whose id matches it ignoring case; e.g.
		// steps a, b, c where a returns breakto "c" skip b and run c. A target that is earlier or
		// absent skips every remaining step.
		Iterator siter = task.getSteps().iterator();
		Msg p_msg = null;
		while (siter.hasNext()) {
			Step step = (Step) siter.next();
			// 跳过使用，如果条件为空标识执行
			if (breakto == null || step.getId().compareToIgnoreCase(breakto) == 0) {
				breakto = null;

			} else {
				// 跳过当前步骤，直到满足条件
				continue;
			}
			// Fills the step's parameters from the input map, the previous step's Msg and the
			// results stored so far, before the action runs.
			step.generateParam(_mParam, msg, msg_map);
			//p_msg给与子任务与上一步任务获得上一步输出的消息msg
			if(step.getP_msg()!=null)
			{
				p_msg = step.getP_msg();
			}
			msg = step.getAction().execute(_mParam, msg_map,p_msg, wrapper_list);
			// Storing under the step id lets later steps and the task's returnid find this result;
			// a repeated step id overwrites the earlier entry.
			msg_map.put(step.id, msg);
			p_msg = msg;
			if (msg != null && msg.isWillreturn()) {
				return msg;
			}
			// 跳转处理，如果跳转设置为"",表示不跳转，否则跳到对应步骤
			if (msg != null && msg.getBreakto() != null && msg.getBreakto().compareToIgnoreCase("") != 0) {
				breakto = msg.getBreakto();
			}

		}
		// returnid is "" when the attribute is missing; otherwise the named step's Msg is
		// returned, which is null if that step was skipped.
		if (task.getReturnid().length() > 0) {
			return msg_map.get(task.getReturnid());
		}
		return msg;
	}

	/**
	 * 
	 * @param _mParam
	 *            输入参数
	 * @param msg
	 *            当前消息
	 * @param msg_map
	 *            返回参数
	 * @param root
	 *            配置根节点
	 * @param e
	 *            当前节点信息
	 * @param breakto
	 *            跳转到的步骤id
	 * @param wrapper_list
	 * @return
	 * @throws JDOMException
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	private Msg walkTask(Map _mParam, Msg msg, Map<String, Msg> msg_map, Element root, Element e,
			String breakto, List<IWrapper> wrapper_list) throws IllegalAccessException,
			InvocationTargetException, JDOMException, InterruptedException, ExecutionException {
		// taskid and isCache come from the @id and @cache attributes of element e; caching is on
		// only when @cache equals "true" ignoring case.
		String taskid = "";
		
		boolean isCache = false;
		//use cache

		Attribute oType = (Attribute) XPath.selectSingleNode(e, "@id");
		
		Attribute cache = (Attribute) XPath.selectSingleNode(e, "@cache");
		
		if (oType != null)
			taskid = oType.getValue();
		
		if (cache != null && cache.getValue().equalsIgnoreCase("true"))
			isCache = true;

		Iterator iter = XPath.selectNodes(e, "step").iterator();
		while (iter.hasNext()) {
			Element e2 = (Element) iter.next();
			Attribute oActionid = (Attribute) XPath.selectSingleNode(e2, "@actionid");
			Attribute oId = (Attribute) XPath.selectSingleNode(e2, "@id");
			String sActionid = oActionid.getValue();
			// A step without actionid or id throws NullPointerException here. Unlike walkMapTask,
			// breakto is never cleared in this loop, so while it is set only steps whose id
			// matches it run.
			String sId = oId.getValue();

			// 跳过使用，如果条件为空标识执行
			if (breakto != null && breakto.compareToIgnoreCase("") != 0 && sId.compareToIgnoreCase(breakto) != 0) {
				// 跳过当前步骤，直到满足条件
				continue;
			}

			// The action is looked up by id across the whole document, so steps may share one
			// action definition.
			Element nAction = (Element) XPath.selectSingleNode(root,
					"/Root/TaskConfig/Actions/action[@id='" + sActionid + "']");

			// 得到该节点的给定属性的属性值
			Attribute oMethod = (Attribute) XPath.selectSingleNode(nAction, "@method");
			Attribute oClass = (Attribute) XPath.selectSingleNode(nAction, "@class");
			Method method;
			String sClass = "WrapperImpl";
			// A missing @class or @method falls back to "WrapperImpl" and "exeSql".
			sClass = oClass == null ? sClass : oClass.getValue();
			String sMethod = "exeSql";
			sMethod = oMethod == null ? sMethod : oMethod.getValue();

			Class classType = null;
			Object obj = null;
			
			// A name that Class.forName cannot load or instantiate is resolved through
			// WebConfig.getBean, and the bean itself becomes the target object.
			try {
				classType = Class.forName(sClass);
				obj = classType.newInstance();
			} catch (Exception e3) {
				classType = WebConfig.getBean(sClass).getClass();
				obj = WebConfig.getBean(sClass);
			}
			
			//construct
			if (Actions.class.isInstance(obj)) {
				Actions action = (Actions) obj;
				action.setInParam(_mParam);
				action.setReturnParam(msg_map);
			}
			//construct
			if (Tasks.class.isInstance(obj)) {
				Tasks task = (Tasks) obj;
				task.setWrapperList(wrapper_list);
			}
			
			// If the class has no public method by that name, getMethod returns null and the log
			// line below throws NullPointerException.
			method = getMethod(classType, sMethod, e2);

			log.info("{" + e.getName() + (e.getAttributeValue("id") == null ? "" : ":" + e.getAttributeValue("id"))
					+ ">step:" + sId + ">action:" + sActionid + ">method:" + method.getName());

			log.info(method);
			long start = System.currentTimeMillis();

			//如果缓存存在则取出，否则执行.
			Msg cmsg = null;
			// This key must be built exactly like the two below, or invalidation cannot
			// find it. It embeds _mParam.toString(), so two calls share an entry only when their
			// maps print identically, entry order included.
			if (isCache)
				cmsg = this.cache.get("taskid:"+taskid+"actionid:"+oActionid+_mParam.toString());
			if (cmsg != null) {
				msg_map.put(sId, cmsg);
			} else {

				//wrapperImpl特使处理为集群job分发而类.
				if (sClass.compareToIgnoreCase("WrapperImpl") == 0) {

					Object[] arg = getParamValues(e2, _mParam, msg_map);

					List list = new ArrayList();

					ForkJoinTask<List> cluster = new ClusterHibernate(wrapper_list, nAction, _mParam, null,
							sMethod, arg);

					List result = (List) Config.fjpool.invoke(cluster);

					log.info("分布式处理得到的size:" + result.size() + "thead size " + Config.fjpool.getActiveThreadCount());

					Msg temp = new Msg();

					Iterator iterator = result.iterator();

					// lvalue lists are concatenated, while every other field is taken from the
					// last result; e.g. results with lvalue [r1,r2] and [r3] give [r1,r2,r3] plus
					// the second result's svalue.
					while (iterator.hasNext()) {
						Msg object = (Msg) iterator.next();
						temp.getLvalue().addAll(object.lvalue);
						temp.setCvalue(object.cvalue);
						temp.setBdvalue(object.bdvalue);
						temp.setDvalue(object.dvalue);
						temp.setLgvalue(object.lgvalue);
						temp.setIvalue(object.ivalue);
						temp.setBreakto(object.breakto);
						temp.setOvalue(object.ovalue);
						temp.setMvalue(object.mvalue);
						temp.setSvalue(object.svalue);
						temp.setTvalue(object.tvalue);
						temp.setWillreturn(object.willreturn);
						temp.setState(object.state);
					}

					list.add(temp);

					if (list.size() == 1) {
						msg_map.put(sId, (Msg) list.get(0));
					} else {
						Msg msg1 = new Msg();
						msg1.setLvalue(list);
						msg_map.put(sId, msg1);
					}

				}
				// 如果函数无参数
				else if (method.getParameterTypes().length == 0) {
					msg_map.put(sId, ((Msg) method.invoke(obj)));
				} else {
					Object[] arg = getParamValues(e2, _mParam, msg_map);
					msg_map.put(sId, ((Msg) method.invoke(obj, arg)));
				}
			}
			
			//如果非之前缓存没有,设定缓存
			if (isCache && cmsg == null) {
				this.cache.put("taskid:"+taskid+"actionid:"+oActionid+_mParam.toString(),msg_map.get(sId));
				//记录关键字，在update删除该缓存
				ArrayList<String> result = keymap.get("taskid:"+taskid);
				if(result==null)
					 result = new ArrayList<String>();
				result.add("taskid:"+taskid+"actionid:"+oActionid+_mParam.toString());
				keymap.put("taskid:"+taskid, result);
			}

			start = System.currentTimeMillis() - start;
			
			//如果当前结束taskid有setting存在,则清理对应任务的缓存
			Iterator iterator = XPath.selectNodes(e, "cache/task").iterator();
			while(iterator.hasNext()){
				Element cacheTask = (Element)iterator.next();
				Attribute acachetaskid = (Attribute) XPath.selectSingleNode(cacheTask, "@id");
				String cachetaskid = acachetaskid.getValue();
				ArrayList cachelist = keymap.get("taskid:"+cachetaskid);
				if(cachelist!=null){
					Iterator iterator2 = cachelist.iterator();
					while(iterator2.hasNext()){
						String object = (String)iterator2.next();
						this.cache.remove(object);
					}
				}
			}

			log.info("函数" + method.getName() + "耗时：" + start + "}");

			//单独执行后调用另一个任务,这里把当前msg传入
			msg = msg_map.get(sId);
			if (msg != null && msg.getBreakto() != null && msg.getBreakto().compareToIgnoreCase("") != 0) {
				msg = walkTask(_mParam, msg, msg_map, root, e, msg.getBreakto(), wrapper_list);
				break;
			}

			// willreturn ends the remaining steps and hands this Msg back unchanged.
			if (msg != null && msg.isWillreturn()) {
				break;
			}
		}

		return msg;
	}

	public List<IWrapper> getWrapper(Map _mParam) {
		log.info("得到IWrapper List");
		// Every configured wrapper must be a WrapperImpl or the cast throws ClassCastException;
		// each adapter opens its session through getSession before it is returned.
		ArrayList<IWrapper> i_list = new ArrayList<IWrapper>();
		for (IWrapper iWrapper : wrapperList) {
			AdapterWapper adapter = new AdapterWapper((WrapperImpl) iWrapper);
			adapter.getSession();
			i_list.add(adapter);
		}
		return i_list;
	}

	/**
	 * 通过方法名和类型得到对应的函数
	 * 
	 * @param classType
	 *            类
	 * @param sMethod
	 *            函数名
	 * @param e2
	 *            这里用于判断函数是否有重载方法，如果有则继续判断参数个数是否相同
	 * @return
	 * @throws JDOMException
	 */
	private Method getMethod(Class classType, String sMethod, Element e2) throws JDOMException {

		// Groups all public methods, inherited ones included, by name so that overloads can be
		// counted.
		Map<String, List<Method>> map = new HashMap<String, List<Method>>();

		Method[] methods = classType.getMethods();
		for (Method method1 : methods) {
			List list = new ArrayList();
			if (map.get(method1.getName()) == null) {
				list.add(method1);
				map.put(method1.getName(), list);
			} else {
				list = map.get(method1.getName());
				list.add(method1);
				map.put(method1.getName(), list);
			}
		}

		List<Method> list = map.get(sMethod);

		if (list == null)
			return null;
		// A single method by that name is used as is; among overloads the first whose parameter
		// count equals the number of param children wins, otherwise the first listed, and
		// getMethods returns methods in no particular order.
		if (list.size() == 1) {
			return list.get(0);
		} else {
			List param_list = XPath.selectNodes(e2, "param");

			for (Method method : list) {
				if (param_list.size() == method.getParameterTypes().length)
					return method;

			}
			return list.get(0);
		}

	}

	/**
	 * 到任务参数的值
	 * 
	 * @param ele
	 *            step结点
	 * @param _mParam
	 *            传入参数
	 * @param msg_map
	 *            消息map
	 * @return
	 * @throws JDOMException
	 */
	private Object[] getParamValues(Element ele, Map _mParam, Map<String, Msg> msg_map) throws JDOMException {
		// Builds one value per param child in document order: @key reads the input map (null if
		// absent), @map passes the whole map, no @type reads a Msg field from an earlier step, and
		// @type parses the element text.
		List list = XPath.selectNodes(ele, "param");
		Object[] values = new Object[list.size()];
		try {
			for (int i = 0; i < list.size(); i++) {
				Element e = (Element) list.get(i);

				Attribute key_att = (Attribute) XPath.selectSingleNode(e, "@key");
				Attribute type_att = (Attribute) XPath.selectSingleNode(e, "@type");
				Attribute map_att = (Attribute) XPath.selectSingleNode(e, "@map");

				if (key_att != null) {
					values[i] = _mParam.get(key_att.getValue());
				} else {
					if (map_att != null) {
						values[i] = _mParam;
					} else {
						if (type_att == null) {
							List att_list = e.getAttributes();
							Iterator iterator = att_list.iterator();
							while (iterator.hasNext()) {
								Object att1 = iterator.next();
								Attribute a = (Attribute) att1;

								Field field = null;
								try {
									// Only attributes named like a public Msg field count; e.g.
									// <param svalue="s1"/> yields msg_map.get("s1").getSvalue().
									field = Msg.class.getField(a.getName());
								} catch (Exception ex) {

									continue;
								}

								if (field == null)
									continue;

								// 只取第一个对应消息字段的属性
								values[i] = getMsgValue(msg_map.get(a.getValue()), field);
								break;

							}
							continue;
						}

						String type = type_att.getValue();
						String value = e.getText();
						// An unrecognised type leaves the slot null; a parse error is printed and
						// leaves this slot and all later ones null.
						if (type.compareToIgnoreCase("string") == 0) {
							values[i] = value;
						} else if (type.compareToIgnoreCase("int") == 0) {
							values[i] = Integer.parseInt(value);
						} else if (type.compareToIgnoreCase("long") == 0) {
							values[i] = Long.parseLong(value);
						} else if (type.compareToIgnoreCase("bigdecimal") == 0) {
							values[i] = new BigDecimal(value);
						} else if (type.compareToIgnoreCase("boolean") == 0) {
							values[i] = Boolean.parseBoolean(value);
						} else if (type.compareToIgnoreCase("double") == 0) {
							values[i] = Double.parseDouble(value);
						}

					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return values;
	}

	/**
	 * 得到消息的field值
	 * 
	 * @param msg
	 * @param field
	 * @return
	 */
	private Object getMsgValue(Msg msg, Field field) {
		// The getter name is built by upper-casing the first letter, e.g. field svalue gives
		// getSvalue; any failure, including a null msg, yields null.
		String fieldName = field.getName();
		String stringLetter = fieldName.substring(0, 1).toUpperCase();
		String getName = "get" + stringLetter + fieldName.substring(1);
		try {
			return Msg.class.getMethod(getName).invoke(msg);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取参数类型
	 * 
	 * @param ele
	 * @param _mParam
	 * @param msg_map
	 * @return
	 * @throws JDOMException
	 */

	private Class[] getParamType(Element ele, Map _mParam, Map<String, Msg> msg_map) throws JDOMException {
		// Mirrors getParamValues but returns classes: @key gives the runtime class of the value or
		// Object.class when it is missing, and a Msg field reference gives the field's declared
		// type.
		List list = XPath.selectNodes(ele, "param");
		Class[] ptypes = new Class[list.size()];
		try {
			for (int i = 0; i < list.size(); i++) {
				Element e = (Element) list.get(i);

				Attribute key_att = (Attribute) XPath.selectSingleNode(e, "@key");
				Attribute type_att = (Attribute) XPath.selectSingleNode(e, "@type");

				if (key_att != null) {
					ptypes[i] = (_mParam.get(key_att.getValue()) == null ? Object.class
							: _mParam.get(key_att.getValue()).getClass());
				} else {

					if (type_att == null) {
						List att_list = e.getAttributes();
						Iterator iterator = att_list.iterator();
						while (iterator.hasNext()) {
							Object att1 = iterator.next();
							Attribute a = (Attribute) att1;

							Field field = null;
							try {
								field = Msg.class.getField(a.getName());
							} catch (Exception ex) {

								continue;
							}

							if (field != null) {
								ptypes[i] = field.getType();
								break;
							}
						}
						continue;
					}
					String type = type_att.getValue();

					// The shorthand names map to wrapper classes; any other @type value is passed
					// to Class.forName as given, e.g. "java.util.Date".
					if (type.compareToIgnoreCase("string") == 0) {
						type = "java.lang.String";
					} else if (type.compareToIgnoreCase("int") == 0) {
						type = "java.lang.Integer";
					} else if (type.compareToIgnoreCase("long") == 0) {
						type = "java.lang.Long";
					} else if (type.compareToIgnoreCase("bigdecimal") == 0) {
						type = "java.math.BigDecimal";
					} else if (type.compareToIgnoreCase("boolean") == 0) {
						type = "java.lang.Boolean";
					} else if (type.compareToIgnoreCase("double") == 0) {
						type = "java.lang.Double";
					}
					ptypes[i] = Class.forName(type);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return ptypes;
	}

	private Document readerDom() {
		Document doc = null;
		// Parses /task.xml with XInclude enabled; on a parse or IO error it prints the trace and
		// returns null.
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://apache.org/xml/features/xinclude", true);

		try {
			doc = builder.build(this.getClass().getResource("/task.xml"));
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return doc;
	}

	public HashMap<String, Task> generateTaskMap() throws Exception {

		Document doc = null;
		SAXBuilder builder = new SAXBuilder();
		// Unlike readerDom, errors are rethrown, so a failed load leaves taskMap null and the next
		// executeFilter tries again.
		builder.setFeature("http://apache.org/xml/features/xinclude", true);

		try {
			doc = builder.build(this.getClass().getResource("/task.xml"));
		} catch (JDOMException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		// Actions are built first so that tasks and filters can resolve each step's actionid; on a
		// duplicate id a warning is logged and the later action wins.
		Iterator iter = XPath.selectNodes(doc, "/Root/TaskConfig/Actions/action").iterator();

		HashMap<String, Iaction> actions = new HashMap<String, Iaction>();

		while (iter.hasNext()) {
			Element e2 = (Element) iter.next();

			Action action = Action.generateAction(e2);
			String id = action.getActionid();
			if (actions.containsKey(id)) {
				log.warn("存在重复的action：" + id);
			}
			actions.put(id, action);
		}

		iter = XPath.selectNodes(doc, "/Root/TaskConfig/Tasks/task").iterator();

		taskMap = generateTask(actions, iter);

		iter = XPath.selectNodes(doc, "/Root/TaskConfig/Filters/task").iterator();

		filterMap = generateTask(actions, iter);

		return taskMap;
	}

	public HashMap<String, Task> generateTask(HashMap<String, Iaction> actions, Iterator task) throws JDOMException {

		// A missing id, cache or returnid becomes ""; a duplicate task id logs a warning and the
		// later task replaces the earlier one.
		HashMap<String, Task> tasks = new HashMap<String, Task>();

		while (task.hasNext()) {
			Element e2 = (Element) task.next();

			String id = e2.getAttribute("id") == null ? "" : e2.getAttribute("id").getValue();
			String cache = e2.getAttribute("cache") == null ? "" : e2.getAttribute("cache").getValue();
			String returnid = e2.getAttribute("returnid") == null ? "" : e2.getAttribute("returnid").getValue();

			Iterator step = XPath.selectNodes(e2, "step").iterator();

			Task tTask = new Task();
			tTask.setId(id);
			tTask.setCache(cache);
			tTask.setReturnid(returnid);
			ArrayList steps = new ArrayList();
			while (step.hasNext()) {
				Step stemp = new Step();
				Element object = (Element) step.next();
				String actionid = object.getAttribute("actionid") == null ? "" : object.getAttribute("actionid")
						.getValue();
				String stepid = object.getAttribute("id") == null ? "" : object.getAttribute("id").getValue();
				String inmsg = object.getAttribute("inmsg") == null ? "" : object.getAttribute("inmsg").getValue();
				stemp.setInmsg(inmsg);

				Iterator params = XPath.selectNodes(object, "param").iterator();
				ArrayList aparam = new ArrayList();
				while (params.hasNext()) {
					Element object2 = (Element) params.next();
					Param par = new Param();
					String type = object2.getAttribute("type") == null ? "" : object2.getAttribute("type").getValue();
					String key = object2.getAttribute("key") == null ? "" : object2.getAttribute("key").getValue();
					par.setType(type);
					par.setKey(key);
					Object ojb = null;
					// Param kind 0 is a typed literal; type wins over key. 1 is a key lookup in the
					// input map. 2 is a message-field reference.
					if (type.length() > 0) {
						par.setKind(0);
						String value = object2.getText();
						if (type.compareToIgnoreCase("string") == 0) {
							// A malformed number throws out of generateTask and aborts the whole
							// load; an unrecognised type leaves the value null.
							ojb = value;
						} else if (type.compareToIgnoreCase("int") == 0) {
							ojb = Integer.parseInt(value);
						} else if (type.compareToIgnoreCase("long") == 0) {
							ojb = Long.parseLong(value);
						} else if (type.compareToIgnoreCase("bigdecimal") == 0) {
							ojb = new BigDecimal(value);
						} else if (type.compareToIgnoreCase("boolean") == 0) {
							ojb = Boolean.parseBoolean(value);
						} else if (type.compareToIgnoreCase("double") == 0) {
							ojb = Double.parseDouble(value);
						}
					} else if (key.length() > 0) {
						par.setKind(1);
					} else {
						par.setKind(2);
						List list = object2.getAttributes();
						// Each attribute overwrites method and msg, so the last attribute of the
						// element wins; e.g. <param svalue="s1"/> sets method "svalue" and msg
						// "s1".
						for (Object att1 : list) {
							Attribute a = (Attribute) att1;
							par.setMethod(a.getName());
							par.setMsg(a.getValue());
						}
					}

					par.setValue(ojb);

					aparam.add(par);
				}

				stemp.setId(stepid);
				stemp.setAction((Action) actions.get(actionid));
				// A step with an unknown actionid keeps a null action, and walkMapTask throws
				// NullPointerException when it reaches that step.
				if (stemp.getAction() == null) {
					log.warn("action:" + actionid + "未找到");
				}
				stemp.setParam(aparam);
				steps.add(stemp);
			}
			tTask.setSteps(steps);

			if (tasks.containsKey(id)) {
				log.warn("存在重复的task：" + id);
			}
			tasks.put(id, tTask);

		}

		return tasks;

	}

	@Override
	public Msg executeTaskWork(String _sTaskid, Map _mParam, Map<String, Msg> returnParam, List<IWrapper> wrapperList)
			throws Exception {
		long start = System.currentTimeMillis();

		Msg msg = new Msg();

		msg = walkMapTask(_mParam, msg, returnParam, taskMap.get(_sTaskid), null, wrapperList);
		if (msg != null && msg.isWillreturn()) {
			return msg;
		}
		log.info("方案" + _sTaskid + "总共耗时:" + (System.currentTimeMillis() - start));
		return msg;

	}
}
