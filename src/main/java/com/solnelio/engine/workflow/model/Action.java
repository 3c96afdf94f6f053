/*
 * Holds one action parsed from a task XML element and runs it. generateAction copies the element's
 * attributes, with defaults, into a new Action. generateMethod resolves the target class or Spring
 * bean, picks the public method by name and parameter count, and builds the FastClass and target
 * instance. execute calls generateMethod lazily on first use and then dispatches: Actions targets
 * get their inputs injected, and Tasks targets may run directly. WrapperImpl targets get a
 * persistence operation chosen by method name, with ID assignment; any other target is invoked
 * reflectively. methodParam must be set beforehand, normally by Step.generateParam, because both
 * generateMethod and execute read its size.
 */
package com.solnelio.engine.workflow.model;

import com.solnelio.engine.common.UUID;
import com.solnelio.engine.common.WebConfig;
import com.solnelio.engine.transfer.Actions;
import com.solnelio.engine.transfer.Tasks;
import com.solnelio.engine.wrapper.domain.dao.IWrapper;
import com.solnelio.engine.wrapper.domain.impl.WrapperImpl;
import com.solnelio.engine.wrapper.model.Msg;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.cglib.reflect.FastClass;
import net.sf.cglib.reflect.FastMethod;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * 步骤中所有方法的委托
 */
public class Action implements Iaction {
    public Logger log = Logger.getLogger(getClass());
    //目标id
    public String actionid = "";
    //目标类
    public String clas = "";
    //分页长度
    public String limit = "";
    //分页页数
    //*小于0不分页
    //*等于0分页并取所有记录
    //*大于0取该页记录个数(10 条记录)
    public String page = "";
    //目标类方法
    public String method = "";
    //操作类型
    public String type = "";
    //sql 语句列号
    public String column = "";
    //返回 bean 类
    public String tobean = "";
    //包含第一条记录标识(0:不包含 1 包含)
    public String first = "";
    //扩展参数
    public HashMap param = new HashMap();
    //目标类实例
    public Object target = null;
    //方法参数
    public ArrayList methodParam = null;
    //目标方法实例
    public FastMethod fm = null;
    //方法下标
    public int fidx = 0;
    //目标
    public FastClass fc = null;
    //全文类型
    public String fullText = "";
    //实体类
    public String entity = "";
    //域
    public String field = "";
    //全文 sql 查询语句
    public String fullFilter = "";
    //创建索引
    public String createIndex = "";

    public Element eaction = null;

    /**根据定义的Action来产生要执行的FastMethod实例*/
    public void generateMethod() throws InstantiationException, IllegalAccessException{
        //定义产生的方法
        Method temp = null;
        Class loadClas = null;
        Object bean = null;
        List<Method> listMethod = new ArrayList<Method>();

        //获取Action的Class对象，类名找不到时取同名的spring bean
        try {
            // The class is loaded by this class's loader; if that fails, clas is treated as a
            // Spring bean name, and that bean becomes the target instead of a new instance.
            loadClas = this.getClass().getClassLoader().loadClass(this.clas);
        } catch (ClassNotFoundException e) {
            bean = WebConfig.getBean(this.clas);
            loadClas = bean.getClass();
        }

        //获取Action中的所有public方法
        Method[] methods = loadClas.getMethods();
        // Needs methodParam to be non-null; if several public methods share the name and parameter
        // count, the last one in the array is kept.
        for(int j = 0;j < methods.length;j++){
            Method method = methods[j];
            Class[] classes = method.getParameterTypes();

            //根据名称、参数个数来确定要执行的Action方法
            if(classes.length != methodParam.size() || !method.getName().equals(this.getMethod()))
                continue;

            temp = method;

        }
        //参数：根据参数名称及类型去反射调用的方法
        fc = FastClass.create(loadClas);
        // A class without a bean needs an accessible no-argument constructor; because execute
        // calls this only while fc is null, one target instance serves every later call on this
        // Action.
        target = bean != null ? bean : loadClas.newInstance();

        // WrapperImpl targets are dispatched by name in execute, so no FastMethod is resolved; for
        // other targets, fm stays null when no method matched, and execute then throws
        // NoSuchMethodException.
        if (!WrapperImpl.class.isInstance(target)) {
            if(temp!=null){
                fm = fc.getMethod(temp);
                fidx = fm.getIndex();
            }
        }
    }

    /**根据task.xml中的action节点产生Action，WorkFlowTask.generateTaskMap与WrapperImpl.exeSql共用*/
    public static Action generateAction(Element e2) {
        // A missing class attribute defaults to the fully qualified WrapperImpl, and a missing
        // method to exeSql. Other missing attributes become "".
        String sClass = e2.getAttribute("class") == null ? "com.solnelio.engine.wrapper.domain.impl.WrapperImpl"
                : e2.getAttribute("class").getValue();
        String sMethod = e2.getAttribute("method") == null ? "exeSql" : e2.getAttribute("method").getValue();
        String oType = e2.getAttribute("type") == null ? "" : e2.getAttribute("type").getValue();
        String oLimit = e2.getAttribute("limit") == null ? "" : e2.getAttribute("limit").getValue();
        String oColumn = e2.getAttribute("column") == null ? "" : e2.getAttribute("column").getValue();
        String oTobean = e2.getAttribute("tobean") == null ? "" : e2.getAttribute("tobean").getValue();
        String oFirst = e2.getAttribute("first") == null ? "" : e2.getAttribute("first").getValue();
        String oPage = e2.getAttribute("page") == null ? "" : e2.getAttribute("page").getValue();
        String id = e2.getAttribute("id") == null ? "" : e2.getAttribute("id").getValue();

        //全文检索flag
        String fulltext = e2.getAttribute("fullText") == null ? "" : e2.getAttribute("fullText").getValue();
        //全文检索实体
        String entity = e2.getAttribute("entity") == null ? "" : e2.getAttribute("entity").getValue();
        //检索项目
        String field = e2.getAttribute("field") == null ? "" : e2.getAttribute("field").getValue();
        //过滤条件是否采用过滤检索的方式
        String fullfilter = e2.getAttribute("fullFilter") == null ? "" : e2.getAttribute("fullFilter").getValue();
        //是否重新创建索引
        String createIndex = e2.getAttribute("createIndex") == null ? "" : e2.getAttribute("createIndex").getValue();

        // Every attribute is copied as a string; methodParam is left null and must be filled, by
        // Step.generateParam, before execute runs.
        Action action = new Action();

        action.setFullfilter(fullfilter);
        action.setEntity(entity);
        action.setFullText(fulltext);
        action.setField(field);

        action.setActionid(id);
        action.setClas(sClass);
        action.setMethod(sMethod);
        action.setType(oType);
        action.setColumn(oColumn);
        action.setFirst(oFirst);
        action.setLimit(oLimit);
        action.setTobean(oTobean);
        action.setPage(oPage);
        action.setEaction(e2);
        action.setCreateIndex(createIndex);
        return action;
    }

    /**
     * Resolves the method on the first call only, so later calls reuse the same target and fidx
     * even if methodParam's size has changed. The result comes from the first matching path:
     * Tasks.execute, the WrapperImpl persistence branch, or a reflective call on the resolved
     * method.
     */
    @Override
    public Msg execute(Map _mParam, Map<String, Msg> msg_map, Msg msg, List<IWrapper> wrapper_list) throws Exception {
        //如果标准方法发射对象未生成，则生成发射对象
        if(fc==null)
            generateMethod();

        //Action注入参数准备
        //标准Action注入参数准备
        if(Actions.class.isInstance(target)){
            // The same target instance is reused across calls, so these setters overwrite the
            // inputs from the previous call.
            Actions action = (Actions)target;
            action.setInParam(_mParam);
            action.setReturnParam(msg_map);
        }

        //Task注入参数准备
        if(Tasks.class.isInstance(target)){
            Tasks task = (Tasks)target;
            task.setWrapperList(wrapper_list);
            //如果Action方法为空，或者为execute，或为exeSql，则启动执行，否则调用
            if((getMethod()!=null && getMethod().equals("execute")) || getMethod().length()==0 || getMethod().equals("exeSql"))
                return task.execute(_mParam, msg_map, msg);
        }
        //wrapper不进入反射，仿bean处理方案
        if (WrapperImpl.class.isInstance(target)) {
            // A random UUID is 36 characters long; removing its four hyphens leaves 32, which is
            // the length the checks below treat as an existing ID. This single value serves the
            // single-object operations, while the list operations draw a fresh one for each
            // element.
            String uuid = java.util.UUID.randomUUID().toString().replace("-","");
            Msg result = new Msg();
            //新旧对象的判断与主键分配只做一次，每个wrapper写入相同的对象
            String type = getMethod();
            Object obj = null;
            List save_list = new ArrayList();
            List update_list = new ArrayList();
            // With no method parameters, obj stays null and the operation name is used unchanged.
            if(methodParam.size()>0){
                obj = methodParam.get(0);
                if(type.equalsIgnoreCase("save")){
                    //先判断是否需要修改
                    UUID ojb = (UUID) obj;
                    // Example: an ID of null or a 36-character dashed UUID is not 32 characters
                    // long, so the object is treated as new and its ID is overwritten.
                    if (ojb.getId()!=null && ojb.getId().length()==32) {
                        type = "update";
                    } else {
                        ojb.setId(uuid);
                    }
                }else if(type.equalsIgnoreCase("saveList")){
                    // Splits the list into new objects, which get fresh IDs and are saved, and
                    // existing ones, which are updated.
                    Iterator iterator = ((List) obj).iterator();
                    while (iterator.hasNext()) {
                        uuid = java.util.UUID.randomUUID().toString().replace("-","");
                        UUID ojb = (UUID) iterator.next();
                        if (ojb.getId()!=null && ojb.getId().length()==32) {
                            update_list.add(ojb);
                        }else{
                            ojb.setId(uuid);
                            save_list.add(ojb);
                        }
                    }
                }else if(type.equalsIgnoreCase("saveOrUpdate")){
                    UUID ojb = (UUID) obj;
                    if (ojb.getId()!=null && ojb.getId().length()==32) {
                        type="update";
                    } else {
                        ojb.setId(uuid);
                        type="save";
                    }
                }else if(type.equalsIgnoreCase("merge")){
                    UUID ojb = (UUID) obj;
                    if (ojb.getId()!=null && ojb.getId().length()==32) {
                        type="merge";
                    } else {
                        ojb.setId(uuid);
                        type="save";
                    }
                }else if(type.equalsIgnoreCase("saveOrUpdateList")){
                    // This branch only fills in missing IDs; the whole list is then passed to
                    // saveOrUpdateList unchanged.
                    Iterator iterator = ((List) obj).iterator();
                    while (iterator.hasNext()) {
                        UUID ojb = (UUID) iterator.next();
                        if (ojb.getId()==null || ojb.getId().length()!=32) {
                            ojb.setId(java.util.UUID.randomUUID().toString().replace("-",""));
                        }
                    }
                }else if(type.equalsIgnoreCase("mergeList")){
                    // Like saveList, except that existing objects are later passed to mergeList
                    // instead of updateList.
                    Iterator iterator = ((List) obj).iterator();
                    while (iterator.hasNext()) {
                        uuid = java.util.UUID.randomUUID().toString().replace("-","");
                        UUID ojb = (UUID) iterator.next();
                        if (ojb.getId()!=null && ojb.getId().length()==32) {
                            update_list.add(ojb);
                        }else{
                            ojb.setId(uuid);
                            save_list.add(ojb);
                        }
                    }
                }
            }
            // Each wrapper receives the same operation and the same objects, and result keeps only
            // the last wrapper's Msg; an empty wrapper list or an unmatched name returns the fresh
            // empty Msg.
            for (IWrapper impl : wrapper_list) {
                if (type.equalsIgnoreCase("exeSql")) {
                    // Passes this Action itself, together with the input map, to the wrapper.
                    result = impl.exeSql(this, _mParam);
                } else if (type.equalsIgnoreCase("save")) {
                    result = impl.save(obj);
                } else if (type.equalsIgnoreCase("saveOrUpdate")) {
                    result = impl.saveOrUpdate(obj);
                } else if (type.equalsIgnoreCase("saveList")) {
                    if (!save_list.isEmpty()){
                        impl.saveList(save_list);
                    }
                    if (!update_list.isEmpty()){
                        impl.updateList(update_list);
                    }
                    // saveList and mergeList return the whole original list, now with IDs
                    // assigned, rather than a wrapper's Msg.
                    result.setLvalue((List) obj);
                } else if (type.equalsIgnoreCase("saveOrUpdateList")) {
                    result = impl.saveOrUpdateList((List) obj);
                } else if (type.equalsIgnoreCase("delete")) {
                    result = impl.delete(obj);
                } else if (type.equalsIgnoreCase("deleteList")) {
                    result = impl.deleteList((List) obj);
                } else if (type.equalsIgnoreCase("update")) {
                    result = impl.update(obj);
                } else if (type.equalsIgnoreCase("updateList")) {
                    result = impl.updateList((List) obj);
                } else if (type.equalsIgnoreCase("merge")) {
                    result = impl.merge(obj);
                } else if (type.equalsIgnoreCase("mergeList")) {
                    if (!save_list.isEmpty()) {
                        impl.saveList(save_list);
                    }
                    if (!update_list.isEmpty()) {
                        impl.mergeList(update_list);
                    }
                    result.setLvalue((List) obj);
                }
            }
            return result;
        }

        //标准方法调用参数准备
        Object[] arg = methodParam.toArray();

        //Method指定处理需注意
        if (fm == null)
            throw new NoSuchMethodException(clas + "." + getMethod() + " with " + methodParam.size() + " parameters");
        // FastClass.invoke wraps exceptions thrown by the target in InvocationTargetException, and
        // a return value that is not a Msg fails the cast.
        return (Msg) fc.invoke(fidx, target, arg);	//fidx根据call之前发射时产生
    }

    public String getClas() {
        return clas;
    }

    public void setClas(String clas) {
        this.clas = clas;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public HashMap getParam() {
        return param;
    }

    public void setParam(HashMap param) {
        this.param = param;
    }

    public ArrayList getMethodParam() {
        return methodParam;
    }

    public void setMethodParam(ArrayList methodParam) {
        this.methodParam = methodParam;
    }

    public Logger getLog() {
        return log;
    }

    public void setLog(Logger log) {
        this.log = log;
    }

    public String getActionid() {
        return actionid;
    }

    public void setActionid(String actionid) {
        this.actionid = actionid;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getTobean() {
        return tobean;
    }

    public void setTobean(String tobean) {
        this.tobean = tobean;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public FastMethod getFm() {
        return fm;
    }

    public void setFm(FastMethod fm) {
        this.fm = fm;
    }

    public int getFidx() {
        return fidx;
    }

    public void setFidx(int fidx) {
        this.fidx = fidx;
    }

    public FastClass getFc() {
        return fc;
    }

    public void setFc(FastClass fc) {
        this.fc = fc;
    }

    public Element getEaction() {
        return eaction;
    }

    public void setEaction(Element eaction) {
        this.eaction = eaction;
    }

    public String getFullText() {
        return fullText;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public String getFullFilter() {
        return fullFilter;
    }

    public void setFullFilter(String fullFilter) {
        this.fullFilter = fullFilter;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    /**
     * An alias of getFullFilter and setFullFilter; both pairs read and write the same fullFilter
     * field, and generateAction uses this lowercase setter.
     */
    public String getFullfilter() {
        return fullFilter;
    }

    public void setFullfilter(String fullfilter) {
        this.fullFilter = fullfilter;
    }

    public String getCreateIndex() {
        return createIndex;
    }

    public void setCreateIndex(String createIndex) {
        this.createIndex = createIndex;
    }
}
