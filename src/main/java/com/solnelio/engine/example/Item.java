/*
 * Persistent, search-indexed record with a string id, a name and a quantity; the test tasks save,
 * update, delete, query and full-text search it.
 */
package com.solnelio.engine.example;

import com.solnelio.engine.common.UUID;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Indexed;

/**
 * 示例实体，task.xml中的任务对其增删改查与全文检索。
 */
@Entity
@Indexed
public class Item implements UUID, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is a plain string with no generator here; the tests show the save actions giving a
	 * new item a 32-character id.
	 */
	@Id
	private String id;

	@Field
	private String name;

	private int quantity;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
