/*
 * Finds report definition files that use a given data-fetching class. getReportByDataSetClassName
 * walks a directory tree recursively, reads each file ending in ".raq" and checks every custom
 * data set it defines. A data set matches on its factory class or on the "fetchClass" argument
 * that getFetchClassName extracts.
 */
package com.solnelio.engine.report;

import com.runqian.report4.usermodel.CustomDataSetConfig;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.DataSetMetaData;
import com.runqian.report4.usermodel.IReport;
import com.runqian.report4.util.ReportUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class ReportDataSetUtil{
	/**
	 * 根据实现取数据类名称来寻找产生的报表 
	 * 
	 * @param _rootReportFile 报表硬盘上的根目录
	 * @param _className 实现 IDataSetFactory.class.getName() 对应的文件完整路径含包名称。
	 * @param lResult 如果能找到实现取数据类名称，lResult返回符合条件的文件完整路径。
	 * @throws Exception
	 */
	public void getReportByDataSetClassName(String _rootReportFile ,
			                                 String _className ,  List<String> lResult ) throws Exception {
		// The argument checks rerun on each recursive call, where the path is a child directory
		// and the same class name and result list are passed down.
		if( _rootReportFile==null ){
			throw new Exception("报表存放目录不能为null");
		}
		if(  _rootReportFile.length()<1 ){
			throw new Exception("报表存放目录不正确");
		}
		if( _className==null ){
			throw new Exception("取数类不正确");
		}
		if( _className.length()<1 ){
			throw new Exception("取数类不正确");
		}
		if( lResult==null ){
			throw new Exception("lResult List不正确");
		}
		
		File rootDirectory = new File(_rootReportFile);

		// A root that does not exist, or a directory that cannot be listed or is empty, adds
		// nothing and returns without error.
		if (rootDirectory.exists()) {

			String sReportPostfix = ".raq";//报表文件后缀

			String[] fileNames = rootDirectory.list();
			if (fileNames == null) {
				return;
			}
			if( fileNames.length<1 ){
				return;
			}
			File childFile;

			for ( String file : fileNames) {
				
				childFile = new File(rootDirectory.getPath(), file);

				if (childFile.isDirectory()) {
					//如果是文件夹
					getReportByDataSetClassName(childFile.getPath(), _className ,  lResult );
				} else if (file.length() >= sReportPostfix.length()) {
					//如果是文件
					String sFilePostfix = file.substring(file.length() - sReportPostfix.length());
					// The suffix test is case-sensitive, so a file named x.RAQ is skipped.
					if (sReportPostfix.equals(sFilePostfix)) {
						FileInputStream in = new FileInputStream(childFile);
						IReport report;
						try {
							report = ReportUtils.read(in);
						} finally {
							in.close();
						}
						DataSetMetaData dsmd = report.getDataSetMetaData();
						if (dsmd != null) {
							for (int i = 0; i < dsmd.getDataSetConfigCount(); i++) {
								DataSetConfig dsConfig = dsmd
										.getDataSetConfig(i);
	
								if (dsConfig instanceof CustomDataSetConfig) {
									//自定义取数
									String sArgClassFileName = getFetchClassName(dsConfig) ;
									CustomDataSetConfig  customDsConfig = (CustomDataSetConfig) dsConfig;
									// Each matching data set adds "directory, file name", so a
									// report with several matching data sets is added once per
									// match.
									if( (sArgClassFileName!=null && sArgClassFileName.equals(_className) )
										|| customDsConfig.getFactoryClass().equals(_className)){
										lResult.add(childFile.getPath()+", "+file);
									}
								} 

							}
					}}
				}
			}
		}

	}

	/**
	 *  取得定义的取数据类名称
	 * 
	 * @param dsc 自定义数据集配置
	 * @return 参数 fetchClass 的值，没有定义时返回 null
	 */
	public static String getFetchClassName( DataSetConfig dsc ) {
		// The argument must be a CustomDataSetConfig, or the cast throws ClassCastException. The
		// value is read from getArgValue at the same index as the matching name.
		CustomDataSetConfig  customDataSet  = (CustomDataSetConfig) dsc;
		String[] args = customDataSet.getArgNames();
		String[] vals = customDataSet.getArgValue();
		if(args!=null){
			for(int i=0;i<args.length;i++){
				String key = args[i];
				String value = vals[i];
				if(key.equals("fetchClass")){
					return value;
				}
			}
		}else{
			return null;
		}
		return null;
	}	
}
