/*
 * Hibernate-backed data access: the write methods reattach, delete, save, save-or-update or merge
 * entities on a given session or on the DAO's own session, and exeSql runs a statement described
 * by a workflow Action. exeSql can first rebuild the full-text index or run a Lucene phrase
 * search, whose hit ids may go into the parameter map as fulltextids. getHSql then walks the
 * Action's XML element, appending text and comparison operators and keeping or dropping child
 * blocks by their guard checks. The built HQL or native SQL gets named parameters from the map,
 * paging and an optional bean transformer, and runs by its action type. The useSqlAdapter field is
 * instance state set while building and read right after, so exeSql calls that overlap on one
 * instance share it.
 */
package com.solnelio.engine.wrapper.domain.impl;

import com.solnelio.engine.common.SqlAdapter;
import com.solnelio.engine.workflow.model.Action;
import com.solnelio.engine.wrapper.domain.dao.IWrapper;
import com.solnelio.engine.wrapper.model.Msg;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.lucene.search.Query;
import org.hibernate.Session;
import org.hibernate.search.FullTextSession;
import org.hibernate.search.Search;
import org.hibernate.search.query.dsl.PhraseMatchingContext;
import org.hibernate.search.query.dsl.QueryBuilder;
import org.hibernate.transform.Transformers;
import org.jdom.Comment;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * The write methods flush and clear the session before and after their work, so each call starts
 * and ends with an empty persistence context and the objects handed in end up detached.
 */
public class WrapperImpl extends HibernateDaoSupport implements IWrapper{

	private Logger log = Logger.getLogger(this.getClass());
	public String getKey()
	{
		return key;
	}
	/**
	 * Does nothing; each write method already flushes its own changes.
	 */
	public void commit()
	{
		//nothing to do;
	}

	public void setKey(String key)
	{
		this.key = key;
	}
	/**
	 * Held only for getKey and setKey; nothing else in this class reads it.
	 */
	public String key;

	/**
	 * Null entries are skipped, and the Msg returns the caller's own list.
	 */
	public Msg updateList(List _lValue,Session session)
	{
		Msg msg = new Msg();
		// The session is flushed and cleared first so an instance already loaded with the same id
		// does not clash with the one being reattached. The final flush writes the updates.
		session.flush();
		session.clear();
		for(int i=0;i<_lValue.size();i++)
		{
			Object o = _lValue.get(i);
			if(o != null)
			{
				session.update(o);
			}
		}
		session.flush();
		session.clear();
		msg.setLvalue(_lValue);
		return msg;
	}
	public Msg update(Object _oValue,Session session)
	{
		Msg msg = new Msg();
		session.flush();
		session.clear();
		session.update(_oValue);
		session.flush();
		session.clear();
		msg.setOvalue(_oValue);
		return msg;
	}
	public Msg deleteList(List _lValue,Session session)
	{
		Msg msg = new Msg();
		session.flush();
		session.clear();

		// i%20 == 0 is true at index 0 and then every 20th index, so the first object is flushed
		// alone and later flushes cover 20 indexes each; null entries still count toward the
		// index.
		for(int i=0;i<_lValue.size();i++)
		{
			Object o = _lValue.get(i);
			if(o != null)
			{
				session.delete(o);
				if(i%20 == 0)
				{
					//flush a batch and release memory:
					session.flush();
					session.clear();
				}
			}
		}
		session.flush();
		session.clear();
		msg.setLvalue(_lValue);
		return msg;
	}
	public Msg delete(Object _oValue,Session session)
	{
		Msg msg = new Msg();
		session.flush();
		session.clear();
		session.delete(_oValue);
		session.flush();
		session.clear();
		msg.setOvalue(_oValue);
		return msg;
	}
	public Msg saveList(List _lValue,Session session)
	{
		Msg msg = new Msg();
		session.flush();
		session.clear();
		// Same batching as deleteList: flushes happen after indexes 0, 20, 40 and so on, and once
		// more at the end.
		for(int i=0;i<_lValue.size();i++)
		{
			Object o = _lValue.get(i);
			if(o != null)
			{
				session.save(o);
				if(i%20 == 0)
				{
					//flush a batch of inserts and release memory:
					session.flush();
					session.clear();
				}
			}
		}
		session.flush();
		session.clear();
		msg.setLvalue(_lValue);
		return msg;
	}
	public Msg saveOrUpdateList(List _lValue,Session session)
	{
		Msg msg = new Msg();
		session.flush();
		session.clear();
		for(int i=0;i<_lValue.size();i++)
		{
			Object o = _lValue.get(i);
			if(o != null)
			{
				session.saveOrUpdate(o);
				if(i%20 == 0)
				{
					//flush a batch and release memory:
					session.flush();
					session.clear();
				}
			}
		}
		session.flush();
		session.clear();
		msg.setLvalue(_lValue);
		return msg;
	}
	public Msg saveOrUpdate(Object _oValue,Session session)
	{
		Msg msg = new Msg();
		session.flush();
		session.clear();
		session.saveOrUpdate(_oValue);
		session.flush();
		session.clear();
		msg.setOvalue(_oValue);
		return msg;
	}
	public Msg save(Object _oValue,Session session)
	{
		Msg msg = new Msg();
		session.flush();
		session.clear();
		session.save(_oValue);
		session.flush();
		session.clear();
		msg.setOvalue(_oValue);
		return msg;
	}
	/**
	 * 查询实体对象的ID，调用getId()
	 * @param obj
	 * @return
	 */
	private String getId(Object obj)
	{
		try
		{
			// A missing public getId, an exception from it, or a null id all yield null, and
			// exeSql adds that null to the id list as it is.
			Method getMethod  = obj.getClass().getMethod("getId");
			Object value =  getMethod.invoke(obj);
			return value == null? null:value.toString();

		}catch(Exception e)
		{
			return null;
		}
	}
	private List getFulltextSearch(FullTextSession fullTextSession,Action nAction,String lucene) throws Exception
	{
		// The entity class is loaded by the name in the Action. The comma-separated field list
		// starts the phrase context with the first field, and each later field is added with
		// andField.
		Class classType = Class.forName(nAction.getEntity());
		QueryBuilder qb = fullTextSession.getSearchFactory().buildQueryBuilder().forEntity(classType).get();
		String[]  phrase_list= nAction.getField().split(",");
		PhraseMatchingContext pmc = qb.phrase().onField(phrase_list[0]);
		if(phrase_list.length >=1)
		{
			for(int i=1;i<phrase_list.length;i++)
			{
				String phrase = phrase_list[i];
				pmc.andField(phrase);
			}
		}
		Query query = pmc.sentence(lucene).createQuery();
		org.hibernate.Query hibQuery = fullTextSession.createFullTextQuery(query, classType);
		List result = hibQuery.list(); //return a list of managed objects
		log.info("全文检索结果为："+result.size());
		return result;
	}
	/**
	 * result has two slots: index 0 is the "false"/"true" flag for whether a dynamic block's
	 * prepstart has been written, index 1 is the growing statement. Once the flag is true it stays
	 * true for the rest of this statement. Only slot 1 is returned.
	 */
	private String getHSql(Element oEle,Map map)
	{
		List<String> result = new ArrayList();
		result.add("false");
		result.add("");
		return  getHSql(oEle,map,result).get(1).toString();
	}
	private List<String> getHSql(Element oEle,Map map,List<String> result)
	{
		// Depth-first walk. An element with no content adds its operator, for example greaterThan
		// gives > and isNotEqual gives !=; other empty elements add nothing. Text goes through
		// appendSql, comments are skipped and child elements recurse.
		List list = oEle.getContent();
		if(list.isEmpty())
		{
			if("greaterThan".compareToIgnoreCase(oEle.getName()) ==0)
			{
				result.set(1,result.get(1)+">");
			}else if("greaterEqual".compareToIgnoreCase(oEle.getName()) ==0)
			{
				result.set(1,result.get(1)+">=");
			}else if("lessThan".compareToIgnoreCase(oEle.getName()) ==0)
			{
				result.set(1,result.get(1)+"<");
			}else if("lessEqual".compareToIgnoreCase(oEle.getName()) ==0)
			{
				result.set(1,result.get(1)+"<=");
			}else if("isEqual".compareToIgnoreCase(oEle.getName()) ==0)
			{
				result.set(1,result.get(1)+"=");
			}else if("isNotEqual".compareToIgnoreCase(oEle.getName()) ==0)
			{
				result.set(1,result.get(1)+"!=");
			}
		}

		Iterator it = list.iterator();
		while(it.hasNext())
		{

			Object o = it.next() ;//注意o对应的是一个对象或一个文本节点
			if(o instanceof Text)	//a CDATA section is a Text too
			{
				result = appendSql(oEle,result,(Text)o);

			}else if(o instanceof Comment)
			{
				continue;
			}
			else
			{
				// A failing isNotNull, isNeedEqual or isNotVoid guard drops the whole child with
				// all its text and nested elements. isNotEmpty throws instead when its key is
				// absent, and any other element name is always kept.
				Element ele = (Element)o;

				//判断该节点是否是可选项，如果是满足条件则可选
				if("isNotNull".compareToIgnoreCase(ele.getName()) == 0)
				{
					if(!this.doIsNotNull(ele,map))
						continue;


				}else if("isNeedEqual".compareToIgnoreCase(ele.getName()) == 0)
				{
					if(!this.doIsNeedEqual(ele,map))
						continue;
				}else if("isNotVoid".compareToIgnoreCase(ele.getName()) == 0)
				{
					if(!this.doIsNotVoid(ele,map))
						continue;

				}else if("isNotEmpty".compareToIgnoreCase(ele.getName()) == 0)
				{
					this.doIsNotEmpty(ele,map);  //必须条件，如果为空则抛出异常
				}
				// The same result list is threaded through the recursion, so the flag and the
				// statement carry across sibling and nested elements.
				result =  getHSql(ele,map,result);
			}
		}
		return result;
	}
	private List<String> appendSql(Element oEle,List<String> result,Text node)
	{
		Element parent = oEle.getParentElement();
		// The first non-blank text in or under a "dynamic" element gets that dynamic element's
		// "prepstart" attribute as a prefix. The flag then turns "true", so later text in the
		// block falls through to the per-element "prepend" rule instead.
		if(result.get(0).compareToIgnoreCase("false") == 0 && ("dynamic".compareToIgnoreCase(oEle.getName())==0 || (parent != null && "dynamic".compareToIgnoreCase(parent.getName()) == 0)))
		{
			// Blank text such as indentation is skipped without setting the flag, so the prefix
			// waits for the first real text.
			if(node.getText().trim().compareToIgnoreCase("") == 0)
			{
				return result;
			}
			result.set(0,"true");
			Element dynamic = "dynamic".compareToIgnoreCase(oEle.getName())==0 ? oEle : parent;
			result.set(1,result.get(1)+" "+dynamic.getAttributeValue("prepstart")+" "+node.getText());

		}else if("bitAnd".compareToIgnoreCase(oEle.getName()) == 0)
		{
			// With parentheses, the text between the first ( and the last ) is split on commas
			// into two arguments for SqlAdapter.bitAnd, and the text after ) follows; text before
			// ( is not appended. For "(a.flags,4) > 0" the arguments are a.flags and 4, then " >
			// 0" is added. Text without ( is appended unchanged.
			String text = node.getText();
			int start = text.indexOf("(");
			int end = text.lastIndexOf(")");
			if(start == -1)
			{
				result.set(1,result.get(1)+text);

			}else
			{
				String param = text.substring(start+1,end);
				String[] param_arr = param.split(",");
				result.set(1,result.get(1)+" "+SqlAdapter.bitAnd(this.getSessionFactory(),param_arr[0],param_arr[1]));
				result.set(1,result.get(1)+" "+text.substring(end+1));
				// Routes this statement's native query through SqlAdapter.as; exeSql resets the flag
				// before each statement.
				useSqlAdapter = true;
			}
		}else if("action".compareToIgnoreCase(oEle.getName()) == 0)
		{
			// Text directly under the action element is appended as it is, with no added space and
			// no blank check.
			result.set(1,result.get(1)+node.getText());
		}else
		{
			if(node.getText().trim().compareToIgnoreCase("") ==0)
				return result;
			// Only the element's first content node gets the prepend attribute, or nothing if it
			// has none, with a space on each side. Later text nodes are joined without spacing.
			if(oEle.getContent().get(0).equals(node))
				result.set(1,result.get(1)+" "+(oEle.getAttributeValue("prepend") == null?"" :oEle.getAttributeValue("prepend"))+" "+node.getText());
			else
				result.set(1,result.get(1)+node.getText());
		}

		return result;
	}
	/**
	 * Set by appendSql when bitAnd has arguments, and read by exeSql once the statement is built.
	 */
	private boolean useSqlAdapter  = false;
	/**
	 * Steps run in order: index rebuild (which returns an empty Msg), full-text search, statement
	 * build, parameter binding, limit, first and page, transformer, execution by type, then column
	 * names.
	 */
	@SuppressWarnings("deprecation")
	public Msg exeSql(Action nAction,Map<String,Object> _sParam,Session session) throws Exception
	{
		Msg msg = new Msg();
		FullTextSession fullTextSession = Search.createFullTextSession(session);
		//第二步创建全文索引
		if(nAction.getCreateIndex().compareToIgnoreCase("true") ==0)
		{
			fullTextSession.createIndexer().startAndWait();
			return msg;
		}
		//第四步进行全文检索
		if(nAction.getFullText().compareToIgnoreCase("") != 0)
		{
			// A missing or empty full-text value skips the search, and the statement runs without
			// fulltextids.
			String fulltxt = _sParam.get(nAction.getFullText()) == null?  null: _sParam.get(nAction.getFullText()).toString();
			if(fulltxt != null && fulltxt.compareToIgnoreCase("") != 0)
			{
				List result = this.getFulltextSearch(fullTextSession, nAction, fulltxt);
				// With fullfilter "true" the hit ids feed the statement as fulltextids. With
				// "false" the hits themselves are returned. Any other value drops the hits and
				// runs the statement.
				if(nAction.getFullfilter().compareToIgnoreCase("true") == 0)
				{
					List<String> ids_list = new ArrayList();
					//以下将修改语句param中的参数
					for(Object object:result)
					{
						ids_list.add(this.getId(object));
					}
					if(ids_list.size() != 0)
					{
						_sParam.put("fulltextids",ids_list);
					}else
					{
						// With no hits the list holds only "-1", so the parameter is never an
						// empty list.
						ids_list.add("-1");
						_sParam.put("fulltextids",ids_list);
					}
				}else if(nAction.getFullfilter().compareToIgnoreCase("false") == 0)
				{
					msg.setLvalue(result);
					return msg;
				}
			}
		}
		String sType = nAction.getType();
		if(sType == null || sType.length() <= 0)
			sType = "selectList";
		useSqlAdapter = false;
		// The flag is cleared just before because building the statement is what may set it. A
		// type starting with a lowercase n, such as nSelectList, runs as native SQL; any other
		// type runs as HQL.
		String sql = getHSql(nAction.getEaction(),_sParam);

		//第五步执行sql
		org.hibernate.Query query = null;

		//判断是否是本地原始sql

		if(sType.startsWith("n"))
		{
			if(useSqlAdapter)
			{
				query = session.createSQLQuery(SqlAdapter.as(this.getSessionFactory(),sql));
			}else
				query = session.createSQLQuery(sql);
		}else
		{
			query = session.createQuery(sql);
		}
		// A name is the colon plus a run of letters, digits and underscores. The scan goes from
		// colon to colon. In "where a=':x' and b=:y" the colon of ':x' has one quote before it and
		// is skipped, while :y has two and binds y.
		String regEx = ":[A-Za-z0-9_]*(?![A-Za-z0-9_])";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(sql);
		int start = sql.indexOf(":");
		if(start != -1)
		{
			while(m.find(start))
			{
				// 参数名前的单引号个数为偶数时才不在字符串常量内
				String str = sql.substring(0,start);
				int count = 0;
				while(str.indexOf("'") != -1)
				{
					count ++;
					str = str.substring(str.indexOf("'")+1);
				}
				if(count % 2 == 0)
				{
					String key =  m.group().trim().substring(1);
					Object o = _sParam.get(key);
					String param = "参数"+key+"=";
					// Any List is bound as a list for IN clauses. Other values, and null, go
					// through setParameter.
					if(o instanceof List)
					{
						query.setParameterList(key,(List)o);

						for(Object  obj:(List)o)
						{
							param += obj+",";
						}
					}else
					{
						query.setParameter(key,o);

						param += o;
					}
					log.info(param);
				}
				// The matcher restarts at each next colon, so every colon in the statement is
				// looked at once.
				start = sql.indexOf(":",start+1);
				if(start  == -1)
					break;
			}
		}

		// Limit and first each take either a number or a key into the parameter map. A non-number
		// that is not a key leaves the default, a non-numeric map value throws, and only positive
		// values are applied.
		int max = -1;
		if(nAction.getLimit() != null && nAction.getLimit().length() > 0)
		{
			try
			{
				max = Integer.parseInt(nAction.getLimit());
			}catch(Exception ex)
			{
				if(_sParam.containsKey(nAction.getLimit()))
					max = Integer.parseInt(_sParam.get(nAction.getLimit()).toString());
			}
			if(max > 0)
				query.setMaxResults(max);
		}
		if(nAction.getFirst() != null && nAction.getFirst().length() > 0)
		{
			int min = 0;
			try
			{
				min = Integer.parseInt(nAction.getFirst());
			}catch(Exception ex)
			{
				if(_sParam.containsKey(nAction.getFirst()))
					min = Integer.parseInt(_sParam.get(nAction.getFirst()).toString());
			}
			if(min > 0)
				query.setFirstResult(min);
		}

		if(nAction.getPage() != null && nAction.getPage().length() > 0 && max > 0)
		{
			// If page is not a number, it must be a key in the map, or the lookup throws.
			int page = 0;
			try
			{
				page = Integer.parseInt(nAction.getPage());
			}catch(Exception ex)
			{
				page =Integer.parseInt(_sParam.get(nAction.getPage()).toString());
			}
			log.info("分页信息：第"+page+"页，每页"+max+"条数据");
			// Page numbers start at 1. Page 3 with limit 20 gives first result 40, which overrides
			// any value set from getFirst. Without a positive limit the page is ignored.
			query.setFirstResult((page-1)*max);
		}
		if(nAction.getTobean() != null && nAction.getTobean().length() >0)
		{
			try
			{
				Class o = Class.forName(nAction.getTobean());
				// If the class is not found, the error is printed and the action fails.
				query.setResultTransformer(Transformers.aliasToBean(o));
			} catch (ClassNotFoundException e)
			{
				e.printStackTrace();
				throw e;
			}
		}

		long count = System.currentTimeMillis();

		// Types match ignoring case. A type outside these eight runs nothing, and the Msg carries
		// only the column names, if any.
		if(sType.compareToIgnoreCase("selectList") == 0)
		{

			msg.setLvalue(query.list());
			log.info("耗时:"+(System.currentTimeMillis()-count)+"获取个数："+msg.getLvalue().size());
		}else if(sType.compareToIgnoreCase("nSelectList") == 0)
		{
			msg.setLvalue(query.list());
			log.info("耗时:"+(System.currentTimeMillis()-count)+"获取个数："+msg.getLvalue().size());
		}else if(sType.compareToIgnoreCase("nSelect") == 0)
		{

			// uniqueResult gives null for no row and fails for more than one.
			msg.setOvalue(query.uniqueResult());
			log.info("耗时:"+(System.currentTimeMillis()-count)+"获取唯一结果："+msg.getOvalue());
		}else if(sType.compareToIgnoreCase("select") == 0)
		{

			msg.setOvalue(query.uniqueResult());
			log.info("耗时:"+(System.currentTimeMillis()-count)+"获取唯一结果："+msg.getOvalue());
		}else if(sType.compareToIgnoreCase("update") == 0 || sType.compareToIgnoreCase("delete") == 0 ||sType.compareToIgnoreCase("nDelete") == 0 || sType.compareToIgnoreCase("nUpdate") == 0)
		{

			msg.setIvalue(query.executeUpdate());
			log.info("耗时:"+(System.currentTimeMillis()-count)+"获取结果："+msg.getIvalue());

		}
		if(nAction.getColumn() != null && nAction.getColumn().length() >0)
			msg.setCvalue(nAction.getColumn().split(","));
		return msg;
	}
  	/**
  	 * Keeps the block when the property attribute names a map key with a non-null value. A missing
  	 * attribute drops it.
  	 */
  	private boolean doIsNotNull(Element ele,Map map)
  	{
  		String sProp = ele.getAttributeValue("property");
  		if(sProp == null)
  		{
  			return false;
  		}
  		if(map.containsKey(sProp) && map.get(sProp) != null)
  			return true;
  		return false;
  	}
  	/**
  	 * Requires only that the key exists, so a null or empty value passes. A missing key or
  	 * attribute logs and throws a RuntimeException, which stops the statement from being built.
  	 */
  	private boolean doIsNotEmpty(Element ele,Map map) 
  	{
  		String sProp = ele.getAttributeValue("property");
  		Exception e = new Exception();
  		if(sProp == null || !map.containsKey(sProp))
  		{
  			log.info("关键字"+(sProp == null?"":sProp)+"不能为空！");
  			throw new RuntimeException(e);
  		}else
  		{
  			return true;
  		}
  	}
  	/**
  	 * Keeps the block only when the value's toString equals the equal attribute exactly, case
  	 * included. With equal="1", Integer 1 and "1" keep it but "01" does not. A missing equal
  	 * attribute always drops the block.
  	 */
  	private boolean doIsNeedEqual(Element ele,Map map)
  	{

  		String sProp = ele.getAttributeValue("property");
  		String sEqual = ele.getAttributeValue("equal");
  		if(sProp == null)
  		{
  			return false;
  		}
  		if(!map.containsKey(sProp) ||map.get(sProp) == null)
  			return false;
  		if(sEqual != null)
  		{
  			String value = map.get(sProp).toString();
  			if(value.compareTo(sEqual) == 0)
  			{
  				return true;
  			}else
  			{
  				return false;
  			}
  		}else
  		{
  			return false;
  		}

  	}
  	/**
  	 * Like isNotNull, but an empty string form also drops the block; a blank " " still counts as
  	 * present.
  	 */
  	private boolean doIsNotVoid(Element ele,Map map)
  	{
  		String sProp = ele.getAttributeValue("property");
  		if(sProp == null)
  		{
  			return false;
  		}
  		if(map.containsKey(sProp) && map.get(sProp) != null && map.get(sProp).toString().compareToIgnoreCase("") != 0)
  		{
  			return true;
  		}
  		return false;
  	}
    /**
     * Any failure, whether in building the Action or in running it, is rethrown as a JDOMException
     * that keeps the cause.
     */
    public Msg exeSql(Element  _eSqlMap,Map<String,Object> _mParam) throws JDOMException
    {
    	// The action element runs as the Action that task.xml's loading makes of it.
    	try
    	{
    		return this.exeSql(Action.generateAction(_eSqlMap),_mParam);
    	}catch(Exception e)
    	{
    		throw new JDOMException(e.getMessage(),e);
    	}
    }
	/**
	 * The overloads without a session use the DAO's session from getSession and otherwise behave
	 * like the session versions.
	 */
	public Msg updateList(List _lValue)
	{
		return this.updateList(_lValue,this.getSession());
	}
	public Msg update(Object _oValue)
	{
		return this.update(_oValue,this.getSession());
	}
	public Msg deleteList(List _lValue)
	{
		return this.deleteList(_lValue,this.getSession());
	}
	public Msg delete(Object _oValue)
	{
		return this.delete(_oValue,this.getSession());
	}
	public Msg saveList(List _lValue)
	{
		return this.saveList(_lValue,this.getSession());
	}
	public Msg save(Object _oValue)
	{
		return this.save(_oValue,this.getSession());
	}
	/**
	 * Does nothing; no transaction is held in this class to undo.
	 */
	public void rollback()
	{
		//nothing to do;
	}
	public Msg saveOrUpdate(Object _oValue)
	{
		return this.saveOrUpdate(_oValue,this.getSession());
	}
	public Msg saveOrUpdateList(List _lValue)
	{
		return this.saveOrUpdateList(_lValue,this.getSession());
	}
	/**
	 * Exposes the same session the overloads without a session use.
	 */
	public Session getSessionA() {
		return this.getSession();
	}

	public Msg exeSql(Action action,Map<String, Object> _sParam) throws Exception {
		return this.exeSql(action,_sParam,getSession());
	}
	public Msg merge(Object _oValue) {
		return merge(_oValue,this.getSession());
	}
	public Msg merge(Object _oValue, Session session) {
		Msg msg = new Msg();
		session.flush();
		session.clear();
		// The Msg carries the copy that merge returns, with the merged state.
		Object merged = session.merge(_oValue);
		session.flush();
		session.clear();
		msg.setOvalue(merged);
		return msg;
	}
	public Msg mergeList(List _lValue) {
		return mergeList(_lValue,this.getSession());
	}
	/**
	 * Unlike merge, this returns the list as passed, not the copies that session.merge returns;
	 * those copies are not kept.
	 */
	public Msg mergeList(List _lValue, Session session) {
		Msg msg = new Msg();
		session.flush();
		session.clear();
		for(int i=0;i<_lValue.size();i++)
		{
			Object o = _lValue.get(i);
			if(o != null)
			{
				session.merge(o);
				if(i%20 == 0)
				{
					//flush a batch and release memory:
					session.flush();
					session.clear();
				}
			}
		}

		session.flush();
		session.clear();
		msg.setLvalue(_lValue);
		return msg;
	}
}
