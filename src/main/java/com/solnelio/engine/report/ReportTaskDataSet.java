/*
 * Fetches a report data set by calling TaskService.doRunqianCall and turning the returned Msg into
 * a DataSet. getCvalue supplies the column names and getLvalue the rows, which are filled without
 * serial numbers under the data set's own name.
 */
package com.solnelio.engine.report;

import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.solnelio.engine.service.TaskService;
import com.solnelio.engine.wrapper.model.Msg;

import java.util.List;

public  class  ReportTaskDataSet   extends CustomDefinitionDataSet {
  
		public  DataSet fetchDataSet(Context ctx, DataSetConfig dsc, boolean bInput)throws Exception {
 
				String   sFetchClassName = ReportDataSetUtil.getFetchClassName( dsc ) ;
				// The fetchClass argument must be present, though its value is not used further
				// here.
				if( sFetchClassName==null ) {
					throw new Exception("报表定义出错，没有定义取数类");
				}
				TaskService service=new TaskService();
				Msg msg = service.doRunqianCall(ctx, dsc);
				List lResult=msg.getLvalue();
				String[] zbxMcArr=(String[])msg.getCvalue();
				return fillData( dsc.getName(),zbxMcArr, lResult ,false);
			}
		
	}
