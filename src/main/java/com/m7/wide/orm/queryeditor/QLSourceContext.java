package com.m7.wide.orm.queryeditor;

import com.m7.util.ObjectUtil;
import com.m7.wide.eclipse.database.source.sql.ISqlSourceContext;
import com.m7.wide.orm.artifacts.EntityArtifact;
import com.m7.wide.orm.artifacts.EntityArtifactUtil;
import com.m7.wide.webapp.WebApp;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Words of the object query language for the query editor: its keywords, and for content assist
 * also the short class names of the web app's entities, as queries name them.
 */
public class QLSourceContext implements ISqlSourceContext {
	private static final String[] KEYWORDS = {
		"SELECT", "DISTINCT", "FROM", "AS", "IN", "WHERE", "AND", "OR", "NOT", "BETWEEN", "LIKE",
		"ESCAPE", "IS", "NULL", "EMPTY", "MEMBER", "OF", "EXISTS", "ALL", "ANY", "SOME", "ORDER",
		"GROUP", "BY", "HAVING", "ASC", "DESC", "JOIN", "LEFT", "RIGHT", "INNER", "OUTER", "FETCH",
		"OBJECT", "NEW", "UPDATE", "SET", "DELETE", "COUNT", "SUM", "AVG", "MIN", "MAX", "UPPER",
		"LOWER", "TRIM", "LENGTH", "LOCATE", "SUBSTRING", "CONCAT", "ABS", "SQRT", "MOD", "SIZE",
		"TRUE", "FALSE"
	};

	private WebApp mWebApp;

	public QLSourceContext(WebApp webApp) {
		mWebApp = webApp;
	}

	public String[] getKeywords() {
		return KEYWORDS;
	}

	/**
	 * The entities are read from the project's artifacts on each call, so newly mapped entities
	 * are proposed without a new context. Names come sorted, after the keywords.
	 */
	public String[] getWords() {
		TreeSet names = new TreeSet();
		if (mWebApp != null) {
			for (Iterator iter = EntityArtifactUtil.getEntityArtifacts(mWebApp.getProject()).iterator(); iter.hasNext();) {
				names.add(ObjectUtil.getClassName(((EntityArtifact) iter.next()).getClassName()));
			}
		}
		String[] result = new String[KEYWORDS.length + names.size()];
		System.arraycopy(KEYWORDS, 0, result, 0, KEYWORDS.length);
		int i = KEYWORDS.length;
		for (Iterator iter = names.iterator(); iter.hasNext();) {
			result[i++] = (String) iter.next();
		}
		return result;
	}
}
