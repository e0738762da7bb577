/*
 * Serialises key–value pairs to JSON text while keeping insertion order. Values live in a private
 * LinkedHashMap instead of JSONObject's own storage, and put, remove and toString all work on that
 * map. The typed put overloads box their argument and pass it to put(String, Object), which
 * rejects a null key, refuses non-finite numbers through checkNumber and treats a null value as a
 * removal. toString walks the map in order and renders each value with toJsonValue.
 */
package com.telbevan.telbevan.log;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class JsonMap extends JSONObject {
	/**
	 * Holds the entries in insertion order; the put, remove and toString methods here read and
	 * write this map, not JSONObject's inherited storage.
	 */
	private LinkedHashMap<String, Object> values;

	public JsonMap() {
		this.values = new LinkedHashMap();
	}

	public JsonMap(LinkedHashMap<String, Object> values) {
		// Keeps the caller's map itself, not a copy, so later changes to that map show up in
		// toString.
		this.values = values;
	}

	public final JSONObject put(String key, boolean value)
			throws JSONException {
		return put(key, (Object) Boolean.valueOf(value));
	}

	public final JSONObject put(String key, double value)
			throws JSONException {
		return put(key, (Object) Double.valueOf(value));
	}

	public final JSONObject put(String key, int value)
			throws JSONException {
		return put(key, (Object) Integer.valueOf(value));
	}

	public final JSONObject put(String key, long value)
			throws JSONException {
		return put(key, (Object) Long.valueOf(value));
	}

	public final JSONObject put(String key, Object value)
			throws JSONException {
		if (key == null) {
			throw new JSONException("Null key");
		}
		if (value != null) {
			checkNumber(value);
			this.values.put(key, value);
		} else {
			remove(key);
		}
		return this;
	}

	public final Object remove(String key) {
		return this.values.remove(key);
	}

	/**
	 * Only Double and Float are checked: NaN or either infinity throws, and every other type
	 * passes.
	 */
	private static void checkNumber(Object value) throws JSONException {
		if (value != null) {
			if ((value instanceof Double)) {
				if ((((Double) value).isInfinite())
						|| (((Double) value).isNaN()))
					throw new JSONException(
							"JSON does not allow non-finite numbers.");
			} else if (((value instanceof Float))
					&& ((((Float) value).isInfinite())
							|| (((Float) value).isNaN())))
				throw new JSONException(
						"JSON does not allow non-finite numbers.");
		}
	}

	public final String toString() {
		// Stays null if any step below throws, and that null is what the method then returns.
		String result = null;
		try {
			Iterator<String> keys = this.values.keySet().iterator();
			StringBuffer stringer = new StringBuffer().append("{");
			while (keys.hasNext()) {
				// Length 1 means only the opening brace is present, so every entry except the
				// first gets a leading comma; entries a=1 then b="x" give {"a":1,"b":"x"}.
				if (stringer.length() > 1) {
					stringer.append(',');
				}
				Object key = keys.next();
				stringer.append(quote(key.toString()));
				stringer.append(':');
				stringer.append(toJsonValue(this.values.get(key)));
			}
			result = stringer.append('}').toString();
		} catch (Exception e) {
		}
		return result;
	}

	private static String toJsonValue(Object value) throws JSONException {
		String result;
		// value.equals(null) is true for JSONObject.NULL, so that marker also prints as null.
		if ((value == null) || (value.equals(null))) {
			result = "null";
		} else {
			// The order of tests matters. JSONStringer output is taken as it is, and numbers go
			// through JSONObject.numberToString. Booleans and JSON containers use their own
			// toString, plain Maps and Collections are wrapped first, and anything else becomes a
			// quoted string.
			if ((value instanceof JSONStringer)) {
				Object o;
				try {
					o = ((JSONStringer) value).toString();
				} catch (Exception e) {
					throw new JSONException(e.getMessage());
				}
				if (!(o instanceof String)) {
					throw new JSONException(
							"Bad value from toJSONString: " + o);
				}
				result = (String) o;
			} else if ((value instanceof Number)) {
				result = numberToString((Number) value);
			} else if (((value instanceof Boolean))
					|| ((value instanceof JSONObject))
					|| ((value instanceof JSONArray)))
				result = value.toString();
			else if ((value instanceof Map)) {
				result = new JSONObject((Map) value).toString();
			} else if ((value instanceof Collection)) {
				result = new JSONArray((Collection) value).toString();
			} else {
				result = quote(value.toString());
			}
		}
		return result;
	}
}
