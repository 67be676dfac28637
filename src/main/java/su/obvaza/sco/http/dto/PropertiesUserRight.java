/*
 * Mutable holder of one right's order, type and boolean value. The fluent setters return the same
 * object, so calls can be chained while building a right.
 */
package su.obvaza.sco.http.dto;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import lombok.Data;

@Data
public class PropertiesUserRight {
	public PropertiesUserRight(){
	}
	private  Integer rightOrder = null;
	
	private  TypeUserRight typeUserRight = null;
	
	/**
	 * Left null when unset; User.hasRight treats null the same as false.
	 */
	private  Boolean value = null;
	
	  /**
	   * Empty immutable set, so no field is listed as unique.
	   */
	  public static final Set<String> listUniqueFields = ImmutableSet.of();

	public PropertiesUserRight rightOrder(Integer rightOrder) {
		this.rightOrder = rightOrder;
		return this;
	}

	public PropertiesUserRight typeUserRight(TypeUserRight typeUserRight) {
		this.typeUserRight = typeUserRight;
		return this;
	}

	public PropertiesUserRight value(Boolean value) {
		this.value = value;
		return this;
	}
}
