/*
 * Builds report data sets for a reporting engine. Subclasses supply fetchDataSet, and
 * createDataSet calls it, turns any exception into a ReportError and prints how long the fetch
 * took. The fillData variants turn a list of Object[] rows into a DataSet. They take column names
 * either from the list's first row or from a separate name array, and can append a serial number,
 * a per-group sequence or running totals; they write rows through addRow and empty the passed list
 * through releaseList when done. initReportPara copies the request parameters into keys and
 * values, which getSqlParaValues then matches against the data set's argument names.
 */
package com.solnelio.engine.report;

import com.runqian.base4.util.ReportError;
import com.runqian.report4.cache.CacheManager;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.dataset.IDataSetFactory;
import com.runqian.report4.dataset.Row;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.CustomDataSetConfig;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.IReport;
import com.runqian.report4.util.ReportUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public  abstract class  CustomDefinitionDataSet   implements IDataSetFactory {
		/**
		 * Parallel arrays of report parameter names and values, filled by initReportPara;
		 * values[i] belongs to keys[i].
		 */
		protected Object[] keys = null;
		protected Object[] values = null;
		/**
		 * Whether the data set's arguments include one named "sql". HasSqlPara computes it once
		 * and sets isCheckDataSetPara, after which getSqlParaNames and getSqlParaValues reuse it
		 * for the life of this instance.
		 */
		private boolean  hasSqlPara =false;
		private boolean isCheckDataSetPara =false;
		public Logger log = Logger.getLogger(this.getClass());
		public abstract DataSet fetchDataSet(Context ctx, DataSetConfig dsConfig, boolean bInput)throws Exception ;
		
		/**
		 * Entry point called by the engine. Any exception from fetchDataSet is logged and rethrown
		 * as an unchecked ReportError; on success the data set name and elapsed milliseconds are
		 * printed to standard output.
		 */
		public DataSet createDataSet(Context ctx, DataSetConfig dsConfig,
				boolean bInput) {
			DataSet ds = null;
			long lStart =System.currentTimeMillis();
			try {
				ds = fetchDataSet(ctx, dsConfig, bInput);
			} catch (Exception e) {
				log.info( this.getClass().getName(), e );
				throw new ReportError(this.getClass().getName()+" 构造数据集出错", e);
			}
			System.out.println("数据集："+dsConfig.getName()+"取数所花时间："+(System.currentTimeMillis()-lStart));
			return ds;
		}
		
		public   void clearCache( Context ctx ){
			ctx.getHttpSession();
			CacheManager.getInstance();
		}
		/**
		 * 往空的集数据集中添加数据.指标项语句定义顺序与表头行的显示顺序要一致.
		 * 
		 *  
		 * @param lData 存放数据库的值
		 * @return
		 * @throws Exception
		 */
		public DataSet fillData( List<Object> lData , int _nDsNO ) throws Exception {
			// Element 0 of the list must be the column-name row, so a null or empty list is
			// rejected before a data set is created.
			boolean bListHasData = lData!=null && lData.size()>0 ;
			if( !bListHasData ){
				throw new Exception(this.getClass().getName()+"没有定义指标项");
			}
			DataSet ds2= new DataSet("ds"+_nDsNO);
			try{
				Object[] objArr=null;
				String sColName = null;
				for( int i = 0 ;i < lData.size();i ++){
					// Row 0 supplies the column names, each cast to String, and every later
					// element becomes one data row. For example [["code","amt"],["1001",5]] gives
					// columns code and amt and a single row.
					objArr = (Object[])lData.get(i);
					if(i==0){
						for( Object obj : objArr ){
							sColName = (String)obj;
							ds2.addCol(sColName);
						}
					}else{	
						addRow(ds2, objArr);
					}
				}
	    		return ds2;
			}finally{
				// Runs on success and failure alike, so the caller's list is emptied either way.
				releaseList( lData );
			}
		}
		
		/**
		 * 
		 * 往空的集数据集中添加数据.指标项语句定义顺序与表头行的显示顺序要不一致也无所谓.
		 * 
		 *  
		 * @param _zbxMcArr 指标项数组
		 * @param _lData       存放数据库的值
		 * @return
		 * @throws Exception
		 */
		public DataSet fillData( String ds_name,Object[] _zbxMcArr , List<Object> _lData , boolean _bNeedAddSerialNum ) throws Exception {
			// Column names come only from _zbxMcArr, so each row's values, plus the serial number
			// when requested, must line up with those names. A null _lData yields a data set with
			// columns but no rows.
			boolean bIsZbxNull = _zbxMcArr==null ;
			if( bIsZbxNull ){
				throw new Exception(this.getClass().getName()+"没有定义指标项");
			}
			DataSet ds2= new DataSet(ds_name);
			String sColName = null;
			for( Object obj : _zbxMcArr ){
				sColName = (String)obj;
				ds2.addCol(sColName);
			} 
			try {
				if( _lData!=null ){
					Object[] objArr=null;
					for( int i = 0 ;i < _lData.size();i ++){
						objArr = (Object[])_lData.get(i);
						// The serial number is the 1-based list index appended after the last
						// value, so row [a, b] at index 2 becomes [a, b, 3]. The name array
						// therefore needs one more entry than each row.
						if( _bNeedAddSerialNum ){
							Object[]   newObjArr = new Object[objArr.length+1];
							System.arraycopy(objArr, 0, newObjArr, 0, objArr.length);
							newObjArr[objArr.length] = (i+1);
							objArr = newObjArr;
						}
						addRow(ds2, objArr);
					}
				}
			
				return ds2;
			} finally {
				// The caller's name array and list are both cleared whether or not filling
				// succeeded, so neither can be reused after this call.
				if( _zbxMcArr!=null ){
					for( int i = _zbxMcArr.length-1 ; i>=0 ;i -- ){
						_zbxMcArr[i]=null;
					}
				}
				releaseList( _lData );
			}
		
		}
		
		/**
		 * 往数据集中添加数据并生成序号列
		 * 
		 * @param _nDsNO 数据集序号
		 * @param _ordrePosIndx  排序字段序号
		 * @param _zbxMcArr	指标项数组
		 * @return
		 * @throws Exception
		 */
		public DataSet fillDataAndGenerateSeq(int _nDsNO ,int _ordrePosIndx, Object[] _zbxMcArr , List<Object> _lData ) throws Exception {
			boolean bIsZbxNull = _zbxMcArr==null ;
			if( bIsZbxNull ){
				throw new Exception(this.getClass().getName()+"没有定义指标项");
			}
			DataSet ds2= new DataSet("ds"+_nDsNO);
			String sColName = null;
			for( Object obj : _zbxMcArr ){
				sColName = (String)obj;
				ds2.addCol(sColName);
			} 
			try {
				if( _lData!=null ){
					Object[] objArr=null;
					Object orderValue = null ;
					Object preOrderValue = null ;
					int nSeq = 1;
					for( int i = 0 ;i < _lData.size();i ++){
						objArr = (Object[])_lData.get(i);
	
						 // The sequence restarts at 1 whenever the value at _ordrePosIndx differs
						 // from the previous row's, so the list must be grouped by that column for
						 // numbering to run within groups: order values A, A, B give 1, 2, 1. A
						 // row whose own or previous order value is null gets 1.
						 orderValue =  objArr[_ordrePosIndx];
						 Object[]   newObjArr = new Object[objArr.length+1];
						 System.arraycopy(objArr, 0, newObjArr, 0, objArr.length);
	
						 if( preOrderValue!=null && preOrderValue.equals(orderValue)){
							newObjArr[objArr.length] = nSeq;
						 }else{
							nSeq = 1;
						    newObjArr[objArr.length] = nSeq;
						 }
						 
						 nSeq ++ ;
						 objArr = newObjArr;
						 preOrderValue = orderValue;
						addRow(ds2, objArr);
					}
				}
			
				return ds2;
			} finally {
				if( _zbxMcArr!=null ){
					for( int i = _zbxMcArr.length-1 ; i>=0 ;i -- ){
						_zbxMcArr[i]=null;
					}
				}
				releaseList( _lData );
			}
		
		}
		
		/**
		 * 
		 * 主要客户取卫明细表/明细分析时,累加借方和贷方.
		 * 
		 *  
		 * @param _nDsNo
		 * @param _nRmjfIndx
		 * @param _nRmdfIndx
		 * @param _zbxMcArr
		 * @param _lData
		 * @return
		 */
		public DataSet fillDataForJeLj( int _nDsNo, int _nRmjfIndx , int _nRmdfIndx , Object[] _zbxMcArr , List _lData ) {
			// Appends two running totals to every row: the sums of the values at _nRmjfIndx and
			// _nRmdfIndx over this row and all earlier ones. These totals are never reset, and
			// null counts as zero. Values at those positions must be BigDecimal or null.
			DataSet ds2= new DataSet("ds"+_nDsNo);
			BigDecimal preRmjf = null , preRmdf = null;
			
			if( _zbxMcArr!=null && _zbxMcArr.length>0 ){
				String sColName = null;
				for( Object obj : _zbxMcArr ){
					sColName = (String)obj;
					ds2.addCol(sColName);
				}
			}
			try {
				if( _lData!=null ){
					Object[] oldValuesArr = null , newValueArr =null;
					BigDecimal rmjf , rmdf;
					for( int i = 0 ;i < _lData.size();i ++){
						oldValuesArr = (Object[])_lData.get(i);
						
						rmjf = oldValuesArr[_nRmjfIndx]==null?BigDecimal.ZERO:(BigDecimal)oldValuesArr[_nRmjfIndx];
						rmdf = oldValuesArr[_nRmdfIndx]==null?BigDecimal.ZERO:(BigDecimal)oldValuesArr[_nRmdfIndx];
						if( preRmjf==null ){
							preRmjf = rmjf ;
						}else{
							preRmjf = preRmjf.add( rmjf );
						}
						
						if( preRmdf==null ){
							preRmdf= rmdf ;
						}else{
							preRmdf = preRmdf.add( rmdf );
						}
						
						// Each new row is as long as the name array, with the two totals placed
						// right after the copied values, so there must be at least two more names
						// than values per row. Debit values 10, null, 5 yield totals 10, 10, 15.
						newValueArr = new Object[_zbxMcArr.length];
						System.arraycopy(oldValuesArr, 0, newValueArr, 0, oldValuesArr.length);
						newValueArr[oldValuesArr.length]= preRmjf;
						newValueArr[oldValuesArr.length+1]= preRmdf;
						addRow(ds2,newValueArr);
					}
				}
			
				return ds2;
			} finally {
				if( _zbxMcArr!=null ){
					for( int i = _zbxMcArr.length-1 ; i>=0 ;i -- ){
						_zbxMcArr[i]=null;
					}
				}
				releaseList( _lData );
			}
		
		}
		/**
		 *数据集字段累计
		 * @param _nKmIndx 科目代码序号
		 * @param _nDsNo   数据集序号
		 * @param nLjIndxArr 当前记录的累计字段序号=上一记录的 当前记录对应字段序号 + 当前记录对应字段序号
		 * @param _lData	数据集数据列表记录,标题数据也作为数据返回。
		 * @return
		 * @throws Exception
		 */
		public DataSet fillData(  int _nKmIndx, int _nDsNo , int[] nLjIndxArr,  List _lData  ) throws Exception {
			
			DataSet ds2= new DataSet("ds"+_nDsNo);

			boolean bListHasData = _lData!=null && _lData.size()>0 ;
			
			if( !bListHasData ){
				throw new Exception(this.getClass().getName()+"没有定义指标项");
			}
			try {
				if( bListHasData ){
					Object[] oldValuesArr = null , newValueArr =null,preNewValueArr = null;
					int 	nOldArrLength = 0 ,newArrLength = 0;
					// The header's length fixes the output row length, and its last
					// nLjIndxArr.length slots are the accumulated columns. Each data row
					// contributes only its first nOldArrLength values, and ljfseOperator fills the
					// rest. With a five-name header and two accumulated fields, three values are
					// copied and slots 3 and 4 hold totals.
					newArrLength = ((Object[])_lData.get(0)).length;
					nOldArrLength = newArrLength - nLjIndxArr.length;

					
					for( int i = 0 ;i < _lData.size(); i ++ ) {
						oldValuesArr = (Object[])_lData.get(i);
						if( i==0 ){
							// The header row acts as the previous row for the first data row, so
							// that row's subject code is compared with the header's text.
							preNewValueArr = oldValuesArr ;
						}
						
						if( i==0 ){
							String sColName = null;
							for( Object obj : oldValuesArr ){
								sColName = (String)obj;
								ds2.addCol(sColName);
							}
						}else{
							newValueArr = new Object[newArrLength];
							System.arraycopy(oldValuesArr, 0, newValueArr, 0, nOldArrLength);
							ljfseOperator( nOldArrLength,  _nKmIndx, nLjIndxArr, preNewValueArr, newValueArr);
							// The completed row, not the raw input, becomes the previous row, so
							// totals carry forward from one row to the next.
							preNewValueArr = newValueArr;
							addRow(ds2,newValueArr);
						}
					
					}
				}
			
				return ds2;
			} finally {
				releaseList( _lData );
			}
		
		}
		/**
		 * 累分方式取数据集运算.
		 * 应用于数据集循环，移动指针，累计累分。只是适合当命令运算.
		 * 
		 * 
		 * @param _nOldArrLength 数据集原来的字段数.
		 * @param _nKmIndx 科目代码序号.
		 * @param nLjIndxArr 累计字段序号
		 * @param preDataArr 上一个记录
		 * @param currDataArr  当前记录
		 */
		private static void ljfseOperator(int _nOldArrLength , int _nKmIndx, int[] nLjIndxArr, Object[] preDataArr, Object[] currDataArr ){
 
			// A null subject code becomes "1" on the previous row and "2" on the current one, so
			// two null codes never count as equal. Rows also match only when both arrays have the
			// same length.
			String sCurrKmdm = preDataArr[_nKmIndx]==null?"1":preDataArr[_nKmIndx].toString();
			String sPreKmdm = currDataArr[_nKmIndx]==null?"2":currDataArr[_nKmIndx].toString();
			
			boolean isSameKmdm = false ;

			isSameKmdm = ( preDataArr.length ==currDataArr.length )
				&& sCurrKmdm.equals( sPreKmdm );
			
			BigDecimal firstBigD;
			int nextIndx;
			for( int i = 0 ;i<nLjIndxArr.length ;i ++ ){
				
				// Reads the current amount at the source index. A BigDecimal is used as is, null
				// becomes zero, and any other value is parsed from its string form, so it must be
				// numeric text.
				firstBigD= currDataArr[nLjIndxArr[i]] instanceof BigDecimal?(currDataArr[nLjIndxArr[i]]==null?BigDecimal.ZERO:(BigDecimal)currDataArr[nLjIndxArr[i]]):
					(currDataArr[nLjIndxArr[i]]==null?BigDecimal.ZERO:new BigDecimal(currDataArr[nLjIndxArr[i]].toString()));
				
				nextIndx = _nOldArrLength+i;
				// The total for field i goes into slot _nOldArrLength+i. Codes 1001, 1001, 1002
				// with amounts 5, 3, 4 give totals 5, 8, 4.
				if( isSameKmdm ){
					//科目代码相同,累计金额对应相加.
					currDataArr[nextIndx] = firstBigD.add( (preDataArr[nextIndx]==null?BigDecimal.ZERO:(BigDecimal)preDataArr[nextIndx]) );
				}else{
					//科目代码不一致，直接取当前金额.
					currDataArr[nextIndx] = firstBigD;
				}
			}
		}
		/**
		 * 一些参数初始化
		 * 
		 *  
		 * @param ctx
		 */
		
		public void initReportPara( Context ctx  ){
			int i = 0;
			// Copies the parameter map into keys and values in the map's iteration order. When the
			// map is null, both arrays keep their previous contents.
			Map<Object, Object> mPara = ctx.getParamMap(false);
			if( mPara!=null ){

				Iterator it = mPara.keySet().iterator() ;
				keys = new Object[mPara.size()];
				values = new Object[mPara.size()];

		    	while( it.hasNext() ){
		    		keys[i] = it.next();
		    		values[i] = mPara.get(keys[i]);
		    		i++;
		    	}
			}
		}
		
		public  void initReportParaException( Context ctx ) throws Exception{
		}
		
		/**
		 * Returns the argument names to bind as query parameters. When a "sql" argument was found,
		 * the first name is dropped, which assumes "sql" is listed first. Null or empty argument
		 * names give null.
		 */
		public String[] getSqlParaNames(CustomDataSetConfig cdsc){
			String[] args = cdsc.getArgNames();
			if(!isCheckDataSetPara){
				hasSqlPara=HasSqlPara(args);
			}
			String[] sqlParaNames = null ;
			if( args!=null && args.length>0 ){
				if(hasSqlPara){
					sqlParaNames = new  String[args.length-1];
					for( int j = 1 ; j< args.length; j++ ){
						sqlParaNames[j-1]= args[j];
						}
					return sqlParaNames;				
				}else{
					sqlParaNames = new  String[args.length];
					for( int j = 0 ; j< args.length; j++ ){
						sqlParaNames[j]= args[j];
						}
					return sqlParaNames;
				}
				
			}else{
				return sqlParaNames;
			}
		}
		
		/**
		 * @param cdsc
		 * @param _keys
		 * @param _values
		 * @return
		 */
		public Object[] getSqlParaValues(CustomDataSetConfig cdsc,Object[] _keys,Object[] _values) {
			// _keys must be non-null whenever arguments exist, and _values must run parallel to
			// it, as initReportPara fills them. If several keys match a name, the last one's value
			// wins.
			String[] args = cdsc.getArgNames();
			if(!isCheckDataSetPara){
				hasSqlPara=HasSqlPara(args);
			}
			Object[] sqlParaValues = null;
			if (args != null && args.length > 0) {
				if(hasSqlPara){
					sqlParaValues = new Object[args.length-1];
				}else{
					sqlParaValues =new Object[args.length];
				}
				// Each value takes its name's slot in getSqlParaNames, so a name with no report
				// parameter leaves its slot null.
				int nSqlValueFlag = 0;
				for (int nFlag = hasSqlPara ? 1 : 0; nFlag < args.length; nFlag++) {
					for (int i = 0; i < _keys.length; i++) {
						if (args[nFlag]
								.equals(_keys[i])) {
							sqlParaValues[nSqlValueFlag] = _values[i];
						}
					}
					nSqlValueFlag++;
				}
				return sqlParaValues;
			} else {

				return sqlParaValues;
			}
		}
		
		/**
		 * Returns true when any argument name equals "sql", and false for a null array. Because
		 * the flag is set first, later calls on this instance reuse the first result.
		 */
		private boolean HasSqlPara(String[] datasetArgNames){
			isCheckDataSetPara =true;//first getSqlParaName and getSqlParaValue .When Check datasetArgNames has sql parameter ,next all time to  escaped this methods. 
			for(int i=0;datasetArgNames!=null && i<datasetArgNames.length;i++){
				if(datasetArgNames[i].equals("sql")){
					return true;
				}
			}
			return false;
		}

	/**
	 * Returns the value paired with the first argument named "sql", relying on getArgValue being
	 * index-aligned with getArgNames. Returns null when there is no such argument.
	 */
	public String getSql(CustomDataSetConfig cdsc){
			String[] args = cdsc.getArgNames();
			String[] vals = cdsc.getArgValue();
			if(args!=null){
				for(int i=0;i<args.length;i++){
					String key = args[i];
					String value = vals[i];
					if(key.equals("sql")){
						return value;
					}
				}
			}else{
				return null;
			}
			return null;
		}
		
		public void addRow( DataSet ds2 ,Object[] objArr ){
			// Row columns are numbered from 1, so array element j goes to column j+1.
			Row rr = ds2.addRow();
			for(int j=0;j<objArr.length;j++){
				rr.setData(j+1, objArr[j]);
			}
		}
		/**
		 * 释放list数组.
		 * 
		 *  
		 * @param _list
		 */
		public void releaseList( List<Object> _list ){
			// Clears the caller's own list, so any list handed to the fill methods cannot be read
			// again afterwards.
			if( _list == null ){
				return ;
			}
			if(_list.size()>0){
				_list.clear();
			}
			
		}
		protected IReport getReport(String reportFile) throws Exception{
			IReport report;
				try {
					// The name is first opened as an absolute file path. If that fails, it is
					// loaded as a class resource, which resolves relative to this class's package
					// unless it starts with "/". Each stream is closed once read.
					InputStream in = new FileInputStream("/"+reportFile);
					try {
						report = ReportUtils.read(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					InputStream in = this.getClass().getResourceAsStream(reportFile);
					try {
						report = ReportUtils.read(in);
					} finally {
						if (in != null) in.close();
					}
				}
			return report;
		}
}
