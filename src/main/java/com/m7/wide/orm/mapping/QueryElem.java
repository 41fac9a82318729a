package com.m7.wide.orm.mapping;

import com.m7.util.StringUtil;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.TagElem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for query elements.
 */
public abstract class QueryElem
    extends TagElem
{
    /**
     * Get query name.
     * @return The name, else <code>null</code>.
     */
    public abstract String getQueryName();

    /**
     * Set query name.
     * @param name The name, or <code>null</code>.
     */
    public abstract void setQueryName(String name);

    /**
     * Get query string.
     * @return Query string, else <code>null</code>.
     */
    public abstract String getQueryString();

    /**
     * Set query string.
     * @param queryString Query string, or <code>null</code>.
     */
    public abstract void setQueryString(String queryString);

    /**
     * Public constructor.
     * @param doc The parent document.
     */
    public QueryElem(
        Document    doc
        )
    {
        super(doc);
    }

    /**
     * Get the single entity for this query.
     * @return The entity element. Or <code>null</code>.
     */
    public EntityElem getEntity()
    {
        // The owning document must be a MappingDoc.
        MappingDoc      document = (MappingDoc)getDocument();
        List entities = document.getEntities();
        // Null both when there are no entities and when there are several.
        if (entities.size() != 1)
            return null;
        return (EntityElem)entities.get(0);
    }

    /**
     * Get query parameter names.
     * @return Param names, possibly zero-length.
     */
    public String[] getParamNames()
    {
        List paramList = new ArrayList();
        // A null or empty query string yields an empty array.
        String queryStr = StringUtil.nullIfEmpty(getQueryString());
        if (queryStr != null)
        {
            int endNameIndex;
            // A parameter is a colon followed by letters or digits. For "a = :id or b = :id" the
            // result is id, id: duplicates are kept in order of appearance. Any other character,
            // underscore included, ends a name.
            for (int index = 0; index < queryStr.length(); index = endNameIndex + 1)
            {
                int colonIndex = queryStr.indexOf(':', index);
                if (colonIndex < 0)
                    break;

                endNameIndex = -1;
                for (int i = colonIndex + 1; i < queryStr.length(); ++i)
                {
                    char c = queryStr.charAt(i);
                    if (!Character.isLetterOrDigit(c))
                    {
                        endNameIndex = i;
                        break;
                    }
                }
                if (endNameIndex < 0)
                    endNameIndex = queryStr.length();

                String paramName = queryStr.substring(colonIndex + 1, endNameIndex);
                // A colon not followed by a letter or digit gives an empty name and is skipped.
                if (paramName.length() != 0)
                    paramList.add(paramName);
            }
        }

        return (String[])paramList.toArray(new String[paramList.size()]);
    }
}
