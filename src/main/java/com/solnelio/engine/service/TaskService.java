/*
 * Hands a task id and a parameter map to the shared workflow engine and returns its Msg. doDwrCall
 * passes the caller's map through unchanged. doRunqianCall reads the task id from the report data
 * set's "fetchClass" argument. It starts from the report context's parameter map and adds session
 * attributes whose class is one of a fixed set of single-value types. Both methods go through the
 * static wft bean, which is looked up once when the class is initialized.
 */
package com.solnelio.engine.service;

import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.CustomDataSetConfig;
import com.runqian.report4.usermodel.DataSetConfig;
import com.solnelio.engine.common.WebConfig;
import com.solnelio.engine.workflow.IWorkFlowTask;
import com.solnelio.engine.wrapper.model.Msg;

import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 执行Task的入口类
 */
public class TaskService {
    private Logger log = Logger.getLogger(this.getClass());
    /**
     * Looked up once, during class initialization; Tasks also reaches the engine through
     * TaskService.wft, so a failed lookup here makes every task call fail.
     */
    public static IWorkFlowTask wft = (IWorkFlowTask) WebConfig.getBean("IWorkFlowTask");

    /**
     * Logs the id, then delegates without touching the map.
     */
    public Msg doDwrCall(String _sTaskid, Map _mParam) throws Exception {
        log.info("开始执行Task:"+_sTaskid);
        return wft.executeTask(_sTaskid, _mParam);
    }

    /**
     * 定义数据集参数格式：字段名 字段描述
     * @param ctx
     * @param dsc
     * @return Msg
     * @throws Exception
     */
    public Msg doRunqianCall(Context ctx,DataSetConfig dsc) throws Exception {
        // Stays null when no data set argument is named fetchClass, and the engine is then called
        // with a null id.
        String sTaskid = null;
        //获取润乾中的所有参数
        Map<String,Object> mParam = ctx.getParamMap(false);
        //获取定义的数据集参数
        CustomDataSetConfig customDataSet = (CustomDataSetConfig)dsc;
        String[] args = customDataSet.getArgNames();
        String[] vals = customDataSet.getArgValue();
        //遍历取值
        for ( int i = 0; args != null && i < args.length; i++) {
            String key = args[i];
            // Values are read at the same index as names, so each name pairs with the value in its
            // position; if fetchClass appears twice, the last one wins.
            String value = vals[i];
            if(key.equals("fetchClass")){
                sTaskid = value;
            }
        }
        //获取session当前绘话的所有参数
        HttpSession session = ctx.getHttpSession();	//当前session
        // Report context parameters take precedence: a session attribute is copied only when its
        // name is not already a key in mParam.
        for(int i = 0;i < session.getValueNames().length;i++){
            String key = session.getValueNames()[i];
            //如果重复不覆盖原有值
            if(!mParam.containsKey(key)){
                Object value = session.getAttribute(key);
                // The match is on the exact runtime class name, so subclasses are skipped; for
                // example, a java.sql.Timestamp attribute is not copied even though it extends
                // java.util.Date.
                String clazz = value.getClass().getName();
                //只获取数据为单行值的参数
                if( clazz.compareToIgnoreCase("java.lang.String")==0
                        ||clazz.compareToIgnoreCase("java.lang.Integer")==0
                        ||clazz.compareToIgnoreCase("java.lang.Float")==0
                        ||clazz.compareToIgnoreCase("java.lang.Long")==0
                        ||clazz.compareToIgnoreCase("java.math.BigDecimal")==0
                        ||clazz.compareToIgnoreCase("java.lang.Boolean")==0
                        ||clazz.compareToIgnoreCase("java.lang.Double")==0
                        ||clazz.compareToIgnoreCase("java.util.Date")==0
                ){
                    mParam.put(key, value);
                }
            }
        }
        return TaskService.wft.executeTask(sTaskid, mParam);
    }
}
