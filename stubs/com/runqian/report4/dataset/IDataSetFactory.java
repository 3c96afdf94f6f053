package com.runqian.report4.dataset;

import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;

/**
 * Stand-in for the commercial report engine, which no registry serves: only the members that the
 * engine's report package and its report page call.
 */
public interface IDataSetFactory {

	DataSet createDataSet(Context ctx, DataSetConfig dsConfig, boolean bInput);
}
