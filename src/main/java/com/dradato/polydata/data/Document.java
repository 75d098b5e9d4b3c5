/*
 * Wraps a document's JSON object as a field map, read through typed getters, and moves it between
 * Jackson, Android parcels and callers. Jackson builds it from the map through the @JsonCreator
 * constructor and writes it back as that same map through getMap. Parcelling writes the map, and
 * CREATOR reads it into a new LinkedHashMap. The numeric getters return 0 for missing or
 * non-numeric fields, and the string getters return null when a field is absent.
 */
package com.dradato.polydata.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

/**
 * Document received from the poly backend, kept as the map of its JSON fields
 */
public class Document implements Parcelable {

	public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
		@Override
		public Document createFromParcel(Parcel in) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			// readMap fills the given map, using this class loader to restore any Parcelable
			// values it contains.
			in.readMap(map, Document.class.getClassLoader());
			return new Document(map);
		}

		@Override
		public Document[] newArray(int size) {
			return new Document[size];
		}
	};

	protected Map<String, Object> map;

	@JsonCreator
	public Document(Map<String, Object> map) {
		// A null map becomes an empty one, so the getters below need no null check.
		this.map = map != null ? map : new LinkedHashMap<String, Object>();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Get raw field value
	 */
	public Object get(String key) {
		return map.get(key);
	}

	public String getDate() {
		return getString("date");
	}

	public String getId() {
		return getString("id");
	}

	/**
	 * Fields map, written by Jackson as the document's JSON object
	 */
	@JsonValue
	public Map<String, Object> getMap() {
		return map;
	}

	/**
	 * Average rating, 0 when absent
	 */
	public double getRatio() {
		Object value = map.get("ratio");
		// Any Number is accepted, so an Integer 2 from JSON gives 2.0, while a string "2.3" gives
		// 0.
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	/**
	 * Total votes count, 0 when absent
	 */
	public int getTotalVotes() {
		Object value = map.get("totalVotes");
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getUrl() {
		return getString("url");
	}

	/**
	 * Votes count by rating ("1".."5"), empty when absent
	 */
	public Map<String, Integer> getVotes() {
		Map<String, Integer> votes = new LinkedHashMap<String, Integer>();
		Object value = map.get("votes");
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (entry.getValue() instanceof Number) {
					// Keys pass through String.valueOf, so an integer key 4 is stored as "4";
					// entries whose count is not a Number are skipped.
					votes.put(String.valueOf(entry.getKey()), ((Number) entry.getValue()).intValue());
				}
			}
		}
		return votes;
	}

	protected String getString(String key) {
		Object value = map.get(key);
		return value != null ? value.toString() : null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(map);
	}
}
