package com.solnelio.engine.example;

import com.solnelio.engine.annotation.Description;
import com.solnelio.engine.wrapper.model.Msg;

import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * 示例接口：没有实现类，DwrInterceptor把调用转给TaskService.doDwrCall。
 */
public interface ItemService {

	/** 参数名与参数个数相同：taskid取自名为taskid的参数 */
	@Description("taskid,name")
	Msg findByName(String taskid, String name);

	/** 比参数名多一个参数：第一个参数为taskid，会话中的属性补充缺少的参数 */
	@Description("minQuantity,page,http_session")
	Msg listItems(String taskid, Integer minQuantity, Integer page, HttpSession session);

	/** 第一个参数为taskid：任一列表任务（saveItems、updateItems、deleteItems、saveOrUpdateItems、mergeItems） */
	@Description("items")
	Msg withItems(String taskid, List<Item> items);
}
