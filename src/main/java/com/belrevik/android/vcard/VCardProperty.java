package com.belrevik.android.vcard;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class  VCardProperty {
	private String name, value;
	/**
	 * Maps each param name to its set of values. Unnamed params such as ";HOME" are stored under
	 * "". Stays null until the first addParam.
	 */
	private Map params; // <String, Set>

	public VCardProperty(String propName) {
		this.name = propName;
	}

	public VCardProperty(String propName, String propValue) {
		this.name = propName;
		this.value = propValue;
	}

	public final String getName() { 
		return name;
	}


	public final String getValue() { 
		return value;
	}

	public final void setValue(String value) { 
		this.value = value;
	}

	/**
	 * Checks if this Property has a
	 * parameter with this value.
	 */
	public final boolean hasParam(String name, String val) {
		if (this.params == null) return false;
		
		Set paramValues = (Set) params.get(name);
		// Both name and value must match exactly, including case.
		return (paramValues == null) ? false : paramValues.contains(val);
	}

	/**
	 * <I>This method does NOT escape
	 * the param value.</I>
	 */
	public final VCardProperty addParam(String name, String value) {
		if (this.params == null) {
			this.params = new HashMap();
		}
		Set paramValues = (Set) params.get(name);
		if (paramValues == null) {
			// A HashSet, so repeated values collapse and output order is not the order added.
			paramValues = new HashSet();
			params.put(name, paramValues);
		}
		paramValues.add(value);
		return this;
	}

	/**
	 * @return null or non-empty Set
	 */
	private Set getParamValues(String name) {
		return this.params == null ? null : (Set) params.get(name);
	}
	
	/**
	 * <I>This method does NOT escape
	 * the param value.</I>
	 */
	@Override
	public final String toString() {
		final StringBuilder text = new StringBuilder();
		text.append(name);

		if (this.params != null) {
			String type ;
			Set typeValues;
			Iterator pit = this.params.keySet().iterator() ;
			for (Iterator vit; pit.hasNext(); ) {
				type = (String) pit.next() ;
				typeValues = (Set) params.get(type);
				
				// Unnamed params are written bare. TEL with TYPE={WORK} and value 123 gives
				// "TEL;TYPE=WORK:123"; with ""={WORK} it gives "TEL;WORK:123".
				if (type.equals("")) {
					for (vit = typeValues.iterator(); vit.hasNext(); ) {
						text.append(';').append((String) vit.next());
					}
				} else {
					for (vit = typeValues.iterator(); vit.hasNext(); ) {
						text.append(';').append(type).append('=').append((String) vit.next());
					}
				}
			}
		}

		// A property with no value is written as "null".
		text.append(':').append(value);
		return text.toString();

	}

	/**
	 * Equal when the names and the params are equal; the value is not compared.
	 */
	@Override
	public final boolean equals(Object other) {
		if (!(other instanceof VCardProperty)) return false;
		final VCardProperty that = (VCardProperty) other;
		if (!this.name.equals(that.name)) return false; // <-- quick and simple
		
		final Map thisParams = this.params;
		final Map thatParams = that.params;
		// Two properties differing only in value are equal, which matters wherever they are kept
		// in a Set.
		return thisParams == null ? thatParams == null : (thatParams == null ? thisParams == null : thisParams.equals(thatParams));
	}
	
	@Override
	public final int hashCode() {
		// Uses only the name, which stays consistent with equals since equal properties share a
		// name.
		return this.name.hashCode();
	}


	/**
	 * Returns the first TYPE param value that is not "pref" or "voice". Without one,
	 * returns the last unnamed param value if it is not "pref" or "voice", else def.
	 */
	public final String getTypeOrDefault(String def) {
		Set types = getParamValues("TYPE");
		String result = null;
		
		if (types != null){
			for (Iterator it = types.iterator(); it.hasNext(); ) {
				String type = (String) it.next();
				// Skips pref and voice in any case. Which remaining value comes first depends on
				// HashSet order.
				if (type.equalsIgnoreCase("pref") || type.equalsIgnoreCase("voice")) continue;
				result = type;
				break;
			}
		}
		
		if (result == null){
			types = getParamValues("");
			if (types != null){
				for (Iterator it = types.iterator(); it.hasNext(); ) {
					String type = (String) it.next();
					// Only the last value in iteration order is considered; earlier unnamed values
					// are ignored.
					if (!it.hasNext() && !type.equalsIgnoreCase("voice") && !type.equalsIgnoreCase("pref")) return type;
				}
			}
		}
		
		return result == null ? def : result;
	}
}
