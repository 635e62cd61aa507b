/*
 * Base helper: the sort key is the unchanged name, and lookup keys are null.
 */
package android.common;

import java.util.Iterator;

/**
 * 为扩展预留的基类
 * */
public class HanziLocaleUtilsBase {
	public String getSortKey(String displayName) {
	    return displayName;
	}

	public Iterator<String> getNameLookupKeys(String displayName) {
	    return null;
	}	
}
