/*
 * Mutable string filter holding values plus exclude and regex flags. Its fluent methods return the
 * same filter so calls can be chained.
 */
package su.obvaza.sco.http.filter;

import com.google.common.collect.Lists;

import java.util.Collection;

import lombok.Data;

@Data
public class StringFilter {
	public StringFilter(){
	}
	private Collection<String> values;
	private boolean exclude;
	private boolean useRegex;
	/**
	 * Fixed type tag: since the field is final and initialised here, Lombok generates a getter for
	 * it but no setter.
	 */
	private final String objectType = "STRING";
	
	public StringFilter addValuesItem(String valuesItem) {
		// The list is created on the first add, so adding works even when values was never set.
		if (this.values == null) {
			this.values = Lists.newArrayList();
		}
		this.values.add(valuesItem);
		return this;
	}

	public StringFilter values(Collection<String> values) {
		this.values = values;
		return this;
	}
}
