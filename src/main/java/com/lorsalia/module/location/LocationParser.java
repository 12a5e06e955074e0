/*
 * Turns a JSON array text into a LocationInfo holding two code-to-name maps. Each array element is
 * an object whose values are read as nested JSON objects. Their keys are either a code and a name
 * joined by an underscore, with a further object of lower-level codes, or plain codes whose value
 * is the name. Both maps are shared across all elements, so a repeated code keeps the last name
 * seen.
 */
package com.lorsalia.module.location;

import com.lorsalia.common.exception.BaseException;
import com.lorsalia.common.exception.ParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationParser extends AbstractParser<LocationInfo> {
	private static final boolean DEBUG = false;

	@Override
	public LocationInfo parseInner(String content) throws JSONException, IOException,
			BaseException, ParseException {
		JSONArray jsonArray = new JSONArray(content);
		LocationInfo info = new LocationInfo();
		Map<String, String> grandsonMap = new HashMap<String, String>();
		Map<String, String> childMap = new HashMap<String, String>();
		for(int i = 0; i < jsonArray.length(); i++) {
			JSONObject parentJson = jsonArray.getJSONObject(i);
			Iterator<String> iterator = parentJson.keys();
			while(iterator.hasNext()) {
				String key = iterator.next();
				// The top-level key itself is not recorded; only its nested object is walked.
				JSONObject childJson = new JSONObject(getString(parentJson, key));
			
				Iterator<String> childIterator = childJson.keys();
				while(childIterator.hasNext()) {
					String childKey = childIterator.next();
					// 形如 "code_name" 的键带有下一级（区县）数据
					String[] childStr = childKey.split("_");					
					// For example, "130200_name" stores "130200" -> "name" in childMap; any
					// segments after the second are dropped.
					if(childStr.length >= 2) {
						childMap.put(childStr[0], childStr[1]);
						JSONObject grandsonJson = new JSONObject(getString(childJson, childKey));
						Iterator<String> grandsonIterator = grandsonJson.keys();
						while(grandsonIterator.hasNext()) {
							String grandsonKey = grandsonIterator.next();
							String grandName = getString(grandsonJson, grandsonKey);	
							grandsonMap.put(grandsonKey, grandName);
						}
					} else {
						String childValue = getString(childJson, childKey); 
						childMap.put(childKey, childValue);
					}
				}
			}
		}
		
		info.setGrandson(grandsonMap);
		info.setChild(childMap);
		return info;
	}
	
}
